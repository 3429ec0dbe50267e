/*
 * Drains the Robolectric main looper with idle so that posted work has run before a test asserts.
 */
package com.sellevan.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sandbox.Activity;

import java.util.function.BooleanSupplier;

/** Waits for the app's background executors while the main looper runs what they post. */
public final class AppTestSupport {
	private AppTestSupport() {}

	/** Runs a platform extension command as the engine does, then what it posted to the main looper. */
	public static String ext(Activity activity, String command, String argument) {
		String result = activity.processPlatformExtension(command, argument);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each round.
		// The final idle and check also cover a condition met during the last sleep.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
