/*
 * Initializes the ads SDK from a Context. It first requires the application context to be an
 * Application. The first call in the process starts a single-thread "WebView" executor and
 * launches an ApplicationTask on it. Every call then gets or creates the shared component under
 * the holder's lock, stores the init config and the request settings in it, and runs the SDK
 * initializer. The config and settings are written before InitTask starts, and the caller's thread
 * blocks until that task finishes.
 */
package dorsatia

import ads_mobile_sdk.AdsComponentImpl
import ads_mobile_sdk.ApplicationTask
import ads_mobile_sdk.ComponentBuilder
import ads_mobile_sdk.InitTask
import ads_mobile_sdk.InitializationConfigHolder
import ads_mobile_sdk.NamedThreadFactory
import ads_mobile_sdk.SdkConstants
import ads_mobile_sdk.SdkInitializer
import ads_mobile_sdk.SdkState
import ads_mobile_sdk.SettingsStore
import android.app.Application
import android.content.Context
import com.google.common.util.concurrent.a1_2
import com.ironsource.adapters.admob.AdMobInitCallback
import coroutinecore.CoroutineLaunch
import coroutinecore.ExecutorDispatcher
import durations.Durations
import durations.TimeScale
import initconfig.InitConfig
import settings.RequestSettings
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object AdsSdkInitializer {
    @JvmField
    val lock = Any()

    @JvmStatic
    fun initialize(
        context: Context,
        initializationConfig: InitConfig,
        callback: AdMobInitCallback?,
    ) {
        val initContext: Context = context.applicationContext
        // Throws IllegalArgumentException when the application context is some other Context
        // subclass.
        require(initContext is Application) { "The provided application context is not an instance of Application. The Google Mobile Ads SDK should not be used from contexts like BroadcastReceivers, only Services and Activities." }
        // The WebView executor is started only once.
        if (SdkState.started.compareAndSet(false, true)) {
            val marker = SdkConstants.value
            val threadFactory = NamedThreadFactory("WebView")
            // With one core thread, one maximum thread and an unbounded queue, tasks submitted to
            // this executor run one at a time, in submission order.
            val executor = ThreadPoolExecutor(
                1,
                1,
                Durations.toRawDuration(0L, TimeScale.SECONDS),
                TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                threadFactory,
            )
            val listeningExecutor = a1_2(executor)
            CoroutineLaunch.launch(
                CoroutineLaunch.scopeOf(ExecutorDispatcher(listeningExecutor)),
                null,
                null,
                ApplicationTask(initContext, null, 13),
                3,
            )
        }
        val holder = SdkState.componentHolder
        val builder = ComponentBuilder(4, context, initContext)
        // The check and the creation happen inside one lock, so the builder runs at most once
        // while the holder is empty. A builder object is still constructed on every call.
        val instance = synchronized(holder) {
            if (holder.backingField == null) {
                holder.backingField = builder.invoke()
            }
            // The exception is thrown only if the builder returned null.
            holder.backingField
                ?: throw UninitializedPropertyAccessException("lateinit property backingField has not been initialized")
        }
        val component = instance as AdsComponentImpl
        (component.initConfigHolderProvider.get() as InitializationConfigHolder).config = initializationConfig
        val settingsStore = component.settingsStoreProvider.get() as SettingsStore
        val requestSettings: RequestSettings = initializationConfig.requestSettings
        // Writes the request settings through the store's first delegated property.
        settingsStore.delegate.setValue(settingsStore, SettingsStore.delegatedProperties[0], requestSettings)
        val initializer = component.initializerProvider.get() as SdkInitializer
        // Blocks the calling thread until InitTask completes. The callback is passed through to
        // the task.
        CoroutineLaunch.runBlocking(InitTask(initializer, callback, null, 1))

        synchronized(lock) {
            // Waits until no other thread holds the lock.
        }
    }
}
