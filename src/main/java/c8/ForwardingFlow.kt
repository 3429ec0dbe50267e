/*
 * Collecting this flow wraps the downstream collector in a wrapper chosen by kind, then collects
 * upstream into that wrapper. Every collection builds fresh wrappers, so nothing carries over from
 * one collection to the next except the three constructor fields. What payload must be depends on
 * kind: a predicate, a LoaderState, a Mapper, an AdLoader, or an arbitrary tap for unlisted kinds.
 * A payload of the wrong type fails with ClassCastException before upstream is touched.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package c8

import ads.internal.Mapper
import ads_mobile_sdk.AdLoader
import ads_mobile_sdk.AdLoaderCollector
import ads_mobile_sdk.LoaderState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * Wraps upstream in a collector chosen by kind each time it is collected.
 */
class ForwardingFlow(
    val upstream: Flow<Any?>,
    val payload: Any?,
    val kind: Int,
) : Flow<Any?> {
    /**
     * A ForwardingFlow can be collected repeatedly, and each call gets its own collector chain.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Unlisted kinds treat payload as a per-value tap run before forwarding.
        when (kind) {
            FLOW_TRANSFORM -> {
                // A new BooleanRef per collection gives b0_2 mutable boolean state that no other
                // collection shares.
                val transform = payload as suspend (Any?) -> Boolean
                // Upstream is cast to ForwardingFlow here, so this kind fails for any other flow.
                val matched = Ref.BooleanRef()
                (upstream as ForwardingFlow).collect(
                    b0_2(matched, collector, transform, 0),
                )
            }
            // Kinds 1 to 3 only differ in the wrapper they build. The wrapper forwards upstream
            // values to the given collector, so completion and errors follow upstream.
            FLOW_CALL_RESULT -> upstream.collect(ForwardingCollector(collector, payload as LoaderState, ForwardingCollector.FORWARD_CALL_RESULT))
            FLOW_MAP -> upstream.collect(ForwardingCollector(collector, payload as Mapper, ForwardingCollector.FORWARD_MAPPED))
            FLOW_LIFECYCLE -> upstream.collect(AdLoaderCollector(collector, payload as AdLoader))
            // Collection ends at the first value the predicate rejects, and upstream must be an
            // s_2.
            FLOW_TAKE_ONE -> {
                // The wrapper is kept in a local so the catch block can compare it with the
                // abort's owner.
                val forward =
                    ForwardingCollector(
                        ForwardingCollector.FORWARD_FILTER,
                        payload as suspend (Any?) -> Boolean,
                        collector,
                    )
                try {
                    (upstream as s_2).collect(forward)
                } catch (e: AbortFlowException) {
                    // Only the abort raised by this collector ends collection quietly.
                    if (e.owner != forward) throw e
                    // An owned abort ends collection normally, but a cancellation that arrived
                    // meanwhile is still raised.
                    currentCoroutineContext().ensureActive()
                }
            }
            else -> upstream.collect(ForwardingCollector(collector, payload, ForwardingCollector.FORWARD_ON_EACH))
        }
    }

    companion object {
        /**
         * These are the values collect branches on. Any other kind value selects the per-value tap
         * branch.
         */
        const val FLOW_TRANSFORM: Int = 0
        const val FLOW_CALL_RESULT: Int = 1
        const val FLOW_MAP: Int = 2
        const val FLOW_LIFECYCLE: Int = 3
        const val FLOW_TAKE_ONE: Int = 4
    }
}
