package ads.bridge.tasks

import kotlinx.coroutines.flow.StateFlow

/**
 * Backed by exactly one of a CallHandler or a StateFlow. The public constructors guarantee this,
 * and the `!!` calls below rely on it.
 */
public class CallFlow internal constructor(
  private val callHandler: CallHandler?,
  private val stateFlow: StateFlow<*>?,
) : Flow<Any?> {
  public constructor(callHandler: CallHandler) : this(callHandler, null)
  public constructor(stateFlow: StateFlow<*>) : this(null, stateFlow)

  override suspend fun collect(collector: FlowCollector<Any?>) {
    // If this is backed by a StateFlow, collect that.
    stateFlow?.let {
      try {
        // StateFlow collection never completes normally, so this only exits by exception. The
        // finally closes the collector, and the call-handler path below is never reached for a
        // StateFlow.
        it.collect(FlowAdapter(collector))
      } finally {
        collector.close()
      }
    }

    // If this is backed by another service, call the service to receive events.
    callHandler!!.handleSuspend(this, arrayOf(collector)) as Unit
  }

  /** Returns the most recent value from this flow. */
  internal fun read(): Any? {
    // Read a flow backed by a StateFlow.
    if (stateFlow != null) {
      return stateFlow.value
    }

    // Read from a flow backed by a CallHandler.
    return callHandler!!.handle(this, 2)
  }

  override fun close() {
    // Only handler-backed flows forward close; StateFlow-backed flows ignore it.
    if (stateFlow == null) {
      callHandler!!.handle(this, 1) as Unit
    }
  }

  private fun reset() {
  }

  override fun toString() = if (stateFlow != null) {
    stateFlow.toString()
  } else {
    super.toString()
  }
}
