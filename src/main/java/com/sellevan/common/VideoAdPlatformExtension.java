/*
 * Concrete VideoAdPlatformExtensionBase; the one-argument constructor passes null for both ad unit
 * ids.
 */
package com.sellevan.common;

public class VideoAdPlatformExtension extends VideoAdPlatformExtensionBase {
	public VideoAdPlatformExtension(String appKey) {
		this(appKey, null, null);
	}

	public VideoAdPlatformExtension(String appKey,
			String rewardedAdUnitId, String interstitialAdUnitId) {
		super(appKey, rewardedAdUnitId, interstitialAdUnitId);
	}
}
