// Stand-in for the Unity engine's player, which no registry serves: each message sent to a game object
// is logged under the tag "UnityPlayer" as GameObject.Method(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
