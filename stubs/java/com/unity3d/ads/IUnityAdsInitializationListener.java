// Stand-in for Unity Ads' IUnityAdsInitializationListener (outside SDK, not served here): the
// outcome of UnityAds.initialize.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
	void onInitializationComplete();
	void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
