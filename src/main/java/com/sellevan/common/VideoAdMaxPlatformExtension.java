/*
 * Connects a native host to the AppLovin MAX SDK for one rewarded and one interstitial ad unit.
 * process() maps string actions to setup, readiness checks, show calls, debug and consent
 * settings, and results go back through PlatformExtension.nativeResponse under fixed event names.
 * Once SDK setup finishes on the main thread, the ad units are created and a preload loop on the
 * main-looper handler asks VideoAdLoadCoordinator for a load slot. It loads one format at a time
 * and gives rewarded priority. Each load carries a nonzero generation so that expired or cancelled
 * SDK callbacks are recognised and dropped, and each failure pushes back a per-format retry time
 * from VideoAdLoadPolicy. Activity lifecycle callbacks pause, resume and tear down this state, and
 * listener callbacks check an ad-unit generation that destruction increments.
 */
package com.sellevan.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.GHL.Log;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.sandbox.Activity;
import com.sandbox.PlatformExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Per-format state lives in paired fields chosen by the AdFormat argument of the small getters and
 * setters below; any format other than REWARDED maps to the interstitial field.
 */
public class VideoAdMaxPlatformExtension extends PlatformExtension {
    private static final String TAG = "max_video_ad";

    private Activity m_activity;
    /**
     * m_setup_started is true from the first accepted setup() call until SDK initialisation
     * completes; m_setup_completed then stays true even across activity destruction, so a
     * recreated activity rebuilds its ad units without initialising the SDK again.
     */
    volatile boolean m_setup_completed = false;
    volatile boolean m_setup_started = false;

    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;

    /**
     * m_paused is set on create and pause and cleared only on resume, so no preload or load starts
     * before the activity is resumed; m_destroyed blocks all scheduling after teardown.
     */
    private volatile boolean m_paused = false;
    private volatile boolean m_destroyed = false;
    /**
     * At most one load is in flight across both formats; m_active_load_format names the format
     * being loaded and is null otherwise.
     */
    private boolean m_load_in_flight = false;
    /**
     * True from requestLoad until runRequestLoad handles the slot or the coordinator refuses the
     * request; preloadNext does nothing while it is set, so only one request is outstanding.
     */
    private boolean m_waiting_for_load_slot = false;
    /**
     * Set only when runRequestLoad actually starts a load. releaseLoadSlot releases the
     * coordinator slot only while this is set, so paths that already cleared it (watchdog expiry,
     * cancel) do not release a second time.
     */
    private boolean m_owns_load_slot = false;
    private VideoAdLoadPolicy.AdFormat m_active_load_format;
    private VideoAdLoadPolicy.LoadState m_rewarded_state = VideoAdLoadPolicy.LoadState.IDLE;
    private VideoAdLoadPolicy.LoadState m_interstitial_state = VideoAdLoadPolicy.LoadState.IDLE;
    /**
     * A load generation of 0 means that format has no live load; a nonzero value is the generation
     * passed to runRequestLoad, which beginLoadCallback matches against SDK callbacks.
     */
    private long m_rewarded_load_generation = 0;
    private long m_interstitial_load_generation = 0;
    private int m_rewarded_retry_attempt = 0;
    private int m_interstitial_retry_attempt = 0;
    /**
     * Earliest SystemClock.elapsedRealtime() in milliseconds at which that format may load again;
     * 0 means no wait. Cleared on a successful load and on destroy.
     */
    private long m_rewarded_retry_at = 0;
    private long m_interstitial_retry_at = 0;
    /**
     * Bound to the main looper, so preloads and posted setup work run on the main thread.
     */
    final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * Each listener captures this value when it is created; onActivityDestroyed increments it, so
     * callbacks from destroyed units fail isCurrentAdUnits.
     */
    private volatile long m_ad_units_generation = 0;

    /**
     * A single reused runnable lets schedulePreload cancel any pending run with removeCallbacks
     * before posting, which keeps at most one preload queued.
     */
    private final Runnable m_preload_task = new DispatchTask(this, 2);

