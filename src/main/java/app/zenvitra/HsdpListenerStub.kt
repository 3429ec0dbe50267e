/*
 * Receives binder callbacks from the HSDP service and forwards their results either to a suspended
 * coroutine or to HsdpClient. Each stub overrides zza, which reads a Bundle from the incoming
 * Parcel for transaction code 1 and takes a status code from it. The prewarm stub turns that
 * status into resuming or failing the continuation held by its listener. The service stub maps the
 * status and target package to a numeric state passed to client.updateStatus. For transaction code
 * 2, both stubs read and discard the Bundle and submit an ExecutorTask to the client's executor.
 */
package app.zenvitra

import ads_mobile_sdk.o01
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import app.zenvitra.StatusCallback
import com.google.android.gms.internal.playcore_hsdp.zzb
import com.google.android.gms.internal.playcore_hsdp.zzc
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges a single prewarm request to the coroutine awaiting it; the listener's a and b fields are
 * used here as the continuation and its once-only resume flag.
 */
class HsdpPrewarmListenerStub(
    val client: HsdpClient,
    val listener: o01
) : zzb("com.google.android.play.core.hsdp.protocol.IHsdpServicePrewarmListener") {

    /**
     * Only transaction codes 1 and 2 are handled and return true; any other code returns false so
     * the binder call is reported as not handled.
     */
    override fun zza(code: Int, data: Parcel, reply: Parcel, flags: Int): Boolean {
        when (code) {
            1 -> {
                val extras = zzc.zza(data, Bundle.CREATOR) as Bundle
                zzc.zzb(data)

                val continuation = listener.a
                // The compareAndSet on this flag lets only one callback resume the continuation;
                // if status 6 arrives twice, the second call finds the flag already true and does
                // nothing.
                val resumed = listener.b

                // A missing key yields 1, which falls into the else branch and fails the
                // continuation with errorCode 1.
                val statusCode = extras.getInt("hsdpPrewarmStatusCode", 1)
                if (!extras.containsKey("hsdpPrewarmStatusCode")) {
                    Log.w("HsdpClientImpl", "HsdpServicePrewarmListener.onStateChange: cannot find status code")
                }
                if (Log.isLoggable("HsdpClientImpl", Log.DEBUG)) {
                    Log.d("HsdpClientImpl", "HsdpServicePrewarmListener.onStateChange: $statusCode")
                }
                val errorMessage = extras.getString("errorMessage", "")
                when (statusCode) {
                    2 -> {
                        // leaves the continuation pending
                    }
                    6 -> {
                        // Checking isActive first skips resuming a continuation that was already
                        // cancelled or completed.
                        if (continuation.isActive) {
                            if (resumed.compareAndSet(false, true)) {
                                continuation.resume(Unit)
                            }
                        }
                    }
                    else -> {
                        val errorDetails = Bundle().apply {
                            putInt("errorCode", statusCode)
                            putString("errorMessage", errorMessage)
                        }
                        // The Bundle is embedded via its string form, so the message carries both
                        // errorCode and errorMessage.
                        val exception = Exception("HSDP prewarm failed: $errorDetails")
                        if (continuation.isActive) {
                            if (resumed.compareAndSet(false, true)) {
                                continuation.resumeWithException(exception)
                            }
                        }
                    }
                }
                return true
            }
            2 -> {
                zzc.zza(data, Bundle.CREATOR)
                zzc.zzb(data)
                val executor = client.executor
                executor.execute(ExecutorTask(executor, 0))
                return true
            }
        }
        return false
    }
}

/**
 * Translates per-package state changes from the service into client.updateStatus calls, sending
 * this stub as the callback source.
 */
class HsdpListenerStub(client: HsdpClient) : zzb("com.google.android.play.core.hsdp.protocol.IHsdpServiceListener") {
    val client: HsdpClient

    init {
        this.client = client
    }

    override fun zza(code: Int, data: Parcel, reply: Parcel, flags: Int): Boolean {
        when (code) {
            1 -> {
                val extras = zzc.zza(data, Bundle.CREATOR) as Bundle
                zzc.zzb(data)

                // A missing key yields 1, which is then handled as the unknown-status error in the
                // branch below.
                val statusCode = extras.getInt("hsdpStatusCode", 1)
                if (!extras.containsKey("hsdpStatusCode")) {
                    Log.w("HsdpClientImpl", "HsdpServiceListener.onStateChange: cannot find status code")
                }
                val targetPackage = extras.getString("targetPackage", "")
                if (Log.isLoggable("HsdpClientImpl", Log.INFO)) {
                    Log.i("HsdpClientImpl", "HsdpServiceListener.onStateChange: $statusCode for target package: $targetPackage")
                }
                // Every update is keyed by package, so without one the event is dropped but still
                // acknowledged by returning true.
                if (targetPackage.isEmpty()) {
                    Log.e("HsdpClientImpl", "HsdpServiceListener.onStateChange: cannot find target package")
                    return true
                }
                // Statuses 1, 6 and 8 map to state 4 with a StatusCallback carrying the code and
                // message; 3 maps to 2 and 4 maps to 3 with no callback; 5 maps to 4 with
                // TargetCallback 0; 7 maps to 5 with TargetCallback 1.
                when (statusCode) {
                    1 -> {
                        // The default message differs by branch, so a missing errorMessage still
                        // records which of statuses 1, 6 or 8 occurred.
                        val errorMessage = extras.getString("errorMessage", "HSDP service unknown status")
                        client.updateStatus(
                            targetPackage,
                            4,
                            StatusCallback(
                                this,
                                targetPackage,
                                statusCode,
                                errorMessage,
                                2,
                            )
                        )
                    }
                    2 -> {
                        // ignore
                    }
                    3 -> {
                        client.updateStatus(
                            targetPackage,
                            2,
                            null,
                        )
                    }
                    4 -> {
                        client.updateStatus(
                            targetPackage,
                            3,
                            null,
                        )
                    }
                    5 -> {
                        client.updateStatus(
                            targetPackage,
                            4,
                            TargetCallback(this, targetPackage, 0)
                        )
                    }
                    6 -> {
                        val errorMessage = extras.getString("errorMessage", "HSDP service error")
                        client.updateStatus(
                            targetPackage,
                            4,
                            StatusCallback(
                                this,
                                targetPackage,
                                statusCode,
                                errorMessage,
                                2,
                            )
                        )
                    }
                    7 -> {
                        client.updateStatus(
                            targetPackage,
                            5,
                            TargetCallback(this, targetPackage, 1)
                        )
                    }
                    8 -> {
                        val errorMessage = extras.getString("errorMessage", "HSDP service cancelled")
                        client.updateStatus(
                            targetPackage,
                            4,
                            StatusCallback(
                                this,
                                targetPackage,
                                statusCode,
                                errorMessage,
                                2,
                            )
                        )
                    }
                    else -> {
                        Log.w("HsdpClientImpl", "Ignoring HSDP service unsupported status code: $statusCode for target package: $targetPackage")
                    }
                }
                // Unsupported status codes still return true, so the transaction counts as handled
                // and only a warning is logged.
                return true
            }
            2 -> {
                zzc.zza(data, Bundle.CREATOR)
                zzc.zzb(data)
                val executor = client.executor
                // The executor is passed into its own task as well as running it.
                executor.execute(ExecutorTask(executor, 0))
                return true
            }
        }
        return false
    }
}
