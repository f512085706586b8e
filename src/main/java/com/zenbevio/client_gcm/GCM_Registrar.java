/*
 * Registers the device with Google Cloud Messaging on a background thread, caches each
 * registration ID in default shared preferences keyed by sender ID, and reports results and push
 * payloads to Unity game objects through UnitySendMessage. The constructor publishes the newest
 * instance as a static singleton that GCM_IntentService reads, so one must exist before pushes are
 * forwarded.
 */
package com.zenbevio.client_gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCM_Registrar {
	public static final String LOGTAG = "GoogleMobileGCM_Reg";

	private static GCM_Registrar INSTANCE = null;

	private Context context;

	public static GCM_Registrar getInstance() {
		return INSTANCE;
	}

	/**
	 * Unity game object that receives OnPushNotificationsReceived; must be set before a foreground
	 * push arrives.
	 */
	private String listenerGameObjectName;

	private SharedPreferences preferences;

	public GCM_Registrar(Activity activity) {
		Log.d(LOGTAG, "GCM_Registrar");
		// Each construction replaces the shared instance; getInstance returns null until the first
		// one.
		GCM_Registrar.INSTANCE = this;
		this.context = activity;


		preferences = PreferenceManager.getDefaultSharedPreferences(context);

	}

	public void SetlistenerGameObjectName(String listenerGameObjName) {
		this.listenerGameObjectName = listenerGameObjName;
	}

	public void sendPushNotification(String message) {
		UnityPlayer.UnitySendMessage(listenerGameObjectName, "OnPushNotificationsReceived", message);
	}

	public String getRegistrationId(String senderId) {
		Log.d(LOGTAG, "getRegistrationId : senderId"+senderId);

		// Returns an empty string rather than null when no ID is stored for this sender.
		if (preferences.getString(senderId,null) == null) {
			 Log.d(LOGTAG, "getRegistrationId : NULL");
			 return "";
		}
		else {
			 Log.d(LOGTAG, "getRegistrationId : "+preferences.getString(senderId,null));
			 return preferences.getString(senderId,null);
		}


	}

	/**
	 * Callbacks go to gameObjectName, passed to the task as params[0].
	 */
	public void registerInBackground(final String gameObjectName, final String senderId) {
		Log.d(LOGTAG, "registerInBackground");
		final AsyncTask<String, Void, Void> registerTask = new AsyncTask<String, Void, Void>() {
			protected Void doInBackground(String... params) {

				

				String registrationId = "";
				Exception exception = null;
				Log.d(LOGTAG, "registerInBackground"+params[0].toString()+" , "+params[1].toString());
				
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					registrationId = gcm.register(params[1]);
				} catch (IOException e) {
					exception = e;
				}

				
				// An empty ID counts as failure; the error message stays empty unless an
				// IOException was caught.
				if (TextUtils.isEmpty(registrationId)) {
					 String errorMessage = "";
					 if (exception != null) {
						 errorMessage = exception.getMessage();
					 }
					 UnityPlayer.UnitySendMessage(params[0], "OnRegisterPushFailed", errorMessage);
				}
				else {
					 // commit writes synchronously, which is acceptable here because this runs on
					 // the background thread.
					 preferences.edit().putString(params[1], registrationId).commit();
					 UnityPlayer.UnitySendMessage(params[0], "OnRegisterPushSucceeded", registrationId);
				}
				

				return null;
			}
		};

		registerTask.execute(gameObjectName, senderId);
	}
}
