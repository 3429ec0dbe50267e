// Stand-in for Firebase Analytics' FirebaseAnalytics (outside SDK, not served here): one instance
// per process; it keeps the consent, the collection switch, the user id and the events it is given,
// and writes each to the log, and answers its app-instance id (made once, at random) through a Task.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import consent.ConsentStatus;
import consent.ConsentType;

public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics s_instance;
	public final Map<ConsentType, ConsentStatus> consent = Collections.synchronizedMap(new EnumMap<>(ConsentType.class));
	public volatile Boolean collectionEnabled;
	public volatile String userId;
	public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
	private final String m_app_instance_id = UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (s_instance == null)
			s_instance = new FirebaseAnalytics();
		return s_instance;
	}

	public Task<String> getAppInstanceId() {
		return new Task<>(m_app_instance_id, null);
	}

	public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
		consent.putAll(consentSettings);
		Log.i(TAG, "consent: " + consent);
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		Log.i(TAG, "collection enabled: " + enabled);
	}

	public void setUserId(String id) {
		userId = id;
		Log.i(TAG, "user id: " + id);
	}

	/**
	 * Events are kept and logged even when collection is disabled or consent is denied, whereas
	 * the SDK drops them.
	 */
	public void logEvent(String name, Bundle params) {
		events.add(Pair.create(name, params));
		Log.i(TAG, "event " + name + " " + params);
	}
}
