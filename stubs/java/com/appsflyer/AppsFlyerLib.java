// Stand-in for the AppsFlyer SDK's AppsFlyerLib (outside SDK, not served here): keeps its state
// (initialized, consent, customer id, currency, host, started) and writes each launch, event and ad
// revenue it would send to the log, answering the request listeners with success.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static AppsFlyerLib s_instance;

	private String m_dev_key;
	private AppsFlyerConsent m_consent;
	private String m_customer_id;
	private boolean m_wait_for_customer_id;
	private String m_currency = "USD";
	private String m_host = "appsflyer.com";
	private boolean m_started;
	private AppsFlyerRequestListener m_start_listener;

	public static synchronized AppsFlyerLib getInstance() {
		if (s_instance == null)
			s_instance = new AppsFlyerLib();
		return s_instance;
	}

	/**
	 * The conversion listener is ignored here, so no conversion data ever comes back, unlike
	 * AppsFlyer, which delivers it to that listener.
	 */
	public void init(String devKey, Object conversionListener, Application application) {
		m_dev_key = devKey;
		Log.i(TAG, "initialized with dev key " + devKey);
	}

	public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
		m_started = true;
		m_start_listener = listener;
		if (m_wait_for_customer_id && m_customer_id == null)
			Log.i(TAG, "launch waits for a customer user id");
		else
			send("launch", context.getPackageName(), listener);
	}

	public void setConsentData(AppsFlyerConsent consent) {
		m_consent = consent;
	}

	public void setCustomerUserId(String id) {
		m_customer_id = id;
	}

	public void waitForCustomerUserId(boolean wait) {
		m_wait_for_customer_id = wait;
	}

	public void setCustomerIdAndLogSession(String id, FragmentActivity activity) {
		m_customer_id = id;
		if (m_started)
			send("launch", activity.getPackageName(), m_start_listener);
	}

	public void setCurrencyCode(String currency) {
		m_currency = currency;
	}

	public void setHost(String prefix, String host) {
		m_host = prefix.isEmpty() ? host : prefix + "." + host;
	}

	public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
		send("event " + name, values, listener);
	}

	public void logAdRevenue(AFAdRevenueData data, Map<String, Object> parameters) {
		send("ad revenue", data + " " + parameters, null);
	}

	/**
	 * Nothing is sent and the listener always gets onSuccess. AppsFlyer sends the request over the
	 * network and calls onError when it fails.
	 */
	private void send(String what, Object data, AppsFlyerRequestListener listener) {
		Log.i(TAG, "send to " + m_host + ": " + what + " " + data + " (dev key " + m_dev_key + ", customer " + m_customer_id
				+ ", currency " + m_currency + ", consent " + m_consent + ")");
		if (listener != null)
			listener.onSuccess();
	}
}