    /**
     * Gate for SDK load callbacks. A callback counts only if its format holds a nonzero
     * generation, is the active load and is still LOADING; the generation is then returned for
     * releaseLoadSlot. Otherwise 0 is returned and the caller drops the callback. Example:
     * rewarded generation 7, active REWARDED, state LOADING returns 7; after expireLoad has set it
     * to 0, the same callback returns 0.
     */
    private long beginLoadCallback(VideoAdLoadPolicy.AdFormat format, String outcome) {
        long generation = getLoadGeneration(format);
        if (generation != 0
                && m_active_load_format == format
                && getState(format) == VideoAdLoadPolicy.LoadState.LOADING) {
            return generation;
        }

        Log.d(TAG, "ignore stale " + format + " load callback: " + outcome);
        // The load watchdog already cleared the generation; reset the state left in LOADING.
        if (generation == 0 && getState(format) == VideoAdLoadPolicy.LoadState.LOADING) {
            setState(format, VideoAdLoadPolicy.LoadState.IDLE);
            // The format is IDLE again and can be picked, but the preload waits for the settle
            // delay instead of running at once.
            schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
        }
        return 0;
    }

    /**
     * Called on pause and destroy. Clearing the in-flight generation makes the SDK's later
     * callback stale, and beginLoadCallback then moves the LOADING state back to IDLE. The
     * coordinator is told through cancel, not release, and the ownership flag is simply dropped.
     */
    private void cancelLoadRequests() {
        VideoAdLoadCoordinator.cancel(this);
        m_waiting_for_load_slot = false;
        if (m_load_in_flight && m_active_load_format != null) {
            setLoadGeneration(m_active_load_format, 0);
            m_active_load_format = null;
            m_load_in_flight = false;
        }
        m_owns_load_slot = false;
    }

    /**
     * Creates each enabled ad unit only while it is still null, so repeat calls after setup or on
     * activity recreation add nothing. A live activity is required for resource lookup and SDK
     * construction. Both units get a content_url built from the package name, plus the listeners
     * below, which capture the current ad-unit generation.
     */
    void createAdUnits() {
        if (m_destroyed || m_activity == null)
            return;

        String url = "https://play.google.com/store/apps/details?id=" + m_activity.getPackageName();
        if (rewardedVideoEnabled() && rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(ResourcesHelper.getString(m_activity, "rewarded_ad_unit_id"), m_activity);
            rewardedAd.setExtraParameter("content_url", url);
            rewardedAd.setListener(createMaxRewardedAdListener());
            rewardedAd.setRevenueListener(createMaxAdRevenueListener());
        }
        if (interstitialEnabled() && interstitialAd == null) {
            String interstitial_ad_unit_id = ResourcesHelper.getString(m_activity, "interstitial_ad_unit_id");
            interstitialAd = new MaxInterstitialAd(interstitial_ad_unit_id, m_activity);
            interstitialAd.setExtraParameter("content_url", url);
            interstitialAd.setListener(createMaxAdListener());
            interstitialAd.setRevenueListener(createMaxAdRevenueListener());
        }
    }

    /**
     * Watchdog path. It acts only if the given generation is still the active load of that format,
     * so a watchdog that fires after the load finished does nothing. It frees the in-flight
     * bookkeeping and counts a retry but leaves the state LOADING; a late SDK callback then finds
     * generation 0 and beginLoadCallback resets the state. The ownership flag is cleared without a
     * release call.
     */
    private void expireLoad(VideoAdLoadPolicy.AdFormat format, long generation) {
        if (getLoadGeneration(format) != generation || m_active_load_format != format) {
            return;
        }
        Log.e(TAG, "load watchdog expired for " + format + " generation " + generation);
        setLoadGeneration(format, 0);
        m_active_load_format = null;
        m_load_in_flight = false;
        m_owns_load_slot = false;
        scheduleRetry(format);
        schedulePreload(0);
    }

    /**
     * Returns false for stale callbacks, so listeners report not-ready only for a live load. The
     * order matters: the state goes IDLE and the retry time is set before the slot is released and
     * a preload is posted, so the next pass already sees the backoff.
     */
    private boolean failLoad(VideoAdLoadPolicy.AdFormat format, String message) {
        long generation = beginLoadCallback(format, "failed");
        if (generation == 0)
            return false;
        Log.d(TAG, "load " + format + " failed: " + message);
        setState(format, VideoAdLoadPolicy.LoadState.IDLE);
        scheduleRetry(format);
        releaseLoadSlot(format, generation);
        schedulePreload(0);
        return true;
    }

    /**
     * For a live load, marks the format READY and clears its retry counters, so a later failure
     * starts the backoff again from attempt 1.
     */
    private boolean finishLoad(VideoAdLoadPolicy.AdFormat format) {
        long generation = beginLoadCallback(format, "loaded");
        if (generation == 0)
            return false;
        setState(format, VideoAdLoadPolicy.LoadState.READY);
        if (format == VideoAdLoadPolicy.AdFormat.REWARDED) {
            m_rewarded_retry_attempt = 0;
            m_rewarded_retry_at = 0;
        } else {
            m_interstitial_retry_attempt = 0;
            m_interstitial_retry_at = 0;
        }
        releaseLoadSlot(format, generation);
        schedulePreload(0);
        return true;
    }

