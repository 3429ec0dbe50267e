/*
 * Resumes a suspended coroutine when a value or error arrives. Both onNext and onError go through
 * resume, which records the call, drops this callback and its continuation from the call state,
 * and then resumes.
 */
package ads.bridge.tasks

import ads.bridge.calls.ExternalCall
import com.google.crypto.tink.internal.r0_2
import kotlinx.coroutines.CancellableContinuation

public class SuspendCallback(
    private val callHandler: CallHandler
) : CallbackObserver, ResumableCall {
    /**
     * continuation, internalCall and externalCall must be set before any event arrives, or resume
     * and toString throw.
     */
    lateinit var continuation:
        CancellableContinuation<Any?>
    var resumed = false

    lateinit var internalCall: ServiceCall

    lateinit var externalCall: ExternalCall

    override var callbackId: String? = null

    override fun onNext(value: Any?) {
        resume(Result.success(value))
    }

    override fun onError(result: Throwable) {
        resume(Result.failure(result))
    }

    override fun toString(): String = "SuspendCallback/$internalCall"

    fun resume(
        result: Result<Any?>
    ) {
        val callState = callHandler.state
        val currentLoaderTask = callState.tracker.f!!

        val callRecord = r0_2(result, currentLoaderTask.json, currentLoaderTask.pending)

        resumed = true

        // The callback is removed only when an id was assigned.
        callbackId?.let { callState.removeCallback(it) }

        callState.continuations.remove(continuation)

        callState.recorder.e(externalCall, callRecord)

        // Resumes last, after the state cleanup, so the continuation never runs while still
        // registered.
        continuation.resumeWith(value = result)
    }

    /**
     * Closing leaves the continuation untouched.
     */
    override fun close() {
        // Do nothing.
    }
}
