/*
 * Replaces the inherited OkHttp client with one whose event-listener factory is this object, so
 * selected requests log connection events. While setActive(true) holds, httpPOST builds
 * POSTDiagnosticsRequest objects, which tag their request with themselves. create() looks for that
 * tag on each call and returns the logging listener, or EventListener.NONE for untagged requests.
 * Logged events cover DNS lookup, connect start and failure, and the TLS handshake.
 */
package com.sellevan.common;

import com.GHL.Log;
import com.GHL.net.NetworkOkHttp;
import com.GHL.net.NetworkRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

class NetworkDiagnostics extends NetworkOkHttp implements EventListener.Factory {
	private boolean m_active = false;

	public NetworkDiagnostics() {
		// The new client is built from the existing one, so its settings are kept and only the
		// listener factory is added.
		OkHttpClient.Builder builder = m_client.newBuilder();
		builder.eventListenerFactory(this);
		m_client = new OkHttpClient(builder);
	}

	/**
	 * Affects only POSTs created afterwards; requests already built keep their tag, or their lack
	 * of one.
	 */
	public void setActive(boolean on) {
		m_active = on;
	}

	/**
	 * One listener is shared by all tagged calls. logEvent ignores the call, so lines from
	 * concurrent requests can't be told apart.
	 */
	private final EventListener DIAGNOSTICS_LISTENER = new DiagnosticsEventsListener();
	public class DiagnosticsEventsListener extends EventListener {
		private void logEvent(Call call, String what) {
			Log.i("net", "*** " + what);
		}

		@Override
		public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
			logEvent(call, "connectFailed " + inetSocketAddress + " " + proxy + " " + protocol + " " + ioe);
		}

		@Override
		public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
			logEvent(call, "connectStart " + inetSocketAddress + " proxy: " + proxy);
		}

		@Override
		public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
			logEvent(call, "dnsEnd " + domainName + " -> " + inetAddressList.toString());
		}

		@Override
		public void dnsStart(Call call, String domainName) {
			logEvent(call, "dnsStart " + domainName);
		}

		@Override
		public void secureConnectEnd(Call call, Handshake handshake) {
			logEvent(call, "secureConnectEnd " + handshake.toString());
		}

		@Override
		public void secureConnectStart(Call call) {
			logEvent(call, "secureConnectStart");
		}
	}

	@Override
	public NetworkRequest httpPOST(final String url, final long tid, final byte[] data) {
		if (m_active) {
			return new POSTDiagnosticsRequest(url, tid, data);
		}
		else {
			return super.httpPOST(url, tid, data);
		}
	}

	public class POSTDiagnosticsRequest extends POSTRequest {
		public POSTDiagnosticsRequest(String url, long tid, byte[] data) {
			super(url, tid, data);

			// tag the request so that create() attaches the diagnostics listener
			m_request_builder.tag(POSTDiagnosticsRequest.class, this);
		}
	}

	@Override
	public EventListener create(Call call) {
		Request request = call.request();
		// tag(Class) returns null for requests not built by POSTDiagnosticsRequest, which includes
		// every non-POST request.
		POSTDiagnosticsRequest postDiagnosticsRequest = request.tag(POSTDiagnosticsRequest.class);
		if (postDiagnosticsRequest != null) {
			return DIAGNOSTICS_LISTENER;
		}
		return EventListener.NONE;
	}
}
