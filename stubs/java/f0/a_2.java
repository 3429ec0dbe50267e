// Stand-in for the Facebook SDK's obfuscated exception analyzer f0.a_2 (outside SDK, not served
// here): a(exception) writes the exception to the log.
package f0;

import android.util.Log;

public final class a_2 {
	public static void a(Throwable exception) {
		Log.w("ExceptionAnalyzer", "exception in the SDK", exception);
	}
}
