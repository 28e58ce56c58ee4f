/*
 * Extends the Unity player activity with static entry points that Unity script code can call, and
 * sends replies back through UnityPlayer.UnitySendMessage. onCreate stores the running activity in
 * a static field, and every method that starts an activity or touches a view reaches the context
 * and UI thread through it, so none of them may run before onCreate. The ad methods share static
 * state: Init must run first to build the banner view, its holder layout and the interstitial, and
 * later show, hide and load calls reuse those objects on the UI thread. Ad events and the saved
 * picker image path go to the game object name given to Init.
 */
package com.obnerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class UnityBridge extends UnityPlayerActivity 
{
	/**
	 * Static methods called from Unity have no instance, so they use this field for context,
	 * startActivity and runOnUiThread; it stays null until onCreate runs.
	 */
	static Activity _myActivity;
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
		// Must come before any bridge call from Unity, because the static methods dereference
		// _myActivity.
		UnityBridge._myActivity = this;
		
		
	}
	
	
	
	/**
	 * Replaces any existing file at filePath with the whole array; the finally closes the stream
	 * even when write throws, and the IOException still reaches the caller.
	 */
	public static void WriteFile(byte [] dataBytes,String filePath) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(filePath);
		try
		{
			fos.write(dataBytes);
		}
		finally
		{
			fos.close();
		}
	}
	
	/**
	 * Writes the bytes to app.apk in the Obnerix folder under internal file storage, then asks the
	 * system to view it as a package archive. mkdirs returns false when the folder already exists,
	 * and that result is ignored. A write failure is only printed, and no intent is sent then.
	 */
	public static void InstallApk(byte[] dataBytes)
	{
		try
		{
			File apkFolder = new File(_myActivity.getFilesDir() + "/Obnerix/");
			apkFolder.mkdirs();
			  
			WriteFile(dataBytes, _myActivity.getFilesDir() + "/Obnerix/app.apk");
			  
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("content://com.obnerix.apk/app.apk"),"application/vnd.android.package-archive");//ApkProvider hands it to the installer
			// NEW_TASK lets the viewer start in its own task, and the read grant lets the
			// receiving app open the content URI.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			_myActivity.startActivity(intent);
			 
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * Starts at 45 and is replaced on each callbackToUnityMethod call, so Unity can read the value
	 * through getMyInt after it gets READY.
	 */
	private static int _myInt = 45;
	public static int getMyInt() 
	{
		return _myInt;
	}
	
	public static void callbackToUnityMethod(int someValue, String GameObjectName, String MethodName)
	{
		// Stored before the message is sent, so a READY handler that calls getMyInt sees
		// someValue.
		_myInt = someValue;
		UnityPlayer.UnitySendMessage(GameObjectName, MethodName, "READY");
	}
	
	
	
	
	
	//Admob section
	
	static String delegateHolder;
	/**
	 * ShowBannerAdOnLoad decides whether the banner is shown at setup and after each load,
	 * isFirstRun blocks a second Init, and bannerLoadedFirstTime makes only the first loaded
	 * banner attach the views.
	 */
	static boolean ShowBannerAdOnLoad = true;
	static boolean isFirstRun = true;
	
	static boolean bannerLoadedFirstTime = true;
	
	static AdView adBannerView;
	static	InterstitialAd interstialAd;
	static RelativeLayout rl ;
	static RelativeLayout.LayoutParams lay ;
	static int bannerViewAlignment = 0 ;// 0 = top and its default ||  1 = bottom
	/**
	 * False until the interstitial's onAdLoaded, and cleared again when ShowInterstialAd runs.
	 */
	static boolean interstialAdAvailableToLoad;
	/**
	 * Only the first call does work; later calls just log. The banner view is built here, but rl
	 * and lay are created in a UI-thread runnable, so they are null until it runs. The banner and
	 * interstitial requests are posted to the same UI thread afterwards, so they run after the
	 * layout exists, and delegateHolder is set before either request is posted.
	 */
	static void Init(String _delegate, String BannerID, String InterstitialID,int alignment,boolean showBannerAdOnLoad)
	{
		if(isFirstRun)
		{
			isFirstRun = false;
			
			Log.e("Unity","Init Called");
			ShowBannerAdOnLoad = showBannerAdOnLoad;
			bannerViewAlignment = alignment;
			
			adBannerView = new AdView(_myActivity);
			adBannerView.setAdUnitId(BannerID);
	        adBannerView.setAdSize(AdSize.SMART_BANNER);
	        _myActivity.runOnUiThread(new Runnable()
	        {
				@Override
				public void run() 
				{
			        rl = new RelativeLayout(_myActivity);
			        lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        // Only 1 adds the bottom rule; any other alignment value leaves the banner at
			        // the top.
			        if(bannerViewAlignment == 1)
			        {
			        	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        }
			        
			        // The banner is not inside rl yet; this only sets visibility, and attaching
			        // waits for the first onAdLoaded.
			        if(ShowBannerAdOnLoad)
			        	ShowBannerAds();
			        else
			        	HideBannerAds();
			      
				}
			});
	        
	        interstialAd = new InterstitialAd(_myActivity);
	        interstialAd.setAdUnitId(InterstitialID);
	        // Each event is forwarded to the delegate object under a fixed method name with an
	        // empty argument.
	        interstialAd.setAdListener(new AdListener()
	        {
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
				
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.e("Unity","InterstitialAd Closed");
					UnityPlayer.UnitySendMessage(delegateHolder,"OnInterstitialAdClosed", "");
					LoadInterstialAd();//Once closed then load next new
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					
					Log.e("Unity","InterstitialAd Failed ");
					UnityPlayer.UnitySendMessage(delegateHolder,"OnInterstitialAdFailedToLoad", "");
					LoadInterstialAd();//Once failed try again
				}
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.e("Unity","InterstitialAd Loaded");
					UnityPlayer.UnitySendMessage(delegateHolder,"OnInterstitialAdLoaded", "");
					// Lets Unity ask through _interstialAdAvailableToLoad whether a loaded
					// interstitial is waiting to be shown.
					interstialAdAvailableToLoad = true;
				}
				
				@Override
				public void onAdOpened() {
					super.onAdOpened();
					Log.e("Unity","InterstitialAd Opened");
					UnityPlayer.UnitySendMessage(delegateHolder,"OnInterstitialAdOpened", "");
				}
			});
	        
	        delegateHolder = _delegate;
			
	        RequestBannerAd();
			LoadInterstialAd();
			
		}
		
		else
		{
			Log.e("Unity","Admob Init() already called");
		}
		
		
	}
	
	static boolean _interstialAdAvailableToLoad()
	{
		return interstialAdAvailableToLoad;
	}
	
	/**
	 * Builds a new AdRequest on each call and loads it on the UI thread; the listener set in Init
	 * reports the outcome.
	 */
	static void LoadInterstialAd()
	{
		_myActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				AdRequest adRequest = new AdRequest.Builder().build();
		        interstialAd.loadAd(adRequest);
			}
		});
	}
	

	
	static void ShowInterstialAd()
	{
		
        
		_myActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before show, so the flag stays false until the next onAdLoaded, whether
				// or not show displayed anything.
				interstialAdAvailableToLoad = false;
				interstialAd.show();
			}
		});
	}
	
	/**
	 * Needs Init's UI runnable to have run, since rl is used here; before the first load the
	 * banner is not yet inside rl, so only the visibility flags change.
	 */
	static void ShowBannerAds()
	{
	
	        _myActivity.runOnUiThread(new Runnable()
	        {
				@Override
				public void run() 
				{
					adBannerView.setVisibility(View.VISIBLE);
			        rl.setVisibility(View.VISIBLE);
			        Log.e("Unity","1 Shown "+adBannerView.getVisibility()+","+rl.getVisibility());
			        adBannerView.invalidate();
			        rl.invalidate();
			        Log.e("Unity","2 Shown "+adBannerView.getVisibility()+","+rl.getVisibility());
				}
			});
	}
	
	/**
	 * INVISIBLE keeps the banner's space in the layout, unlike GONE; the same precondition on rl
	 * holds as for ShowBannerAds.
	 */
	static void HideBannerAds()
	{
	        _myActivity.runOnUiThread(new Runnable()
	        {
				@Override
				public void run() 
				{
					adBannerView.setVisibility(View.INVISIBLE);
			        rl.setVisibility(View.INVISIBLE);
			        Log.e("Unity","1 Hide "+adBannerView.getVisibility()+","+rl.getVisibility());
			        adBannerView.invalidate();
			        rl.invalidate();
			        Log.e("Unity","2 Hide "+adBannerView.getVisibility()+","+rl.getVisibility());
				}
			});
	}
	
	/**
	 * Every call starts a new load and sets a fresh listener on the banner, replacing the previous
	 * one, so all events come through a single listener.
	 */
	static void RequestBannerAd()
	{
		_myActivity.runOnUiThread(new Runnable()
        {
			@Override
			public void run() {
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adBannerView.loadAd(adRequest);
		        adBannerView.setAdListener(new AdListener()
		        {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						UnityPlayer.UnitySendMessage(delegateHolder,"OnBannerAdClosed", "");
						RequestBannerAd();//Once closed then load next new
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						UnityPlayer.UnitySendMessage(delegateHolder,"OnBannerAdFailedToLoad", "");
						RequestBannerAd();//Once failed try again
					}
					
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						
						Log.e("Unity","Banner Ad Loaded");
						
						// On the first load only, the banner goes into rl with the alignment
						// params, then lay is replaced by full-width params used to add rl to the
						// activity content; later loads skip this because rl is already attached.
						if(bannerLoadedFirstTime)
						{
							rl.addView(adBannerView,lay);
							lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				            _myActivity.addContentView(rl,lay);
				            bannerLoadedFirstTime = false;
						}
						// With the flag true, a banner hidden through HideBannerAds becomes
						// visible again on the next load.
						if(ShowBannerAdOnLoad)
							ShowBannerAds();
						
						UnityPlayer.UnitySendMessage(delegateHolder,"OnBannerAdLoaded", "");
					}
					
					@Override
					public void onAdOpened() {
						super.onAdOpened();
						UnityPlayer.UnitySendMessage(delegateHolder,"OnBannerAdOpened", "");
						RequestBannerAd();//Once opened then load another
					}
				});
				}
		});
	}
	
	
	
	
	//share screenshot
	static void ShareIntent(String messageToShow, String path)
	{
		Log.e("Unity","ShareIntent :- "+path);
		// Builds a file URI from the absolute path; the chooser lets the user pick the target app,
		// and the message goes as EXTRA_TEXT alongside the image stream.
		Uri uri = Uri.parse("file://"+new File(path).getAbsolutePath());

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, messageToShow);
		_myActivity.startActivity(Intent.createChooser(share, "Share Image with your friends"));
	}
	
	//share text along with an installer package name
		static void ShareIntentAppInstall(String messageToShow, String packageName)
		{
			Log.e("Unity","ShareIntent :- "+packageName);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, messageToShow);
			// Only text is shared here; packageName rides in the installer package name extra.
			share.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, packageName);
			_myActivity.startActivity(Intent.createChooser(share, "Share Image with your friends"));
		}
		
		//Camera codes
	 private static final int CAMERA_PIC_REQUEST = 2500;
	 /**
	  * These codes let onActivityResult tell camera results from gallery results; results with any
	  * other code are ignored.
	  */
	 private static final int GALLERY_PIC_REQUEST = 3500;
	  
	  public static void ShowCamera()
	  {
	        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // The captured picture comes back through onActivityResult under CAMERA_PIC_REQUEST.
	        _myActivity.startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	  }
	  
	  
		public static void ShowGallery() {
	  	 	Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	galleryIntent.setType("image/*");
	    	_myActivity.startActivityForResult(
	    			Intent.createChooser(galleryIntent, "Select Photo"),
	    			GALLERY_PIC_REQUEST);
		}

	  /**
	   * Handles only RESULT_OK with one of the two picker codes. The gallery path decodes the full
	   * image from the returned URI, while the camera path takes the Bitmap in the data extra.
	   * When no bitmap is obtained, nothing is written or sent.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		    if (resultCode == RESULT_OK)
		    {
		        if  (requestCode == CAMERA_PIC_REQUEST || requestCode == GALLERY_PIC_REQUEST)
		        {
		            Bitmap image = null;
		            if (requestCode == GALLERY_PIC_REQUEST)
		            {
		            	Uri imageUri = data.getData();
		            	try {
							image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
		            }
		            else
		            {
		            	Log.e("Unity","onActivityResult Start");
		            	// Without EXTRA_OUTPUT the camera returns only a small thumbnail in this
		            	// extra.
		            	image = (Bitmap) data.getExtras().get("data");
		            	Log.e("Unity","onActivityResult Bitmap OK");
		            }
		            if( image != null) 
		            {
		                 // Each picked image overwrites the same er.PNG in the external storage
		                 // root, so Unity should read it before the next pick.
		                 String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		                                    //create a file to write bitmap data
		                                    File file = new File(extStorageDirectory, "er.PNG");
		                                    String filePath = file.getAbsolutePath();

		                                    try {

		                                        //write the bytes in file
		                                        FileOutputStream fos = new FileOutputStream(file);
		                                        try
		                                        {
		                                        	// PNG is lossless, so the quality value of 100 has
		                                        	// no effect on the output.
		                                        	image.compress(Bitmap.CompressFormat.PNG, 100, fos);
		                                        	fos.flush();
		                                        }
		                                        finally
		                                        {
		                                        	fos.close();
		                                        }
		                                        // Sent only after the stream is closed, so Unity
		                                        // reads a complete file; any failure while writing
		                                        // is printed and no message is sent.
		                                        UnityPlayer.UnitySendMessage(delegateHolder, "ImageReceivedFromPicker", filePath);
		                                    } catch (Exception e) {
		                                    	e.printStackTrace();
		                                    }
		                
		            }
		        }
		    }
	}
}
