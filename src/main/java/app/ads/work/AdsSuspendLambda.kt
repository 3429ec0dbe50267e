/*
 * Runs one of several coroutine bodies from a single class, chosen by switchId; ids 0 to 11 have
 * their own bodies and any other id takes the last one, which create builds with 12. Constructors
 * store captured values in captureA, captureB and captureC. create copies those captures into a
 * fresh instance bound to the new completion, and invoke then starts that copy with Unit. Each
 * body is a small state machine: on label 0 it does its work, setting label before every call that
 * may suspend and returning COROUTINE_SUSPENDED if that call suspends. A later resume enters the
 * branch for the stored label, and any unknown label throws IllegalStateException.
 */
package app.ads.work

import ads_mobile_sdk.aa0
import ads_mobile_sdk.av0
import ads_mobile_sdk.bn0
import ads_mobile_sdk.bq1
import ads_mobile_sdk.bv0
import ads_mobile_sdk.cs1
import ads_mobile_sdk.cy0
import ads_mobile_sdk.fw0
import ads_mobile_sdk.hg0
import ads_mobile_sdk.hh3
import ads_mobile_sdk.hv0
import ads_mobile_sdk.mv0
import ads_mobile_sdk.on2
import ads_mobile_sdk.ou0
import ads_mobile_sdk.q63
import ads_mobile_sdk.rg3
import ads_mobile_sdk.sy0
import ads_mobile_sdk.tu0
import ads_mobile_sdk.uw0
import ads_mobile_sdk.ux2
import ads_mobile_sdk.wl
import ads_mobile_sdk.wm0
import ads_mobile_sdk.wr3
import ads_mobile_sdk.xh3
import ads_mobile_sdk.xk
import ads_mobile_sdk.xu0
import ads_mobile_sdk.ym0
import android.net.Uri
import android.os.Bundle
import android.view.InputEvent
import androidx.privacysandbox.ads.adservices.measurement.MeasurementManager
import ads.internal.a3_2
import ads.internal.c_2
import ads.internal.f9_2
import ads.internal.i_2
import app.ads.work.a0_2
import app.ads.work.a_2
import app.ads.work.o_2
import app.flow.c1_2
import app.flow.e1_2
import app.flow.g1_2
import app.flow.h1_2
import app.flow.i0_2
import app.flow.j0_2
import app.flow.k0_2
import app.flow.r0_2
import java.util.concurrent.CancellationException
import z7.d0_2
import z7.f2_2
import z7.g0_2

/**
 * Coroutine body shared by several suspend lambdas; [switchId] selects which body runs
 * and [label] holds the resume point of that body's state machine.
 */
