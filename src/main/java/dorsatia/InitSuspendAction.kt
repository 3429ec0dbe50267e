/*
 * A suspend block with one parameter whose caseId selects one of nine actions over two generic
 * fields. Cases 1, 3 and 4–8 each dispatch one event through a notifier: rewarded or interstitial
 * loaded and failed events, a NotifierAction, or a ResultEvent. Case 0 launches signal generation
 * on the service's scope. Case 2 reads the default WebView user agent inside a trace span,
 * completes the provider's ready signal, then launches a follow-up task. create copies the fields
 * with a new completion handle, and invoke creates the copy and runs invokeSuspend on it directly.
 */
package dorsatia

import ads_mobile_sdk.CallbackNotifier
import ads_mobile_sdk.CancellationWrapperException
import ads_mobile_sdk.InterstitialEvents
import ads_mobile_sdk.InterstitialFailedNotifier
import ads_mobile_sdk.InterstitialLoadedNotifier
import ads_mobile_sdk.ListenerEvent
import ads_mobile_sdk.NotifierAction
import ads_mobile_sdk.ResultEvent
import ads_mobile_sdk.ResultNotifier
import ads_mobile_sdk.ResultRelay
import ads_mobile_sdk.RewardedEvents
import ads_mobile_sdk.RewardedFailedNotifier
import ads_mobile_sdk.RewardedLoadedNotifier
import ads_mobile_sdk.SdkException
import ads_mobile_sdk.SignalService
import ads_mobile_sdk.TimeoutWrapperException
import ads_mobile_sdk.TraceCreator
import ads_mobile_sdk.TraceFilter
import ads_mobile_sdk.TraceName
import ads_mobile_sdk.TraceOptions
import ads_mobile_sdk.TraceSampler
import ads_mobile_sdk.TraceSink
import ads_mobile_sdk.TraceSpan
import ads_mobile_sdk.TraceTagger
import ads_mobile_sdk.Tracing
import ads_mobile_sdk.UserAgentProvider
import ads_mobile_sdk.UserAgentTask
import ads_mobile_sdk.WrappedThrowableException
import android.webkit.WebSettings
import com.google.crypto.tink.internal.r0_2
import com.ironsource.adapters.admob.interstitial.AdMobInterstitialAdLoadListener
import com.ironsource.adapters.admob.rewardedvideo.AdMobRewardedVideoAdLoadListener
import coroutinecore.CoroutineLaunch
import coroutinecore.TaskScope
import coroutinecore.TimeoutFailure
import resumption.ResumeHandle
import results.ResultListener
import sdkbase.PassthroughException
import signals.SignalGenerationCallback
import suspension.SuspendBlock
import tasks.WrappedTask
import java.util.concurrent.CancellationException
import kotlin.collections.e0_2
import kotlin.coroutines.EmptyCoroutineContext