    private long getLoadGeneration(VideoAdLoadPolicy.AdFormat format) {
        return format == VideoAdLoadPolicy.AdFormat.REWARDED
                ? m_rewarded_load_generation : m_interstitial_load_generation;
    }

    private VideoAdLoadPolicy.LoadState getState(VideoAdLoadPolicy.AdFormat format) {
        return format == VideoAdLoadPolicy.AdFormat.REWARDED
                ? m_rewarded_state : m_interstitial_state;
    }

    private boolean isCurrentAdUnits(long generation) {
        return !m_destroyed && generation == m_ad_units_generation;
    }

    /**
     * Handles a load-slot callback for a format and generation. Time has passed since the request,
     * so every preload condition is checked again and the format must still be IDLE; if not, the
     * slot goes straight back through release. If a retry time is still ahead, the slot is also
     * returned and a preload is posted for the rest of the wait. Example: retryAt 15000 at now
     * 12000 posts a 3000 ms delay.
     */
    private void runRequestLoad(VideoAdLoadPolicy.AdFormat format, long generation) {
        // The outstanding request is answered whichever branch follows, so preloadNext may ask
        // again later.
        m_waiting_for_load_slot = false;
        long retryAt = format == VideoAdLoadPolicy.AdFormat.REWARDED
                ? m_rewarded_retry_at : m_interstitial_retry_at;
        VideoAdLoadPolicy.LoadState state = format == VideoAdLoadPolicy.AdFormat.REWARDED
                ? m_rewarded_state : m_interstitial_state;
        if (!m_setup_completed || m_destroyed || m_paused || m_load_in_flight
                || m_rewarded_state == VideoAdLoadPolicy.LoadState.SHOWING
                || m_interstitial_state == VideoAdLoadPolicy.LoadState.SHOWING
                || state != VideoAdLoadPolicy.LoadState.IDLE) {
            VideoAdLoadCoordinator.release(this, generation);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now < retryAt) {
            VideoAdLoadCoordinator.release(this, generation);
            schedulePreload(retryAt - now);
            return;
        }

        // Ownership is taken before startLoad because a failure thrown inside loadAd goes through
        // releaseLoadSlot, which checks this flag.
        m_owns_load_slot = true;
        startLoad(format, generation);
    }

    private void runExpireLoad(VideoAdLoadPolicy.AdFormat format, long generation) {
        expireLoad(format, generation);
    }

    /**
     * Static entry points take the instance explicitly and forward to the matching private method.
     */
    static void runRequestLoad(VideoAdMaxPlatformExtension extension, VideoAdLoadPolicy.AdFormat format, long generation) {
        extension.runRequestLoad(format, generation);
    }

    static void runExpireLoad(VideoAdMaxPlatformExtension extension, VideoAdLoadPolicy.AdFormat format, long generation) {
        extension.runExpireLoad(format, generation);
    }

    static void runPreloadNext(VideoAdMaxPlatformExtension extension) {
        extension.preloadNext();
    }

    /**
     * Each notify helper sends msg to the native side under a fixed event name. The video_ad_*
     * names carry rewarded events and the video_is_* names carry interstitial ones.
     */
    private static void notifyAdError(final String msg) {
        PlatformExtension.nativeResponse("video_ad_error_max", msg);
    }

    private static void notifyAdEvent(final String msg) {
        PlatformExtension.nativeResponse("video_ad_event_max", msg);
    }

    private static void notifyAdImpression(final String msg) {
        PlatformExtension.nativeResponse("video_ad_impression_max", msg);
    }

    private static void notifyAdInfo(final String msg) {
        PlatformExtension.nativeResponse("video_ad_info_max", msg);
    }

    private static void notifyAdReady(final String msg) {
        PlatformExtension.nativeResponse("video_ad_ready_max", msg);
    }

    private static void notifyAdReward(final String msg) {
        PlatformExtension.nativeResponse("video_ad_reward2_max", msg);
    }

    private static void notifyIsError(final String msg) {
        PlatformExtension.nativeResponse("video_is_error_max", msg);
    }

    private static void notifyIsEvent(final String msg) {
        PlatformExtension.nativeResponse("video_is_event_max", msg);
    }

