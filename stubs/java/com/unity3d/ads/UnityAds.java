// Stand-in for Unity Ads' UnityAds (outside SDK, not served here): initialize completes; load
// delivers a loaded placement, or a load failure while failLoads (set by tests) is set; show plays
// a loaded placement to its completion. Every callback is posted on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
	public static boolean failLoads;
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static final Set<String> s_loaded = new HashSet<>();

	public enum UnityAdsInitializationError {}
	public enum UnityAdsLoadError { NO_FILL }
	public enum UnityAdsShowError { NOT_READY }
	public enum UnityAdsShowCompletionState { COMPLETED }

	private UnityAds() {}

	public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
		Log.i("UnityAds", "initialize game " + gameId);
		// Always reports completion here and ignores gameId and testMode, whereas Unity Ads calls
		// onInitializationFailed when initialization fails.
		HANDLER.post(listener::onInitializationComplete);
	}

	public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
		Log.i("UnityAds", "load " + placementId);
		HANDLER.post(() -> {
			if (failLoads) {
				listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill");
				return;
			}
			s_loaded.add(placementId);
			listener.onUnityAdsAdLoaded(placementId);
		});
	}

	public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
		Log.i("UnityAds", "show " + placementId);
		HANDLER.post(() -> {
			if (!s_loaded.remove(placementId)) {
				listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement not loaded");
				return;
			}
			listener.onUnityAdsShowStart(placementId);
			// Always COMPLETED with no click here, whereas Unity Ads also reports SKIPPED and
			// calls onUnityAdsShowClick on a tap.
			listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
		});
	}
}
