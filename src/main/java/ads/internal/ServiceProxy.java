/*
 * Proxy built from an IBinder and a string handed to ProxyBase, which also serves as a
 * ServiceListener.
 */
package ads.internal;

import ads_mobile_sdk.ProxyBase;

import android.os.IBinder;

public final class ServiceProxy extends ProxyBase implements ServiceListener {
    public ServiceProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