    private static void notifyIsInfo(final String msg) {
        PlatformExtension.nativeResponse("video_is_info_max", msg);
    }

    private static void notifyIsReady(final String msg) {
        PlatformExtension.nativeResponse("video_is_ready_max", msg);
    }

    private static void notifyIsReward(final String msg) {
        PlatformExtension.nativeResponse("video_is_reward_max", msg);
    }

    /**
     * Picks the next format to load. Nothing starts while setup is incomplete, the activity is
     * paused or gone, a load or slot request is outstanding, or either ad is on screen. Under
     * memory pressure the method only reschedules itself.
     */
    private void preloadNext() {
        if (!m_setup_completed || m_destroyed || m_paused || m_load_in_flight
                || m_waiting_for_load_slot
                || m_rewarded_state == VideoAdLoadPolicy.LoadState.SHOWING
                || m_interstitial_state == VideoAdLoadPolicy.LoadState.SHOWING) {
            return;
        }

        if (VideoAdLoadPolicy.isUnderMemoryPressure(m_activity, TAG)) {
            schedulePreload(VideoAdLoadPolicy.MEMORY_PRESSURE_RETRY_MS);
            return;
        }

        // Rewarded is checked first, so an interstitial loads only when rewarded is not both IDLE
        // and due.
        long now = SystemClock.elapsedRealtime();
        if (rewardedAd != null && m_rewarded_state == VideoAdLoadPolicy.LoadState.IDLE
                && now >= m_rewarded_retry_at) {
            requestLoad(VideoAdLoadPolicy.AdFormat.REWARDED);
        } else if (interstitialAd != null && m_interstitial_state == VideoAdLoadPolicy.LoadState.IDLE
                && now >= m_interstitial_retry_at) {
            requestLoad(VideoAdLoadPolicy.AdFormat.INTERSTITIAL);
        } else {
            // No format is due, so the next run is set for the earliest retry time among IDLE
            // formats. Example: at now 10000, rewarded IDLE with retry at 12000 and interstitial
            // READY gives a 2000 ms delay. If neither format is IDLE, nothing is posted and a
            // later state change must call schedulePreload.
            long nextAt = Long.MAX_VALUE;
            if (m_rewarded_state == VideoAdLoadPolicy.LoadState.IDLE) {
                nextAt = Math.min(nextAt, m_rewarded_retry_at);
            }
            if (m_interstitial_state == VideoAdLoadPolicy.LoadState.IDLE) {
                nextAt = Math.min(nextAt, m_interstitial_retry_at);
            }
            if (nextAt != Long.MAX_VALUE) {
                schedulePreload(Math.max(0, nextAt - now));
            }
        }
    }

    /**
     * Clears the format's generation and the in-flight marker unconditionally, but calls the
     * coordinator's release only when this instance still owns the slot.
     */
    private void releaseLoadSlot(VideoAdLoadPolicy.AdFormat format, long generation) {
        setLoadGeneration(format, 0);
        m_active_load_format = null;
        m_load_in_flight = false;
        if (m_owns_load_slot) {
            m_owns_load_slot = false;
            VideoAdLoadCoordinator.release(this, generation);
        }
    }

    /**
     * The waiting flag is set before request() so that it is already in place whatever the
     * coordinator does next; a false return clears it at once. Two MaxLoadCallback objects for
     * this format are passed, distinguished by their last argument.
     */
    private void requestLoad(VideoAdLoadPolicy.AdFormat format) {
        m_waiting_for_load_slot = true;
        if (!VideoAdLoadCoordinator.request(this, "MAX " + format,
                new MaxLoadCallback(this, format, 0), new MaxLoadCallback(this, format, 1))) {
            m_waiting_for_load_slot = false;
        }
    }

    /**
     * Replaces any pending preload rather than adding a second one. A negative delay is clamped to
     * 0, and nothing is posted after destroy.
     */
    void schedulePreload(long delay) {
        m_handler.removeCallbacks(m_preload_task);
        if (!m_destroyed) {
            m_handler.postDelayed(m_preload_task, Math.max(0, delay));
        }
    }

