// Stand-in for Google Mobile Ads, an ad service that can't be had here: a banner, a plain View that loads through AdLoader.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private final AdLoader loader = new AdLoader();

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		loader.adUnitId = adUnitId;
	}

	/**
	 * The size is ignored here, unlike in the library's banner.
	 */
	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		loader.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		loader.load();
	}
}
