// Stand-in for the Facebook SDK's obfuscated instrument data report w.u_2 (outside SDK, not served
// here): b(exception, kind) builds a crash report and its b() saves it, here to the log.
package w;

import android.util.Log;

import f0.b_2;

public final class u_2 {
	private final Throwable exception;
	private final b_2 kind;

	private u_2(Throwable exception, b_2 kind) {
		this.exception = exception;
		this.kind = kind;
	}

	public static u_2 b(Throwable exception, b_2 kind) {
		return new u_2(exception, kind);
	}

	public void b() {
		Log.w("InstrumentData", "saved " + kind + " report: " + exception);
	}
}
