package com.obnerix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Plays the game's part, as its C# scripts would: mvn -q test -Dtest=GameScriptExample
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample
{
	@Test
	public void play() throws Exception
	{
		ShadowLog.stream = System.out;
		UnityBridgeTest.launch();
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 1, true);
		// Ad answers are posted to the main looper, so nothing reaches the game until it is idled.
		UnityBridgeTest.idle();
		UnityBridge.ShowInterstialAd();
		UnityBridgeTest.idle();
	}
}
