// Stand-in for the Facebook SDK's app-events logger AppEventsLoggerImpl (outside SDK, not served
// here): logEvent(name, value, params) logs an event, logPurchase(amount, currency, ...) a
// purchase; each is written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLoggerImpl {
	public AppEventsLoggerImpl(Context context, String applicationId, AccessToken accessToken) {}

	/**
	 * Nothing is sent here; the SDK queues events and flushes them to Facebook.
	 */
	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i("AppEvents", "event " + eventName + " " + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters, boolean isImplicitlyLogged,
			Bundle operationalData) {
		Log.i("AppEvents", "purchase " + purchaseAmount + " " + currency);
	}
}
