/*
 * Bridges a string command channel to the Didomi consent SDK. process dispatches tcf_ commands to
 * methods that start the SDK, show its notice or preferences UI, and read purposes and vendors
 * from the current user status. setup registers the onReady and onError callbacks, then starts a
 * one-time, process-wide initialization. onReady adds one event listener and replays a pending
 * notice request. Consent events, or a notice that need not be collected, end in
 * onReceiveConsentStatus, which sends a JSON summary back through nativeResponse. All UI calls
 * share the activity tracked by the lifecycle callbacks.
 */
package com.sellevan.common;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.sandbox.Activity;
import com.sandbox.PlatformExtension;

import consent.ConsentStatus;
import consent.ConsentType;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Regulation;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

public class DidomiPlatformExtension extends PlatformExtension {

    private final static String TAG = "didomi";

    /**
     * Holds the activity from the latest onActivityCreated. It is null before that and after that
     * same activity is destroyed, and every setup and UI path returns early while it is null.
     */
    private FragmentActivity m_activity = null;

    /**
     * Both are static, so the start flag is shared by every instance and thread in the process,
     * and the lock guards each read and write of it.
     */
    private static final Object INIT_LOCK = new Object();
    private static boolean s_initialization_started;

    private final String m_api_key;
    private final String m_notice_id;

    /**
     * Set only by onReady. It gates the notice, preferences and purpose queries, so they answer
     * false or do nothing until the SDK has reported ready.
     */
    private boolean m_setup_completed = false;
    /**
     * Ensures the onReady and onError callbacks are registered once. It also lets
     * onActivityCreated re-run setup for a new activity.
     */
    private boolean m_callbacks_registered = false;
    /**
     * Keeps onReady, which can run more than once, from adding a second event listener.
     */
    private boolean m_listeners_registered = false;
    /**
     * Set by showNotice and cleared once a ready SDK has been asked. onReady uses it to replay a
     * request made too early.
     */
    private boolean m_show_notice_requested = false;
    /**
     * Set by onError and never cleared in this class. After that, setup does nothing and process
     * answers only a few tcf_ commands.
     */
    private boolean m_has_errors = false;

    public DidomiPlatformExtension(String api_key, String notice_id) {
        m_api_key = api_key;
        m_notice_id = notice_id;
    }

