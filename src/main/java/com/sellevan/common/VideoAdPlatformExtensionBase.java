/*
 * Drives ironSource rewarded and interstitial ads for the engine and reports their lifecycle
 * through nativeResponse. Engine commands reach process, which answers at once and posts setup and
 * show work to the main handler. Setup registers this object as the SDK's listener and initializes
 * the SDK, and init completion starts the preload loop. The single m_preload_task runs
 * preloadNext, which asks VideoAdLoadCoordinator for the load slot; a grant starts the SDK load.
 * The load ends through the SDK callback, a thrown load call or the watchdog, which applies
 * backoff and schedules the next preload. Activity pause cancels pending work, and destroy clears
 * all per-format state.
 */
package com.sellevan.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.GHL.Log;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.sandbox.Activity;
import com.sandbox.PlatformExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges ironSource rewarded videos (video_ad_* events) and interstitials (video_is_* events) to
 * the native side like VideoAdMaxPlatformExtension: the same states, one load at a time through
 * VideoAdLoadCoordinator, the VideoAdLoadPolicy backoff. Arrays are indexed by AdFormat ordinal; a
 * non-zero load generation marks the load in flight. SDK calls run on the main thread.
 */
public class VideoAdPlatformExtensionBase extends PlatformExtension
		implements RewardedVideoManualListener, InterstitialListener, ImpressionDataListener {
	private static final String TAG = "video_ad";
	private static final VideoAdLoadPolicy.AdFormat REWARDED = VideoAdLoadPolicy.AdFormat.REWARDED;
	private static final VideoAdLoadPolicy.AdFormat INTERSTITIAL = VideoAdLoadPolicy.AdFormat.INTERSTITIAL;
	private static final VideoAdLoadPolicy.LoadState IDLE = VideoAdLoadPolicy.LoadState.IDLE;
	private static final VideoAdLoadPolicy.LoadState LOADING = VideoAdLoadPolicy.LoadState.LOADING;
	private static final VideoAdLoadPolicy.LoadState SHOWING = VideoAdLoadPolicy.LoadState.SHOWING;

	/**
	 * Static, so one request is shared by all instances. show stores the show command's JSON here,
	 * the reward callback adds placement and reward fields to it, and clear_video_ad or activity
	 * destroy drop it.
	 */
	private static JSONObject m_request_data;

	private final String m_app_key;
	private final String[] m_ad_unit_ids;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * One shared instance, so removeCallbacks in schedulePreload always drops the earlier pending
	 * preload and at most one is queued.
	 */
	private final Runnable m_preload_task = new DispatchTask(this, 3);
	private Activity m_activity;
	/**
	 * m_setup_started blocks a second init while the first is running. m_waiting_for_load_slot is
	 * true while a coordinator request is outstanding, so preloadNext does not ask twice.
	 */
	private boolean m_setup_started, m_setup_completed, m_paused, m_waiting_for_load_slot;
	private final VideoAdLoadPolicy.LoadState[] m_state = {IDLE, IDLE};
	private final long[] m_load_generation = new long[2];
	private final int[] m_retry_attempt = new int[2];
	/**
	 * Per-format elapsedRealtime time before which a load may not start; 0 means no wait.
	 */
	private final long[] m_retry_at = new long[2];

	public VideoAdPlatformExtensionBase(String appKey, String rewardedAdUnitId, String interstitialAdUnitId) {
		m_app_key = appKey;
		m_ad_unit_ids = new String[] {rewardedAdUnitId, interstitialAdUnitId};
	}

	public static final class InitSuccessListener implements InitializationListener {
		private final VideoAdPlatformExtensionBase m_base;

		InitSuccessListener(VideoAdPlatformExtensionBase base) {
			m_base = base;
		}

		@Override
		public void onInitializationComplete() {
			// Handled on the main looper through the handler, where the other state changes also
			// happen.
			m_base.m_handler.post(new DispatchTask(this, 1));
		}

		static void runInitSuccess(InitSuccessListener listener) {
			// Marks setup done so runSetup will not init again, then starts preloading at once.
			listener.m_base.m_setup_completed = true;
			listener.m_base.m_setup_started = false;
			Log.i(TAG, "setup finished");
			listener.m_base.schedulePreload(0);
		}
	}

	static void runSetup(VideoAdPlatformExtensionBase base, String userId, Activity activity) {
		// Ignored while an init is running, after one succeeded, or for an activity other than the
		// tracked one.
		if (base.m_setup_started || base.m_setup_completed || base.m_activity != activity)
			return;
		base.m_setup_started = true;
		IronSource.setUserId(userId);
		// This object becomes the rewarded (manual load), interstitial and impression listener, so
		// the SDK callbacks below reach it.
		IronSource.setManualLoadRewardedVideo(base);
		IronSource.setInterstitialListener(base);
		IronSource.addImpressionDataListener(base);
		IronSource.init(activity, base.m_app_key, new InitSuccessListener(base),
				IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
	}

	static void runShowVideoAd(VideoAdPlatformExtensionBase base, String data, Activity activity) {
		base.show(REWARDED, data);
	}

	static void runShowInterstitial(VideoAdPlatformExtensionBase base, String data, Activity activity) {
		base.show(INTERSTITIAL, data);
	}

	static void runPreloadNext(VideoAdPlatformExtensionBase base) {
		base.preloadNext();
	}

	/** Coordinator grant: every precondition is checked again; an early return hands the slot back. */
	static void runRequestLoad(VideoAdPlatformExtensionBase base, VideoAdLoadPolicy.AdFormat format, long generation) {
		// Cleared first because the request is now answered, so a later preloadNext may ask again.
		base.m_waiting_for_load_slot = false;
		int i = format.ordinal();
		if (!base.canLoad() || base.m_state[i] != IDLE) {
			VideoAdLoadCoordinator.release(base, generation);
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// For example, a retry time of 5000 with now at 3000 hands back the slot and retries
		// preloading in 2000 ms.
		if (now < base.m_retry_at[i]) {
			VideoAdLoadCoordinator.release(base, generation);
			base.schedulePreload(base.m_retry_at[i] - now);
			return;
		}
		// The granted generation becomes the in-flight marker that endLoad and runExpireLoad
		// compare against.
		base.m_load_generation[i] = generation;
		base.m_state[i] = LOADING;
		try {
			if (format == REWARDED)
				IronSource.loadRewardedVideo();
			else
				IronSource.loadInterstitial();
		} catch (Exception e) {
			// A throwing load call counts as a failed load: the format goes back to IDLE with
			// backoff, and the slot is released.
			base.endLoad(format, e.toString());
		}
	}

	/** Load watchdog: drops the load if it is still the one in flight, and backs off. */
	static void runExpireLoad(VideoAdPlatformExtensionBase base, VideoAdLoadPolicy.AdFormat format, long generation) {
		// A generation of 0 or a newer one means this load already ended, so the watchdog does
		// nothing.
		if (base.m_load_generation[format.ordinal()] != generation)
			return;
		Log.e(TAG, "load watchdog expired for " + format + " generation " + generation);
		// The state stays LOADING, so preloadNext skips this format until a late SDK callback
		// passes through endLoad's stale branch and resets it.
		base.m_load_generation[format.ordinal()] = 0;
		base.scheduleRetry(format);
		base.schedulePreload(0);
	}

	private boolean canLoad() {
		// One load at a time across both formats, and none while paused, before setup, without an
		// activity, or while any ad shows.
		return m_setup_completed && m_activity != null && !m_paused
				&& m_load_generation[0] == 0 && m_load_generation[1] == 0
				&& m_state[0] != SHOWING && m_state[1] != SHOWING;
	}

	/** Rewarded first; otherwise wakes up at the earliest retry time of an IDLE format. */
	private void preloadNext() {
		if (m_waiting_for_load_slot || !canLoad())
			return;
		if (VideoAdLoadPolicy.isUnderMemoryPressure(m_activity, TAG)) {
			schedulePreload(VideoAdLoadPolicy.MEMORY_PRESSURE_RETRY_MS);
			return;
		}
		long now = SystemClock.elapsedRealtime();
		long nextAt = Long.MAX_VALUE;
		for (VideoAdLoadPolicy.AdFormat format : VideoAdLoadPolicy.AdFormat.values()) {
			if (m_state[format.ordinal()] != IDLE)
				continue;
			// The first IDLE format whose retry time has passed gets the request. The method
			// returns right after it, so only one request is made.
			if (now >= m_retry_at[format.ordinal()]) {
				m_waiting_for_load_slot = true;
				if (!VideoAdLoadCoordinator.request(this, "ironSource " + format,
						new BaseLoadCallback(this, format, 0), new BaseLoadCallback(this, format, 1)))
					m_waiting_for_load_slot = false;
				return;
			}
			nextAt = Math.min(nextAt, m_retry_at[format.ordinal()]);
		}
		// For example, with rewarded IDLE until now+10000 and interstitial READY, preloading wakes
		// again in 10000 ms. With no IDLE format nothing is scheduled; a later close or load end
		// reschedules.
		if (nextAt != Long.MAX_VALUE)
			schedulePreload(nextAt - now);
	}

	private void schedulePreload(long delay) {
		m_handler.removeCallbacks(m_preload_task);
		if (m_activity != null)
			m_handler.postDelayed(m_preload_task, Math.max(0, delay));
	}

	private void scheduleRetry(VideoAdLoadPolicy.AdFormat format) {
		int i = format.ordinal();
		// The attempt counter is incremented before retryAt uses it, so the first failure passes
		// 1. It resets only on a successful load or activity destroy.
		m_retry_at[i] = VideoAdLoadPolicy.retryAt(++m_retry_attempt[i], SystemClock.elapsedRealtime());
		if (m_retry_attempt[i] >= VideoAdLoadPolicy.MAX_LOAD_ATTEMPTS)
			Log.e(TAG, "load retry budget exhausted for " + format);
	}

	/**
	 * Ends the load in flight (error null: loaded) and returns true, or returns false for a stale
	 * callback, whose format is reset from LOADING if a cancel or watchdog dropped its load.
	 */
	private boolean endLoad(VideoAdLoadPolicy.AdFormat format, String error) {
		int i = format.ordinal();
		long generation = m_load_generation[i];
		if (generation == 0 || m_state[i] != LOADING) {
			Log.d(TAG, "ignore stale " + format + " load callback: " + (error != null ? error : "loaded"));
			if (m_state[i] == LOADING) {
				m_state[i] = IDLE;
				schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
			}
			return false;
		}
		if (error == null) {
			m_state[i] = VideoAdLoadPolicy.LoadState.READY;
			m_retry_attempt[i] = 0;
			m_retry_at[i] = 0;
		} else {
			Log.d(TAG, "load " + format + " failed: " + error);
			m_state[i] = IDLE;
			scheduleRetry(format);
		}
		// Clearing the generation, releasing the slot and preloading again let the other format
		// load next.
		m_load_generation[i] = 0;
		VideoAdLoadCoordinator.release(this, generation);
		schedulePreload(0);
		return true;
	}

	private void cancelLoads() {
		// m_state is left as is; a format still LOADING is reset by endLoad's stale branch when
		// its SDK callback arrives.
		m_handler.removeCallbacks(m_preload_task);
		VideoAdLoadCoordinator.cancel(this);
		m_waiting_for_load_slot = false;
		m_load_generation[0] = m_load_generation[1] = 0;
	}

	private boolean isReady(VideoAdLoadPolicy.AdFormat format) {
		return m_setup_completed && m_activity != null
				&& (format == REWARDED ? IronSource.isRewardedVideoAvailable() : IronSource.isInterstitialReady());
	}

	private void show(VideoAdLoadPolicy.AdFormat format, String data) {
		try {
			// Stored before the readiness check, so even a show that does not happen replaces the
			// earlier request data.
			m_request_data = new JSONObject(data);
			String placement = m_request_data.optString("placement");
			if (placement.isEmpty())
				placement = null;
			if (!isReady(format))
				return;
			m_state[format.ordinal()] = SHOWING;
			if (format == REWARDED)
				IronSource.showRewardedVideo(placement);
			else
				IronSource.showInterstitial(placement);
		} catch (Exception e) {
			// Bad JSON and SDK exceptions are only logged; nothing is sent to the native side.
			Log.e(TAG, "show " + format + " failed: " + e);
		}
	}

	private JSONObject info(VideoAdLoadPolicy.AdFormat format) throws JSONException {
		// Fields shared by the info and impression messages.
		return new JSONObject().put("ad_platform", "ironsource").put("currency", "USD")
				.put("ad_format", format == REWARDED ? "rewarded_video" : "interstitial")
				.put("ad_unit_id", m_ad_unit_ids[format.ordinal()]);
	}

	private void sendLoaded(VideoAdLoadPolicy.AdFormat format, String prefix, String error) {
		// Stale callbacks send nothing to the native side.
		if (!endLoad(format, error))
			return;
		try {
			// A success sends prefix_info before prefix_ready true, for example video_is_info then
			// video_is_ready; a failure sends only prefix_ready false.
			if (error == null)
				nativeResponse(prefix + "_info", info(format).put("ad_type", format == REWARDED ? "video" : "interstitial").toString());
		} catch (JSONException e) {
			Log.e(TAG, prefix + " info failed: " + e);
		}
		nativeResponse(prefix + "_ready", error == null ? "true" : "false");
	}

	private void sendClosed(VideoAdLoadPolicy.AdFormat format, String prefix) {
		// The closed ad frees its format for the next preload after the settle delay.
		m_state[format.ordinal()] = IDLE;
		schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
		nativeResponse(prefix + "_event", "video_did_close");
	}

	@Override
	public void onRewardedVideoAdReady() {
		sendLoaded(REWARDED, "video_ad", null);
	}

	@Override
	public void onRewardedVideoAdLoadFailed(IronSourceError error) {
		sendLoaded(REWARDED, "video_ad", error.toString());
	}

	@Override
	public void onRewardedVideoAdOpened() {
		nativeResponse("video_ad_event", "video_did_open");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
		// Null after clear_video_ad or destroy, in which case the reward is dropped.
		if (m_request_data == null) {
			Log.e(TAG, "video reward dnt requested");
			return;
		}
		try {
			m_request_data.put("placementName", placement.getPlacementName());
			m_request_data.put("rewardName", placement.getRewardName());
			m_request_data.put("rewardAmount", placement.getRewardAmount());
			nativeResponse("video_ad_reward2", m_request_data.toString());
		} catch (JSONException e) {
			Log.e(TAG, "onRewardedVideoAdRewarded failed: " + e);
		}
	}

	@Override
	public void onRewardedVideoAdClosed() {
		sendClosed(REWARDED, "video_ad");
	}

	@Override
	public void onInterstitialAdReady() {
		sendLoaded(INTERSTITIAL, "video_is", null);
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error) {
		sendLoaded(INTERSTITIAL, "video_is", error.toString());
	}

	@Override
	public void onInterstitialAdOpened() {
		nativeResponse("video_is_event", "video_did_open");
	}

	/** Closing an interstitial also sends the stored request data on the reward channel. */
	@Override
	public void onInterstitialAdClosed() {
		nativeResponse("video_is_event", "video_did_end");
		sendClosed(INTERSTITIAL, "video_is");
		if (m_request_data != null)
			nativeResponse("video_ad_reward2", m_request_data.toString());
	}

	@Override
	public void onImpressionSuccess(ImpressionData data) {
		try {
			// Any ad unit other than interstitial is reported as rewarded. Revenue becomes rounded
			// micros: for example, 0.0025 gives 2500. Larger values saturate at Integer.MAX_VALUE
			// through the int cast.
			JSONObject info = info("interstitial".equals(data.getAdUnit()) ? INTERSTITIAL : REWARDED)
					.put("ad_source", data.getAdNetwork()).put("ad_unit_name", data.getInstanceName())
					.put("value_micros", (int)(data.getRevenue() * 1e6 + .5));
			nativeResponse("video_ad_impression", info.toString());
		} catch (JSONException e) {
			Log.e(TAG, "onImpressionSuccess failed: " + e);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// A new activity is tracked as paused; loads start only after onActivityResumed.
		m_activity = activity;
		m_paused = true;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Events from any activity other than the tracked one are ignored.
		if (m_activity != activity)
			return;
		m_paused = false;
		schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (m_activity != activity)
			return;
		m_paused = true;
		// Drops queued preloads, a pending coordinator request and in-flight generations.
		cancelLoads();
	}

	/** Load and retry state restart from IDLE with no backoff for the next activity. */
	@Override
	public void onActivityDestroyed(Activity activity) {
		if (m_activity != activity)
			return;
		cancelLoads();
		m_activity = null;
		m_state[0] = m_state[1] = IDLE;
		m_retry_attempt[0] = m_retry_attempt[1] = 0;
		m_retry_at[0] = m_retry_at[1] = 0;
		m_request_data = null;
	}

	@Override
	public String process(Activity activity, String action, String data) {
		// A non-null result means the action was accepted, or for is_video_ad_ready that an ad is
		// ready; null means refused or unknown.
		String result = "success";
		switch (action) {
			case "video_ad_setup":
				if (m_activity != activity)
					return null;
				// Setup runs later on the main thread, so success means only that it was queued.
				m_handler.post(new PlatformTask(this, data, activity, 2));
				break;
			case "is_video_ad_ready":
				if (!isReady(REWARDED))
					result = null;
				break;
			case "show_video_ad2":
			case "show_interstitial":
				VideoAdLoadPolicy.AdFormat format = action.equals("show_video_ad2") ? REWARDED : INTERSTITIAL;
				if (m_activity != activity || !isReady(format))
					return null;
				try {
					// The JSON is parsed here only to refuse malformed data before posting; show
					// parses it again on the main thread.
					new JSONObject(data);
				} catch (Exception e) {
					Log.e(TAG, action + " failed: " + e);
					return null;
				}
				m_handler.post(new PlatformTask(this, data, activity, format.ordinal()));
				break;
			case "clear_video_ad":
				m_request_data = null;
				break;
			case "video_ad_set_debug":
				IronSource.setAdaptersDebug("true".equals(data));
				break;
			case "is_set_consent":
				IronSource.setConsent("true".equals(data));
				break;
			default:
				return null;
		}
		Log.i(TAG, action + ": " + data + " -> " + result);
		return result;
	}
}
