/*
 * Stores one status record per adapter name in a caller-owned ordered map, converting the duration
 * from milliseconds to a span first.
 */
package ads.internal

import adapters.AdapterDetails

import ads_mobile_sdk.ma
import ads_mobile_sdk.va

import timeutil.SpanConversions

import timing.SpanUnit

object AdapterStatusRecorder {

    @JvmStatic
    fun recordAdapterStatus(
        adapterStatusMap: LinkedHashMap<String, Any?>,
        adapterName: String,
        details: AdapterDetails?,
        adapterStatus: va,
        durationMillis: Long,
    ) {
        // A repeated adapter name replaces its earlier record but keeps that record's original
        // insertion position.
        adapterStatusMap[adapterName] = ma(
            adapterStatus,
            details,
            SpanConversions.toSpan(durationMillis, SpanUnit.MILLISECONDS),
        )
    }
}