    /**
     * Claims the start flag under the lock but calls the SDK outside it. A second caller therefore
     * gets true at once, even while the first is still initializing. If the SDK call throws, the
     * flag is cleared so a later setup can retry, and false makes setup treat the attempt as an
     * error.
     */
    public static boolean initialize(Application application, String apiKey, String noticeId) {
        synchronized (INIT_LOCK) {
            if (s_initialization_started) {
                return true;
            }
            s_initialization_started = true;
        }

        try {
            Didomi.getInstance().setLogLevel(Log.INFO);
            DidomiInitializeParameters parameters =
                    new DidomiInitializeParameters(
                            apiKey,
                            null,
                            null,
                            null,
                            false,
                            null,
                            noticeId);
            Didomi.getInstance().initialize(application, parameters);
        } catch (Exception ex) {
            Log.e(TAG, "Error while initializing the Didomi SDK. " + ex.toString());
            // Allow a later attempt to initialize again
            synchronized (INIT_LOCK) {
                s_initialization_started = false;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false without clearing the request when there is no activity or the SDK is not ready
     * yet, so onReady can replay it. Otherwise the request is cleared. If the SDK wants a consent
     * decision, the notice is queued on the UI thread; if not, the current status is reported at
     * once. True means the request was handled, not that a notice appeared.
     */
    public boolean showNoticeIfReady() {
        if (m_activity == null || !m_setup_completed) {
            return false;
        }
        m_show_notice_requested = false;
        try {
            if (Didomi.getInstance().shouldUserStatusBeCollected()) {
                m_activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // setupUI runs before showNotice on the same activity. A
                                    // not-ready failure here happens after the method has already
                                    // returned true, so it can only be logged.
                                    Didomi.getInstance().setupUI(m_activity);
                                    Didomi.getInstance().showNotice(m_activity);
                                } catch (DidomiNotReadyException ex) {
                                    com.GHL.Log.e(TAG, "Error while showNotice from the Didomi SDK. " + ex.toString());
                                }
                            }
                        }
                );
            } else {
                onReceiveConsentStatus();
            }
        } catch (DidomiNotReadyException ex) {
            com.GHL.Log.e(TAG, "Error while preparing Didomi notice. " + ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Consent changes and closing the notice or preferences all resend the full status rather than
     * a delta. onReady calls this only once; calling it again registers another listener and
     * duplicates every report.
     */
    public void addListeners() {
        com.GHL.Log.i(TAG, "addListeners");
        Didomi.getInstance().addEventListener(new EventListener() {
            @Override
            public void consentChanged(@NonNull ConsentChangedEvent event) {
                com.GHL.Log.i(TAG, "consentChanged");
                onReceiveConsentStatus();
            }

            @Override
            public void hideNotice(@NonNull HideNoticeEvent event) {
                com.GHL.Log.i(TAG, "hideNotice");
                onReceiveConsentStatus();
            }

            @Override
            public void hidePreferences(@NonNull HidePreferencesEvent event) {
                com.GHL.Log.i(TAG, "hidePreferences");
                onReceiveConsentStatus();
            }
        });
    }

    /**
     * With no regulation, every type is granted. Under regulation, each type depends on a vendor
     * or purpose, and a vendor missing from the map counts as denied. AD_USER_DATA always mirrors
     * AD_STORAGE. Example: under regulation, the googleVendorId vendor is enabled, the
     * googleAnalyticsVendorId vendor is absent, and the personalized-ad purposes are off. That
     * gives analytics DENIED, ad storage and user data GRANTED, and personalization DENIED. A
     * not-ready SDK throws out of this method.
     */
    private Map<ConsentType, ConsentStatus> getFirebaseConsent() throws DidomiNotReadyException {
        CurrentUserStatus currentUserStatus = Didomi.getInstance().getCurrentUserStatus();
        boolean isUserUnderRegulation = (currentUserStatus.getRegulation() != Regulation.NONE);
        String googleAnalyticsVendorId = "googleana-4TXnJigR";
        CurrentUserStatus.VendorStatus googleAnalyticsVendor = currentUserStatus.getVendors().get(googleAnalyticsVendorId);
        String googleVendorId = "google";
        CurrentUserStatus.VendorStatus googleVendor = currentUserStatus.getVendors().get(googleVendorId);

        boolean analyticsEnabled =
                (!isUserUnderRegulation || (googleAnalyticsVendor != null && googleAnalyticsVendor.getEnabled()));
        boolean adStorageEnabled =
                (!isUserUnderRegulation || (googleVendor != null && googleVendor.getEnabled()));
        // Personalization is never granted without ad storage. Because
        // hasAcceptedPersonalizedAdvertising answers false before onReady, a regulated user is
        // denied personalization until setup completes.
        boolean adPersonalizationEnabled =
                (adStorageEnabled) && (!isUserUnderRegulation || hasAcceptedPersonalizedAdvertising());

        Map<ConsentType, ConsentStatus> consentMap = new EnumMap<>(ConsentType.class);
        consentMap.put(ConsentType.ANALYTICS_STORAGE,
                analyticsEnabled ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
        consentMap.put(ConsentType.AD_STORAGE,
                adStorageEnabled ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
        consentMap.put(ConsentType.AD_USER_DATA,
                adStorageEnabled ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
        consentMap.put(ConsentType.AD_PERSONALIZATION,
                adPersonalizationEnabled ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
        return consentMap;
    }

    /**
     * Unlike the purpose queries, this does not check m_setup_completed; it relies on the SDK
     * exception. A not-ready SDK is reported as not regulated.
     */
    public boolean isUserUnderRegulation() {
        try {
            CurrentUserStatus currentUserStatus = Didomi.getInstance().getCurrentUserStatus();
            return currentUserStatus.getRegulation() != Regulation.NONE;
        } catch (DidomiNotReadyException ex) {
            com.GHL.Log.e(TAG, "Error while isUserUnderRegulation. " + ex);
            return false;
        }
    }

    /**
     * Reads the enabled flag of the purpose keyed "cookies". A missing purpose, a not-ready SDK or
     * any other exception is caught and answered false.
     */
    public boolean hasAcceptedAdvertising() {
        com.GHL.Log.i(TAG, "hasAcceptedAdvertising");
        if (!m_setup_completed) {
            return false;
        }
        try {
            String cookiesPurposeId = "cookies";
            return Didomi.getInstance().getCurrentUserStatus().getPurposes().get(cookiesPurposeId).getEnabled();
        } catch (Exception e) {
            com.GHL.Log.e(TAG, "Error while hasAcceptedAdvertising. " + e);
            return false;
        }
    }

    /**
     * Both purposes must be enabled, so one missing or disabled purpose gives false, as does any
     * exception.
     */
    public boolean hasAcceptedPersonalizedAdvertising() {
        com.GHL.Log.i(TAG, "hasAcceptedPersonalizedAdvertising");
        if (!m_setup_completed) {
            return false;
        }
        try {
            CurrentUserStatus currentUserStatus = Didomi.getInstance().getCurrentUserStatus();
            String createAdsProfilePurposeId = "create_ads_profile";
            String selectPersonalizedAdsPurposeId = "select_personalized_ads";

            boolean createAdsProfilePurposeEnabled = currentUserStatus.getPurposes().get(createAdsProfilePurposeId).getEnabled();
            boolean selectPersonalizedAdsPurposeEnabled = currentUserStatus.getPurposes().get(selectPersonalizedAdsPurposeId).getEnabled();
            return createAdsProfilePurposeEnabled && selectPersonalizedAdsPurposeEnabled;
        } catch (Exception e) {
            com.GHL.Log.e(TAG, "Error while hasAcceptedAdvertising. " + e);
            return false;
        }
    }

    /**
     * A new activity re-runs setup only after an earlier setup has registered the callbacks. That
     * way a recreated activity picks up the ready state or retries initialization, while nothing
     * starts before the first tcf_setup.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;
        if (m_callbacks_registered) {
            setup();
        }
    }

    /**
     * Clears the field only when the destroyed activity is the tracked one, so a late destroy of
     * an old activity does not drop a newer one.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    /**
     * Runs from the SDK callback, or directly from setup when the SDK is already ready, so it may
     * run several times. The listener flag keeps registration to one.
     */
    public void onReady() {
        com.GHL.Log.i(TAG, "Didomi SDK initialized.");
        m_setup_completed = true;
        if (!m_listeners_registered) {
            m_listeners_registered = true;
            addListeners();
        }
        if (m_show_notice_requested) {
            showNoticeIfReady();
        }
    }

    /**
     * Besides logging, this makes m_has_errors sticky, which stops later setup calls and restricts
     * process.
     */
    public void onError() {
        com.GHL.Log.e(TAG, "Error while initializing the Didomi SDK.");
        m_has_errors = true;
    }

    /**
     * Sends seven booleans: three direct queries and four Firebase flags, each true only for
     * GRANTED. Example: an unregulated user gets under_regulation false and all four firebase_
     * flags true, while accepted_ads still follows the "cookies" purpose. Any failure is only
     * logged.
     */
    public void onReceiveConsentStatus() {
        try {
            Map<ConsentType, ConsentStatus> firebaseConsent = getFirebaseConsent();
            JSONObject response = new JSONObject();
            // getFirebaseConsent throws when the SDK is not ready. The catch below then drops the
            // whole response, so nothing is sent.
            response.put("under_regulation", isUserUnderRegulation());
            response.put("accepted_ads", hasAcceptedAdvertising());
            response.put("accepted_personalized_ads", hasAcceptedPersonalizedAdvertising());
            response.put("firebase_analytics_storage", firebaseConsent.get(ConsentType.ANALYTICS_STORAGE) == ConsentStatus.GRANTED);
            response.put("firebase_ad_storage", firebaseConsent.get(ConsentType.AD_STORAGE) == ConsentStatus.GRANTED);
            response.put("firebase_ad_user_data", firebaseConsent.get(ConsentType.AD_USER_DATA) == ConsentStatus.GRANTED);
            response.put("firebase_ad_personalization", firebaseConsent.get(ConsentType.AD_PERSONALIZATION) == ConsentStatus.GRANTED);
            nativeResponse("receive_consent_status", response.toString());
        } catch (Exception e) {
            com.GHL.Log.e(TAG, "onReceiveConsentStatus: " + e);
        }
    }

    /**
     * Answers "true" for success or a true result, "false" only for tcf_inited and tcf_failed, and
     * null for false results and unknown commands. tcf_setup and tcf_show_notice always answer
     * "true", whether or not anything happened.
     */
    @Override
    public String process(Activity activity, String command, String data) {
        // After an initialization error only the failure query and the Firebase consent command are handled
        if (m_has_errors && command.startsWith("tcf_")) {
            com.GHL.Log.i(TAG, "Didomi SDK has errors on initializing.");
            if (command.equals("tcf_failed")) {
                return "true";
            }
            if (!command.equals("tcf_set_firebase_consent")) {
                return null;
            }
        }

        if (command.equals("tcf_setup")) {
            com.GHL.Log.i(TAG, "setup");
            setup();
            return "true";
        }
        if (command.equals("tcf_show_notice")) {
            com.GHL.Log.i(TAG, "show_notice");
            showNotice();
            return "true";
        }
        if (command.equals("tcf_show_preferences")) {
            com.GHL.Log.i(TAG, "show_preferences");
            if (showPreferences()) return "true";
        } else if (command.equals("tcf_is_user_under_regulation")) {
            com.GHL.Log.i(TAG, "is_user_under_regulation");
            // Answers null if the SDK is not ready.
            if (isUserUnderRegulation()) return "true";
        } else if (command.equals("tcf_accepted_advertising")) {
            com.GHL.Log.i(TAG, "accepted_advertising");
            if (hasAcceptedAdvertising()) return "true";
        } else if (command.equals("tcf_accepted_personalized_advertising")) {
            com.GHL.Log.i(TAG, "accepted_personalized_advertising");
            if (hasAcceptedPersonalizedAdvertising()) return "true";
        } else if (command.equals("tcf_set_firebase_consent")) {
            com.GHL.Log.i(TAG, "set_firebase_consent " + data);
            setFirebaseConsent(data);
            return "true";
        } else if (command.equals("tcf_inited")) {
            // Requires both a completed ready callback and no recorded error. A ready SDK that
            // earlier reported an error still answers "false".
            if (m_setup_completed && !m_has_errors) return "true";
            return "false";
        } else if (command.equals("tcf_failed")) {
            if (m_has_errors) return "true";
            return "false";
        } else if (command.equals("tcf_reset")) {
            resetConsent();
            return "true";
        }

        return null;
    }

    /**
     * Reached from tcf_reset only while no initialization error is recorded, because process
     * returns null for that command after an error.
     */
    public void resetConsent() {
        com.GHL.Log.i(TAG, "resetConsent");
        Didomi.getInstance().reset();
    }

    /**
     * Accepts either a JSON object or a plain string. In the JSON form, each of four keys is
     * optional and a missing or non-boolean key means denied. In the plain form, only the exact
     * string "true" grants all four types. Example: {"ad_storage":true} grants AD_STORAGE alone,
     * while "TRUE" or null deny everything. Malformed JSON is logged and nothing is applied. This
     * path does not call the Didomi SDK, which is why process still allows it after an error.
     */
    public void setFirebaseConsent(String data) {
        Map<ConsentType, ConsentStatus> consentMap = new EnumMap<>(ConsentType.class);

        try {
            if (data != null && data.startsWith("{")) {
                JSONObject payload = new JSONObject(data);
                consentMap.put(ConsentType.ANALYTICS_STORAGE,
                        payload.optBoolean("analytics_storage", false) ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
                consentMap.put(ConsentType.AD_STORAGE,
                        payload.optBoolean("ad_storage", false) ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
                consentMap.put(ConsentType.AD_USER_DATA,
                        payload.optBoolean("ad_user_data", false) ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
                consentMap.put(ConsentType.AD_PERSONALIZATION,
                        payload.optBoolean("ad_personalization", false) ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            } else {
                boolean accepted = "true".equals(data);
                consentMap.put(ConsentType.ANALYTICS_STORAGE,
                        accepted ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
                consentMap.put(ConsentType.AD_STORAGE,
                        accepted ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
                consentMap.put(ConsentType.AD_USER_DATA,
                        accepted ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
                consentMap.put(ConsentType.AD_PERSONALIZATION,
                        accepted ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            }
        } catch (Exception e) {
            com.GHL.Log.e(TAG, "Invalid Firebase consent payload. " + e);
            return;
        }

        // Only an activity of type GPActivity receives the map; otherwise the parsed consent is
        // dropped without a log.
        if (m_activity instanceof GPActivity) {
            ((GPActivity) m_activity).setFirebaseConsent(consentMap);
        }
    }

    /**
     * Does nothing without an activity or after an error. Callbacks are registered before
     * initialization starts, so a ready or error event raised during start-up has a handler. The
     * SDK state then picks one path: already ready leads to onReady now, already failed leads to
     * onError, and otherwise initialization starts, with a failed start also counted as an error.
     */
    public void setup() {
        if (m_activity != null && !m_has_errors) {
            if (!m_callbacks_registered) {
                try {
                    Didomi.getInstance().onError(this::onError);
                    Didomi.getInstance().onReady(this::onReady);
                    m_callbacks_registered = true;
                } catch (Exception ex) {
                    com.GHL.Log.e(TAG, "Error while registering Didomi SDK callbacks. " + ex.toString());
                    onError();
                    return;
                }
            }

            if (Didomi.getInstance().isReady()) {
                onReady();
            } else if (Didomi.getInstance().isError()) {
                onError();
            } else if (!initialize((Application) m_activity.getApplicationContext(), m_api_key, m_notice_id)) {
                onError();
            }
        }
    }

    /**
     * Records the request before checking readiness, so an early call is shown later by onReady
     * instead of being lost.
     */
    public boolean showNotice() {
        com.GHL.Log.i(TAG, "showNotice");
        m_show_notice_requested = true;
        return showNoticeIfReady();
    }

    /**
     * Unlike showNotice, no pending request is stored, so a call before the SDK is ready returns
     * false and is never replayed.
     */
    public boolean showPreferences() {
        com.GHL.Log.i(TAG, "showPreferences");
        if (m_activity == null || !m_setup_completed) {
            return false;
        }
        m_activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Didomi.getInstance().showPreferences(m_activity);
                        } catch (DidomiNotReadyException ex) {
                            com.GHL.Log.e(TAG, "Error while showPreferences from the Didomi SDK. " + ex.toString());
                        }
                    }
                }
        );
        return true;
    }
}
