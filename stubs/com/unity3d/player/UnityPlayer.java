// Stand-in for the Unity engine's UnityPlayer, which the game loads this plug-in into and which is not
// to be had here. It holds the game's activity and logs each message sent to a game object (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logs, whereas real Unity delivers the message to the game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
