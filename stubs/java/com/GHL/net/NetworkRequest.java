// Stand-in for the engine's network request (com.GHL.net, absent): one HTTP exchange, sent by
// execute(), which answers the response's status code.
package com.GHL.net;

import java.io.IOException;

public abstract class NetworkRequest {
	protected final long m_tid;

	protected NetworkRequest(long tid) {
		m_tid = tid;
	}

	public abstract int execute() throws IOException;
}
