/*
 * Loads banner ads into this FrameLayout through the SDK's action dispatcher, either from a
 * BannerRequest or from a serialized ad response string. Both load paths follow the same order:
 * cancel the pending load, wrap the caller's listener in a BannerListenerWrapper bound to this
 * view, dispatch a load action, and then store the loader that load produced. Keeping that loader
 * in adLoader lets a later load, or cancelPendingLoad, stop work that is still running.
 * updateMinimumSize reserves room for adSize only while no ad is shown.
 */
package ads.banner

import ads_mobile_sdk.AdFormatType
import ads_mobile_sdk.AppComponentImpl
import ads_mobile_sdk.AdRequestContext
import ads_mobile_sdk.BannerResponse
import ads_mobile_sdk.LoadBannerAction
import ads_mobile_sdk.ObjectTriple
import ads_mobile_sdk.ProviderFactory
import ads_mobile_sdk.ResponseFactory
import ads_mobile_sdk.ValueFactory
import ads_mobile_sdk.DeviceInfoProvider
import ads_mobile_sdk.ReplacementProvider

import android.content.Context
import android.util.TypedValue
import android.widget.FrameLayout

import androidx.annotation.MainThread

import dorsatia.InitSuspendAction

import ads.internal.AdsRuntime
import ads.internal.NullValues
import ads.internal.ServiceLocator

import app.ads.work.AdLoader

import com.ironsource.adapters.admob.banner.AdMobBannerAdListener

import kotlinx.coroutines.launch

/**
 * A view that displays a banner ad.
 *
 * @property bannerAd The currently loaded banner ad, or null if no ad is loaded.
 */
public class BannerAdView @JvmOverloads public constructor(
  context: Context,
) : FrameLayout(context) {

  /**
   * The setter is internal, so code outside the module can read the loaded ad but cannot replace
   * it.
   */
  public var bannerAd: IndexedPlatformExtension? = null
    @MainThread
    get() = field
    internal set

  internal var adSize: MotionListener? = null

  /**
   * Holds the loader from the most recent load call and stays null until the first load. It is
   * overwritten by each new load after the previous loader has been cancelled.
   */
  private var adLoader: AdLoader? = null

  /**
   * Cancels any pending ad loading operation.
   *
   */
  public fun cancelPendingLoad() {
    // Does nothing when no load has started. Cancellation runs in a coroutine launched on the SDK
    // scope, so this method returns before cancelLoad finishes.
    adLoader?.let { loader ->
      (AdsRuntime.getSDK() as AppComponentImpl).coroutineScopeProvider.get().launch {
        loader.cancelLoad()
      }
    }
  }

  public fun updateMinimumSize() {
    val size = adSize
    // Once an ad is loaded, or when no size is known, the minimum drops to zero so the view can
    // wrap its content. Otherwise the size in dp becomes pixels; for example, a height of 50 at
    // density 2.0 gives a minimumHeight of 100.
    if (bannerAd != null) {
      minimumHeight = 0
      minimumWidth = 0
    } else if (size == null) {
      minimumHeight = 0
      minimumWidth = 0
    } else {
      minimumHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.height.toFloat(),
        context.resources.displayMetrics,
      ).toInt()
      minimumWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.width.toFloat(),
        context.resources.displayMetrics,
      ).toInt()
    }
    // The new minimums take effect only on the next layout pass.
    requestLayout()
  }

  public fun loadAd(
    adRequest: BannerRequest,
    adLoadCallback: AdMobBannerAdListener,
  ) {
    // Cancelling before the new load matters because adLoader is reassigned below, which would
    // drop the only reference to a load that is still running.
    cancelPendingLoad()

    val wrapper = BannerListenerWrapper(adLoadCallback, false, this, 15)

    val dispatcher = (AdsRuntime.getSDK() as AppComponentImpl).actionDispatcherProvider.get()
    val requestContext = AdRequestContext(
      (AdsRuntime.getSDK() as AppComponentImpl).appComponentImpl,
      adRequest,
      AdFormatType.BANNER,
      false,
      false,
      adRequest,
    )

    dispatcher.dispatch(LoadBannerAction(requestContext, wrapper, this, null, 4))

    // The loader is read from the request context only after the action has been dispatched.
    adLoader = requestContext.loader.get()
  }

  public fun loadAdFromResponse(
    adResponse: String,
    adLoadCallback: AdMobBannerAdListener,
  ) {
    cancelPendingLoad()

    val wrapper = BannerListenerWrapper(adLoadCallback, false, this, 15)

    val dispatcher = (AdsRuntime.getSDK() as AppComponentImpl).actionDispatcherProvider.get()
    val component = (AdsRuntime.getSDK() as AppComponentImpl).appComponentImpl

    // Builds the dependencies of a banner loaded from a serialized ad response.
    val responseValue = ValueFactory.create(adResponse)
    val nullValue = NullValues.nullFactory
    val tripleProvider = ProviderFactory(ObjectTriple(nullValue, nullValue, nullValue))
    val adUnitProvider = ProviderFactory(ReplacementProvider(component.adUnitSourceProvider, 29))
    val formatValue = ValueFactory.create(AdFormatType.BANNER)
    val flagValue = ValueFactory.create(false)
    val searchAdProvider = ProviderFactory(
      ResponseFactory(
        component.searchAdConfigProvider,
        formatValue,
        nullValue,
        adUnitProvider,
        flagValue,
        component.responseRewindProvider,
      ),
    )
    // The same loaderProvider is handed to deviceInfoProvider and read again after dispatch to set
    // adLoader.
    val loaderProvider = ProviderFactory(ServiceLocator.adLoaderFactory)
    val deviceInfoProvider = ProviderFactory(
      DeviceInfoProvider(component.coroutineScopeProvider, loaderProvider, 1),
    )
    // Calling get() builds the dependencies here, so the dispatched action receives a finished
    // object rather than a provider.
    val bannerDependencies = ProviderFactory(
      BannerResponse(
        component.bannerConfigProvider,
        component.amazonProvider,
        component.rewindProvider,
        responseValue,
        component.adServerProvider,
        component.coroutineScopeProvider,
        tripleProvider,
        component.dowProvider,
        component.adapterVersionProvider,
        adUnitProvider,
        formatValue,
        component.appInfoProvider,
        searchAdProvider,
        component.fingerprintProvider,
        component.networkInfoProvider,
        deviceInfoProvider,
        7,
      ),
    ).get()

    dispatcher.dispatch(InitSuspendAction(bannerDependencies, wrapper, null, 4))
    adLoader = loaderProvider.get()
  }

  private companion object {
    private const val DEFAULT_VALUE = 0
  }
}
