// Stand-in for the Didomi SDK's Didomi class (outside SDK, not served here): initializes from the
// api key and notice id and reports ready on the main looper, or an error when a test sets
// s_fail_initialize; its notice and preferences are dialogs in which the user agrees or disagrees,
// which sets the consent it reports and tells the event listeners.
package io.didomi.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Didomi {
	private static final String TAG = "Didomi";
	private static final String[] PURPOSES = {"cookies", "create_ads_profile", "select_personalized_ads"};
	private static final String[] VENDORS = {"google", "googleana-4TXnJigR"};
	/** Set by a test to make initialize fail. */
	public static boolean s_fail_initialize;
	private static Didomi s_instance;

	private final List<DidomiCallable> m_ready_callbacks = new ArrayList<>();
	private final List<DidomiCallable> m_error_callbacks = new ArrayList<>();
	private final List<EventListener> m_listeners = new ArrayList<>();
	private int m_log_level = Log.WARN;
	private boolean m_ready;
	private boolean m_error;
	/** Null until the user has chosen. */
	private Boolean m_consent;

	public static synchronized Didomi getInstance() {
		if (s_instance == null)
			s_instance = new Didomi();
		return s_instance;
	}

	public void setLogLevel(int level) {
		m_log_level = level;
	}

	public void initialize(Application application, final DidomiInitializeParameters parameters) {
		log("initialize api key " + parameters.apiKey + ", notice " + parameters.noticeId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				m_error = s_fail_initialize;
				m_ready = !m_error;
				log(m_ready ? "ready" : "initialize failed");
				for (DidomiCallable callback : m_ready ? m_ready_callbacks : m_error_callbacks)
					callback.call();
			}
		});
	}

	/**
	 * A callback added after initialize has run is never called in this stub, whereas the Didomi
	 * SDK calls it at once when already ready.
	 */
	public void onReady(DidomiCallable callback) {
		m_ready_callbacks.add(callback);
	}

	public void onError(DidomiCallable callback) {
		m_error_callbacks.add(callback);
	}

	public boolean isReady() {
		return m_ready;
	}

	public boolean isError() {
		return m_error;
	}

	public void addEventListener(EventListener listener) {
		m_listeners.add(listener);
	}

	private void log(String message) {
		if (Log.INFO >= m_log_level)
			Log.i(TAG, message);
	}

	private void checkReady() throws DidomiNotReadyException {
		if (!m_ready)
			throw new DidomiNotReadyException();
	}

	public boolean shouldUserStatusBeCollected() throws DidomiNotReadyException {
		checkReady();
		return m_consent == null;
	}

	/**
	 * Only logs in this stub, whereas the Didomi SDK's setupUI also shows the notice when consent
	 * must be collected.
	 */
	public void setupUI(FragmentActivity activity) throws DidomiNotReadyException {
		checkReady();
		log("UI set up on " + activity);
	}

	public void showNotice(FragmentActivity activity) throws DidomiNotReadyException {
		show(activity, false);
	}

	public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
		show(activity, true);
	}

	private void show(FragmentActivity activity, final boolean preferences) throws DidomiNotReadyException {
		checkReady();
		DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_consent = which == DialogInterface.BUTTON_POSITIVE;
				log(m_consent ? "user agreed" : "user disagreed");
				for (EventListener listener : new ArrayList<>(m_listeners)) {
					listener.consentChanged(new ConsentChangedEvent());
					if (preferences)
						listener.hidePreferences(new HidePreferencesEvent());
					else
						listener.hideNotice(new HideNoticeEvent());
				}
			}
		};
		new AlertDialog.Builder(activity)
				.setTitle(preferences ? "Privacy preferences" : "We value your privacy")
				.setMessage("Purposes: " + String.join(", ", PURPOSES) + ". Vendors: " + String.join(", ", VENDORS) + ".")
				.setPositiveButton("Agree", choice)
				.setNegativeButton("Disagree", choice)
				.setCancelable(false)
				.show();
	}

	public CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
		checkReady();
		boolean enabled = Boolean.TRUE.equals(m_consent);
		Map<String, CurrentUserStatus.PurposeStatus> purposes = new HashMap<>();
		for (String id : PURPOSES)
			purposes.put(id, new CurrentUserStatus.PurposeStatus(enabled));
		Map<String, CurrentUserStatus.VendorStatus> vendors = new HashMap<>();
		for (String id : VENDORS)
			vendors.put(id, new CurrentUserStatus.VendorStatus(enabled));
		// Always GDPR here, and one choice enables or disables every purpose and vendor together,
		// whereas the Didomi SDK reports the regulation that applies to the user and each
		// purpose's own state.
		return new CurrentUserStatus(Regulation.GDPR, purposes, vendors);
	}

	public void reset() {
		m_consent = null;
		log("consent reset");
	}
}
