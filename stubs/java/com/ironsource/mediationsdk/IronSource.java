// Stand-in for ironSource's IronSource (outside SDK, not served here): init completes; the manual
// loads deliver a loaded ad, or a load failure while failLoads (set by tests) is set; a show opens
// the ad, reports its impression (with revenue), rewards a rewarded video and closes the ad. Every
// callback is posted on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IronSource {
	public static boolean failLoads;
	private static final String TAG = "IronSource";
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static final List<ImpressionDataListener> s_impression_listeners = new ArrayList<>();
	private static RewardedVideoManualListener s_rewarded_listener;
	private static InterstitialListener s_interstitial_listener;
	private static boolean s_rewarded_ready;
	private static boolean s_interstitial_ready;

	public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

	private IronSource() {}

	public static void setUserId(String userId) { Log.i(TAG, "user " + userId); }
	public static void setConsent(boolean consent) { Log.i(TAG, "consent " + consent); }
	public static void setAdaptersDebug(boolean enabled) { Log.i(TAG, "adapters debug " + enabled); }
	public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) { s_rewarded_listener = listener; }
	public static void setInterstitialListener(InterstitialListener listener) { s_interstitial_listener = listener; }
	public static void addImpressionDataListener(ImpressionDataListener listener) { s_impression_listeners.add(listener); }
	public static boolean isRewardedVideoAvailable() { return s_rewarded_ready; }
	public static boolean isInterstitialReady() { return s_interstitial_ready; }

	public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
		Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
		HANDLER.post(listener::onInitializationComplete);
	}

	public static void loadRewardedVideo() {
		HANDLER.post(() -> {
			if (failLoads) {
				s_rewarded_listener.onRewardedVideoAdLoadFailed(new IronSourceError(509, "No ads to show"));
			} else {
				s_rewarded_ready = true;
				s_rewarded_listener.onRewardedVideoAdReady();
			}
		});
	}

	public static void loadInterstitial() {
		HANDLER.post(() -> {
			if (failLoads) {
				s_interstitial_listener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
			} else {
				s_interstitial_ready = true;
				s_interstitial_listener.onInterstitialAdReady();
			}
		});
	}

	/**
	 * The video shows even when none is loaded and only clears the ready flag, whereas ironSource
	 * reports a show failure in that case.
	 */
	public static void showRewardedVideo(String placementName) {
		Log.i(TAG, "show rewarded video " + placementName);
		s_rewarded_ready = false;
		HANDLER.post(() -> {
			s_rewarded_listener.onRewardedVideoAdOpened();
			impression("rewarded_video");
			// Here the reward always comes before the close, but ironSource does not guarantee the
			// order of the rewarded and closed callbacks.
			s_rewarded_listener.onRewardedVideoAdRewarded(
					new Placement(placementName != null ? placementName : "DefaultRewardedVideo", "Reward", 1));
			s_rewarded_listener.onRewardedVideoAdClosed();
		});
	}

	public static void showInterstitial(String placementName) {
		Log.i(TAG, "show interstitial " + placementName);
		s_interstitial_ready = false;
		HANDLER.post(() -> {
			s_interstitial_listener.onInterstitialAdOpened();
			impression("interstitial");
			s_interstitial_listener.onInterstitialAdClosed();
		});
	}

	private static void impression(String adUnit) {
		for (ImpressionDataListener listener : s_impression_listeners)
			listener.onImpressionSuccess(new ImpressionData(adUnit));
	}
}
