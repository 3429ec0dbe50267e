// Stand-in for the Facebook SDK's FacebookSdk (outside SDK, not served here), under the obfuscated
// member names the app calls: o (initialized flag), k (initialize), b (application id), d (executor).
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FacebookSdk {
	public static final AtomicBoolean o = new AtomicBoolean();
	/** The application context given to k(). */
	public static Context context;
	private static String s_applicationId;

	/** Initializes with the application id from the manifest's com.facebook.sdk.ApplicationId. */
	public static void k(Context applicationContext) {
		context = applicationContext;
		try {
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			s_applicationId = meta != null ? meta.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
			s_applicationId = null;
		}
		o.set(true);
		Log.i("FacebookSdk", "initialized, application id " + s_applicationId);
	}

	public static String b() {
		return s_applicationId;
	}

	/** The SDK's background work runs on the main looper here. */
	public static Executor d() {
		return new Handler(Looper.getMainLooper())::post;
	}
}
