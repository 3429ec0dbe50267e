// Stand-in for AppLovin's AppLovinSdk (outside SDK, not served here): one SDK a process; initialize
// reports completion on the main looper. failLoads (set by tests) makes every MAX ad load fail.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
	public static boolean failLoads;
	private static AppLovinSdk s_instance;
	private final Settings m_settings = new Settings();

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	public static class Settings {
		public void setVerboseLogging(boolean verbose) { Log.i("AppLovinSdk", "verbose logging " + verbose); }
		public void setUserIdentifier(String userIdentifier) { Log.i("AppLovinSdk", "user " + userIdentifier); }
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (s_instance == null)
			s_instance = new AppLovinSdk();
		return s_instance;
	}

	public Settings getSettings() {
		return m_settings;
	}

	public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
		Log.i("AppLovinSdk", "initialize: " + configuration);
		new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
	}

	/**
	 * Only logs here, whereas MAX opens its mediation debugger screen.
	 */
	public void showMediationDebugger() {
		Log.i("AppLovinSdk", "mediation debugger shown");
	}
}
