/*
 * Runs the session in a fixed order: Play Services check, GCM registration, a push, a local alarm,
 * then cleanAlarm. The activity is built first because the stub activity makes itself
 * UnityPlayer.currentActivity during setup, and the steps after it run against that activity and
 * its application.
 */
package com.zenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.client_gcm.GCM_IntentService;
import com.zenbevio.client_gcm.GCM_Mgr;
import com.zenbevio.client_gcm.GCM_Registrar;
import com.zenbevio.notification.LocalNotification;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity game's part under Robolectric, as its C# scripts call the plug-in, and Android's
 * part where Robolectric does not by itself (a GCM push arriving, the alarm firing). It prints the log lines,
 * the Unity messages among them, and each notification posted. Not in the default test run:
 * mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	@Test
	public void play() throws Exception {
		// Sending Robolectric's log to stdout is what makes the stub's Unity-tagged lines appear
		// in the run's output.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Application app = activity.getApplication();

		new GCM_Mgr(activity).checkPlayServices();

		GCM_Registrar registrar = new GCM_Registrar(activity);
		registrar.SetlistenerGameObjectName("PushListener");
		registrar.registerInBackground("PushListener", "1234");
		// AsyncTask.SERIAL_EXECUTOR runs one task at a time. When this empty task completes, any
		// registration queued on that executor before it has finished, so the stored id can be
		// read on the next line.
		FutureTask<Void> registered = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(registered);
		registered.get();
		registrar.getRegistrationId("1234");

		// An ordered broadcast with the GCM receive action and the package as category is how
		// Android delivers a push. Idling the main looper lets the receiver run. The service it
		// starts is then built and run by hand, since Robolectric only records started services.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", "Sale").putExtra("message", "Half price today"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GCM_IntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		printNotification();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		new LocalNotification().SendMsg("Daily bonus", "Come back for your coins", 60);
		// fireAlarm only sends the alarm's PendingIntent; idling the looper is what delivers it so
		// the notification gets posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		printNotification();

		// Scheduling again and then calling cleanAlarm is expected to print a pending count of
		// zero.
		new LocalNotification().SendMsg("Daily bonus", "Come back for your coins", 60);
		new LocalNotification().cleanAlarm();
		System.out.println("Alarms pending after cleanAlarm: " + alarms.getScheduledAlarms().size());
	}

	/**
	 * Reads the notification posted under id 0. If none was posted, the lookup gives null and the
	 * extras access throws NullPointerException.
	 */
	private static void printNotification() {
		Notification shown = AppNotification.manager().getNotification(0);
		System.out.println("Notification: " + shown.extras.getString(Notification.EXTRA_TITLE)
				+ " / " + shown.extras.getString(Notification.EXTRA_TEXT));
	}
}
