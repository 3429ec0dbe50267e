// Stand-in for the engine's network base (com.GHL.net, absent): the HTTP client the engine's
// requests go through.
package com.GHL.net;

public abstract class NetworkBase {
	public abstract NetworkRequest httpPOST(String url, long tid, byte[] data);
}
