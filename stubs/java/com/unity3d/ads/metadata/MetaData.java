// Stand-in for Unity Ads' MetaData (outside SDK, not served here): values set here are handed to
// the SDK (logged) on commit.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
	private final Map<String, Object> m_values = new HashMap<>();

	public MetaData(Context context) {}

	public void set(String key, Object value) {
		m_values.put(key, value);
	}

	public void commit() {
		Log.i("UnityAds", "metadata " + m_values);
	}
}
