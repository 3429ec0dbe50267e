/*
 * Starts a local HTTP server on a free port that answers every request with 204 and no body, then
 * posts to it twice through the activity's network client. With diagnostics active, the "net" log
 * gets "***" lines for connection events such as DNS and connect start. After switching
 * diagnostics off and clearing the log, the second post must log none. The server is stopped in
 * finally so a failed assertion does not leave it bound.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoren.openhouse.Activity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosticsTest {
	@Test
	public void diagnosticsLogTheEventsOfPostsWhileActive() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Connection", "close");
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			String url = "http://localhost:" + server.getAddress().getPort() + "/";
			activity.setNetworkDiagnosticsActive(true);
			assertEquals(204, activity.getNetwork().httpPOST(url, 1, "hello".getBytes()).execute());
			assertTrue(logged("*** dnsStart localhost"));
			assertTrue(logged("*** connectStart"));

			ShadowLog.clear();
			activity.setNetworkDiagnosticsActive(false);
			assertEquals(204, activity.getNetwork().httpPOST(url, 2, "hello".getBytes()).execute());
			assertFalse(logged("***"));
		} finally {
			server.stop(0);
		}
	}

	private static boolean logged(String start) {
		return ShadowLog.getLogsForTag("net").stream().anyMatch(item -> item.msg.startsWith(start));
	}
}
