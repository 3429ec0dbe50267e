// Stand-in for Firebase Analytics' FirebaseAnalytics (outside SDK, not served here): one instance
// per process; it keeps the consent it is given (written to the log), answers its app-instance id
// (made once, at random) through a Task, and hands the rest to its measurement client a (zzez).
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzez;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import consent.ConsentStatus;
import consent.ConsentType;

public class FirebaseAnalytics {
	private static FirebaseAnalytics s_instance;
	public final zzez a = new zzez();
	public final Map<ConsentType, ConsentStatus> consent = Collections.synchronizedMap(new EnumMap<>(ConsentType.class));
	private final String m_app_instance_id = UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (s_instance == null)
			s_instance = new FirebaseAnalytics();
		return s_instance;
	}

	public Task<String> a() {
		return new Task<>(m_app_instance_id, null);
	}

	public void b(Map<ConsentType, ConsentStatus> given) {
		consent.putAll(given);
		Log.i("FirebaseAnalytics", "consent: " + consent);
	}
}