    /**
     * Counts one more failure and sets the format's earliest retry time from
     * VideoAdLoadPolicy.retryAt. Reaching MAX_LOAD_ATTEMPTS is only logged; the retry time is
     * still set, so loading carries on later.
     */
    private void scheduleRetry(VideoAdLoadPolicy.AdFormat format) {
        int attempt;
        if (format == VideoAdLoadPolicy.AdFormat.REWARDED) {
            attempt = ++m_rewarded_retry_attempt;
            m_rewarded_retry_at = VideoAdLoadPolicy.retryAt(attempt, SystemClock.elapsedRealtime());
        } else {
            attempt = ++m_interstitial_retry_attempt;
            m_interstitial_retry_at = VideoAdLoadPolicy.retryAt(attempt, SystemClock.elapsedRealtime());
        }
        if (attempt >= VideoAdLoadPolicy.MAX_LOAD_ATTEMPTS) {
            Log.e(TAG, "load retry budget exhausted for " + format);
        }
    }

    private void setLoadGeneration(VideoAdLoadPolicy.AdFormat format, long generation) {
        if (format == VideoAdLoadPolicy.AdFormat.REWARDED) {
            m_rewarded_load_generation = generation;
        } else {
            m_interstitial_load_generation = generation;
        }
    }

    private void setState(VideoAdLoadPolicy.AdFormat format, VideoAdLoadPolicy.LoadState state) {
        if (format == VideoAdLoadPolicy.AdFormat.REWARDED) {
            m_rewarded_state = state;
        } else {
            m_interstitial_state = state;
        }
    }

    /**
     * The bookkeeping is set before loadAd so that any callback, even one raised during the call,
     * sees LOADING with this generation. A thrown exception is routed through failLoad, which
     * accepts it because of that state, and so schedules a retry and frees the slot.
     */
    private void startLoad(VideoAdLoadPolicy.AdFormat format, long generation) {
        m_load_in_flight = true;
        m_active_load_format = format;
        setLoadGeneration(format, generation);
        setState(format, VideoAdLoadPolicy.LoadState.LOADING);

        try {
            if (format == VideoAdLoadPolicy.AdFormat.REWARDED) {
                rewardedAd.loadAd();
            } else {
                interstitialAd.loadAd();
            }
        } catch (Exception e) {
            failLoad(format, e.toString());
        }
    }

    /**
     * Drops the stored show request, so a later reward callback finds no data and sends nothing.
     */
    public void clearVideoAd() {
        m_request_data = null;
    }

