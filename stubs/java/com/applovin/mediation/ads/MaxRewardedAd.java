// Stand-in for AppLovin MAX's MaxRewardedAd (outside SDK, not served here): a rewarded ad unit
// (see MaxFullscreenAd); its listener is a MaxRewardedAdListener.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

public class MaxRewardedAd extends MaxFullscreenAd {
	private MaxRewardedAd(String adUnitId) {
		super(adUnitId, MaxAdFormat.REWARDED);
	}

	/**
	 * A new ad on each call; MAX reuses one per ad unit.
	 */
	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd(adUnitId);
	}
}
