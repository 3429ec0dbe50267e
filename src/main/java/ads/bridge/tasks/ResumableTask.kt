/*
 * Runs one of eleven suspend bodies chosen by caseId. Each body casts its captured values to the
 * types it expects and passes them to a listener, loader or helper. Cases 0 to 9 each match a
 * single number, and every other caseId, negative ones included, falls to the last branch. Only
 * case 7 reads the input given to run. Cases 0 and 7 return the value their branch produces, and
 * the other branches return Unit.
 */
package ads.bridge.tasks

import ads_mobile_sdk.ao
import ads_mobile_sdk.av0
import ads_mobile_sdk.bk1
import ads_mobile_sdk.bn0
import ads_mobile_sdk.bw2
import ads_mobile_sdk.cy0
import ads_mobile_sdk.fw0
import ads_mobile_sdk.gn0
import ads_mobile_sdk.gr0
import ads_mobile_sdk.hh3
import ads_mobile_sdk.iq3
import ads_mobile_sdk.it1
import ads_mobile_sdk.kn
import ads_mobile_sdk.mv0
import ads_mobile_sdk.on2
import ads_mobile_sdk.ou0
import ads_mobile_sdk.sb
import ads_mobile_sdk.sy0
import ads_mobile_sdk.tu0
import ads_mobile_sdk.u_2
import ads_mobile_sdk.ue1
import ads_mobile_sdk.uw0
import ads_mobile_sdk.ux2
import ads_mobile_sdk.ve2
import ads_mobile_sdk.vz
import ads_mobile_sdk.wt1
import ads_mobile_sdk.ym0
import ads_mobile_sdk.yq3
import android.os.Bundle
import com.ironsource.adapters.admob.AdMobAdapter
import com.ironsource.adapters.admob.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import model.AdErrorWrapper
import ads.internal.AdCancelledException
import support.AdFailureListener
import support.AdLog
import support.AdPreparer
import ads.internal.AdViewHolder
import support.AppEventListener
import support.FlagDefaults
import support.RequestOptions
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Suspend bodies of several tasks, selected by the case number given at
 * construction. The values are the captured arguments of the selected case;
 * [run] receives the receiver of the task.
 */
