// Stand-in for the Unity engine's activity, which no registry serves: an Activity and nothing more.
package com.unity3d.player;

import android.app.Activity;

/**
 * Creates no Unity player or view, unlike Unity's.
 */
public class UnityPlayerActivity extends Activity
{
}
