/*
 * Test helper that reads what the app posted through Robolectric's shadow of the
 * NotificationManager. assertShown and count both reach that shadow through manager(), which
 * UnityGameExample also uses to print the notification.
 */
package com.zenbevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The one notification the app shows: its texts, the app's icon, and a tap that opens the launcher activity. */
public final class AppNotification {
	public static void assertShown(String title, String text) {
		// Requiring exactly one posted notification means the one read below is the only thing the
		// app showed. getNotification(0) returns the notification posted with id 0 and no tag.
		assertEquals(1, count());
		Notification notification = manager().getNotification(0);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		// The small icon must be the resource id the application declares as its own icon.
		assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().icon, notification.getSmallIcon().getResId());
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	public static int count() {
		return manager().size();
	}

	/**
	 * Package-private so other test classes in com.zenbevio can read the posted notifications
	 * directly.
	 */
	static ShadowNotificationManager manager() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
