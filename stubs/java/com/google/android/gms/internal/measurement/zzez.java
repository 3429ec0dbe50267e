// Stand-in for Firebase Analytics' measurement client (obfuscated zzez; outside SDK, not served
// here), reached through FirebaseAnalytics.a: it keeps the collection switch, the user id and the
// events it is given, and writes each to the log.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class zzez {
	private static final String TAG = "FirebaseAnalytics";
	public volatile Boolean collectionEnabled;
	public volatile String userId;
	public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

	public void zzq(Boolean enabled) {
		collectionEnabled = enabled;
		Log.i(TAG, "collection enabled: " + enabled);
	}

	public void zzo(String id) {
		userId = id;
		Log.i(TAG, "user id: " + id);
	}

	public void zzh(String name, Bundle params) {
		events.add(Pair.create(name, params));
		Log.i(TAG, "event " + name + " " + params);
	}
}
