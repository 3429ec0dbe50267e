package callbacks

import ads_mobile_sdk.a6_2
import ads_mobile_sdk.ai1
import ads_mobile_sdk.bu1
import ads_mobile_sdk.c6
import ads_mobile_sdk.ds0
import ads_mobile_sdk.es
import ads_mobile_sdk.fe2
import ads_mobile_sdk.h1_2
import ads_mobile_sdk.h6
import ads_mobile_sdk.jh1
import ads_mobile_sdk.vj0
import ads_mobile_sdk.vk3
import ads_mobile_sdk.wj0
import ads_mobile_sdk.z42
import android.content.Intent
import ads.internal.AdResponseListBuilder
import ads.internal.ManifestBuilder
import ads.internal.ResponseItemsBuilder
import ads.internal.SignalBuilder
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.ironsource.adapters.admob.interstitial.AdMobInterstitialAdShowListener
import com.ironsource.adapters.admob.rewardedvideo.AdMobRewardedVideoAdShowListener
import events.ResultEvent
import handlers.CallbackHolder
import handlers.CompletionHolder
import http.HttpRequest
import listeners.ShowCallback
import listeners.ShowListener
import java.net.URLEncoder
import org.chromium.net.UrlRequest
import org.json.JSONObject

/**
 * Each instance is one function whose behavior is fixed by kind. Target is the captured receiver
 * and arg is the call's input, and each is cast to the type the chosen branch expects. A kind
 * paired with the wrong target therefore fails with ClassCastException only when invoked. Any kind
 * outside 0 to 10 falls to the last branch.
 */
class CallbackAdapter(private val target: Any, private val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        // Builds one form-encoded pair from the captured JSONObject. For example, key "a b" with
        // value 5 yields "a+b=5". An absent key or an encoding exception yields null instead of a
        // pair.
        0 -> {
            val key = arg as String
            val value = (target as JSONObject).opt(key)
            if (value == null) null else try {
                URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.toString(), "UTF-8")
            } catch (e: Exception) {
                null
            }
        }
        1 -> {
            val event = arg as ResultEvent
            val holder = (target as bu1).b_5.j()
            // Stores the event in holder.l and passes it to holder.a under the holder's lock, so
            // code locking the same holder sees both steps together.
            synchronized(holder) {
                holder.l = event
                holder.a(event)
                Unit
            }
        }
        // Parses arg as an intent URI with no flags. A malformed URI is passed with a message to
        // target's b_5.a and returns null rather than throwing.
        2 -> {
            val uri = arg as String
            try {
                Intent.parseUri(uri, 0)
            } catch (e: Exception) {
                (target as es).b_5.a("Invalid intent Uri for canOpenIntents gmsg", e)
                null
            }
        }
        // Returns a copy of the manifest whose pool list holds only the captured pool id. The list
        // is cleared first, then the id is added, with b$1 called before each direct change to the
        // builder's h1_2.
        3 -> {
            val manifest = arg as h1_2
            val poolId = target as String
            val builder = manifest.n() as ManifestBuilder
            wj0(builder.poolsMap())
            builder.`b$1`()
            (builder.b_5 as h1_2).s().clear()
            builder.`b$1`()
            (builder.b_5 as h1_2).b(poolId)
            builder.a() as h1_2
        }
        4 -> {
            val listener = arg as AdMobRewardedVideoAdShowListener
            val holder = (target as jh1).j()
            // The inner lock is on the same holder and re-enters, because JVM monitors are
            // reentrant. The listener is both passed to holder.a and kept in holder.f.
            synchronized(holder) {
                holder.a(listener)
                synchronized(holder) { holder.f = listener }
                Unit
            }
        }
        // Ignores arg and completes the captured holder with null.
        5 -> {
            (target as CompletionHolder).complete(null)
            Unit
        }
        6 -> {
            // Puts the READ response with the key's id for this ad unit back to AVAILABLE
            var manifest = arg as h1_2
            val key = target as fe2
            val adFormat = key.b_5
            val adUnitId = key.c
            val responseList = manifest.u()[adFormat.name] as ds0?
            if (responseList != null) {
                val responseItems = responseList.o()[adUnitId] as h6?
                if (responseItems != null) {
                    val manifestBuilder = manifest.n() as ManifestBuilder
                    wj0(manifestBuilder.poolsMap())
                    val responseListBuilder = responseList.n() as AdResponseListBuilder
                    wj0(responseListBuilder.responseListsMap())
                    val responseItemsBuilder = responseItems.n() as ResponseItemsBuilder
                    // Every response that matches both the key's id and READ is reset, not just
                    // the first one. Index keeps each update at its original position.
                    responseItemsBuilder.responsesList().forEachIndexed { index, response ->
                        if (response.q() == key.a &&
                            response.r() == a6_2.READ
                        ) {
                            vj0(responseItemsBuilder.responsesList())
                            val responseBuilder = response.n() as SignalBuilder
                            responseBuilder.setSignal(a6_2.AVAILABLE)
                            val updated = responseBuilder.a() as c6
                            responseItemsBuilder.`b$1`()
                            (responseItemsBuilder.b_5 as h6).a(index, updated)
                        }
                    }
                    // Rebuilds from the bottom up: the items go into the list under adUnitId, then
                    // the list goes into the manifest under the format name.
                    val updatedItems = responseItemsBuilder.a() as h6
                    responseListBuilder.put(adUnitId, updatedItems)
                    val updatedList = responseListBuilder.a() as ds0
                    manifestBuilder.put(adFormat.name, updatedList)
                    manifest = manifestBuilder.a() as h1_2
                }
            }
            manifest
        }
        7 -> {
            (target as CallbackHolder).complete(null)
            Unit
        }
        // Kinds 8 and 9 ignore arg and only cancel the captured request.
        8 -> {
            (target as UrlRequest).cancel()
        }
        9 -> {
            (target as HttpRequest).cancel()
            Unit
        }
        10 -> {
            val mapper = arg as UnifiedNativeAdMapper
            val holder = target as z42
            // Wraps the mapper and replaces any previous value in holder.c.
            holder.c = vk3(mapper)
            Unit
        }
        else -> {
            val listener = arg as AdMobInterstitialAdShowListener
            val holder = (target as ai1).b_5.j()
            // The same listener is registered under the holder's lock through both the
            // ShowCallback and the ShowListener overloads of holder.a.
            synchronized(holder) {
                holder.a(listener as ShowCallback)
                holder.a(listener as ShowListener)
                Unit
            }
        }
    }
}
