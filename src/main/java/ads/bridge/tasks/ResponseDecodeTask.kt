package ads.bridge.tasks

import ads.bridge.calls.ExternalCall
import ads.bridge.calls.ResultTarget
import ads.bridge.codec.decodeResult
import com.google.crypto.tink.internal.r0_2

public class ResponseDecodeTask(
    private val callHandler: CallHandler,
    private val serializer: CallSerializer,
    private val resultJson: String,
    private val responsePreviousChanges: ResultTarget,
    private val externalCall: ExternalCall,
    private val unitResult: Unit,
    private val callContext: CallContext,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val innerCall = callHandler.state

        val current = innerCall.tracker
        // Cleared first, so nothing left from an earlier response reaches r0_2 below.
        current.d.clear()

        // `!!` throws if the decoded response carries no result.
        val result = decodeResult(current.b_5.json, serializer, resultJson).result!!

        val callRecord = r0_2(result, resultJson, current.d)

        // Responses whose target is a CallbackObserver are not passed to the recorder here.
        if (responsePreviousChanges !is CallbackObserver) {
            innerCall.recorder.e(externalCall, callRecord)
        }

        return callHandler.complete(result, callContext).getOrThrow()
    }
}
