// Stand-in for the Facebook SDK's obfuscated app-events logger com.facebook.appevents.l_2 (outside
// SDK, not served here): e(name, value, params) logs an event, i(amount, currency, ...) a purchase;
// each is written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public final class l_2 {
	public l_2(Context context, String applicationId) {}

	public void e(String name, double value, Bundle parameters) {
		Log.i("AppEvents", "event " + name + " " + value + " " + parameters);
	}

	public void i(BigDecimal amount, Currency currency, Bundle parameters, boolean implicit, Bundle operational) {
		Log.i("AppEvents", "purchase " + amount + " " + currency);
	}
}
