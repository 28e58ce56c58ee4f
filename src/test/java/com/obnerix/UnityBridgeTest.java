package com.obnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest
{
	// UnityBridge's state is static, and Robolectric keeps statics from one test to the next.
	@Before
	public void reset()
	{
		UnityBridge.isFirstRun = true;
		UnityBridge.bannerLoadedFirstTime = true;
		UnityBridge.interstialAdAvailableToLoad = false;
		ShadowLog.clear();
	}

	// What the game objects received, as the Unity stand-in logs it.
	static List<String> received()
	{
		List<String> messages = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	// Starts the activity as Android does: from the manifest's launcher intent, through its lifecycle.
	static Activity launch() throws ClassNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launcherStartsUnityBridge() throws Exception
	{
		Activity activity = launch();
		assertEquals(UnityBridge.class, activity.getClass());
		assertSame(activity, UnityBridge._myActivity);
	}

	@Test
	public void bannerShowsOnLoadOnlyWhenAsked() throws Exception
	{
		launch();
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(received().contains("AdsManager.OnBannerAdLoaded()"));
		assertFalse(UnityBridge.adBannerView.isShown());
		UnityBridge.ShowBannerAds();
		assertTrue(UnityBridge.adBannerView.isShown());

		reset();
		launch();
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UnityBridge.adBannerView.isShown());
	}
}
