/*
 * Forwards flow values in one of several ways, chosen by the kind constant. These include skipping
 * the first value, turning call results into result pairs, dispatching load and show events on a
 * given context, mapping success values, taking values while a predicate holds, capturing the
 * first match, tapping each value, and sending START on the first subscriber. payload holds each
 * kind's state or function: a Ref counter or flag, a LoaderState, a CoroutineContext, a Mapper or
 * a suspend lambda. downstream is the next collector, except for event dispatch and capture. The
 * two predicate kinds stop upstream by throwing AbortFlowException with this collector as owner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package c8

import ads.internal.AdEvent
import ads.internal.AdEventDispatcher
import ads.internal.CallBody
import ads.internal.CallResult
import ads.internal.Mapper
import ads.response.AdResult
import ads_mobile_sdk.AdRequestInfo
import ads_mobile_sdk.LoadEvent
import ads_mobile_sdk.LoaderState
import ads_mobile_sdk.ShowEvent
import ads_mobile_sdk.Success
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.withContext

/**
 * One collector type whose behaviour is picked by kind, so payload and downstream are cast
 * differently in each branch.
 */
class ForwardingCollector : FlowCollector<Any?> {
    /**
     * Compared against the companion constants in emit. Any other value makes emit read each value
     * as a subscriber count.
     */
    val kind: Int
    /**
     * The Ref payloads carry state across emits. Reusing one collector therefore reuses that
     * state: after FORWARD_SKIP_FIRST has skipped once, a second collection skips nothing.
     */
    val payload: Any?
    val downstream: Any?

    constructor(kind: Int, payload: Any?, downstream: Any?) {
        this.kind = kind
        this.payload = payload
        this.downstream = downstream
    }

    /**
     * Same fields as the first constructor, with downstream first and kind last.
     */
    constructor(downstream: FlowCollector<*>, payload: Any?, kind: Int) {
        // Used where the downstream is already typed as a FlowCollector.
        this.kind = kind
        this.downstream = downstream
        this.payload = payload
    }

    /** Sends [SharingCommand.START] once, on the first positive subscriber count. */
    suspend fun onSubscriptionCount(count: Int) {
        // Non-positive counts are ignored, so START waits for a real subscriber and the flag makes
        // it fire at most once.
        if (count <= 0) return
        // A BooleanRef kept outside the collector, so the once-only START holds across every count
        // this collector receives.
        val started = payload as Ref.BooleanRef
        if (started.element) return
        started.element = true
        (downstream as FlowCollector<Any?>).emit(SharingCommand.START)
    }

    override suspend fun emit(value: Any?) {
        // Any kind not listed below treats the value as a subscriber count.
        when (kind) {
            FORWARD_SKIP_FIRST -> {
                // Drops the first value and forwards every later one.
                val skipped = payload as Ref.IntRef
                // The counter stops at 1, so for values a, b, c only b and c are forwarded.
                if (skipped.element >= 1) {
                    (downstream as FlowCollector<Any?>).emit(value)
                } else {
                    // This runs only once, moving the counter from 0 to 1, and the counter is not
                    // touched after that.
                    skipped.element++
                }
            }
            FORWARD_CALL_RESULT -> {
                // payload is the loader whose error reporter, response builder and request
                // executor are used for each result.
                val loader = payload as LoaderState
                val out = downstream as FlowCollector<Any?>
                when (val r = value as CallResult) {
                    is Success<*> -> {
                        val body = r.value as CallBody
                        // The trace metadata is copied only when the call's config does not ask to
                        // skip it.
                        if (!body.getConfig().skipTrace) {
                            loader.errorReporter.copyFrom(body.getTraceMeta())
                        }
                        // Every AdResult field except the bundle comes from the loader's shared
                        // builder. Only the bundle depends on this body's JSON.
                        val builder = loader.adResponseBuilder
                        val json = body.json()
                        val result =
                            AdResult(
                                builder.error?.message,
                                builder.requestId,
                                builder.buildBundle(json),
                                builder.error,
                                builder.adapterResponses,
                            )
                        // The result is attached to the body before the pair goes downstream, so
                        // collectors see it already set.
                        body.setResult(result)
                        out.emit(Pair(r, result))
                    }
                    is AdRequestInfo -> {
                        // A fresh response is created from the builder and passed to the executor
                        // together with the request info.
                        val info = loader.adResponseBuilder.create()
                        // The request runs before the pair is emitted, so downstream only hears of
                        // it after execute returns.
                        loader.requestExecutor.execute(r, info)
                        out.emit(Pair(r, info))
                    }
                }
            }
            FORWARD_FROM_LOADER -> {
                // downstream is a dispatcher here, not a FlowCollector, and payload is the context
                // the dispatcher calls run in.
                val collector = downstream as AdEventDispatcher
                val context = payload as CoroutineContext
                val event = value as AdEvent
                // Events that are neither load nor show events are dropped.
                if (event is LoadEvent) {
                    // withContext suspends emit until the dispatcher returns, so upstream waits
                    // for each load event to be handled.
                    withContext(context) {
                        collector.onLoad(event)
                    }
                } else if (event is ShowEvent) {
                    withContext(context) {
                        collector.onShow(event)
                    }
                }
            }
            FORWARD_MAPPED -> {
                // payload is a Mapper whose transform is applied to each success value.
                val out = downstream as FlowCollector<Any?>
                // Only success values go through the mapper; request info passes through
                // unchanged.
                val mapped =
                    when (val r = value as CallResult) {
                        is Success<*> -> Success(((payload as Mapper).transform as (Any?) -> Any?)(r.value))
                        is AdRequestInfo -> r
                    }
                // The value is emitted as a new Success, so the original result object is never
                // passed on.
                out.emit(mapped)
            }
            FORWARD_FILTER -> {
                // Forwards values while the predicate holds; the first rejected value aborts collection.
                val keep = (payload as suspend (Any?) -> Boolean)(value)
                if (keep) (downstream as FlowCollector<Any?>).emit(value)
                else throw AbortFlowException(this)
            }
            // Values that fail the predicate are dropped, and downstream here is a holder for the
            // value rather than a collector.
            FORWARD_FILTER_CAPTURE -> {
                // Stores the first matching value and aborts collection.
                val keep = (payload as suspend (Any?) -> Boolean)(value)
                // Example: with a predicate for even numbers and values 1, 2, 4, the value 1 is
                // dropped, 2 is stored and collection stops, so 4 is never read.
                if (keep) {
                    (downstream as Ref.ObjectRef<Any?>).element = value
                    // The abort carries this collector as its owner so the catching side can tell
                    // it from other aborts.
                    throw AbortFlowException(this)
                }
            }
            FORWARD_ON_EACH -> {
                val out = downstream as FlowCollector<Any?>
                // The tap is a suspend function, and emit waits for it to finish before
                // forwarding.
                val tap = payload as suspend (Any?) -> Unit
                // The tap runs before forwarding, so it sees each value before downstream does.
                tap(value)
                out.emit(value)
            }
            else -> onSubscriptionCount((value as Number).toInt())
        }
    }

    companion object {
        const val FORWARD_SKIP_FIRST: Int = 0
        const val FORWARD_CALL_RESULT: Int = 1
        const val FORWARD_FROM_LOADER: Int = 2
        const val FORWARD_MAPPED: Int = 3
        const val FORWARD_FILTER: Int = 4
        const val FORWARD_FILTER_CAPTURE: Int = 5
        const val FORWARD_ON_EACH: Int = 6
    }
}