class ResumableTask(
    private val caseId: Int,
    private val valueA: Any?,
    private val valueB: Any?,
    private val valueC: Any?,
    private val valueD: Any?,
) {
    /**
     * The casts happen inside each branch, so a value of the wrong type throws ClassCastException
     * only when that branch reaches the cast. Earlier steps may already have run, as the logging
     * in cases 2 and 9 does.
     */
    suspend fun run(input: Any?): Any? {
        return when (caseId) {
            0 -> {
                val call = valueB as ServiceCall
                val args = call.args
                val dispatcher = valueC as Dispatcher
                val opts = valueD as CallOptions
                // runCatching catches every Throwable from the dispatcher, cancellation included,
                // and returns it as a failed Result instead of throwing.
                runCatching {
                    dispatcher.call(opts.controller, args)
                }
            }

            1 -> {
                val adRequestParams = (valueA as gn0).a
                bn0.a(adRequestParams, valueB as ym0, valueC as Bundle, valueD as String)
                Unit
            }

            2 -> {
                // The log line is written before the listener is called, so it still appears if
                // the call then throws.
                AdLog.debug("Invoking function [onAdFailedToLoad] on listener [", valueB as String, "]", null)
                val listener = valueA as AdFailureListener
                val adRequestInfo = valueC as av0
                val wrappedError = valueD as AdErrorWrapper
                listener.onAdFailedToLoad(adRequestInfo, wrappedError)
                Unit
            }

            3 -> {
                val adMobAdapterHolder = valueA as a_2
                val adapterSignalSource = valueB as sb
                val set = valueC as Set<*>
                val collect = sb.a(adapterSignalSource, set)
                AdMobAdapter.f(adMobAdapterHolder.a, collect)
                Unit
            }

            4 -> {
                val adSdkImpl = valueA as kn
                // The settings are read from the view holder when this case runs, and preparation
                // finishes before the view is paused.
                AdPreparer.prepare(
                    adSdkImpl,
                    valueB as sy0,
                    adSdkImpl.f_2,
                    (valueC as AdViewHolder).currentSettings()
                )
                val adView = valueD as cy0
                adView.onPause()
                Unit
            }

            5 -> {
                val consentState = valueC as bk1
                val flags = consentState.f_2.s
                // The delay comes from the flag store under gads:flag_update_delay_sec, with 60
                // seconds as the default. The cast assumes the store returns a Duration for this
                // key.
                val updateDelay = flags.a(
                    "gads:flag_update_delay_sec",
                    FlagDefaults.duration(60, DurationUnit.SECONDS, "gads:flag_update_delay_sec"),
                    u_2.`a$6`
                ) as Duration
                // delay suspends without blocking the thread and returns at once for a zero or
                // negative duration.
                delay(updateDelay)
                // Wait until the consent strings provider is ready.
                consentState.p.D.s()
                val reporter = consentState.i
                val adRequestParams = valueD as ue1
                // The consent JSON is built only after the wait above, so it reflects the
                // provider's state once it is ready.
                val consentJson = vz.d(consentState.p)
                gr0.a(reporter, adRequestParams, consentJson)
                Unit
            }

            6 -> {
                val webViewTask = valueA as wt1
                val json = valueB as com.google.gson.r_2
                val response = webViewTask.c.a(json, valueC as ve2) as cy0?
                if (response == null) return Unit
                val videoAdState = valueD as it1
                videoAdState.j = response
                videoAdState.k = response
                videoAdState.l = response.d()
                videoAdState.m = response.d()
                // The four state fields above are set whatever this check finds. The scan below
                // runs only when the immersive-video flag lookup yields true.
                if (!(webViewTask.f.a("gads:immersive_video_ads:enabled", true, ao.`a$10`) as Boolean)) return Unit
                val video = bw2.a(json, "video", null as com.google.gson.r_2?) ?: return Unit
                val flags = bw2.e(video, "flags") ?: return Unit
                // Entries that come back null are skipped. The scan looks for the first entry
                // whose key is afma_video_player_type.
                for (i in 0 until flags.a.size) {
                    val entry = bw2.a(i, flags) ?: continue
                    if (bw2.a(entry, "key", "") != "afma_video_player_type") continue
                    // If toInt throws, runCatching turns the value into null. For example, "3"
                    // gives 3 and triggers the call below, while "3.0" gives null and triggers
                    // nothing.
                    val valueAsInt = runCatching { bw2.a(entry, "value", "").toInt() }.getOrNull()
                    if (valueAsInt == 3) {
                        wt1.a(
                            webViewTask,
                            videoAdState,
                            response
                        )
                    }
                    // The loop stops at the first matching key whether or not its value was 3, so
                    // any later entries with the same key are never checked.
                    break
                }
                return Unit
            }

            7 -> {
                // It returns whatever ue1.a returns.
                ue1.a(
                    input as ue1,
                    valueB as String,
                    valueC as String,
                    valueD as UUID
                )
            }

            8 -> {
                val adLoader = valueC as on2
                val tracker = adLoader.e
                val name = fw0.CUI_NAME_ADREQUEST
                val labels = listOf(adLoader.g_2.toString())
                val context = adLoader.c
                val requestOptions = valueD as RequestOptions
                // When hh3.b().a is non-null, hh3.a creates the span with no labels. Otherwise
                // ux2.a builds it from the tracker, the loader label and the context.
                val span = if (hh3.b().a != null) {
                    hh3.a(name, emptyList(), true)
                } else {
                    ux2.a(tracker, name, labels, context)
                }
                span.use {
                    try {
                        // The config is filled before on2.a runs. When h is null, the ad unit id
                        // and request agent become empty strings.
                        val config = adLoader.c.a
                        config.a = adLoader.f_2
                        config.c = adLoader.g_2
                        config.b_5 = adLoader.h?.adUnitId() ?: ""
                        config.f = false
                        config.g = adLoader.h?.requestAgent ?: ""
                        on2.a(adLoader, requestOptions)
                    } catch (e: Throwable) {
                        // span.b records every failure, but AdCancelledException is rethrown
                        // before span.a, so only other errors reach span.a. After that, z7.f2_2
                        // becomes uw0, CancellationException becomes ou0, mv0 passes through
                        // unchanged, and anything else is wrapped in tu0.
                        span.b(e)
                        if (e is AdCancelledException) throw e
                        span.a(e)
                        if (e is z7.f2_2) throw uw0(e)
                        if (e is CancellationException) throw ou0(e)
                        if (e is mv0) throw e
                        throw tu0(e)
                    }
                }
                Unit
            }

            9 -> {
                // As in case 2, the listener name is logged before the listener is called.
                AdLog.debug("Invoking function [onAppEvent] on listener [", valueB as String, "]", null)
                val adEventListener = valueA as AppEventListener
                val value = valueC as String
                val param = valueD as String
                adEventListener.onAppEvent(value, param)
                Unit
            }

            else -> {
                val webViewAdHolder = valueD as yq3
                // The lock is held for the whole withContext call, so runs of this branch that
                // share the same holder execute one at a time. The block runs in the holder's d_3
                // context.
                webViewAdHolder.m.withLock {
                    withContext(
                        webViewAdHolder.d_3,
                        iq3(webViewAdHolder, "GMA_WEBVIEW_PROFILE", null, 1) as suspend CoroutineScope.() -> Any?
                    )
                }
                Unit
            }
        }
    }
}
