// Stand-in for the part that AppLovin MAX's full-screen ad units share (outside SDK, not served
// here): loadAd delivers a loaded ad, or a load failure while AppLovinSdk.failLoads is set; showAd
// displays the loaded ad, pays its revenue, rewards a rewarded ad and hides it. Every callback is
// posted on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

abstract class MaxFullscreenAd {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final String m_ad_unit_id;
	private final MaxAdFormat m_format;
	private final Map<String, String> m_extra_parameters = new HashMap<>();
	private MaxAdListener m_listener;
	private MaxAdRevenueListener m_revenue_listener;
	private boolean m_ready;

	MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
		m_ad_unit_id = adUnitId;
		m_format = format;
	}

	public void setExtraParameter(String key, String value) { m_extra_parameters.put(key, value); }
	public void setListener(MaxAdListener listener) { m_listener = listener; }
	public void setRevenueListener(MaxAdRevenueListener listener) { m_revenue_listener = listener; }
	public boolean isReady() { return m_ready; }
	public void destroy() { m_ready = false; }

	public void loadAd() {
		Log.i("AppLovinSdk", "load " + m_format + " " + m_ad_unit_id + " " + m_extra_parameters);
		HANDLER.post(() -> {
			if (m_listener == null)
				return;
			if (AppLovinSdk.failLoads) {
				m_listener.onAdLoadFailed(m_ad_unit_id, new MaxError(204, "No Fill"));
			} else {
				m_ready = true;
				m_listener.onAdLoaded(new MaxAd(m_ad_unit_id, m_format, null));
			}
		});
	}

	/**
	 * Nothing is shown and the activity is ignored: display, revenue, reward and hide all fire in
	 * one posted task. Real MAX shows the ad on the activity and calls onAdHidden only when the
	 * user closes it.
	 */
	public void showAd(String placement, Activity activity) {
		Log.i("AppLovinSdk", "show " + m_format + " " + m_ad_unit_id + " placement " + placement);
		m_ready = false;
		MaxAd ad = new MaxAd(m_ad_unit_id, m_format, placement);
		HANDLER.post(() -> {
			if (m_listener == null)
				return;
			m_listener.onAdDisplayed(ad);
			if (m_revenue_listener != null)
				m_revenue_listener.onAdRevenuePaid(ad);
			if (m_listener instanceof MaxRewardedAdListener)
				((MaxRewardedAdListener) m_listener).onUserRewarded(ad, new MaxReward(1, "reward"));
			m_listener.onAdHidden(ad);
		});
	}
}
