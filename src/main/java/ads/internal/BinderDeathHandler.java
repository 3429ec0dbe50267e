/*
 * Reacts to the death of a remote service's binder by failing whatever still waits on that
 * service's ServiceSession. binderDied logs the event, then completes each queued PendingRequest
 * and each pending TaskCompletionSource with a RemoteException naming the service. It then empties
 * both collections.
 */
package ads.internal;

import ads_mobile_sdk.PendingRequest;
import ads_mobile_sdk.ServiceSession;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;

public final class BinderDeathHandler implements IBinder.DeathRecipient {
    public final ServiceSession session;

    public BinderDeathHandler(ServiceSession serviceSession) {
        this.session = serviceSession;
    }

    @Override
    public final void binderDied() {
        ServiceSession serviceSession = this.session;
        serviceSession.logger.log("reportBinderDeath", new Object[0]);
        // The method goes on only when the owner reference is empty; otherwise it throws
        // ClassCastException and nothing is failed.
        if (serviceSession.owner.get() != null) {
            throw new ClassCastException();
        }
        serviceSession.logger.log("%s : Binder has died.", new Object[]{serviceSession.serviceName});
        // Fail every request that is still waiting on the dead service.
        ArrayList arrayList = serviceSession.pendingRequests;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            PendingRequest pendingRequest = (PendingRequest) arrayList.get(i);
            // A new exception is made for each request, so no two tasks share one instance.
            RemoteException remoteException = new RemoteException(IndexedPlatformExtension.concat(new StringBuilder(), serviceSession.serviceName, " : Binder has died."));
            TaskCompletionSource taskCompletionSource = pendingRequest.completionSource;
            // Requests without a completion source are skipped but still cleared below.
            // trySetException leaves an already finished task as it is instead of throwing.
            if (taskCompletionSource != null) {
                taskCompletionSource.trySetException(remoteException);
            }
        }
        serviceSession.pendingRequests.clear();
        // Unlike pendingRequests, pendingTasks is walked and cleared while holding the session
        // lock.
        synchronized (serviceSession.lock) {
            Iterator it = serviceSession.pendingTasks.iterator();
            while (it.hasNext()) {
                ((TaskCompletionSource) it.next()).trySetException(new RemoteException(serviceSession.serviceName + " : Binder has died."));
            }
            serviceSession.pendingTasks.clear();
        }
    }
}
