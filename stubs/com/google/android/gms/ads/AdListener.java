// Stand-in for Google Mobile Ads, an ad service that can't be had here: the callbacks of an ad, empty.
package com.google.android.gms.ads;

public class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdClosed()
	{
	}

	public void onAdLeftApplication()
	{
	}
}
