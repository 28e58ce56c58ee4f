// Stand-in for Google Mobile Ads, an ad service that can't be had here: the size of a banner.
package com.google.android.gms.ads;

public class AdSize
{
	/**
	 * Carries no width or height, unlike the library's.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
