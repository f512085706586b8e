/*
 * Receives incoming broadcasts and hands each intent to GCM_IntentService, holding a wake lock
 * until that service finishes its work.
 */
package com.zenbevio.client_gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCM_BroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String LOGTAG = "GCM_BroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "onReceive");
	    
	       
	    // Retargets the received intent at GCM_IntentService in this package, so the same extras
	    // reach the service unchanged.
	    ComponentName comp = new ComponentName(context.getPackageName(),GCM_IntentService.class.getName());
	    // Start the service, keeping the device awake while it is launching.
	    startWakefulService(context, intent.setComponent(comp));
	    // Reports success back to an ordered broadcast's sender once the service has been started.
	    setResultCode(Activity.RESULT_OK);

	}
	
	/**
	 * Builds the same component that onReceive targets.
	 */
	protected ComponentName getGcmIntentServiceClassName(Context context, Intent intent) {
	        return new ComponentName(context.getPackageName(), GCM_IntentService.class.getName());
	    }
}
