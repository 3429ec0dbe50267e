/*
 * Supplies a RequestConfig and an AdLoader through two getters.
 */
package ads.internal;

import ads_mobile_sdk.AdLoader;
import ads_mobile_sdk.RequestConfig;

public interface SessionProvider {
    RequestConfig getRequestConfig();

    AdLoader getResponseConfig();
}
