// Stand-in for the Facebook SDK's ExceptionAnalyzer (outside SDK, not served here): execute(exception)
// writes the exception to the log.
package com.facebook.internal.instrument;

import android.util.Log;

public final class ExceptionAnalyzer {
	public static void execute(Throwable exception) {
		Log.w("ExceptionAnalyzer", "exception in the SDK", exception);
	}
}
