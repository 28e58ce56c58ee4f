// Stand-in for Google Mobile Ads, an ad service that can't be had here: a full-screen ad that loads through AdLoader.
// show() of a loaded ad opens it and the player closes it; show() of one not loaded does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private final AdLoader loader = new AdLoader();

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		loader.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		loader.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		loader.load();
	}

	public void show()
	{
		if(loader.loaded)
		{
			loader.loaded = false;
			// Opened and closed at once here; the real ad closes when the player closes it.
			loader.adListener.onAdOpened();
			loader.adListener.onAdClosed();
		}
	}
}
