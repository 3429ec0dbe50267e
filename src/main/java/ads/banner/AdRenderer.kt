/*
 * Applies ad data to Android views and SDK objects through a set of short suspend blocks, each
 * picked by `variant`. The blocks cover attaching banner content, placing a native ad's AdChoices
 * icon and media view, forwarding show, paid and reward callbacks, deleting a cached file inside a
 * span, and launching frame, refresh and event tasks. The types of subject and param depend on the
 * variant and are cast inside the matching branch. A caller goes through invoke, which has create
 * build a fresh instance with the same variant and then runs invokeSuspend once. create also
 * decides whether subject comes from the receiver argument or is carried over.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package ads.banner

import ads_mobile_sdk.ActivityState
import ads_mobile_sdk.AdActivityRef
import ads_mobile_sdk.AdCancellation
import ads_mobile_sdk.AdChoicesView
import ads_mobile_sdk.AdComponents
import ads_mobile_sdk.AdDatabaseHelper
import ads_mobile_sdk.AdErrorResult
import ads_mobile_sdk.AdEventTask
import ads_mobile_sdk.AdFailure
import ads_mobile_sdk.AdFrameComponent
import ads_mobile_sdk.AdFrameHolder
import ads_mobile_sdk.AdFrameResult
import ads_mobile_sdk.AdFrameTask
import ads_mobile_sdk.AdLoadException
import ads_mobile_sdk.AdLoader
import ads_mobile_sdk.AdLogger
import ads_mobile_sdk.AdMediaContent
import ads_mobile_sdk.AdPlacement
import ads_mobile_sdk.AdRefreshTask
import ads_mobile_sdk.AdRenderFlow
import ads_mobile_sdk.AdRequestInfo
import ads_mobile_sdk.AdRequestType
import ads_mobile_sdk.AdRuntimeException
import ads_mobile_sdk.AdSdkException
import ads_mobile_sdk.AdSession
import ads_mobile_sdk.AdSettings
import ads_mobile_sdk.AdStatusHolder
import ads_mobile_sdk.AdValidatorHolder
import ads_mobile_sdk.AdView
import ads_mobile_sdk.AdViewHolder
import ads_mobile_sdk.BannerAdImpl
import ads_mobile_sdk.ContextKeys
import ads_mobile_sdk.ErrorCode
import ads_mobile_sdk.FileCacheOwner
import ads_mobile_sdk.FlagParsers
import ads_mobile_sdk.HeaderHolder
import ads_mobile_sdk.ListenerSet
import ads_mobile_sdk.NativeAdRenderer
import ads_mobile_sdk.NativeAdViewContainer
import ads_mobile_sdk.OmidHolder
import ads_mobile_sdk.PlacementInfo
import ads_mobile_sdk.SdkComponent
import ads_mobile_sdk.SdkLog
import ads_mobile_sdk.SessionFinisher
import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toolbar
import api.AdChoicesContainer
import api.AdChoicesPlacement
import api.AdError
import api.AdValue
import callbacks.ImageLoadCallback
import com.google.gson.JsonObject
import ads.internal.AdCancelledException
import core.AdContainer
import ads.internal.CallResult
import core.FlagDefaults
import ads.internal.LifecycleCallbacks
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import rewarded.RewardItem
import ads.bridge.tasks.CallbackObserver
import ads.bridge.tasks.ResumableCall
import z7.a0_2
import z7.h1_2
import z7.x1_2

// Several suspend blocks share this class; `variant` selects the block to run.
class AdRenderer : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Picks the branch of invokeSuspend and is passed unchanged to every instance that create
     * builds. Values 0 to 21 have their own branches, and any other value takes the ResumableCall
     * branch at the end.
     */
    @JvmField
    val variant: Int

    /**
     * This is mutable because create assigns it after construction for variants built with the
     * two-argument constructor.
     */
    @JvmField
    var subject: Any? = null

    /**
     * Set by every constructor and never reassigned. Its expected type is fixed by variant: for
     * example, an AdHolder for variant 0, a filename String for 11 and a RewardItem for 16. A
     * mismatch shows up as a ClassCastException when the block runs.
     */
    @JvmField
    val param: Any?

    constructor(
        completion: Continuation<Any?>?,
        listeners: ListenerSet,
        param: Any?,
        variant: Int,
    ) : super(2, completion) {
        // The ListenerSet is stored as subject so that variants 2, 9, 15 and 16 can cast it back
        // when the block runs.
        this.variant = variant
        this.subject = listeners
        this.param = param
    }

    /**
     * subject stays null here until create sets it.
     */
    constructor(param: Any?, completion: Continuation<Any?>?, variant: Int) : super(2, completion) {
        // Used by create for the variants that take their subject from invoke's receiver.
        this.variant = variant
        this.param = param
    }

    /**
     * General form, used for the variants whose subject is carried across unchanged.
     */
    constructor(subject: Any?, param: Any?, completion: Continuation<Any?>?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.subject = subject
        this.param = param
    }

    /**
     * The receiver is used only by the first group of variants and is ignored for the rest.
     * Example: for variant 8, invoke(adView, cont) yields an instance whose subject is adView and
     * whose param is the stored AdPlacement.
     */
    override fun create(receiver: Any?, continuation: Continuation<*>): Continuation<kotlin.Unit> {
        val completion = continuation as Continuation<Any?>
        val renderer = when (variant) {
            // These variants take their subject from invoke's first argument. Variants 2, 9, 15
            // and 16 keep the ListenerSet, and the rest copy subject as it is.
            1, 3, 6, 8, 12, 14, 21 -> AdRenderer(param, completion, variant).also { it.subject = receiver }
            // The cast happens here, so an instance of these variants whose subject is not a
            // ListenerSet fails in create, before any block runs.
            2, 9, 15, 16 -> AdRenderer(completion, subject as ListenerSet, param, variant)
            else -> AdRenderer(subject, param, completion, variant)
        }
        return renderer as Continuation<kotlin.Unit>
    }

    /**
     * p2 must be a Continuation, or the cast throws. p1 becomes the receiver that create may use
     * as subject.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Every invoke builds a fresh instance through create, so one AdRenderer can be invoked
        // many times without sharing state.
        return (create(p1, (p2 as Continuation<*>)) as AdRenderer)
            .invokeSuspend(Result.success(kotlin.Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure passed in on resume. No branch suspends, so each block finishes in
        // this single call.
        result.getOrThrow()
        // Most branches fall through to the shared Unit return at the end. Variants 5, 11, 14, 19
        // and 20 return their own value instead.
        when (variant) {
            0 -> {
                // Variant 0. subject is the banner view, and param is the loaded ad holder, which
                // must also be a BannerAdImpl for the cast below.
                val bannerView = subject as BannerAdView
                val bannerAdHolder = param as AdHolder
                val context = bannerView.getContext()
                // activity stays null unless the view's context is itself an Activity. A context
                // that wraps an Activity does not count.
                var activity: Activity? = null
                if (context is Activity) {
                    activity = context
                }
                // Old content is cleared before the new ad is attached, so the banner only ever
                // holds one content view.
                bannerView.removeAllViews()
                // The holder is stored on the view before the size and content are read, so the
                // view already refers to the new ad while it is being laid out.
                bannerView.bannerAd = bannerAdHolder
                val bannerAd = bannerAdHolder as BannerAdImpl
                // The size comes from the ad's own request, not from whatever size the view had
                // before.
                val adSize = bannerAd.request().adSize()
                val view = bannerAd.contentView
                bannerView.adSize = adSize
                // This runs after adSize is assigned, because the minimum size comes from the new
                // size.
                bannerView.updateMinimumSize()
                // Lifecycle tracking is reported only when the banner's context is an Activity.
                if (activity != null) {
                    (AdComponents.component() as SdkComponent).lifecycleTracker.get()
                        .onActivityStateChanged(activity, ActivityState.CREATED)
                }
                // addView throws if the view already has a parent, so it is removed from the old
                // one first.
                val parent = view.getParent()
                if (parent is ViewGroup) {
                    // The adapter name is used only to make the warning identify where the view
                    // came from.
                    val adapterName = bannerAd.responseInfo.adapterName()
                    SdkLog.warn(
                        "Banner view provided from " + adapterName + " already has a parent view. Removing its old parent.",
                        null
                    )
                    parent.removeView(view)
                }
                // This runs on every path, so the ad's content view ends up as the banner's only
                // child.
                bannerView.addView(view)
            }

            1 -> {
                // Variant 1 stores the media content on the view's state object. Nothing is
                // redrawn here.
                val adView = subject as AdView
                val adMediaContent = param as AdMediaContent
                adView.state().mediaContent = adMediaContent
            }

            2 -> {
                // Variant 2. With no listener registered, the error is dropped without any other
                // effect.
                val callback = (subject as ListenerSet).listener()
                callback?.onAdFailedToShowFullScreenContent(param as AdError)
            }

            3 -> {
                // Variant 3 copies only the active flag from the status holder into the view's
                // state.
                val adView = subject as AdView
                val state = adView.state()
                val adStatusHolder = param as AdStatusHolder
                state.active = adStatusHolder.active
            }

            4 -> {
                // Variant 4. The previous value returned by getAndSet is discarded, so the view is
                // made visible even if shown was already true.
                val headerHolder = subject as HeaderHolder
                headerHolder.controller.shown.getAndSet(true)
                val adView = param as AdView
                // The shown flag is set before the view becomes visible.
                adView.setVisibility(View.VISIBLE)
            }

            5 -> {
                // Variant 5. subject supplies the URL, and param is the toolbar whose subtitle
                // shows it.
                val url = (subject as AdView).getUrl()
                // With no URL the toolbar is left unchanged and null is returned instead of Unit.
                return if (url != null) {
                    val toolbar = param as Toolbar
                    toolbar.setSubtitle(url)
                    kotlin.Unit
                } else {
                    null
                }
            }

            6 -> {
                // Variant 6 creates the helper's tables on the database that invoke's receiver
                // supplies.
                val database = subject as SQLiteDatabase
                AdDatabaseHelper.createTables(param as AdDatabaseHelper, database)
            }

            7 -> {
                // Variant 7 reuses or builds the native ad's AdChoices icon. It places the icon
                // either in the publisher's container or in an SDK-made wrapper, then binds the
                // media view or falls back to the main image.
                val adRender = subject as NativeAdRenderer
                val adContainerHolder = param as NativeAdViewContainer
                val config = adRender.config
                val nativeAd = adRender.nativeAd
                // attribution is null when there is no config, and also when getAsJsonObject
                // throws, because that exception is caught.
                val attribution = if (config != null) {
                    try {
                        config.getAsJsonObject("attribution")
                    } catch (unused: Exception) {
                        null
                    }
                } else {
                    null
                }

                // Publisher rendering needs both "allow_pub_rendering" set to true in attribution
                // and the asset view being an AdChoicesContainer. A missing or malformed value
                // counts as false.
                val adChoicesView =
                    if (attribution != null) {
                        // A missing key makes Gson's get return null, and the exception that
                        // asBoolean then throws is caught and treated as false.
                        val allowPubRendering = try {
                            attribution.get("allow_pub_rendering").asBoolean
                        } catch (unused: Exception) {
                            false
                        }
                        if (allowPubRendering) {
                            // Asset "3011" serves as the publisher container only if it is an
                            // AdChoicesContainer. Any other view type gives null, which also makes
                            // publisherRendered false.
                            adContainerHolder.getAssetView("3011") as? AdChoicesContainer
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                // This decides below whether the icon goes into the publisher's container or into
                // a new wrapper added to the ad's container view.
                val publisherRendered = adChoicesView != null

                val context = adContainerHolder.getNativeAdView()?.getContext()
                // Without a native ad view, or if it has no context, no AdChoices view is built or
                // placed, but the media setup below still runs.
                if (context != null) {
                    // Rules are added only when the SDK places the icon itself.
                    val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    // An icon that the native ad already supplies takes priority. adChoicesInfo is
                    // consulted only when that icon is null.
                    var adChoicesIcon: View? = nativeAd.adChoicesView
                    if (adChoicesIcon != null) {
                        // In the publisher-rendered case, an existing icon's layout params are
                        // left untouched.
                        if (!publisherRendered) {
                            val placement = nativeAd.adChoicesPlacement
                            // An existing view with no placement keeps whatever layout params it
                            // already had.
                            if (placement != null) {
                                // Example: TOP_RIGHT adds ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT.
                                // Any unlisted placement adds no rule, but the icon's params are
                                // still replaced with bare WRAP_CONTENT params.
                                when (placement) {
                                    AdChoicesPlacement.TOP_LEFT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                    }

                                    AdChoicesPlacement.BOTTOM_LEFT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                    }

                                    AdChoicesPlacement.BOTTOM_RIGHT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                    }

                                    AdChoicesPlacement.TOP_RIGHT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                    }

                                    else -> {}
                                }
                                // The old params are replaced, so rules from a previous layout do
                                // not carry over.
                                adChoicesIcon.setLayoutParams(layoutParams)
                            }
                        }
                    } else {
                        // When the ad has neither an icon nor adChoicesInfo, nothing is attached
                        // or registered, and only the media handling below runs.
                        val adChoicesInfo = nativeAd.adChoicesInfo
                        if (adChoicesInfo != null) {
                            if (!publisherRendered) {
                                // Same corner-to-rule mapping as for an existing icon, applied to
                                // the placement carried in adChoicesInfo.
                                when (adChoicesInfo.placement) {
                                    AdChoicesPlacement.TOP_LEFT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                    }

                                    AdChoicesPlacement.BOTTOM_LEFT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                    }

                                    AdChoicesPlacement.BOTTOM_RIGHT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                    }

                                    AdChoicesPlacement.TOP_RIGHT -> {
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                    }

                                    else -> {}
                                }
                            }
                            // When built from adChoicesInfo, layoutParams is passed even in the
                            // publisher-rendered case, and then it carries no alignment rules.
                            adChoicesIcon = AdChoicesView(context, adChoicesInfo, layoutParams).apply {
                                val flags = adRender.flags
                                // The default is registered before the read, so the description is
                                // "Ad Choices Icon" unless the flag overrides it.
                                FlagDefaults.register(
                                    flags,
                                    "gads:ad_choices_content_description",
                                    "Ad Choices Icon"
                                )
                                setContentDescription(
                                    flags.get(
                                        "gads:ad_choices_content_description", "Ad Choices Icon",
                                        FlagParsers.STRING
                                    ) as String?
                                )
                            }
                        }
                    }

                    // The icon is null here only when the ad supplied neither a view nor
                    // adChoicesInfo.
                    if (adChoicesIcon != null) {
                        // Android throws if a view that already has a parent is added again, so it
                        // is detached first.
                        val parent = adChoicesIcon.parent as ViewGroup?
                        parent?.removeView(adChoicesIcon)

                        if (publisherRendered) {
                            // The publisher container is emptied first so that it holds only this
                            // one icon.
                            adChoicesView?.removeAllViews()
                            adChoicesView?.addView(adChoicesIcon)
                        } else {
                            // If getContainerView returns null, the wrapper is built and holds the
                            // icon, but it is never attached to the ad.
                            AdChoicesContainer(context).apply {
                                // The wrapper covers the whole ad container, and the rules above
                                // position the icon inside it.
                                this.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                                addView(adChoicesIcon)
                                adContainerHolder.getContainerView()?.addView(this)
                            }
                        }

                        // The icon is registered as asset "3012" in both placement modes, after it
                        // has been attached.
                        adContainerHolder.registerAssetView(adChoicesIcon, "3012")
                    }
                }

                // Asset "3010" is treated as the media container. A view that is not a ViewGroup
                // is handled the same as a missing one.
                val mediaAsset = adContainerHolder.getAssetView("3010")
                val viewGroup = mediaAsset as? ViewGroup
                // The frame task is launched even when there is no media view, in which case it
                // gets null.
                adRender.scope.launch(
                    block = AdFrameTask(
                        adRender,
                        viewGroup, null, 8
                    ) as suspend CoroutineScope.() -> kotlin.Unit
                )

                if (viewGroup != null) {
                    // bindMediaView's result chooses the path. On success, an ImageLoadCallback is
                    // set on the ad's web view if there is one. On failure, the main-image
                    // fallback below runs.
                    if (adRender.bindMediaView(viewGroup)) {
                        nativeAd.webView?.loadCallback = ImageLoadCallback(adContainerHolder, 3)
                    } else {
                        // If binding fails, the media view is cleared and falls back to the main
                        // image. With no drawable, it is left empty.
                        viewGroup.removeAllViews()
                        val nativeAdView = adContainerHolder.getNativeAdView()
                        if (nativeAdView != null) {
                            val viewContext = nativeAdView.context!!
                            // The fallback drawable is the main image from the renderer's assets.
                            // With no main image, the cleared media view stays empty.
                            val drawable = adRender.assets.content.mainImage?.drawable
                            if (drawable != null) {
                                val imageView = ImageView(viewContext).apply {
                                    setImageDrawable(drawable)
                                    // The container's own media scale type is used when it is set,
                                    // and the renderer's default otherwise.
                                    scaleType =
                                        adContainerHolder.getMediaScaleType() ?: NativeAdRenderer.DEFAULT_SCALE_TYPE
                                    layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                                }
                                viewGroup.addView(imageView)
                            }
                        }
                    }
                }
            }

            8 -> {
                // Variant 8 stores the placement on the view. The view is the receiver passed to
                // invoke.
                val adView = subject as AdView
                val placementHolder = param as AdPlacement
                adView.placement = placementHolder
            }

            9 -> {
                // Variant 9. With no listener registered, the paid value is dropped.
                val callback = (subject as ListenerSet).listener()
                callback?.onAdPaid(param as AdValue)
            }

            10 -> {
                // Variant 10. subject is the validator view, and param supplies up to two
                // WindowManagers from which to remove it.
                val validatorView = subject as AdView
                // The validator is hidden first, even when removal below is not possible.
                validatorView.setVisibility(View.GONE)
                val adValidatorHolder = param as AdValidatorHolder
                // This manager comes from the holder's source and may be null, in which case its
                // removal below is skipped.
                val windowManager =
                    adValidatorHolder.windowManagerSource.ref.get() as WindowManager?
                val activityRef =
                    adValidatorHolder.activityRefProvider.get() as AdActivityRef
                // The second manager exists only when the container's native ad view has an
                // Activity context. A missing container or view, or a non-Activity context, leaves
                // it null.
                val container = activityRef.container.get() as AdContainer?
                val nativeAdView = if (container != null) {
                    (container as NativeAdViewContainer).getNativeAdView()
                } else {
                    null
                }
                val viewContext = nativeAdView?.getContext()
                val activity = viewContext as? Activity
                val systemService = activity?.getSystemService(WindowManager::class.java)
                // Removal is attempted only while the view is attached to a window. Otherwise it
                // is logged at level 6, which is error.
                if (validatorView.getWindowToken() != null) {
                    // When both managers are present, removeView is called on each of them in
                    // turn.
                    windowManager?.removeView(validatorView)
                    systemService?.removeView(validatorView)
                } else {
                    AdLogger.log(
                        6, "Failed to remove validator from WindowManager", null
                    )
                }
            }

            11 -> {
                // Variant 11 deletes one cached file by name. It returns AdRequestInfo(Unit) on
                // success and an AdErrorResult for each failure reason.
                val fileCache = (subject as FileCacheOwner).fileCache
                val filename = param as String

                val span = AdSettings.startSpan(
                    AdRequestType.CUI_NAME_PERSISTENT_CACHE_FILE_DELETE,
                    emptyMap(),
                    true
                )
                // The span is closed on every path, including the rethrows in the catch below.
                return span.use {
                    try {
                        val deleteResult = kotlin.run {
                            // directoryExists is cached. The disk is checked again only while it
                            // is false, and once true it is never re-checked here.
                            if (!fileCache.directoryExists) {
                                fileCache.directoryExists =
                                    fileCache.directory.exists()
                                if (!fileCache.directoryExists) return@run AdErrorResult(
                                    "Cache directory not found",
                                    ErrorCode.INTERNAL_ERROR
                                )
                            }

                            // resolve returns null for a name it will not map to a file, and that
                            // case becomes "Invalid filename".
                            val file = fileCache.resolve(
                                filename
                            )
                            if (file == null) {
                                AdErrorResult(
                                    "Invalid filename", ErrorCode.INTERNAL_ERROR
                                )
                            } else if (!file.exists()) {
                                AdErrorResult(
                                    "File not found", ErrorCode.INTERNAL_ERROR
                                )
                            } else if (file.delete()) {
                                AdRequestInfo(
                                    kotlin.Unit
                                )
                            } else {
                                AdErrorResult(
                                    "Failed to delete file", ErrorCode.INTERNAL_ERROR
                                )
                            }
                        }
                        // Failures are logged and still returned. Only thrown exceptions escape
                        // this block.
                        if (deleteResult is AdFailure) {
                            AdLogger.logFailure(deleteResult, false)
                        }
                        deleteResult
                    } catch (e: kotlin.Throwable) {
                        // Every thrown error is recorded on the span first, before it is
                        // classified below.
                        span.recordException(e)
                        // AdCancelledException is rethrown before markFailed, so the span records
                        // it but does not mark it as a failure.
                        if (e is AdCancelledException) {
                            throw e
                        }
                        span.markFailed(e)
                        // TimeoutCancellationException is itself a CancellationException, so this
                        // check has to come before the generic one below. Otherwise a timeout
                        // would surface as AdCancellation instead of AdLoadException.
                        if (e is TimeoutCancellationException) {
                            throw AdLoadException(e)
                        }
                        if (e is kotlin.coroutines.cancellation.CancellationException) {
                            throw AdCancellation(e)
                        }
                        (e as? AdSdkException)?.let {
                            throw e
                        }
                        // Anything not handled above and not already an AdSdkException is wrapped
                        // in AdRuntimeException before it is rethrown.
                        throw AdRuntimeException(e)
                    }
                }
            }

            12 -> {
                // Variant 12 stores the placement info on the view's state, with the view coming
                // from invoke's receiver.
                val adView = subject as AdView
                val placementInfo = param as PlacementInfo
                adView.state().placementInfo = placementInfo
            }

            13 -> {
                // Variant 13 initializes the loader with the Context passed as param.
                val adLoader = subject as AdLoader
                val context = param as Context
                adLoader.initialize(context)
            }

            14 -> {
                // Variant 14. The render flow comes from invoke's receiver, and the result bundles
                // it with the frame and its holder.
                val afeAdRenderFlow = subject as AdRenderFlow
                val component = param as AdFrameComponent
                val adFrame = component.frameHolderProvider.get().adFrame

                // frameHolderProvider.get() is called once for adFrame and again for the holder
                // passed in.
                return AdFrameResult(
                    afeAdRenderFlow,
                    adFrame,
                    component.frameHolderProvider.get()
                )
            }

            15 -> {
                synchronized(subject as ListenerSet) {}
            }

            16 -> {
                // Variant 16. A rewarded show listener that is missing when read under the lock
                // means the reward is dropped.
                val listeners = subject as ListenerSet

                // The listener is read under the lock, but the callback runs outside it, so
                // listener code never runs while holding the lock.
                val showListener = synchronized(listeners) {
                    listeners.rewardedAdShowListener
                }

                showListener?.onUserEarnedReward(param as RewardItem)
            }

            17 -> {
                // Variant 17 launches tasks without awaiting them, so the block returns while they
                // are still running.
                val frameHolder = subject as AdFrameHolder

                val session = frameHolder.pendingSession
                if (session != null) {
                    // param is read only on this pending-session path. The event-task path never
                    // casts it.
                    val adResult = param as CallResult

                    // Each task runs in its own new scope, built from this block's context with
                    // ContextKeys.adKey and the other listed keys removed.
                    CoroutineScope(
                        x1_2.b.plus(context).minusKey(ContextKeys.adKey).minusKey(a0_2.a).minusKey(h1_2.a)
                    ).launch(
                        block = AdFrameTask(
                            null,
                            session,
                            adResult
                        ) as suspend CoroutineScope.() -> kotlin.Unit
                    )

                    // A separate scope with the same derived context is built for the refresh
                    // task, so it does not share a Job object with the frame task's scope.
                    CoroutineScope(
                        x1_2.b.plus(context).minusKey(ContextKeys.adKey).minusKey(a0_2.a).minusKey(h1_2.a)
                    ).launch(
                        block = AdRefreshTask(
                            session,
                            null, 2
                        ) as suspend CoroutineScope.() -> kotlin.Unit
                    )
                    // This is cleared only after both tasks are launched. A later run with no
                    // pending session then takes the AdEventTask path.
                    frameHolder.pendingSession = null
                } else {
                    CoroutineScope(
                        x1_2.b.plus(context).minusKey(ContextKeys.adKey).minusKey(a0_2.a).minusKey(h1_2.a)
                    ).launch(
                        block = AdEventTask(
                            frameHolder,
                            null, 1
                        ) as suspend CoroutineScope.() -> kotlin.Unit
                    )
                }
            }

            18 -> {
                // Variant 18. watermark keeps its initial empty string when config is null, or
                // when the key is missing or not a string, because that exception is swallowed.
                val config = subject as JsonObject?
                var watermark = ""
                if (config != null) {
                    try {
                        watermark = config.get("watermark_overlay_png_base64").asString
                    } catch (unused2: Exception) {
                    }
                }
                (param as ads_mobile_sdk.NativeAd).watermark = watermark
            }

            19 -> {
                // Variant 19 hands a SessionFinisher for the session to the manager's executor
                // under the name "FinishOmidSession".
                val omidHolder = subject as OmidHolder
                val adSession = param as AdSession
                val sessionManager = omidHolder.sessionManager

                // The executor's result is returned as the block's result.
                return sessionManager.executor.execute(
                    "FinishOmidSession",
                    SessionFinisher(adSession, 0)
                ) as kotlin.Unit
            }

            20 -> {
                // Variant 20. The container view is taken out of the subject group, and the result
                // of attach is returned as the block's value.
                val parentGroup = subject as ViewGroup
                val adViewHolder = param as AdViewHolder

                // The container is detached from this group before it is attached again.
                parentGroup.removeView(adViewHolder.adContainerView())
                val currentContext = adViewHolder.activityTracker.currentContext()
                // The currently tracked context is preferred. The application context is used only
                // when none is tracked.
                return adViewHolder.attach(currentContext ?: adViewHolder.appContext)
            }

            21 -> {
                // Variant 21 stores the lifecycle callbacks on the view, which comes from invoke's
                // receiver.
                val adView = subject as AdView
                val lifecycleObserver = param as LifecycleCallbacks
                adView.lifecycleCallbacks = lifecycleObserver
            }

            else -> {
                // Any variant not listed above expects a ResumableCall as subject and a
                // CallbackObserver as param.
                val resumableCall = subject as ResumableCall

                // The observer is cancelled only if the call never resumed. A resumed call is left
                // alone.
                if (!resumableCall.resumed) {
                    (param as CallbackObserver).cancel()
                }
            }
        }

        // Shared result for every branch that did not return earlier.
        return kotlin.Unit
    }
}
