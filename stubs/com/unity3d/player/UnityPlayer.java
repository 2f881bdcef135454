/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which is not to be had here: the game's
 * activity, and the call that sends a message to a C# game object. Each message is logged under
 * the tag "UnityPlayer" as "gameObject.method(message)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * Only logs; Unity calls the named game object's method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
