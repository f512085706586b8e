/*
 * Tests LocalNotification as the game calls it. SendMsg schedules one RTC_WAKEUP alarm the given
 * number of seconds ahead, and a later call replaces the pending one. Firing the alarm posts the
 * notification, and cleanAlarm cancels the pending alarm. The alarm manager is taken from
 * UnityPlayer.currentActivity, which the stub activity sets during setup, so setup must come
 * first.
 */
package com.zenbevio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.AppNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theNewestMessageIsScheduledAndPostedWhenTheAlarmFires() {
		new LocalNotification().SendMsg("Daily bonus", "Come back for your coins", 60);
		// Reading the clock before and after the second call bounds its trigger time. With 120
		// seconds the alarm must fall between before + 120000 ms and after + 120000 ms.
		long before = System.currentTimeMillis();
		new LocalNotification().SendMsg("New chapter", "Chapter 12 is out", 120);
		long after = System.currentTimeMillis();

		// A single alarm after two calls shows that the second call replaced the first instead of
		// adding to it.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 120000 && alarm.getTriggerAtMs() <= after + 120000);
		alarms.fireAlarm(alarm);
		// Firing only sends the PendingIntent; idling the main looper delivers it so the
		// notification is posted.
		shadowOf(Looper.getMainLooper()).idle();
		AppNotification.assertShown("New chapter", "Chapter 12 is out");
	}

	@Test
	public void cleanAlarmCancelsThePendingOneAndDoesNothingWithoutOne() {
		// Called with nothing scheduled, cleanAlarm must not throw.
		new LocalNotification().cleanAlarm();
		new LocalNotification().SendMsg("Daily bonus", "Come back for your coins", 60);

		new LocalNotification().cleanAlarm();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
