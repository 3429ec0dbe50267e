/*
 * Contract for fetching a resource four ways: by string or by URI for an AdView, with a request,
 * or with a request handler. Each variant reports through a callback and returns Object.
 */
package ads.internal;

import ads_mobile_sdk.AdView;
import ads_mobile_sdk.RequestCallback;
import ads_mobile_sdk.UriCallback;

import android.net.Uri;

public interface ResourceFetcher {
    Object fetchString(AdView adView, String str, ads_mobile_sdk.StringCallback stringCallback);

    Object fetchUri(AdView adView, Uri uri, UriCallback uriCallback);

    Object fetchWithRequest(String str, runtime.Request request, RequestCallback requestCallback);

    Object fetchWithTemplate(String str, RequestHandler requestHandler, tasks.Callback callback);
}
