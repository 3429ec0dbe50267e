// Stand-in for the engine's okhttp network (com.GHL.net, absent): really sends each request with
// okhttp through m_client.
package com.GHL.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkOkHttp extends NetworkBase {
	protected OkHttpClient m_client = new OkHttpClient();

	@Override
	public NetworkRequest httpPOST(String url, long tid, byte[] data) {
		return new POSTRequest(url, tid, data);
	}

	public class POSTRequest extends NetworkRequest {
		protected final Request.Builder m_request_builder;

		public POSTRequest(String url, long tid, byte[] data) {
			super(tid);
			m_request_builder = new Request.Builder().url(url)
					.post(RequestBody.create(data, MediaType.get("application/octet-stream")));
		}

		@Override
		public int execute() throws IOException {
			try (Response response = m_client.newCall(m_request_builder.build()).execute()) {
				return response.code();
			}
		}
	}
}
