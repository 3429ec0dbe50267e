/*
 * Plays two roles chosen by constructor, and the same fields hold different types in each. Built
 * from a zzpg, it gathers zzhs bundles and their row ids into one batch through addBatch, keeping
 * a running total of zzcq() sizes and refusing bundles from another zzf() bucket or over the size
 * limit. Built with an adapter and a continuation, it waits for one signal callback, fills a dy2
 * record with status, result text and elapsed time, and resumes the continuation with it.
 */
package ads.util

import ads.internal.Clock
import ads_mobile_sdk.dy2
import ads_mobile_sdk.ly2
import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.zzhs
import com.google.android.gms.internal.measurement.zzid
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzpg
import timeconv.TimeSpans
import timing.TimeSpan
import timing.TimeSpanUnit
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Serves both as an event batch accumulator and as the signal collection callbacks.
class AdSignalCallbacks : SignalCallbacks {
    /**
     * A zzpg in batch mode and an AtomicBoolean in signal mode, where it lets only the first
     * callback through.
     */
    val completed: Any
    /**
     * Running total of zzcq() sizes in batch mode; in signal mode it is the value subtracted from
     * the current elapsedRealtime span to get g.
     */
    var accumulatedBytes: Long = 0
    var clock: Any? = null
    /**
     * Continuation<dy2> in signal mode; in batch mode a list of row ids kept index-aligned with
     * the bundle list in signals.
     */
    var continuation: Any? = null
    var signals: Any? = null

    constructor(zzpg: zzpg) {
        this.completed = zzpg
    }

    constructor(adapterName: String, adapterProxy: ly2, accumulatedBytes: Long, clock: Clock, continuation: Continuation<dy2>) {
        this.accumulatedBytes = accumulatedBytes
        this.clock = clock
        this.continuation = continuation
        val adapter: Adapter = adapterProxy.a
        this.signals = dy2(
            adapterName,
            adapter.versionInfo.toString(),
            adapter.sdkVersionInfo.toString()
        )
        this.completed = AtomicBoolean(false)
    }

    fun complete(message: String?) {
        val signal = this.signals as dy2
        // getAndSet returns the old value, so any later callback returns here; resuming the same
        // continuation twice would throw IllegalStateException.
        if ((this.completed as AtomicBoolean).getAndSet(true)) {
            return
        }
        // f is 2 on this failure path and 0 in onSuccess.
        signal.f = 2
        // the clock has to be set; the elapsed time itself comes from SystemClock
        this.clock as Clock
        signal.g = TimeSpan.toMillis(TimeSpan.minus(TimeSpans.of(SystemClock.elapsedRealtime(), TimeSpanUnit.MILLISECONDS), this.accumulatedBytes))
        signal.e = message
        (this.continuation as Continuation<dy2>).resume(signal)
    }

    fun addBatch(rowId: Long, bundle: zzhs): Boolean {
        Preconditions.g(bundle)
        if (this.signals == null) {
            this.signals = ArrayList<zzhs>()
        }
        if (this.continuation == null) {
            this.continuation = ArrayList<Long>()
        }
        // A bundle joins only when its zzf() value divided by 1000, 60 and 60 matches the first
        // bundle's: 7,200,000 and 10,799,999 both give 2, while 10,800,000 gives 3 and is refused
        // without being added.
        if ((this.signals as ArrayList<zzhs>).isEmpty() || (this.signals as ArrayList<zzhs>)[0].zzf() / 1000 / 60 / 60 == bundle.zzf() / 1000 / 60 / 60) {
            val newTotal = this.accumulatedBytes + bundle.zzcq()
            // The limit applies in every case but one: when t(null, zzfy.Y0) is true and the batch
            // is still empty, the first bundle is taken whatever its size.
            if (!(this.completed as zzpg).e0().t(
                    null,
                    zzfy.Y0
                )
            ) {
                this.completed.e0()
                if (newTotal >= Math.max(0, (zzfy.j.a(null) as Int))) {
                    return false
                }
            } else if (!(this.signals as ArrayList<zzhs>).isEmpty()) {
                this.completed.e0()
                if (newTotal >= Math.max(0, (zzfy.j.a(null) as Int))) {
                    return false
                }
            }
            this.accumulatedBytes = newTotal
            (this.signals as ArrayList<zzhs>).add(bundle)
            (this.continuation as ArrayList<Long>).add(rowId)
            // True while more fit; false once the count reaches the r(...) value floored at 1,
            // though this bundle was still added.
            val s = this.clock as zzid?
            return (this.signals as ArrayList<zzhs>).size < Math.max(1, this.completed.e0().r(s?.zzA(), zzfy.k))
        }
        return false
    }

    override fun onFailure(adError: AdError) {
        complete(adError.message)
    }

    override fun onSuccess(signals: String) {
        val signal = this.signals as dy2
        if ((this.completed as AtomicBoolean).getAndSet(true)) {
            return
        }
        signal.d = signals
        signal.f = 0
        // the clock has to be set; the elapsed time itself comes from SystemClock
        this.clock as Clock
        signal.g = TimeSpan.toMillis(TimeSpan.minus(TimeSpans.of(SystemClock.elapsedRealtime(), TimeSpanUnit.MILLISECONDS), this.accumulatedBytes))
        (this.continuation as Continuation<dy2>).resume(signal)
    }

    override fun onFailure(failure: String) {
        complete(failure)
    }
}
