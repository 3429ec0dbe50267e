/*
 * Reports registration problems for one tag to ServiceRegistration.handleRegistrationFailure. This
 * happens when registration fails, or when the registered service name differs from expectedName.
 * Unregistration callbacks do nothing.
 */
package nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

class ServiceRegistrationListener(
    @JvmField val expectedName: String,
    @JvmField val tag: String,
) : NsdManager.RegistrationListener {
    override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        ServiceRegistration.handleRegistrationFailure(tag)
    }

    override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
    }

    override fun onServiceRegistered(info: NsdServiceInfo) {
        if (expectedName != info.serviceName) {
            ServiceRegistration.handleRegistrationFailure(tag)
        }
    }

    override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
    }
}
