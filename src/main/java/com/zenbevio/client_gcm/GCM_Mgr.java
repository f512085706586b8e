/*
 * Checks whether Google Play services are usable for the given activity, showing a resolution
 * dialog when the error is user-recoverable and finishing the activity otherwise.
 */
package com.zenbevio.client_gcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCM_Mgr {
	public static final String LOGTAG = "GoogleMobileGCM";
	private Activity activity;
	/**
	 * Request code handed to the error dialog, which comes back in the activity's result callback.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public GCM_Mgr(Activity activity) {
		this.activity = activity;
	}

	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (resultCode == ConnectionResult.SUCCESS) {
			Log.d(LOGTAG, "checkPlayServices Success");
			return true;
		} else {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				activity.finish();
			}
		}

		Log.d(LOGTAG, "checkPlayServices Fail");
		return false;

	}
}
