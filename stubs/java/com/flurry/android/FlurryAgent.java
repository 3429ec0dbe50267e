// Stand-in for the Flurry SDK's FlurryAgent (outside SDK, not served here): writes to the log what it
// would send.
package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static final class Builder {
		private boolean logEnabled;

		public Builder withLogEnabled(boolean enabled) {
			logEnabled = enabled;
			return this;
		}

		/**
		 * Only logs; the real Builder.build initializes the Flurry SDK with this API key.
		 */
		public void build(Context context, String apiKey) {
			Log.i(TAG, "init " + apiKey + ", log enabled " + logEnabled);
		}
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void logPayment(int resultCode, Intent data, Map<String, String> params) {
		Log.i(TAG, "payment result " + resultCode + " " + data + " " + params);
	}

	public static void logPayment(String productName, String productId, int quantity, double price,
			String currency, String transactionId, Map<String, String> params) {
		Log.i(TAG, "payment " + productName + " " + productId + " x" + quantity + " " + price + " " + currency
				+ " " + transactionId + " " + params);
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "user id " + userId);
	}

	/**
	 * Only logs; the real SDK records the event for its analytics reports.
	 */
	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, "event " + event + " " + params);
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}
}
