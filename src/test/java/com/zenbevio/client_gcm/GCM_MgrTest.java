/*
 * Checks that when Play Services are unavailable, as in this run, checkPlayServices returns false
 * and shows the install dialog over the activity. It also checks that the activity is not
 * finished.
 */
package com.zenbevio.client_gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GCM_MgrTest {
	@Test
	public void withoutPlayServicesTheResolutionDialogShows() {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

		assertFalse(new GCM_Mgr(activity).checkPlayServices());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title is compared with the Play Services library's own string resource, so the check
		// follows whatever text that resource holds.
		assertEquals(activity.getString(R.string.common_google_play_services_install_title), shadowOf(dialog).getTitle());
		assertFalse(activity.isFinishing());
	}
}
