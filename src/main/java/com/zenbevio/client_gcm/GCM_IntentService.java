/*
 * Handles GCM intents delivered by the wakeful receiver on a worker thread, sorting them by
 * message type. Send errors and deletion notices are only logged. A data message has its extras
 * turned into JSON, forwarded to the Unity listener through GCM_Registrar when the app's process
 * is in the foreground, and shown as a status bar notification in every case. The wake lock taken
 * by the receiver is released at the end of each handled intent.
 */
package com.zenbevio.client_gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GCM_IntentService extends IntentService {
	public static final String LOGTAG = "GCM_IntentService";

	public GCM_IntentService() {
		super("GCM_IntentService");

	}



	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(LOGTAG, "onHandleIntent Start");
	      
		Bundle extras = intent.getExtras();
		
		     	if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
						 String messageType = gcm.getMessageType(intent);
						 if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
						 	Log.d(LOGTAG, "ERROR "+extras.toString());
							onSendError();
						 }
						 else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
						 	Log.d(LOGTAG, "DELETED "+extras.toString());
							// The count of messages the server dropped arrives as a string extra
							// and is parsed to an int.
							onMessageDeleted(Integer.parseInt(intent.getStringExtra("total_deleted")));
						 }
						 else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
						 	Log.d(LOGTAG, "MESSAGE "+extras.toString());
							onMessageReceived(intent);
						 }
		 
		     	}
		
		     	Log.d(LOGTAG, "onHandleIntent End");
			// Runs even for empty extras, releasing the wake lock that startWakefulService
			// acquired; skipping it would keep the device awake.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private JSONObject toJson(Bundle b) {
	    JSONObject json = new JSONObject();
	    for(String key : b.keySet()) {
	        try {
	            // Copies only top-level Bundle entries; any value JSONObject.put rejects is
	            // dropped without notice.
	            json.put(key, b.get(key));
	        } catch(JSONException e) {}
	    }
	    return json;
	}
	
	private void showNotificationAreaJsonObj(JSONObject jsonObj) {
		Log.d(LOGTAG, "showNotificationAreaJsonObj");
		String sTitle = "", sMsg = "";
		
		// Title is read first, so a missing title leaves both strings empty, while a missing
		// message keeps the title and leaves the text empty.
		try {
			sTitle = jsonObj.getString("title");
			sMsg = jsonObj.getString("message");
		} catch (JSONException e1) {
			e1.getCause();
		}
		
		PackageManager pm = getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int appIconResId = applicationInfo.icon;

		Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens the app's
		// launcher activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(appIconResId).setContentTitle(sTitle).setContentText(sMsg).setContentIntent(contentIntent);
			Notification notification = notificationBuilder.build();
			// Fixed id 0 makes each push replace the previous notification instead of stacking.
			notificationManager.notify(0, notification);

		}

	}
	
	 /**
	  * True only when a running process named after this package reports IMPORTANCE_FOREGROUND; no
	  * match yields false.
	  */
	 private boolean isForeground()
	    {
		 Log.d(LOGTAG, "isForeground");
	        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

	        for (ActivityManager.RunningAppProcessInfo info : processInfoList)
	        {
	            if (info.processName.equals(getPackageName()))
	            {
	                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	                {
	                    return true;
	                }
	            }
	        }
	        return false;
	    }

	
	private void onSendError() {
		Log.d(LOGTAG, "onSendError");
	}
	
	private void onMessageDeleted(int total) {
		Log.d(LOGTAG, "onMessageDeleted total: "+Integer.toString(total));
	}
	
	private void onMessageReceived(Intent intent) {
		Log.d(LOGTAG, "onMessageReceived");

		Bundle extras = intent.getExtras();
		JSONObject jsonObj = toJson(extras);
		
		// 앱이 최상위 화면에 있는 경우
		if(isForeground())
		{
			Log.d(LOGTAG, "isForeground "+String.valueOf(isForeground()));
			// Needs a GCM_Registrar constructed earlier in this process, since getInstance returns
			// the last one built.
			GCM_Registrar.getInstance().sendPushNotification(jsonObj.toString());
		}

		showNotificationAreaJsonObj(jsonObj);
	}
	
		

}
