/*
 * Bridges the Unity Ads SDK to the host: process maps action strings to setup, readiness, show,
 * clear, consent and support calls and returns "success" or null. setup initializes the SDK once
 * the three IDs pass isConfiguredId, and the completion callback loads one rewarded and one
 * interstitial ad. Load callbacks set the two loaded flags and report through nativeResponse keys,
 * with rewarded events on the notifyAd* helpers and interstitial events on notifyIs*. A show
 * clears its format's flag before UnityAds.show, and both a show failure and a show completion
 * start the next load of that format. m_request_data holds the caller's JSON for the current show
 * so completion can send it as the reward payload.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.GHL.Log;
import com.sandbox.Activity;
import com.sandbox.PlatformExtension;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONObject;

public class VideoAdUnityAdsPlatformExtension extends PlatformExtension {
    private static final String TAG = "unityads_video_ad";
    /**
     * isConfiguredId treats this exact value as an unset ID, alongside null, empty and any value
     * containing "UNITYADS_".
     */
    private static final String PLACEHOLDER_AD_UNIT_ID = "0000-0000";
    /**
     * Set only in onInitializationComplete and never cleared, so once true every later setup call
     * skips initialize.
     */
    private boolean m_setup_completed = false;
    /**
     * True from a successful load until the next show, load failure or activity destruction; show
     * calls return false while it is false.
     */
    private boolean rewardedLoaded = false;
    private boolean interstitialLoaded = false;
    /**
     * Static, so the pending request data is shared by every instance of the class; the show
     * methods overwrite it and sendReward reads it.
     */
    private static JSONObject m_request_data;

    /**
     * Builds the info payload sent with a loaded ad. ad_format is "interstitial" only when adType
     * equals "interstitial"; the "video" passed for rewarded loads becomes "rewarded_video". If a
     * put throws, the error is logged and the partly filled object is still returned.
     */
    private JSONObject createAdInfo(String adType, String adUnitId) {
        JSONObject adInfo = new JSONObject();

        try {
            adInfo.put("ad_type", adType);
            adInfo.put("ad_platform", "unityads");
            adInfo.put("ad_source", "unityads");
            adInfo.put("ad_format", adType.equals("interstitial") ? "interstitial" : "rewarded_video");
            adInfo.put("ad_unit_name", "Direct");
            adInfo.put("ad_unit_id", adUnitId);
        } catch (Exception e) {
            Log.e(TAG, "createAdInfo failed: " + e);
        }

        return adInfo;
    }

    /**
     * All three IDs must pass, so one missing or placeholder ID disables both formats;
     * is_unityads_supported reports this same check.
     */
    private boolean hasConfiguredIds(Activity activity) {
        return isConfiguredId(ResourcesHelper.getString(activity, "unityads_game_id")) &&
            isConfiguredId(ResourcesHelper.getString(activity, "unityads_rewarded_ad_unit_id")) &&
            isConfiguredId(ResourcesHelper.getString(activity, "unityads_interstitial_ad_unit_id"));
    }

    private boolean isConfiguredId(String value) {
        return value != null &&
            !value.isEmpty() &&
            !PLACEHOLDER_AD_UNIT_ID.equals(value) &&
            !value.contains("UNITYADS_");
    }

    /**
     * Consent is true only for the exact string "true"; null, "false", "1" or a JSON object all
     * commit false under the gdpr.consent key.
     */
    private void setConsent(Activity activity, String dataJsonStr) {
        MetaData metaData = new MetaData(activity);
        boolean consent = dataJsonStr != null && dataJsonStr.equals("true");
        metaData.set("gdpr.consent", consent);
        metaData.commit();
    }

    /**
     * Returns true once initialize has been started or had already finished, not when it
     * succeeded; outcomes arrive later through the ready notifications. The only false return is
     * for missing or placeholder IDs.
     */
    public boolean setup(Activity activity, String userId) {
        if (!hasConfiguredIds(activity)) {
            Log.w(TAG, "direct Unity Ads is disabled: missing or placeholder IDs");
            return false;
        }

        // The flag is set only in the completion callback, so a call made while initialize is
        // pending starts initialize again. After it, a call loads each format that is not loaded,
        // such as one whose load failed or that was dropped with its activity.
        if (m_setup_completed) {
            if (!rewardedLoaded) loadRewardedAd(activity);
            if (!interstitialLoaded) loadInterstitialAd(activity);
            return true;
        }

        // The third argument false runs the SDK outside test mode; both listener callbacks run
        // later, after this method has returned true.
        UnityAds.initialize(
            activity,
            ResourcesHelper.getString(activity, "unityads_game_id"),
            false,
            new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    // Set before the loads start, so isVideoAdReady can turn true as soon as the
                    // rewarded load succeeds.
                    m_setup_completed = true;
                    Log.i(TAG, "setup finished for user: " + userId);
                    loadRewardedAd(activity);
                    loadInterstitialAd(activity);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    // Reports both formats as not ready; m_setup_completed stays false, so the
                    // next setup call runs initialize again.
                    Log.e(TAG, "setup failed: [" + error + "] " + message);
                    notifyAdReady("false");
                    notifyIsReady("false");
                }
            }
        );

        return true;
    }

    @Override
    public String process(final Activity activity, String action, String jsonStr) {
        String result = null;

        if (action.equals("video_ad_setup_unityads")) {
            Log.i(TAG, "video_ad_setup_unityads: " + (jsonStr != null ? jsonStr : "nil"));
            // jsonStr is passed as userId, which setup uses only in its completion log line.
            if (setup(activity, jsonStr)) {
                result = "success";
            }
        } else if (action.equals("is_video_ad_ready_unityads")) {
            if (isVideoAdReady()) {
                result = "success";
            }
        } else if (action.equals("show_video_ad_unityads") || action.equals("show_video_ad2_unityads")) {
            Log.i(TAG, action + ": " + (jsonStr != null ? jsonStr : "nil"));
            if (showVideoAd(activity, jsonStr)) {
                result = "success";
            }
        } else if (action.equals("show_interstitial_unityads")) {
            Log.i(TAG, "show_interstitial_unityads: " + (jsonStr != null ? jsonStr : "nil"));
            if (showInterstitial(activity, jsonStr)) {
                result = "success";
            }
        } else if (action.equals("clear_video_ad_unityads")) {
            Log.i(TAG, "clear_video_ad_unityads");
            clearVideoAd();
            result = "success";
        } else if (action.equals("is_set_consent_unityads")) {
            Log.i(TAG, "is_set_consent_unityads: " + (jsonStr != null ? jsonStr : "nil"));
            // Reported as success whatever jsonStr holds; only the exact "true" grants consent.
            setConsent(activity, jsonStr);
            result = "success";
        } else if (action.equals("is_unityads_supported")) {
            Log.i(TAG, "is_unityads_supported");
            // Checks only the resource IDs, not whether initialize has finished.
            if (hasConfiguredIds(activity)) {
                result = "success";
            }
        }

        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // m_setup_completed is kept, so a later setup call skips initialize and loads both formats.
        rewardedLoaded = false;
        interstitialLoaded = false;
        // Dropping the request data means a show that completes after this sends no reward,
        // because sendReward returns on null.
        m_request_data = null;
    }

    /**
     * Covers only the rewarded format; interstitial readiness reaches the host only through the
     * video_is_ready_unityads notifications.
     */
    public boolean isVideoAdReady() {
        return m_setup_completed && rewardedLoaded;
    }

    public void clearVideoAd() {
        m_request_data = null;
    }

    /**
     * Each call starts a new load for the rewarded placement; success sends the ad info and then
     * "true" on the ready key, failure clears the flag and sends "false".
     */
    private void loadRewardedAd(final Activity activity) {
        UnityAds.load(
            ResourcesHelper.getString(activity, "unityads_rewarded_ad_unit_id"),
            new UnityAdsLoadOptions(),
            new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    rewardedLoaded = true;
                    // The placementId from the callback fills ad_unit_id, and the "video" type
                    // maps to rewarded_video in createAdInfo.
                    notifyAdInfo(createAdInfo("video", placementId).toString());
                    notifyAdReady("true");
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e(TAG, "rewarded load failed: [" + error + "] " + message);
                    rewardedLoaded = false;
                    notifyAdReady("false");
                }
            }
        );
    }

    /**
     * Same flow as loadRewardedAd for the interstitial placement, reporting on the notifyIs* keys.
     */
    private void loadInterstitialAd(final Activity activity) {
        UnityAds.load(
            ResourcesHelper.getString(activity, "unityads_interstitial_ad_unit_id"),
            new UnityAdsLoadOptions(),
            new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    interstitialLoaded = true;
                    notifyIsInfo(createAdInfo("interstitial", placementId).toString());
                    notifyIsReady("true");
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e(TAG, "interstitial load failed: [" + error + "] " + message);
                    interstitialLoaded = false;
                    notifyIsReady("false");
                }
            }
        );
    }

    /**
     * Returns false without a loaded ad. A null or malformed dataJsonStr throws before the flag is
     * cleared, so the ad stays loaded and the call returns false; an exception from UnityAds.show
     * comes after the clear, so the flag stays false.
     */
    public boolean showVideoAd(final Activity activity, String dataJsonStr) {
        if (!rewardedLoaded) {
            return false;
        }

        try {
            m_request_data = new JSONObject(dataJsonStr);
            m_request_data.put("adType", "video");
            // Cleared before show, so a second show call returns false until the reload started by
            // the show listener succeeds.
            rewardedLoaded = false;
            UnityAds.show(
                activity,
                ResourcesHelper.getString(activity, "unityads_rewarded_ad_unit_id"),
                new UnityAdsShowOptions(),
                createShowListener(activity, true)
            );
            return true;
        } catch (Exception e) {
            Log.e(TAG, "showVideoAd failed: " + e);
        }

        return false;
    }

    /**
     * Mirrors showVideoAd for the interstitial placement, tagging the request data with adType
     * "interstitial".
     */
    public boolean showInterstitial(final Activity activity, String dataJsonStr) {
        if (!interstitialLoaded) {
            return false;
        }

        try {
            m_request_data = new JSONObject(dataJsonStr);
            m_request_data.put("adType", "interstitial");
            interstitialLoaded = false;
            UnityAds.show(
                activity,
                ResourcesHelper.getString(activity, "unityads_interstitial_ad_unit_id"),
                new UnityAdsShowOptions(),
                createShowListener(activity, false)
            );
            return true;
        } catch (Exception e) {
            Log.e(TAG, "showInterstitial failed: " + e);
        }

        return false;
    }

    /**
     * isRewarded picks the notification family and which format to reload; the listener keeps the
     * activity for those reloads.
     */
    private IUnityAdsShowListener createShowListener(final Activity activity, final boolean isRewarded) {
        return new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A failed show sends the SDK message on the error key and at once loads a
                // replacement ad.
                if (isRewarded) {
                    notifyAdError(message);
                    loadRewardedAd(activity);
                } else {
                    notifyIsError(message);
                    loadInterstitialAd(activity);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                if (isRewarded) {
                    notifyAdEvent("video_did_open");
                } else {
                    notifyIsEvent("video_did_open");
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                if (isRewarded) {
                    notifyAdEvent("video_click");
                } else {
                    notifyIsEvent("video_click");
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                if (isRewarded) {
                    // Reward is sent only for COMPLETED; a skipped rewarded ad still gets
                    // video_did_close and a reload, with no reward.
                    if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        sendReward(placementId, "video");
                    }
                    notifyAdEvent("video_did_close");
                    loadRewardedAd(activity);
                } else {
                    // Interstitials send end and close, then a reward on every completion whatever
                    // the state, tagged adType "interstitial".
                    notifyIsEvent("video_did_end");
                    notifyIsEvent("video_did_close");
                    sendReward(placementId, "interstitial");
                    loadInterstitialAd(activity);
                }
            }
        };
    }

    /**
     * Adds placementName and adType to the stored request JSON and sends it on the reward key; a
     * rewarded show given {"id":5} sends that object plus adType "video" and the placement.
     * Nothing is sent once clearVideoAd or activity destruction has nulled the data.
     */
    private void sendReward(String placementId, String adType) {
        try {
            if (m_request_data == null) {
                return;
            }
            m_request_data.put("placementName", placementId);
            m_request_data.put("adType", adType);
            notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.e(TAG, "sendReward failed: " + e);
        }
    }

    /**
     * Each notify helper sends its value under one fixed key; video_ad_* keys carry rewarded
     * events and video_is_* keys carry interstitial events.
     */
    private static void notifyAdReady(String value) {
        nativeResponse("video_ad_ready_unityads", value);
    }

    private static void notifyAdError(String value) {
        nativeResponse("video_ad_error_unityads", value);
    }

    private static void notifyAdInfo(String value) {
        nativeResponse("video_ad_info_unityads", value);
    }

    private static void notifyAdEvent(String value) {
        nativeResponse("video_ad_event_unityads", value);
    }

    private static void notifyAdReward(String value) {
        nativeResponse("video_ad_reward2_unityads", value);
    }

    private static void notifyIsReady(String value) {
        nativeResponse("video_is_ready_unityads", value);
    }

    private static void notifyIsError(String value) {
        nativeResponse("video_is_error_unityads", value);
    }

    private static void notifyIsInfo(String value) {
        nativeResponse("video_is_info_unityads", value);
    }

    private static void notifyIsEvent(String value) {
        nativeResponse("video_is_event_unityads", value);
    }
}
