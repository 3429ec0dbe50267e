// Stand-in for Unity Ads' IUnityAdsLoadListener (outside SDK, not served here): the outcome of
// UnityAds.load.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
	void onUnityAdsAdLoaded(String placementId);
	void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
