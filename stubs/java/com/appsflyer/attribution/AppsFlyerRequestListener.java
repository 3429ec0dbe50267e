// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (outside SDK, not served here): told
// whether a request was sent.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
	void onSuccess();
	void onError(int code, String description);
}
