/*
 * Forwards each callback event to the call handler as a numbered operation: 0 carries a value, 1
 * an error, and 2 a close with no arguments.
 */
package ads.bridge.tasks

public class HandlerCallback(
    private val callHandler: CallHandler):
    CallbackObserver {
    override fun onNext(value: Any?) {
        callHandler.handle(this, 0, arrayOf(value)) as Unit
    }

    override fun close() {
        callHandler.handle(this, 2, emptyArray()) as Unit
    }

    override fun onError(result: Throwable) {
        callHandler.handle(this, 1, arrayOf(result)) as Unit
    }
}
