/*
 * Schedules a one-off local notification through AlarmManager and, as the broadcast receiver that
 * alarm targets, posts it with the app's icon and launcher intent. SendMsg and cleanAlarm take
 * Unity's current activity as context and build the same intent with request code 0, so cleanAlarm
 * matches the alarm SendMsg last set.
 */
package com.zenbevio.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification extends BroadcastReceiver {
	public static final String LOGTAG = "LocalNotification";

	public LocalNotification() {}

	public void SendMsg(String title, String message, int secondsFromNow) {
		Log.d(LOGTAG, "SendMsg Start");
		  
		     Activity act = UnityPlayer.currentActivity;
		 
		     Calendar c = Calendar.getInstance();
		     // Due time is wall-clock now plus the offset; for example, 90 seconds added to
		     // 10:00:00 gives 10:01:30, expressed in epoch milliseconds for RTC_WAKEUP.
		     c.add(Calendar.SECOND, secondsFromNow);
		 
		     long alarmTime = c.getTimeInMillis();

		     Log.d(LOGTAG, "Add Time Seconds: "+secondsFromNow);
		     
		     AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		     Intent alarmIntent = new Intent(act, LocalNotification.class);
		     
		     alarmIntent.putExtra("title", title);
		     alarmIntent.putExtra("message", message);
		     
		 
		     // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new call
		     // replaces the earlier alarm and its title and message instead of adding another.
		     am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(act, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		     
		     Log.d(LOGTAG, "SendMsg End");
		     
	}
	
	
	
	public void cleanAlarm() {
		Log.d(LOGTAG, "cleanAlarm");
		
		Intent alarmIntent = new Intent(UnityPlayer.currentActivity, LocalNotification.class);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
        // cancelled if no alarm was set.
        PendingIntent pendingAlarm = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, alarmIntent,
                PendingIntent.FLAG_NO_CREATE);

        if (pendingAlarm != null) {
            AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Activity.ALARM_SERVICE);

            am.cancel(pendingAlarm);
        }
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "onReceive Start");
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle extras = intent.getExtras();
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int appIconResId = applicationInfo.icon;


		// Math.random() times 10000 truncates to 0..9999, so adding 1 gives a request code from 1
		// to 10000 for the tap intent.
		int id = (int) (Math.random() * 10000) + 1;

		
		Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		
		if (notificationManager != null) {
			
			
			 Notification notification = new NotificationCompat.Builder(context)
		    .setSmallIcon(appIconResId)
		    .setContentTitle((String)extras.get("title"))
		    .setContentText((String)extras.get("message"))
		    .setContentIntent(contentIntent)
		    .build();

			// Id 0 is also used for push notifications, so a local notification replaces a shown
			// push notification and the reverse.
			notificationManager.notify(0, notification);

		}
		
		
		Log.d(LOGTAG, "onReceive End");
	}

}