    /**
     * Interstitial listener. It captures the ad-unit generation when it is created and ignores
     * every callback once that generation is no longer current.
     */
    public MaxAdListener createMaxAdListener() {
        final long generation = m_ad_units_generation;
        return new MaxAdListener() {
            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "interst/onAdClicked");
                VideoAdMaxPlatformExtension.notifyIsEvent("video_click");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "interst/onAdShowFailed " + error.getMessage());
                VideoAdMaxPlatformExtension.notifyIsError(error.toString());
                // A failed display frees the interstitial for reloading after the settle delay.
                m_interstitial_state = VideoAdLoadPolicy.LoadState.IDLE;
                schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "interst/onAdDisplayed");
                // While the ad is visible, SHOWING blocks preloadNext and runRequestLoad for both
                // formats.
                m_interstitial_state = VideoAdLoadPolicy.LoadState.SHOWING;
                VideoAdMaxPlatformExtension.notifyIsEvent("video_did_open");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                VideoAdMaxPlatformExtension.notifyIsEvent("video_did_end");
                Log.d(TAG, "interst/onAdHidden");
                m_interstitial_state = VideoAdLoadPolicy.LoadState.IDLE;
                schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
                VideoAdMaxPlatformExtension.notifyIsEvent("video_did_close");
                Log.d(TAG, "interst/onAdRewarded " + m_request_data);
                // On close, the request data stored by showInterstitial is forwarded through
                // sendAdReward, so closing an interstitial also emits the reward event with that
                // payload.
                sendAdReward();
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "interst/onAdLoadFailed");
                // Not-ready is reported only when failLoad accepted the callback as the live load.
                if (failLoad(VideoAdLoadPolicy.AdFormat.INTERSTITIAL, error.getMessage())) {
                    VideoAdMaxPlatformExtension.notifyIsReady("false");
                }
            }

            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "interst/onAdLoaded");
                // A stale loaded callback stops here and sends no readiness notification.
                if (!finishLoad(VideoAdLoadPolicy.AdFormat.INTERSTITIAL)) return;
                try {
                    JSONObject info = new JSONObject();
                    info.put("ad_type", "interstitial");
                    info.put("ad_platform", "max");
                    info.put("ad_source", ad.getNetworkName());
                    info.put("ad_format", "interstitial");
                    info.put("ad_unit_name", ad.getCreativeId());
                    info.put("ad_unit_id", ad.getAdUnitId());
                    // Revenue becomes rounded micros: 0.0123456 gives 12345.6 + 0.5 = 12346.1,
                    // cast to 12346.
                    info.put("value_micros", (int)(ad.getRevenue() * 1e6 + .5));
                    info.put("currency", "USD");
                    Log.d(TAG, "interst/onAdLoaded " + info.toString());

                    VideoAdMaxPlatformExtension.notifyIsInfo(info.toString());
                    VideoAdMaxPlatformExtension.notifyIsReady("true");

                } catch (Exception e) {
                    Log.e(TAG, "interst/onAdLoaded failed:" + e);
                }
            }
        };
    }

    /**
     * Shared by both ad units. The impression payload marks the format interstitial or, for any
     * other format, rewarded_video.
     */
    public MaxAdRevenueListener createMaxAdRevenueListener() {
        final long generation = m_ad_units_generation;
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                try {
                    JSONObject info = new JSONObject();
                    info.put("ad_platform", "max");
                    info.put("ad_source", ad.getNetworkName());
                    info.put("ad_format", ad.getFormat() == MaxAdFormat.INTERSTITIAL ? "interstitial" : "rewarded_video");
                    info.put("ad_unit_name", ad.getCreativeId());
                    info.put("ad_unit_id", ad.getAdUnitId());
                    info.put("currency", "USD");
                    info.put("value_micros", (int)(ad.getRevenue() * 1e6 + .5));

                    VideoAdMaxPlatformExtension.notifyAdImpression(info.toString());
                } catch (Exception e) {
                    Log.e(TAG, "onAdRevenuePaid failed:" + e);
                }
            }
        };
    }

    /**
     * Rewarded listener with the same generation check as the interstitial one, plus the reward
     * callback.
     */
    public MaxRewardedAdListener createMaxRewardedAdListener() {
        final long generation = m_ad_units_generation;
        return new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onAdClicked");
                VideoAdMaxPlatformExtension.notifyAdEvent("video_click");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onAdShowFailed" + error.getMessage());
                VideoAdMaxPlatformExtension.notifyAdError(error.getMessage());
                m_rewarded_state = VideoAdLoadPolicy.LoadState.IDLE;
                schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onAdDisplayed");
                m_rewarded_state = VideoAdLoadPolicy.LoadState.SHOWING;
                VideoAdMaxPlatformExtension.notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onAdHidden");
                // Unlike the interstitial listener, closing does not send the reward;
                // onUserRewarded does that.
                m_rewarded_state = VideoAdLoadPolicy.LoadState.IDLE;
                schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
                VideoAdMaxPlatformExtension.notifyAdEvent("video_did_close");
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onAdLoadFailed " + error.getMessage());
                if (failLoad(VideoAdLoadPolicy.AdFormat.REWARDED, error.getMessage())) {
                    VideoAdMaxPlatformExtension.notifyAdReady("false");
                }
            }

            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onAdLoaded");
                if (!finishLoad(VideoAdLoadPolicy.AdFormat.REWARDED)) return;
                try {
                    JSONObject info = new JSONObject();
                    info.put("ad_type", "video");
                    info.put("ad_platform", "max");
                    info.put("ad_source", ad.getNetworkName());
                    info.put("ad_format", "rewarded_video");
                    info.put("ad_unit_name", ad.getCreativeId());
                    info.put("ad_unit_id", ad.getAdUnitId());
                    info.put("value_micros", (int)(ad.getRevenue() * 1e6 + .5));
                    info.put("currency", "USD");
                    Log.d(TAG, "rvid/onAdLoaded " + info.toString());

                    VideoAdMaxPlatformExtension.notifyAdInfo(info.toString());
                    VideoAdMaxPlatformExtension.notifyAdReady("true");

                } catch (Exception e) {
                    Log.e(TAG, "rvid/onAdLoaded failed:" + e);
                }
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
                // Adds the placement, reward label and amount to the stored show request and
                // forwards it; without a stored request, the reward is only logged.
                if (!isCurrentAdUnits(generation)) return;
                Log.d(TAG, "rvid/onUserRewarded " + reward.getAmount() + " " + reward.getLabel());
                try {
                    if (m_request_data != null) {
                        m_request_data.put("placementName", ad.getPlacement());
                        m_request_data.put("rewardName", reward.getLabel());
                        m_request_data.put("rewardAmount", reward.getAmount());
                        Log.d(TAG, "rvid/onAdRewarded" + m_request_data.toString());
                        sendAdReward();
                    } else {
                        Log.e(TAG, "rvid/video reward dnt requested");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "rvid/nRewardedVideoAdRewarded failed: " + e);
                }
            }
        };
    }

    public boolean interstitialEnabled() { return true; }
    public boolean rewardedVideoEnabled() { return true; }

    /**
     * Reports only the rewarded unit, and asks the SDK directly instead of the tracked state; any
     * exception counts as not ready.
     */
    public boolean isVideoAdReady(String data) {
        try {
            // Setup state is read under the same lock that setup uses.
            synchronized (this) {
                if (!m_setup_completed)
                    return false;
                else if (m_destroyed || m_activity == null)
                    return false;
            }
            if (rewardedAd == null)
                return false;
            if (rewardedAd.isReady())
                return true;
        } catch (Exception e) {
            Log.e("[vad]", "isVideoAdReady failed: " + e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_destroyed = false;
        m_activity = activity;
        m_paused = true;
        if (m_setup_completed)
            createAdUnits();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (m_activity != activity)
            return;
        m_destroyed = true;
        m_paused = true;
        m_activity = null;
        m_ad_units_generation++;
        m_handler.removeCallbacks(m_preload_task);
        cancelLoadRequests();
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd.setRevenueListener(null);
            rewardedAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd.setRevenueListener(null);
            interstitialAd.destroy();
        }
        rewardedAd = null;
        interstitialAd = null;
        m_rewarded_state = VideoAdLoadPolicy.LoadState.IDLE;
        m_interstitial_state = VideoAdLoadPolicy.LoadState.IDLE;
        m_rewarded_load_generation = 0;
        m_interstitial_load_generation = 0;
        m_rewarded_retry_attempt = 0;
        m_interstitial_retry_attempt = 0;
        m_rewarded_retry_at = 0;
        m_interstitial_retry_at = 0;
        clearVideoAd();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (m_activity != activity)
            return;
        m_paused = true;
        m_handler.removeCallbacks(m_preload_task);
        cancelLoadRequests();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (m_activity != activity)
            return;
        m_paused = false;
        schedulePreload(VideoAdLoadPolicy.SETTLE_DELAY_MS);
    }

    @Override
    public String process(Activity activity, String action, String data) {
        if (action.equals("video_ad_setup_max")) {
            Log.i(TAG, "video_ad_setup_max: " + (data != null ? data : "nil"));
            if (setup(activity, data))
                return "success";
        } else if (action.equals("is_video_ad_ready_max")) {
            Log.i(TAG, "is_video_ad_ready_max: " + (data != null ? data : "nil"));
            if (isVideoAdReady(data))
                return "success";
        } else if (action.equals("show_video_ad2_max")) {
            Log.i(TAG, "show_video_ad2_max: " + (data != null ? data : "nil"));
            if (showVideoAd(activity, data))
                return "success";
        } else if (action.equals("show_interstitial_max")) {
            Log.i(TAG, "show_interstitial_max: " + (data != null ? data : "nil"));
            if (showInterstitial(activity, data))
                return "success";
        } else if (action.equals("clear_video_ad_max")) {
            Log.i(TAG, "clear_video_ad_max");
            clearVideoAd();
            return "success";
        } else if (action.equals("video_ad_set_debug_max")) {
            Log.i(TAG, "video_ad_set_debug_max: " + (data != null ? data : "nil"));
            boolean mode = (data != null) && data.equals("true");
            setDebug(activity, mode);
            return "success";
        } else if (action.equals("is_set_consent_max")) {
            Log.i(TAG, "is_set_consent_max: " + (data != null ? data : "nil"));
            boolean consent = (data != null) && data.equals("true");
            AppLovinPrivacySettings.setHasUserConsent(consent, activity);
            return "success";
        } else if (action.equals("show_debugger_max")) {
            Log.i(TAG, "show_debugger_max");
            AppLovinSdk.getInstance(activity).showMediationDebugger();
            return "success";
        } else if (action.equals("is_max_supported")) {
            Log.i(TAG, "is_max_supported");
            return "success";
        }
        return null;
    }

    /**
     * Static, so shared by all instances: it holds the JSON from the most recent show call, which
     * onUserRewarded extends with reward fields and which is sent as the reward event.
     */
    private static JSONObject m_request_data;

    /**
     * Sends the stored request as the reward event; with no stored request it does nothing.
     */
    public void sendAdReward() {
        try {
            if (m_request_data == null)
                return; // failsafe
            VideoAdMaxPlatformExtension.notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.e(TAG, "sendReward failed: " + e);
        }
    }

    public void setDebug(Activity activity, boolean mode) {
        AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(mode);
    }

    /**
     * Accepted only for the tracked, live activity. The lock makes SDK initialisation start once;
     * repeat calls while it runs or after it has finished return true and do nothing else. params
     * becomes the SDK user identifier, and the enabled ad unit IDs go into the init configuration.
     */
    public boolean setup(Activity activity, String params) {
        Log.d(TAG, "setup");
        if (m_destroyed || m_activity != activity)
            return false;
        synchronized (this) {
            if (m_setup_started || m_setup_completed)
                return true;
            m_setup_started = true;
        }

        String rewarded_ad_unit_id = ResourcesHelper.getString(activity, "rewarded_ad_unit_id");
        String interstitial_ad_unit_id = ResourcesHelper.getString(activity, "interstitial_ad_unit_id");

        List<String> ad_units = new ArrayList<>();
        if (rewardedVideoEnabled())
            ad_units.add(rewarded_ad_unit_id);
        if (interstitialEnabled())
            ad_units.add(interstitial_ad_unit_id);

        AppLovinSdkInitializationConfiguration configuration = AppLovinSdkInitializationConfiguration.builder(
            ResourcesHelper.getString(activity, "max_sdk_key")
            ).setMediationProvider("max").setAdUnitIds(ad_units).build();

        AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setUserIdentifier(params);
        AppLovinSdk.getInstance(activity.getApplicationContext()).initialize(configuration, new SdkInitListener());
        return true;
    }

    /**
     * Receives the SDK's initialisation result and finishes setup by posting work to m_handler.
     */
    class SdkInitListener implements AppLovinSdk.SdkInitializationListener {

            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Finish setup on the main thread.
                m_handler.post(new DispatchTask(this, 0));
            }

            /**
             * The flags change under the lock that setup and isVideoAdReady use. Ad units are then
             * created and the first preload is posted with no delay; createAdUnits does nothing if
             * the activity is gone by now.
             */
            private void runSdkInitialized() {
                synchronized (VideoAdMaxPlatformExtension.this) {
                    m_setup_completed = true;
                    m_setup_started = false;
                }
                Log.i(TAG, "setup finished");
                createAdUnits();
                schedulePreload(0);
            }

            static void runSdkInitialized(SdkInitListener listener) {
                listener.runSdkInitialized();
            }
    }

    /**
     * The request JSON replaces m_request_data before the readiness check, so it stays stored even
     * when false is returned. An empty or missing placement is passed as null. The state becomes
     * SHOWING before showAd so that no load starts meanwhile; if showAd throws, the catch puts it
     * back to READY.
     */
    public boolean showInterstitial(Activity activity, String data) {
        Log.d(TAG, "showInterstitial: " + data);
        if (m_destroyed || m_activity != activity)
            return false; 
        try {
            m_request_data = new JSONObject(data);
            String placement = m_request_data.optString("placement");
            if (placement.isEmpty())
                placement = null;
            if (interstitialAd != null && interstitialAd.isReady()) {
                m_interstitial_state = VideoAdLoadPolicy.LoadState.SHOWING;
                interstitialAd.showAd(placement, activity);
                return true;
            }
            return false;
        } catch (Exception e) {
            if (m_interstitial_state == VideoAdLoadPolicy.LoadState.SHOWING)
                m_interstitial_state = VideoAdLoadPolicy.LoadState.READY;
            Log.e(TAG, "showInterstitial failed: " + e);
        }
        return false;
    }

    /**
     * Same flow as showInterstitial, for the rewarded unit: the request JSON is stored first, the
     * state becomes SHOWING before showAd, and it goes back to READY if showAd throws.
     */
    public boolean showVideoAd(Activity activity, String data) {
        Log.d(TAG, "showVideoAd: " + data);
        if (m_destroyed || m_activity != activity)
            return false;
        try {
            m_request_data = new JSONObject(data);
            String placement = m_request_data.optString("placement");
            if (placement.isEmpty())
                placement = null;
            if (rewardedAd != null && rewardedAd.isReady()) {
                m_rewarded_state = VideoAdLoadPolicy.LoadState.SHOWING;
                rewardedAd.showAd(placement, activity);
                return true;
            }
            return false;
        } catch (Exception e) {
            if (m_rewarded_state == VideoAdLoadPolicy.LoadState.SHOWING)
                m_rewarded_state = VideoAdLoadPolicy.LoadState.READY;
            Log.e(TAG, "showVideoAd failed: " + e);
        }
        return false;
    }
}
