// The start: the engine's and the host's part (the engine and a device are absent). Runs Session
// under Robolectric, which plays Android, and exits with its outcome; see README.
package com.sandbox.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Host {
	private Host() {}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Session.class, "run"));
		for (Failure failure : result.getFailures())
			System.out.println("host failed: " + failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