class AdsSuspendLambda : g7.i_2, Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the running body, with 0 meaning not started. It is always set before a
     * suspending call, so the next invokeSuspend enters the matching branch. Body 5 uses 1 or 2
     * depending on which span was opened, and body 11 uses 1 to 4.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed per instance, and create passes it on, so a copy always runs the same body as its
     * template.
     */
    @JvmField
    val switchId: Int

    /**
     * The only capture declared val; every constructor assigns it, so it never changes after
     * construction.
     */
    @JvmField
    val captureC: Any?

    @JvmField
    var captureB: Any? = null

    /**
     * For bodies 0, 9, 10 and 12, create fills this with the value it is passed. Bodies 5 and 9
     * also reuse it to keep state across a suspension: the span and the collector.
     */
    @JvmField
    var captureA: Any? = null

    /**
     * Body 0: captureA stays null until create copies in its value.
     */
    constructor(channel: a0_2, element: Any?, completion: e7.d?) : super(2, completion) {
        switchId = 0
        captureC = channel
        captureB = element
    }

    /**
     * Body 9: upstream flow and the action that the collector wraps.
     */
    constructor(upstream: c8.i_2, action: n7.n_2, completion: e7.d?) : super(2, completion) {
        switchId = 9
        captureB = upstream
        captureC = action
    }

    /**
     * create uses this for bodies 10 and 12, and body 11 uses it to build the body 10 handler;
     * captureA stays null until create sets it.
     */
    constructor(value: Any?, flow: d8.s_2, completion: e7.d?, switchId: Int) : super(2, completion) {
        this.switchId = switchId
        captureB = value
        captureC = flow
    }

    /**
     * Shared by bodies 1, 2, 3, 4, 7, 8 and 11, each of which reads all three captures as
     * positional arguments.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: e7.d?, switchId: Int) : super(2, completion) {
        this.switchId = switchId
        captureA = first
        captureB = second
        captureC = third
    }

    /**
     * Body 5 captures only the request; captureA and captureB are written later to hold the span
     * across suspension.
     */
    constructor(request: on2, completion: e7.d?) : super(2, completion) {
        switchId = 5
        captureC = request
    }

    /**
     * Body 6: the name is used only in the log message, and the listener is cast to i_2 when the
     * body runs.
     */
    constructor(listenerName: String, listener: Any?, completion: e7.d?, argument: String) : super(2, completion) {
        switchId = 6
        captureB = listenerName
        captureA = listener
        captureC = argument
    }

    /**
     * Builds a fresh copy with label 0 for the given completion. For ids 1 to 8 and 11 the value
     * is ignored; for 0, 9, 10 and 12 it lands in captureA. For example, a body 9 template given x
     * yields an instance with the same upstream and action and captureA = x. Casts fail with
     * ClassCastException if a capture holds another type.
     */
    override fun create(value: Any?, completion: e7.d): e7.d {
        return when (switchId) {
            0 -> AdsSuspendLambda(captureC as a0_2, captureB, completion).also { it.captureA = value }
            1, 2, 3, 4, 7, 8, 11 -> AdsSuspendLambda(captureA, captureB, captureC, completion, switchId)
            5 -> AdsSuspendLambda(captureC as on2, completion)
            6 -> AdsSuspendLambda(captureB as String, captureA, completion, captureC as String)
            9 -> AdsSuspendLambda(captureB as c8.i_2, captureC as n7.n_2, completion).also { it.captureA = value }
            10 -> AdsSuspendLambda(captureB, captureC as c1_2, completion, 10).also { it.captureA = value }
            else -> AdsSuspendLambda(captureB, captureC as d8.e, completion, 12).also { it.captureA = value }
        }
    }

    /**
     * Always runs a new instance from create, so the receiver's own label and captures stay
     * untouched and it can be invoked again; the Unit result makes the copy enter its label 0
     * branch.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(scope, completion as e7.d) as AdsSuspendLambda).invokeSuspend(Unit)
    }

    /**
     * Returns COROUTINE_SUSPENDED when the body's current call suspends, otherwise the body's
     * final value, which is Unit for most bodies.
     */
    public override fun invokeSuspend(result: Any?): Any? {
        when (switchId) {
            0 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                // Outcome of the send: Unit on success, a failure wrapper otherwise
                val sendResult: Any? = when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val channel = captureC as a0_2
                        val element = captureB
                        // A throw from the send is caught here, so a failure becomes the value of
                        // sendResult instead of propagating out of the body.
                        try {
                            label = 1
                            if (channel.c(this, element) === suspended) return suspended
                            Unit
                        } catch (e: Throwable) {
                            l9.b_2.k(e)
                        }
                    }
                    // On resume, a failed send arrives in result and is handled by the same catch.
                    1 -> try {
                        l9.b_2.w(result)
                        Unit
                    } catch (e: Throwable) {
                        l9.b_2.k(e)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Only a b7.o_2 outcome goes through b7.p_2.b and b8.m; every other outcome
                // becomes Unit. Either way the caller receives an o_2.
                val channelResult: Any? = if (sendResult !is b7.o_2) Unit else b8.m(b7.p_2.b(sendResult))
                return o_2(channelResult)
            }
            // Body 1 passes the owner, its f_2 field and a handler to f9_2.a and discards that
            // call's result.
            1 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val owner = captureA as wl
                        val source = captureB as sy0
                        val dispatcher = owner.f_2
                        // The handler is fetched from V each time the body runs, not when the
                        // lambda is built.
                        val handler = (captureC as aa0).V.get() as hg0
                        label = 1
                        if (f9_2.a(owner, source, dispatcher, handler, this) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        // Body 2 always reports with the fixed REWARD type; only the bundle and
                        // name vary.
                        val reporter = (captureA as wm0).b
                        val type = ym0.REWARD
                        val extras = captureB as Bundle
                        val name = captureC as String
                        label = 1
                        if (bn0.a(reporter, type, extras, name) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        // Body 3 takes the type from its captures and the extras from the holder's
                        // e.q, instead of a captured bundle.
                        val holder = captureA as wr3
                        val reporter = holder.a
                        val type = captureB as ym0
                        val extras = holder.e.q
                        val name = captureC as String
                        label = 1
                        if (bn0.a(reporter, type, extras, name) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            // Body 4 ends with hv0(Unit) on success and with a bv0 built from the exception on
            // every failure, so no Exception escapes it.
            4 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        try {
                            // MeasurementManager.obtain returns null when the measurement API is
                            // unavailable on the device; that case yields a bv0 around a new
                            // IllegalStateException.
                            val manager = MeasurementManager.Companion.obtain((captureA as xk).a)
                                ?: return bv0(IllegalStateException(), null, null, 6)
                            val source = captureB as Uri
                            val event = captureC as InputEvent
                            label = 1
                            if (manager.registerSource(source, event, this) === suspended) return suspended
                        } catch (e: Exception) {
                            return bv0(e, null, null, 6)
                        }
                    }
                    // A failure reported when registerSource resumes is mapped to bv0 in the same
                    // way as one thrown before suspending.
                    1 -> try {
                        l9.b_2.w(result)
                    } catch (e: Exception) {
                        return bv0(e, null, null, 6)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return hv0(Unit)
            }
            // Body 5 opens a span, fills the request's config, awaits request.a and returns the
            // resulting flow. The span is finished via l9.b_2.i on success and on failure, but not
            // while the body is suspended.
            5 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                val request = captureC as on2
                val span: rg3
                // Records which span source was used: 2 for the hh3 span and 1 for the ux2 span.
                // Both resume through the same branch.
                var nextLabel = 1
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val tracer = request.e
                        val spanName = fw0.CUI_NAME_ADREQUEST
                        val attributes = kotlin.collections.u_2.c(request.g_2.toString())
                        val traceContext = request.c
                        // When hh3.b().a is non-null, the span comes from hh3.a, and the
                        // attributes built from g_2 are used only on the ux2.a path.
                        if (hh3.b().a != null) {
                            span = hh3.a(spanName, kotlin.collections.e0_2.a, true)
                            nextLabel = 2
                        } else {
                            span = ux2.a(tracer, spanName, attributes, traceContext)
                        }
                    }
                    // Locals do not survive a suspension, so the span is restored from captureB,
                    // which is written before request.a is called.
                    1, 2 -> span = captureB as rg3
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val response = try {
                    // label is still 0 only on first entry; a resume takes the loaded value from
                    // result instead of calling request.a again.
                    val loaded = if (label == 0) {
                        val config = request.c.a
                        config.a = request.f_2
                        config.c = request.g_2
                        // Falls back to an empty string when h is null or m() returns null.
                        config.b_5 = request.h?.m() ?: ""
                        config.f = false
                        // Both slots receive the same span, and only captureB is read back on
                        // resume.
                        captureA = span
                        captureB = span
                        label = nextLabel
                        val pending = request.a(this)
                        if (pending === suspended) return suspended
                        pending
                    } else {
                        l9.b_2.w(result)
                        result
                    }
                    // The loaded value must be a c8.i_2, or the cast throws; that throw is handled
                    // by the catch below.
                    val flow = loaded as c8.i_2
                    // Only flows that are av0 are passed to xh3.a with false before being
                    // returned.
                    if (flow is av0) {
                        xh3.a(flow, false)
                    }
                    flow
                } catch (e: Throwable) {
                    // Record the failure on the span and rethrow it in the SDK's exception types
                    try {
                        // span.b runs for every failure, but span.a is skipped for a3_2, which is
                        // rethrown before it. After that, the first matching check wins: f2_2
                        // becomes uw0, cancellation becomes ou0, mv0 is rethrown as is, and
                        // anything else becomes tu0.
                        span.b(e)
                        if (e is a3_2) throw e
                        span.a(e)
                        if (e is f2_2) throw uw0(e)
                        if (e is CancellationException) throw ou0(e)
                        if (e is mv0) throw e
                        throw tu0(e)
                    } catch (failure: Throwable) {
                        // The rethrow inside try/finally makes l9.b_2.i receive the mapped
                        // throwable that actually leaves the body, just before it propagates.
                        try {
                            throw failure
                        } finally {
                            l9.b_2.i(span, failure)
                        }
                    }
                }
                // Success path: the span is finished with null as the failure.
                l9.b_2.i(span, null)
                return response
            }
            6 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        xu0.a
                        // Logged before the listener call, so the message appears even if the call
                        // throws.
                        c_2.y("Invoking function [onCustomClick] on listener [", captureB as String, "]", null)
                        val listener = captureA as i_2
                        val argument = captureC as String
                        label = 1
                        if (listener.a(argument, this) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            7 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val store = (captureA as cs1).b_5
                        val target = captureB as cy0
                        val name = captureC as String
                        label = 1
                        // Body 7 passes the target, the name and the fixed "storePicture" string
                        // to bq1.a, and returns Unit once that call completes.
                        if (bq1.a(target, name, "storePicture", this) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            8 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val handler = captureA as l2.r_2
                        val request = captureB as q63
                        val options = captureC as l2.p_2
                        label = 1
                        // Body 8 forwards all three captures to handler.a and discards that call's
                        // result.
                        if (handler.a(request, options, this) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            9 -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                val collector: i0_2
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val downstream = captureA as c8.j_2
                        val upstream = captureB as c8.i_2
                        // The action and downstream collector are wrapped in one collector
                        // instance, which is the identity checked when a d8.a_2 is caught.
                        collector = i0_2(captureC as n7.n_2, downstream)
                        try {
                            // Stored before collect, so the resume branch compares the abort
                            // against the same collector instance.
                            captureA = collector
                            label = 1
                            if (upstream.collect(collector, this) === suspended) return suspended
                        } catch (e: d8.a_2) {
                            // Only an abort raised by this collector ends the flow quietly
                            if (e.a !== collector) throw e
                            // A matching abort is absorbed here after g0_2.m(context), and the
                            // body then returns Unit.
                            g0_2.m(context)
                        }
                    }
                    1 -> {
                        collector = captureA as i0_2
                        try {
                            l9.b_2.w(result)
                        } catch (e: d8.a_2) {
                            if (e.a !== collector) throw e
                            g0_2.m(context)
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            10 -> {
                val sharedFlow = captureC as c1_2
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        // Body 10 handles one e1_2 command by its ordinal. 0 collects upstream
                        // into the shared flow, 1 does nothing, 2 calls s, and any other ordinal
                        // throws b7.l_2.
                        when ((captureA as e1_2).ordinal) {
                            0 -> {
                                val upstream = captureB as c8.i_2
                                label = 1
                                if (upstream.collect(sharedFlow, this) === suspended) return suspended
                            }
                            1 -> {}
                            // n(), k, j and l are read under the shared flow's lock, so all four
                            // arguments of s come from one consistent state. For example, with n()
                            // = 5, k = 2 and l = 3, the call is s(7, j, 7, 10).
                            2 -> synchronized(sharedFlow) {
                                sharedFlow.s(
                                    sharedFlow.n() + sharedFlow.k,
                                    sharedFlow.j,
                                    sharedFlow.n() + sharedFlow.k,
                                    sharedFlow.n() + sharedFlow.k + sharedFlow.l
                                )
                            }
                            else -> throw b7.l_2(0)
                        }
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            11 -> {
                val upstream = captureB as c8.i_2
                val sharedFlow = captureC as c1_2
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val started = captureA as h1_2
                        // Compared by identity. g1_2.a collects right away under label 1; g1_2.b
                        // waits for subscribers first; any other value drives collection through a
                        // command flow.
                        if (started === g1_2.a) {
                            label = 1
                            if (upstream.collect(sharedFlow, this) === suspended) return suspended
                            return Unit
                        }
                        if (started !== g1_2.b) {
                            val subscriptionCount = sharedFlow.g()
                            // When started.a is 0, the fixed START command is used; otherwise the
                            // commands are derived from the subscription count through c5.c_2.
                            val commands = when (started.a) {
                                0 -> c8.l_2(e1_2.START)
                                else -> c8.l_2(c5.c_2(subscriptionCount, null, 10))
                            }
                            val commandFlow = c8.k_2.k(commands)
                            // A body 10 template built with a null completion; it is handed to
                            // j0_2 rather than run here.
                            val onCommand = AdsSuspendLambda(upstream, sharedFlow, null, 10)
                            label = 4
                            k0_2.a
                            val mapped = j0_2(onCommand, null, 0)
                            var collected = c8.k_2.g(d8.k_2(mapped, commandFlow, kotlin.coroutines.g.a, -2, a_2.SUSPEND), 0)
                                .collect(d8.u_2.a, this)
                            // These steps collapse the collect result to either
                            // COROUTINE_SUSPENDED or Unit, so the body returns one of those two
                            // values.
                            if (collected !== suspended) {
                                collected = Unit
                            }
                            if ((if (collected !== suspended) Unit else collected) === suspended) return suspended
                            return Unit
                        }
                        // Wait for the first subscriber before collecting upstream
                        val subscriptionCount = sharedFlow.g()
                        // Collection on the g1_2.b path resumes through label 2, which falls
                        // through to the upstream collect below.
                        val predicate = r0_2(2, null)
                        label = 2
                        if (c8.k_2.n(subscriptionCount, predicate, this) === suspended) return suspended
                    }
                    1 -> {
                        l9.b_2.w(result)
                        return Unit
                    }
                    2 -> l9.b_2.w(result)
                    // Labels 3 and 4 mark the final collects, so resuming them ends the body.
                    3, 4 -> {
                        l9.b_2.w(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only on the g1_2.b path, either straight from label 0 when the wait does
                // not suspend or from the label 2 resume.
                label = 3
                if (upstream.collect(sharedFlow, this) === suspended) return suspended
                return Unit
            }
            else -> {
                val suspended = f7.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        l9.b_2.w(result)
                        val scope = captureA as d0_2
                        val collector = captureB as c8.j_2
                        // Catch-all body for any other switchId: the channel is obtained from the
                        // captured d8.e using the captured scope, and its elements are passed to
                        // the collector through c8.k_2.l with true.
                        val channel = (captureC as d8.e).g(scope)
                        label = 1
                        val emitted = c8.k_2.l(collector, channel, true, this)
                        // Collapses the call's result to COROUTINE_SUSPENDED or Unit before
                        // deciding whether to suspend.
                        if ((if (emitted !== suspended) Unit else emitted) === suspended) return suspended
                    }
                    1 -> l9.b_2.w(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}
