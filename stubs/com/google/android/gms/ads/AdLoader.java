// Stand-in for Google Mobile Ads, an ad service that can't be had here. There is no ad network: a load is
// answered on the main thread after loadAd has returned, loaded when an ad unit id was set, failed when it is empty.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader
{
	String adUnitId;
	AdListener adListener;
	boolean loaded;

	void load()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the id's emptiness decides here, unlike the library, which asks the
				// network.
				loaded = adUnitId != null && !adUnitId.isEmpty();
				if(loaded)
				{
					adListener.onAdLoaded();
				}
				else
				{
					adListener.onAdFailedToLoad(1);// invalid request
				}
			}
		});
	}
}
