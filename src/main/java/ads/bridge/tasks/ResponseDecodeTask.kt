/*
 * Decodes a JSON result string, records the call unless the target is a callback observer, and
 * passes the result to the call handler to complete the call.
 */
package ads.bridge.tasks

import ads.bridge.calls.ExternalCall
import ads.bridge.calls.ResultTarget
import ads.bridge.codec.decodeResult
import com.google.crypto.tink.internal.r0_2

public class ResponseDecodeTask(
    private val callHandler: CallHandler,
    private val serializer: CallSerializer,
    private val resultJson: String,
    private val resultTarget: ResultTarget,
    private val externalCall: ExternalCall,
    private val unitResult: Unit,
    private val callContext: CallContext,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val callState = callHandler.state

        val tracker = callState.tracker
        tracker.d.clear()

        // The !! throws if the decoded result is null.
        val result = decodeResult(tracker.b_5.json, serializer, resultJson).result!!

        val callRecord = r0_2(result, resultJson, tracker.d)

        // Callback observer targets are skipped here, because SuspendCallback records its own call
        // when it resumes.
        if (resultTarget !is CallbackObserver) {
            callState.recorder.e(externalCall, callRecord)
        }

        // getOrThrow rethrows any failure held in the completion result.
        return callHandler.complete(result, callContext).getOrThrow()
    }
}
