package com.obnerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest
{
	/**
	 * Relaunched by start() before each test, and again by any test that calls start() partway
	 * through.
	 */
	Activity activity;

	// UnityBridge's state is static, and Robolectric keeps statics from one test to the next.
	@Before
	public void start() throws Exception
	{
		// The second halves of initLoadsAdsOnce and the other ad tests depend on these resets.
		// After start(), Init builds a fresh banner with the new position rather than keeping the
		// one from before.
		UnityBridge.isFirstRun = true;
		UnityBridge.bannerLoadedFirstTime = true;
		UnityBridge.interstialAdAvailableToLoad = false;
		// Clearing the log makes received() hold only what this test, or this half of it,
		// produced.
		ShadowLog.clear();
		activity = launch();
	}

	// Starts the activity as Android does: from the manifest's launcher intent, through its lifecycle.
	static Activity launch() throws ClassNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		// This is the activity the manifest marks as launcher; if there were none, the intent
		// would be null and the next line would throw.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is resolved from the manifest by name, so launcherStartsUnityBridge can check
		// which class the manifest actually launches.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and becoming
		// visible, as a real launch would.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	// What the game objects received, as the Unity stand-in logs it.
	static List<String> received()
	{
		// Messages come back in the order they were logged, each as GameObject.Method(message), so
		// tests can compare exact sequences.
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static void idle()
	{
		// Runs the tasks queued on the main looper, including the ad answers the stubs post and
		// any loads those answers start in turn.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A load that fails is asked for again at once, so the looper is stepped, never idled.
	static void failsAndAsksAgain(String message)
	{
		// The assertion below needs the failing ad's message at least twice within these four
		// single tasks, so a retry is posted and answered within that many steps.
		for(int task = 0; task < 4; task++)
		{
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(Collections.frequency(received(), message) >= 2);
	}

	@Test
	public void launcherStartsUnityBridge()
	{
		assertEquals(UnityBridge.class, activity.getClass());
		// UnityBridge keeps the running activity in a static field, which its static entry points
		// use.
		assertSame(activity, UnityBridge._myActivity);
	}

	@Test
	public void writeFile() throws Exception
	{
		File file = new File(Environment.getExternalStorageDirectory(), "save.dat");
		UnityBridge.WriteFile(new byte[] {1, 2, 3}, file.getPath());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
		// save.dat is a plain file, so a path beneath it cannot be created and WriteFile must
		// throw rather than fail silently.
		assertThrows(IOException.class, () -> UnityBridge.WriteFile(new byte[] {1}, file.getPath() + "/no/such.dat"));
	}

	@Test
	public void installApk() throws Exception
	{
		UnityBridge.InstallApk(new byte[] {4, 5});
		// The APK must not land in shared external storage; it goes to internal files, where
		// ApkProvider serves it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Obnerix/app.apk").exists());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Reading the intent's URI through the content resolver returns the exact bytes written,
		// so the URI does reach ApkProvider's file.
		assertArrayEquals(new byte[] {4, 5}, activity.getContentResolver().openInputStream(started.getData()).readAllBytes());
		assertEquals("application/vnd.android.package-archive", started.getType());
		// Exactly these two flags are expected: a new task for starting from the bridge, and a
		// read grant so the installer can open the content URI.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());
	}

	@Test
	public void callbackToUnity()
	{
		// The int is stored for getMyInt, and the fixed message READY is sent to Menu.OnReady.
		UnityBridge.callbackToUnityMethod(7, "Menu", "OnReady");
		assertEquals(7, UnityBridge.getMyInt());
		assertEquals(Arrays.asList("Menu.OnReady(READY)"), received());
	}

	@Test
	public void initLoadsAdsOnce() throws Exception
	{
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 1, true);
		idle();
		assertEquals(Arrays.asList("AdsManager.OnBannerAdLoaded()", "AdsManager.OnInterstitialAdLoaded()"), received());
		View content = activity.findViewById(android.R.id.content);
		// The banner sits inside rl, and rl is added to the activity's content view.
		assertSame(content, UnityBridge.rl.getParent());
		assertSame(UnityBridge.rl, UnityBridge.adBannerView.getParent());
		RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) UnityBridge.adBannerView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, banner.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertTrue(UnityBridge._interstialAdAvailableToLoad());

		View adBannerView = UnityBridge.adBannerView;
		ShadowLog.clear();
		// A second Init with the first-run flags already cleared builds no second banner and
		// starts no loads, so nothing is received.
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 1, true);
		idle();
		assertSame(adBannerView, UnityBridge.adBannerView);
		assertEquals(1, UnityBridge.rl.getChildCount());
		assertEquals(Collections.emptyList(), received());

		start();
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, true);
		idle();
		banner = (RelativeLayout.LayoutParams) UnityBridge.adBannerView.getLayoutParams();
		// With position 0, ALIGN_PARENT_BOTTOM is left unset, which getRule reports as 0.
		assertEquals(0, banner.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void showInterstitial() throws Exception
	{
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, true);
		idle();
		ShadowLog.clear();
		UnityBridge.ShowInterstialAd();
		// Availability drops as soon as show is asked for, before the looper runs the ad's
		// callbacks.
		assertFalse(UnityBridge._interstialAdAvailableToLoad());
		idle();
		// After closing, a new interstitial load is requested, and its answer makes the ad
		// available again.
		assertEquals(Arrays.asList("AdsManager.OnInterstitialAdOpened()", "AdsManager.OnInterstitialAdClosed()",
				"AdsManager.OnInterstitialAdLoaded()"), received());
		assertTrue(UnityBridge._interstialAdAvailableToLoad());

		start();
		// An empty interstitial unit id makes the stub loader fail every time, so the bridge keeps
		// asking again.
		UnityBridge.Init("AdsManager", "banner-unit", "", 0, true);
		failsAndAsksAgain("AdsManager.OnInterstitialAdFailedToLoad()");
	}

	@Test
	public void showAndHideBanner() throws Exception
	{
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, true);
		idle();
		UnityBridge.HideBannerAds();
		// Hiding affects both the banner and its container, and showing restores both.
		assertEquals(View.INVISIBLE, UnityBridge.adBannerView.getVisibility());
		assertEquals(View.INVISIBLE, UnityBridge.rl.getVisibility());
		UnityBridge.ShowBannerAds();
		assertEquals(View.VISIBLE, UnityBridge.adBannerView.getVisibility());
		assertEquals(View.VISIBLE, UnityBridge.rl.getVisibility());

		start();
		// An empty banner unit id makes the banner fail, so the bridge keeps asking again.
		UnityBridge.Init("AdsManager", "", "interstitial-unit", 0, true);
		failsAndAsksAgain("AdsManager.OnBannerAdFailedToLoad()");
	}

	@Test
	public void bannerShowsOnLoadOnlyWhenAsked() throws Exception
	{
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, false);
		idle();
		assertTrue(received().contains("AdsManager.OnBannerAdLoaded()"));
		// isShown is false while the view or any ancestor is invisible; with false as the last
		// Init argument, the loaded banner stays hidden.
		assertFalse(UnityBridge.adBannerView.isShown());
		UnityBridge.ShowBannerAds();
		assertTrue(UnityBridge.adBannerView.isShown());

		start();
		UnityBridge.Init("AdsManager", "banner-unit", "interstitial-unit", 0, true);
		idle();
		assertTrue(UnityBridge.adBannerView.isShown());
	}

	// The chooser that was started, and the intent it offers.
	Intent chosen(String action)
	{
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the offered intent in EXTRA_INTENT.
		Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, offered.getAction());
		return offered;
	}

	@Test
	public void shareScreenshot()
	{
		UnityBridge.ShareIntent("My score", "/sdcard/shot.png");
		Intent share = chosen(Intent.ACTION_SEND);
		assertEquals("image/*", share.getType());
		// The path is sent as a file URI.
		assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareAppInstall()
	{
		UnityBridge.ShareIntentAppInstall("Play this", "com.obnerix.game");
		Intent share = chosen(Intent.ACTION_SEND);
		assertEquals("text/plain", share.getType());
		assertEquals("Play this", share.getStringExtra(Intent.EXTRA_TEXT));
		// The package name goes in EXTRA_INSTALLER_PACKAGE_NAME next to the plain-text message.
		assertEquals("com.obnerix.game", share.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME));
	}

	@Test
	public void takePhoto()
	{
		// Init is needed here only to name the game object that receives the image; the looper is
		// not run, so no ad answers arrive.
		UnityBridge.Init("Picker", "banner-unit", "interstitial-unit", 0, true);
		UnityBridge.ShowCamera();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2500, camera.requestCode);
		Bitmap photo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		photo.setPixel(1, 1, Color.RED);
		// The camera's result carries the bitmap in the "data" extra; the bridge writes it as
		// er.PNG in external storage and sends that absolute path.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		File png = new File(Environment.getExternalStorageDirectory(), "er.PNG");
		assertTrue(received().contains("Picker.ImageReceivedFromPicker(" + png.getAbsolutePath() + ")"));
		Bitmap written = BitmapFactory.decodeFile(png.getPath());
		assertEquals(3, written.getWidth());
		// PNG is lossless, so the size and the red pixel must survive the write.
		assertEquals(Color.RED, written.getPixel(1, 1));
	}

	@Test
	public void pickFromGallery()
	{
		UnityBridge.Init("Picker", "banner-unit", "interstitial-unit", 0, true);
		UnityBridge.ShowGallery();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3500, gallery.requestCode);
		Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File png = new File(Environment.getExternalStorageDirectory(), "er.PNG");
		// A cancelled pick writes no file and sends no message.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertFalse(png.exists());
		assertEquals(Collections.emptyList(), received());
		Intent image = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		// A successful pick with a content URI writes er.PNG and reports its path, the same as the
		// camera does.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, image);
		assertTrue(png.exists());
		assertTrue(received().contains("Picker.ImageReceivedFromPicker(" + png.getAbsolutePath() + ")"));
	}
}
