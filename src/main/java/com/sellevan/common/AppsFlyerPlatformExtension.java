/*
 * Bridges string commands from the host extension framework to the AppsFlyer SDK. process routes
 * each command name to a handler, and several handlers turn JSON arguments into SDK calls for
 * events, ad revenue, consent and user identity. Startup has three stages: a one-time static SDK
 * init, a per-instance prepare that sets the customer ID and applies consent, and the actual
 * start. A start request is remembered, so it is retried when prepare, consent or an Activity
 * arrives later. The current Activity is held from onActivityCreated until the matching
 * onActivityDestroyed, and prepare, start and event logging all depend on it.
 */
package com.sellevan.common;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.GHL.Log;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.sandbox.Activity;
import com.sandbox.PlatformExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerPlatformExtension extends PlatformExtension {

    private static final String TAG = "AppsFlyer";
    /**
     * The lock and flag are static, so AppsFlyerLib.init runs at most once per process even when
     * several instances or Activities call initialize. A failed init leaves the flag false, so a
     * later call tries again.
     */
    private static final Object INIT_LOCK = new Object();
    private static boolean s_initialized = false;
    private FragmentActivity m_activity = null;
    private final String m_dev_key;
    /**
     * Holds the consent from the last AppsFlyerUpdateConsent. It is never cleared, so if prepare
     * runs after the update it still applies it.
     */
    private AppsFlyerConsent m_pending_consent = null;
    private boolean m_prepared = false;
    /**
     * Start requires this flag, and it only turns true once a non-null consent has been applied
     * after prepare. A start request therefore stays queued until some consent has been set.
     */
    private boolean m_consent_applied = false;

    /**
     * Set by every start call and never cleared. Prepare, consent updates and onActivityCreated
     * each re-run startAppsFlyerSDK while it is set, and m_started keeps the SDK start from being
     * sent twice.
     */
    private boolean m_start_requested = false;
    private boolean m_started = false;

    public AppsFlyerPlatformExtension(String dev_key)
    {
        m_dev_key = dev_key;
    }

    /**
     * Returns true when there is nothing to do yet (not prepared, or no consent received), so
     * callers treat a deferred apply as success. It returns false only when the SDK call throws.
     */
    private boolean applyPendingConsent()
    {
        if (!m_prepared || m_pending_consent == null) {
            return true;
        }
        try {
            AppsFlyerLib.getInstance().setConsentData(m_pending_consent);
            m_consent_applied = true;
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "AppsFlyer consent apply error: " + e.toString());
            return false;
        }
    }

    /**
     * Returns false without preparing if no Activity exists yet, or if the static init fails. A
     * non-empty customer_id is set directly. A null or empty one makes the SDK wait for a customer
     * user ID to be set later.
     */
    private boolean initAppsFlyerSDK(String customer_id) {
        Log.i(TAG, "prepare AppsFlyer SDK");
        if (m_activity == null) {
            Log.w(TAG, "AppsFlyer prepare blocked until Activity is available");
            return false;
        }
        try {
            if (!initialize((Application) m_activity.getApplicationContext(), m_dev_key)) {
                return false;
            }
            if (customer_id != null && !customer_id.isEmpty()) {
                AppsFlyerLib.getInstance().setCustomerUserId(customer_id);
            } else {
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            }
            // Must be set before applyPendingConsent, which otherwise returns early without
            // applying anything.
            m_prepared = true;
            if (!applyPendingConsent()) {
                return false;
            }
            if (m_start_requested) {
                startAppsFlyerSDK();
            }
            return true;
        } catch (Throwable e) {
            // Clears the prepared state so later consent updates and start calls keep deferring.
            m_prepared = false;
            Log.e(TAG, "AppsFlyerLib prepare error:");
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Static and idempotent under INIT_LOCK. It initializes the SDK with no conversion listener
     * and does not start it, because starting is left to startAppsFlyerSDK.
     */
    public static boolean initialize(Application application, String dev_key) {
        synchronized (INIT_LOCK) {
            if (s_initialized) {
                return true;
            }
            try {
                android.util.Log.i(TAG, "AppsFlyerLib init without start");
                AppsFlyerLib.getInstance().init(dev_key, null, application);
                s_initialized = true;
                return true;
            } catch (Throwable e) {
                s_initialized = false;
                android.util.Log.e(TAG, "AppsFlyerLib init error: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Lowercases with Locale.ENGLISH so device locale rules cannot change the match. For example,
     * "AppLovin_MAX" becomes "applovin_max", which maps to APPLOVIN_MAX. Null or an unlisted name
     * such as "admob" falls back to DIRECT_MONETIZATION_NETWORK.
     */
    private MediationNetwork resolveMediationNetwork(String ad_platform) {
        if (ad_platform == null) {
            return MediationNetwork.DIRECT_MONETIZATION_NETWORK;
        }
        String normalized_platform = ad_platform.toLowerCase(Locale.ENGLISH);
        switch (normalized_platform) {
            case "max":
            case "applovin_max":
            case "applovinmax":
                return MediationNetwork.APPLOVIN_MAX;
            case "ironsource":
                return MediationNetwork.IRONSOURCE;
            default:
                return MediationNetwork.DIRECT_MONETIZATION_NETWORK;
        }
    }

    /**
     * Always returns true, including when the start is only queued. Checks run in this order:
     * already started, then prepared plus consent applied, then Activity present. Any failing
     * check just leaves m_start_requested set for a later retry.
     */
    private boolean startAppsFlyerSDK()
    {
        m_start_requested = true;
        if (m_started) {
            return true;
        }
        if (!m_prepared || !m_consent_applied) {
            Log.i(TAG, "AppsFlyer start queued until init and consent are complete");
            return true;
        }
        if (m_activity == null) {
            Log.i(TAG, "AppsFlyer start queued until Activity is available");
            return true;
        }
        // Marked started before posting, so repeated calls made before the UI runnable runs do not
        // post a second start. The Activity is copied to a local because onActivityDestroyed may
        // null m_activity before the runnable runs.
        m_started = true;
        final FragmentActivity activity = m_activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppsFlyerLib.getInstance().start(activity.getApplicationContext(),
                            m_dev_key, new AppsFlyerRequestListener() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "AppsFlyerLib Launch sent successfully, got 200 response code from server");
                                }

                                @Override
                                public void onError(int code, @NonNull String description) {
                                    Log.d(TAG, "AppsFlyerLib Launch failed to be sent:\n" +
                                            "Error code: " + code + "\n"
                                            + "Error description: " + description);
                                }
                            });
                } catch (Throwable e) {
                    // Resetting lets the next retry, from prepare, consent or a new Activity,
                    // attempt the start again.
                    m_started = false;
                    Log.e(TAG, "AppsFlyerLib start error: " + e.toString());
                }
            }
        });
        return true;
    }

    /**
     * Expects {"params":{...}}. A missing "params" object throws, and the error is caught and
     * logged. For example,
     * {"params":{"ad_platform":"max","ad_source":"s","currency":"USD","value":0.5}} logs revenue
     * 0.5 USD from source s through APPLOVIN_MAX. Missing fields default to "" or 0. Input keys
     * are renamed for the SDK: ad_country becomes country, ad_unit_name becomes ad_unit, ad_format
     * becomes ad_type and ad_place becomes placement.
     */
    public void AppsFlyerLogAdRevenue(String args) {
        Log.i(TAG, "AppsFlyerLogAdRevenue : " + args);
        try {
            JSONObject root = new JSONObject(args);
            JSONObject params = root.getJSONObject("params");

            MediationNetwork mediationNetwork = resolveMediationNetwork(params.optString("ad_platform", null));
            AFAdRevenueData afAdRevenueData = new AFAdRevenueData(
                    params.optString("ad_source", ""),
                    mediationNetwork,
                    params.optString("currency", ""),
                    params.optDouble("value", 0)
            );
            HashMap<String, Object> additionalParameters = new HashMap<>();
            additionalParameters.put("country", params.optString("ad_country", ""));
            additionalParameters.put("ad_unit", params.optString("ad_unit_name", ""));
            additionalParameters.put("ad_type", params.optString("ad_format", ""));
            additionalParameters.put("placement", params.optString("ad_place", ""));
            AppsFlyerLib.getInstance().logAdRevenue(afAdRevenueData, additionalParameters);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * "event" and "params" are both required. Every param value is copied unchanged, so nested
     * objects and arrays are passed as JSON types. The Activity's application context is used, so
     * an Activity must exist.
     */
    public void AppsFlyerLogEvent(String args) {
        Log.i(TAG, "AppsFlyerLogEvent : " + args);
        try {
            JSONObject root = new JSONObject(args);
            final String event = root.getString("event");
            JSONObject params = root.getJSONObject("params");

            HashMap<String, Object> data = new HashMap<>();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                try {
                    String key = keys.next();
                    Object value = params.get(key);
                    data.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "AppsFlyerLib event invalid JSON: " + args);
                }
            }

            AppsFlyerLib.getInstance().logEvent(m_activity.getApplicationContext(), event, data, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AppsFlyerLib event sent successfully: " + event);
                }

                @Override
                public void onError(int code, @NonNull String description) {
                    Log.d(TAG, "AppsFlyerLib event failed to be sent: " + event + "\n" +
                            "Error code: " + code + "\n"
                            + "Error description: " + description);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "AppsFlyerLib event invalid JSON: " + args);
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Passes the raw argument string straight through as the currency code, without parsing it.
     */
    public void AppsFlyerSetCurrencyCode(String args) {
        Log.i(TAG, "AppsFlyerSetCurrencyCode : " + args);
        try {
            AppsFlyerLib.getInstance().setCurrencyCode(args);
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    public void AppsFlyerSetCustomerID(String args) {
        Log.i(TAG, "AppsFlyerSetCustomerID : " + args);
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(args);
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    /**
     * Passes the current Activity as the context the SDK uses to log the session.
     */
    public void AppsFlyerSetCustomerIDAndLogSession(String args) {
        Log.i(TAG, "AppsFlyerSetCustomerIDAndLogSession : " + args);
        try {
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(args, m_activity);
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    public void AppsFlyerSetHost(String args) {
        Log.i(TAG, "AppsFlyerSetHost : " + args);
        try {
            Log.i(TAG, "setAppsflyerHost : " + args);
            // Uses an empty host prefix and the whole argument as the host name.
            AppsFlyerLib.getInstance().setHost("", args);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * JSON booleans that are missing default to false. A new consent replaces any earlier pending
     * one, and it is applied at once if prepare has run, otherwise during prepare. A queued start
     * is then retried. Returns false on malformed JSON or an SDK error.
     */
    public boolean AppsFlyerUpdateConsent(String args) {
        Log.i(TAG, "AppsFlyerUpdateConsent : " + args);
        try {
            JSONObject consent_data = new JSONObject(args);
            m_pending_consent = new AppsFlyerConsent(
                    consent_data.optBoolean("isUserUnderGDPR", false),
                    consent_data.optBoolean("hasConsentForDataUsage", false),
                    consent_data.optBoolean("hasConsentForAdsPersonalization", false),
                    consent_data.optBoolean("hasConsentForAdStorage", false)
            );
            if (!applyPendingConsent()) {
                return false;
            }
            if (m_start_requested) {
                startAppsFlyerSDK();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

    }

    /**
     * Records the Activity and runs the idempotent static init, ignoring its result. Prepare is
     * not done here, only through the appsflyer_init command.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        m_activity = activity;
        initialize((Application) activity.getApplicationContext(), m_dev_key);
        if (m_start_requested) {
            startAppsFlyerSDK();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares by reference, so destroying some other Activity leaves the stored one in place.
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    /**
     * Returns "true" or "false" for init, start and consent updates. It returns null for the other
     * handled commands and for any unknown command.
     */
    @Override
    public String process(Activity activity, String cmd, String args) {

        if (cmd.equals("appsflyer_init")) {
            Log.i(TAG, "appsflyer_init");
            Log.i(TAG, "args: " + args);
            return initAppsFlyerSDK(args) ? "true" : "false";
        } else if (cmd.equals("appsflyer_start")) {
            Log.i(TAG, "appsflyer_start");
            return startAppsFlyerSDK() ? "true" : "false";
        } else if (cmd.equals("appsflyer_set_customer_id_and_log_session")) {
            Log.i(TAG, "appsflyer_set_customer_id_and_log_session");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetCustomerIDAndLogSession(args);

        } else if (cmd.equals("appsflyer_set_customer_id")) {
            Log.i(TAG, "appsflyer_set_customer_id");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetCustomerID(args);

        } else if (cmd.equals("appsflyer_set_currency_code")) {
            Log.i(TAG, "appsflyer_set_currency_code");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetCurrencyCode(args);

        } else if (cmd.equals("appsflyer_log_event")) {
            Log.i(TAG, "appsflyer_log_event");
            Log.i(TAG, "args: " + args);
            AppsFlyerLogEvent(args);

        } else if (cmd.equals("appsflyer_log_ad_revenue")) {
            Log.i(TAG, "appsflyer_log_ad_revenue");
            Log.i(TAG, "args: " + args);
            AppsFlyerLogAdRevenue(args);

        } else if (cmd.equals("appsflyer_set_host")) {
            Log.i(TAG, "appsflyer_set_host");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetHost(args);

        } else if (cmd.equals("appsflyer_update_consent")) {
            Log.i(TAG, "appsflyer_update_consent");
            Log.i(TAG, "args: " + args);
            return AppsFlyerUpdateConsent(args) ? "true" : "false";

        }

        return null;
    }
}
