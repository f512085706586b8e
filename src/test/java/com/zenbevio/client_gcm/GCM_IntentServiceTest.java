/*
 * Tests the path from a GCM push to its effects. A receive broadcast starts GCM_IntentService. For
 * a plain message the service posts the notification, and it forwards the push to Unity only while
 * the app's process is in the foreground. Send errors and deleted-message notices are only logged.
 * Each test fixes the foreground state first, and every push must leave the wake lock released.
 */
package com.zenbevio.client_gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.AppNotification;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCM_IntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the launcher activity and sets the listener name, so the Unity message in the
	 * foreground test is addressed to PushListener.
	 */
	@Before
	public void createAsUnityDoes() {
		new GCM_Registrar(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get())
				.SetlistenerGameObjectName("PushListener");
	}

	/**
	 * Replaces the process list with a single entry for the app's own package. FOREGROUND stands
	 * for the game in front, CACHED for the game in the background.
	 */
	private void setGameInFront(boolean inFront) {
		RunningAppProcessInfo game = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		game.importance = inFront ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(game));
	}

	/** Delivers a push as Android does, runs the service that the receiver starts, and tells whether the wake lock is still held. */
	private boolean push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras come as name, value pairs; an odd count makes the last name read past the end of
		// the array.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The lock must already be held before the service runs, which shows the receiver acquired
		// it. The method's return value tells whether the service released it, and every test
		// expects false.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(GCM_IntentService.class, started).create().handleIntent();
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	@Test
	public void pushWhileGameInFrontIsShownAndReachesUnity() {
		setGameInFront(true);
		assertFalse(push("title", "Sale", "message", "Half price today"));

		AppNotification.assertShown("Sale", "Half price today");
		// The first Unity-tagged log is the stub's object.method(message) line, with the push
		// extras as JSON.
		String unity = ShadowLog.getLogsForTag("Unity").get(0).msg;
		assertTrue(unity.startsWith("PushListener.OnPushNotificationsReceived({"));
		assertTrue(unity.contains("\"title\":\"Sale\"") && unity.contains("\"message\":\"Half price today\""));
	}

	@Test
	public void pushWhileGameNotInFrontIsOnlyShown() {
		setGameInFront(false);
		assertFalse(push("title", "Sale", "message", "Half price today"));

		AppNotification.assertShown("Sale", "Half price today");
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}

	@Test
	public void sendErrorAndDeletedMessagesAreLoggedOnly() {
		setGameInFront(true);
		// The stub's getMessageType returns message_type as given, so these pushes take the error
		// and deleted paths instead of the plain-message path.
		assertFalse(push("message_type", "send_error"));
		assertFalse(push("message_type", "deleted_messages", "total_deleted", "3"));

		assertEquals(0, AppNotification.count());
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		String logged = ShadowLog.getLogsForTag(GCM_IntentService.LOGTAG).toString();
		assertTrue(logged.contains("onSendError") && logged.contains("onMessageDeleted total: 3"));
	}
}
