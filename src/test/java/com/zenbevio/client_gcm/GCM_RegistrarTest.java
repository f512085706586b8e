/*
 * Tests registration as the Unity script drives it. registerInBackground reports its outcome to
 * Unity, and getRegistrationId reads back the id stored under each sender id. The stored value is
 * empty before a registration succeeds. The stub computes ids from package and senders, so each
 * sender keeps its own stable id.
 */
package com.zenbevio.client_gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCM_RegistrarTest {
	private GCM_Registrar registrar;

	@Before
	public void createAsUnityDoes() {
		registrar = new GCM_Registrar(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
		registrar.SetlistenerGameObjectName("PushListener");
	}

	/** Registers and waits for the worker: AsyncTask runs its tasks one after another. */
	private String register(String senderId) throws Exception {
		registrar.registerInBackground("PushListener", senderId);
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		// Only the last Unity line belongs to this call; earlier lines come from previous
		// registrations in the same test.
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		return unity.get(unity.size() - 1).msg;
	}

	@Test
	public void registeredIdReachesUnityAndIsStoredUnderItsSender() throws Exception {
		// Before any registration the stored value is an empty string, not null.
		assertEquals("", registrar.getRegistrationId("1234"));

		String first = register("1234");
		String id = registrar.getRegistrationId("1234");
		assertEquals("PushListener.OnRegisterPushSucceeded(" + id + ")", first);
		assertTrue(id.length() > 0);

		// A second sender gets its own id and leaves the first sender's entry untouched.
		register("5678");
		assertNotEquals(id, registrar.getRegistrationId("5678"));
		assertEquals(id, registrar.getRegistrationId("1234"));
	}

	@Test
	public void answersThePassedNameWhenNoListenerIsSet() throws Exception {
		registrar = new GCM_Registrar(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
		assertTrue(register("1234").startsWith("PushListener.OnRegisterPushSucceeded("));
	}

	@Test
	public void emptySenderIdFailsAndStoresNothing() throws Exception {
		// The stub throws IOException with message INVALID_SENDER for an empty sender, and that
		// message reaches OnRegisterPushFailed. No id is stored afterwards.
		assertEquals("PushListener.OnRegisterPushFailed(INVALID_SENDER)", register(""));
		assertEquals("", registrar.getRegistrationId(""));
	}
}
