/*
 * Runs one of many unrelated suspend actions, chosen by the integer op, on the stored values a and
 * b and the receiver passed to invoke. Each branch casts a and b to the types it needs, so a value
 * that does not match its op fails with ClassCastException. Most branches return Unit; op 0
 * returns what the store edit returns, and ops 4 and 10 suspend in a flow collection. The
 * secondary constructors fill in a null a, or a block with op 8.
 */
package app.task

import ads_mobile_sdk.ae1
import ads_mobile_sdk.ae3
import ads_mobile_sdk.av0
import ads_mobile_sdk.bz0
import ads_mobile_sdk.c63
import ads_mobile_sdk.cy0
import ads_mobile_sdk.dk
import ads_mobile_sdk.e7_2
import ads_mobile_sdk.ev0
import ads_mobile_sdk.h21
import ads_mobile_sdk.hh3
import ads_mobile_sdk.hv0
import ads_mobile_sdk.it1
import ads_mobile_sdk.mv0
import ads_mobile_sdk.nz
import ads_mobile_sdk.on2
import ads_mobile_sdk.os2
import ads_mobile_sdk.s53
import ads_mobile_sdk.u53
import ads_mobile_sdk.vr1
import ads_mobile_sdk.xi
import android.os.SystemClock
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import callbacks.ResultCallback
import ads.bridge.tasks.CallFlow
import callflow.CallFlowCollector
import callflow.DerivedCallFlow
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.firebase.messaging.MultiRoleHolder
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.chromium.net.UrlResponseInfo
import timer.TimerCallback
import timer.TimerEntry

/**
 * Suspend block that runs the operation selected by [op] on the values [a] and [b].
 */
class SuspendTask(
    private var a: Any?,
    private var b: Any?,
    private var op: Int,
) : suspend (Any?) -> Any? {

    /**
     * a stays null here, so this fits only ops that never read a: 3, 8, 10, 11, 12, 14, 16 and any
     * value handled by else.
     */
    constructor(b: Any?, op: Int) : this(null, b, op)

    /**
     * Op 8 first calls hh3.a(hh3.b(), null), then runs this block with the receiver passed to
     * invoke.
     */
    constructor(block: suspend (Any?) -> Any?) : this(null, block, 8)

    /**
     * Any op outside 0 to 16, including negative values, reaches else and treats b as a
     * DerivedCallFlow.
     */
    override suspend fun invoke(receiver: Any?): Any? = when (op) {
        0 -> {
            val holder = a as JavaDataStorage
            val transform = b as Function1<*, *>
            val flag = holder.flag
            // The flag is true while an edit on this holder is running, so a nested edit throws
            // before it reaches the store.
            if (flag.get() == true) {
                throw IllegalStateException("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
            } else {
                // The flag is set before edit and cleared in finally, so a transform that throws
                // cannot leave it true and make every later edit throw.
                flag.set(true)
                try {
                    // The transform is wrapped in an EditTask with op 0, and the edit's result
                    // becomes the value of this branch.
                    holder.store.edit(EditTask(0, transform, null) as suspend (MutablePreferences) -> Unit)
                } finally {
                    flag.set(false)
                }
            }
        }
        1 -> {
            val holder = a as ae3
            val rewardItem = b as RewardItem
            holder.d.dispatch(e7_2(rewardItem, 28))
            Unit
        }
        2 -> {
            val view = b as cy0
            (a as vr1).a.a(view, "setOrientationProperties is only valid for fullscreen or expanded webviews.", "setOrientationProperties")
            Unit
        }
        3 -> {
            val adView = b as cy0
            val tracker = adView.d_3
            val pending = adView.v
            // The timing is recorded only when a pending value exists; elapsedRealtime gives a
            // monotonic count of milliseconds since boot.
            if (pending != null) {
                tracker.a("awfllc", pending.a, SystemClock.elapsedRealtime().milliseconds)
            }
            // w is created only when it is still null; later calls keep and reuse the same value.
            val load = adView.w
                ?: tracker.a("native:view_load")
            adView.w = load
            Unit
        }
        4 -> {
            val target = b as z7.b2_2
            val owner = a as on2
            // Never returns: the collected flow does not complete.
            owner.l.collect(os2(target, 1))
        }
        5 -> {
            // When no listener is set, the response headers are not read at all.
            val responseListener = (a as h21).f

            // Notify the response listener of the new response headers.
            if (responseListener != null) {
                val headers = (b as UrlResponseInfo).getAllHeaders()
                responseListener.onHeaders(headers)
            }
            Unit
        }
        6 -> {
            val data = a as bz0

            // A missing media URL throws, and the extras bundle is left unchanged.
            val mediaUrl = data.e.v()
                ?: throw mv0(
                    ev0("Immersive video media data does not exist.", ae1.INTERNAL_ERROR)
                )

            // Add the media URL to the extras bundle.
            (b as it1).r.putString("mediaUrl", mediaUrl)
            Unit
        }
        7 -> {
            val callback = b as ResultCallback
            val loader = a as c63
            val result = loader.a()
            // Only hv0 and av0 results reach the callback, each on the context loader.b; any other
            // result is dropped.
            if (result is hv0) {
                withContext(loader.b, s53(result, callback, null, 1) as suspend CoroutineScope.() -> Any?)
            } else if (result is av0) {
                withContext(loader.b, u53(result, callback, null, 1) as suspend CoroutineScope.() -> Any?)
            }
            Unit
        }
        8 -> {
            hh3.a(hh3.b(), null)
            val block = b as suspend (Any?) -> Any?
            block(receiver)
            Unit
        }
        9 -> {
            val update = b as xi
            val holder = (a as dk).b_5
            (holder.a.get() as DataStore<Any?>).updateData(nz(update, null, 21) as suspend (Any?) -> Any?)
            Unit
        }
        10 -> {
            val flow = b as d8.b0_2
            // Never returns: the shared flow does not complete.
            flow.collect(c8.ForwardingCollector(7, kotlin.jvm.internal.f0_2(0), receiver as FlowCollector<Any?>))
        }
        11 -> {
            (b as d8.e).d(receiver as b8.x_2)
            Unit
        }
        12 -> {
            (b as d8.f).h(receiver as FlowCollector<Any?>)
            Unit
        }
        13 -> {
            val flow = a as Flow<Any?>
            val collector = b as d8.z_2
            flow.collect(collector)
            Unit
        }
        14 -> {
            (b as FlowCollector<Any?>).emit(receiver)
            Unit
        }
        15 -> {
            val scheduler = b as MultiRoleHolder
            val entry = a as TimerEntry
            val id = entry.id

            // The wait uses the invoking coroutine's timing, so a delayMillis of 500 suspends for
            // 500 ms. Afterwards the scheduler's own scope must still be active, or the callback
            // is skipped.
            delay(entry.delayMillis)
            (scheduler.c as CoroutineScope).coroutineContext.ensureActive()
            val timerCallback = scheduler.d as TimerCallback
            timerCallback.handler.call(timerCallback, 0, id) as Unit
            (scheduler.e as LinkedHashMap<Int, Any?>).remove(id)
            Unit
        }
        16 -> {
            val flow = b as CallFlow
            // Ops 16 and else differ only in the flow type and the collector's second argument, 0
            // here and 1 there.
            flow.collect(CallFlowCollector(receiver as b8.x_2, 0))
            Unit
        }
        else -> {
            val flow = b as DerivedCallFlow
            flow.collect(CallFlowCollector(receiver as b8.x_2, 1))
            Unit
        }
    }
}