class InitSuspendAction(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    completion: ResumeHandle?,
    @JvmField val caseId: Int,
) : SuspendBlock(1, completion), (Any?) -> Any? {

    override fun create(completion: ResumeHandle): ResumeHandle {
        return when (caseId) {
            // Each case re-casts its fields, so a field of the wrong type fails here with
            // ClassCastException.
            0 -> InitSuspendAction(primary as SignalService, secondary as SignalGenerationCallback, completion, 0)
            1 -> InitSuspendAction(primary as RewardedLoadedNotifier, secondary as AdMobRewardedVideoAdLoadListener, completion, 1)
            2 -> InitSuspendAction(primary as UserAgentProvider, secondary as TaskScope, completion, 2)
            3 -> InitSuspendAction(primary as RewardedFailedNotifier, secondary as AdMobRewardedVideoAdLoadListener, completion, 3)
            4 -> InitSuspendAction(primary as CallbackNotifier, secondary as r0_2, completion, 4)
            5 -> InitSuspendAction(primary as InterstitialLoadedNotifier, secondary as AdMobInterstitialAdLoadListener, completion, 5)
            6 -> InitSuspendAction(primary as InterstitialFailedNotifier, secondary as AdMobInterstitialAdLoadListener, completion, 6)
            // Cases 7 and 8 keep secondary uncast. It is cast to ResultListener only in
            // invokeSuspend.
            7 -> InitSuspendAction(primary as ResultNotifier, secondary, completion, 7)
            else -> InitSuspendAction(primary as ResultRelay, secondary, completion, 8)
        }
    }

    override fun invoke(value: Any?): Any? {
        // Returns what invokeSuspend returns: the user agent string in case 2, and Unit in every
        // other case.
        return (create(value as ResumeHandle) as InitSuspendAction).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (caseId) {
            0 -> {
                val service = primary as SignalService
                val callback = secondary as SignalGenerationCallback
                val scope = service.scope
                val task = WrappedTask(service, callback, null, 7)
                // The launch does not wait for the task, so this case returns Unit before signal
                // generation has finished.
                CoroutineLaunch.launch(scope, EmptyCoroutineContext, null, WrappedTask(task, null), 2)
                return Unit
            }
            1 -> {
                (primary as RewardedLoadedNotifier).dispatch(ListenerEvent(secondary as AdMobRewardedVideoAdLoadListener, RewardedEvents.LOADED))
                return Unit
            }
            2 -> {
                val target = primary as UserAgentProvider
                val userAgent: String
                try {
                    val traceCreator = target.rootTraceCreator
                        ?: throw UninitializedPropertyAccessException("lateinit property rootTraceCreator has not been initialized")
                    val traceName = TraceName.CUI_NAME_WEBVIEW_USER_AGENT
                    val attributes = e0_2.a
                    val options = TraceOptions(TraceSampler(), TraceTagger(), TraceFilter(), TraceSink())
                    // With no active trace, a new root trace is created. Otherwise a child span is
                    // started under the current trace.
                    val span: TraceSpan = if (Tracing.current().activeTrace == null) {
                        TraceCreator.createTrace(traceCreator, traceName, attributes, options)
                    } else {
                        Tracing.startSpan(traceName, attributes, true)
                    }
                    // use closes the span whether the lookup succeeds or throws.
                    userAgent = span.use {
                        try {
                            WebSettings.getDefaultUserAgent(target.context)
                        } catch (e1: Throwable) {
                            span.recordError(e1)
                            // PassthroughException is rethrown unchanged and is not marked as
                            // failed. Every other error is marked failed and then mapped:
                            // TimeoutFailure becomes TimeoutWrapperException,
                            // CancellationException becomes CancellationWrapperException,
                            // SdkException is rethrown as it is, and anything else is wrapped in
                            // WrappedThrowableException.
                            if (e1 is PassthroughException) {
                                throw e1
                            }
                            span.markFailed(e1)
                            when (e1) {
                                is TimeoutFailure -> throw TimeoutWrapperException(e1)
                                is CancellationException -> throw CancellationWrapperException(e1)
                                is SdkException -> throw e1
                                else -> throw WrappedThrowableException(e1)
                            }
                        }
                    }
                } finally {
                    // Runs on success and on failure, so anything waiting on the ready signal is
                    // released even when the lookup throws.
                    target.readySignal.complete()
                }

                val scope = secondary as TaskScope
                // Reached only when the lookup succeeded, because any exception above leaves the
                // method before this line.
                val userAgentTask = UserAgentTask(target, userAgent, null, 3)
                CoroutineLaunch.launch(scope, EmptyCoroutineContext, null, WrappedTask(userAgentTask, null), 2)
                return userAgent
            }
            3 -> {
                (primary as RewardedFailedNotifier).dispatch(ListenerEvent(secondary as AdMobRewardedVideoAdLoadListener, RewardedEvents.FAILED))
                return Unit
            }
            4 -> {
                (primary as CallbackNotifier).dispatch(ListenerEvent(secondary as r0_2, NotifierAction(2, null)))
                return Unit
            }
            5 -> {
                (primary as InterstitialLoadedNotifier).dispatch(ListenerEvent(secondary as AdMobInterstitialAdLoadListener, InterstitialEvents.LOADED))
                return Unit
            }
            6 -> {
                (primary as InterstitialFailedNotifier).dispatch(ListenerEvent(secondary as AdMobInterstitialAdLoadListener, InterstitialEvents.FAILED))
                return Unit
            }
            7 -> {
                (primary as ResultNotifier).dispatch(ResultEvent(secondary as ResultListener))
                return Unit
            }
            else -> {
                (primary as ResultRelay).dispatch(ResultEvent(secondary as ResultListener))
                return Unit
            }
        }
    }
}
