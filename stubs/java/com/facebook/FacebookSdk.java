// Stand-in for the Facebook SDK's FacebookSdk (outside SDK, not served here).
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FacebookSdk {
	private static final AtomicBoolean sdkInitialized = new AtomicBoolean();
	/** The application context given to sdkInitialize(). */
	private static Context applicationContext;
	private static String s_applicationId;

	/** Initializes with the application id from the manifest's com.facebook.sdk.ApplicationId. */
	public static synchronized void sdkInitialize(Context context) {
		// Stores the context as passed; the SDK keeps context.getApplicationContext() instead.
		applicationContext = context;
		try {
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			s_applicationId = meta != null ? meta.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
			s_applicationId = null;
		}
		sdkInitialized.set(true);
		Log.i("FacebookSdk", "initialized, application id " + s_applicationId);
	}

	public static boolean isInitialized() {
		return sdkInitialized.get();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static String getApplicationId() {
		// Null before sdkInitialize here; the SDK throws when not yet initialized.
		return s_applicationId;
	}

	/** The SDK's background work runs on the main looper here. */
	public static Executor getExecutor() {
		return new Handler(Looper.getMainLooper())::post;
	}

	/** Whether the SDK logs app events, and reports its own crashes, by itself: it does once initialized. */
	public static boolean getAutoLogAppEventsEnabled() {
		return sdkInitialized.get();
	}
}
