/*
 * Implements Callable as a tagged union: kind selects the job that call() runs, and first and
 * second carry that job's inputs, cast back inside each branch. Kinds 0 and 1 fill a map and hand
 * it to another object for a result. Kind 2 writes a value through a temporary file renamed over
 * the target. Kind 3 picks one of three providers, kind 4 looks up a method reflectively, kind 5
 * runs a callable and releases a latch, and kind 6 queues an intent and starts a service for it. A
 * kind paired with the wrong argument types fails with ClassCastException at its first cast.
 */
package ads.internal

import ads_mobile_sdk.d8_2
import ads_mobile_sdk.dj0
import ads_mobile_sdk.f63
import ads_mobile_sdk.fl0
import ads_mobile_sdk.g43
import ads_mobile_sdk.k43
import ads_mobile_sdk.mm0
import ads_mobile_sdk.n83
import ads_mobile_sdk.r83
import ads_mobile_sdk.rp1

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.firebase.messaging.f0_2
import com.google.firebase.messaging.MultiRoleHolder
import com.unity3d.ads.core.data.repository.AndroidDiagnosticEventRepository

import files.FileSupport

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

// Runs one of several background jobs, chosen by kind.
class MultiTask(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Callable<Any?> {

    /**
     * Convenience constructor for kind 6, storing the intent as first and the context as second,
     * the order in which the kind 6 branch casts them back.
     */
    constructor(
        context: Context,
        intent: Intent,
    ) : this(6, intent, context)

    override fun call(): Any? =
        when (kind) {
            0 -> {
                val engineHolder = first as g43
                val context = second as Context
                val engine = engineHolder.a.a()
                // When engineHolder.a.a() returns null, an event is recorded and the empty string
                // is returned instead of throwing.
                if (engine == null) {
                    engineHolder.d.b(fl0.EVENT_ID_DG_ENGINE_NULL_HANDLE)
                    ""
                } else {
                    // Map filling and the engine call run under the engine's lock, so concurrent
                    // kind 0 tasks on one engine do not interleave; the fixed entries written
                    // after the contributors replace any values under the same keys.
                    val signals = synchronized(engine) {
                        val config = engine.c as dj0
                        val sources = config.b
                        val map = HashMap<String, Any?>()
                        for (contributor in sources.a as Set<SignalContributor>) {
                            contributor.contribute(map)
                        }
                        config.a(map)
                        map["f"] = "q"
                        map["ctx"] = context
                        map["aid"] = null
                        val bytes = engine.a(map)
                        if (engine.a) {
                            map.clear()
                        }
                        com.google.firebase.messaging.m.a(bytes)
                    }
                    // A null result is reported as a separate event but also becomes the empty
                    // string, so callers see "" on both failure paths.
                    if (signals == null) {
                        engineHolder.d.b(fl0.EVENT_ID_DG_ENGINE_NULL_QUERY_SIGNALS)
                        ""
                    } else {
                        signals
                    }
                }
            }

            1 -> {
                val engine = first as k43
                val context = second as Context
                // A fresh map is built for each call; it is cleared only after a_8 has returned
                // its result, since a_8 reads it.
                val state: MutableMap<String, Any?> = HashMap()
                engine.g_2.a(fl0.EVENT_ID_ORCAS_ENGINE_COMPOSE_STATE, ComposeUseCase(engine, state, context, 0))
                val result = engine.a_8(state)
                state.clear()
                result
            }

            2 -> {
                val store = first as mm0
                val value = second
                // Locking on the store serialises writes, so two kind 2 tasks for the same store
                // cannot write the same temporary file at once.
                synchronized(store) {
                    FileSupport.prepare(store.a)
                    // Write to a temporary file first, then move it over the target
                    val file = File(store.a.parent, store.a.name + ".temp")
                    try {
                        FileOutputStream(file).use { fileOutputStream ->
                            store.c.a(value, fileOutputStream)
                        }
                        // renameTo reports failure by returning false rather than throwing, so the
                        // failure is turned into an IOException that the catch below handles like
                        // a write failure.
                        if (!file.renameTo(store.a)) {
                            throw IOException("Failed to rename file.")
                        }
                    } catch (iOException: IOException) {
                        // The partial temporary file is removed before the exception is rethrown,
                        // so the target file is left as it was before the call.
                        file.delete()
                        throw iOException
                    }
                }
                // Kind 2 has no result; success is signalled only by returning without an
                // exception.
                null
            }

            3 -> {
                val provider = first as r83
                val type = second as d8_2
                // Ordinals 1, 2 and 3 select providers a, b and c; for example ordinal 2 returns
                // provider.b.get(), while ordinal 0 or any ordinal above 3 throws
                // IllegalArgumentException.
                when (type.ordinal) {
                    1 -> provider.a.get() as ServiceHandle
                    2 -> provider.b.get() as ServiceHandle
                    3 -> provider.c.get() as ServiceHandle
                    else -> throw IllegalArgumentException()
                }
            }

            4 -> {
                val loaderHost = first as rp1
                val spec = second as f63
                val classLoader = loaderHost.l
                val key = loaderHost.k
                val encodedClassName = spec.a
                val encodedMethodName = spec.b
                val parameterTypes = spec.c
                // getMethod finds only public methods, including inherited ones, whose parameter
                // types match exactly; every decode, lookup or null failure is rewrapped in
                // IllegalStateException, so callers handle one exception type.
                try {
                    // Class and method names are stored encoded and decoded with the host's key
                    val classBytes = n83.a(encodedClassName, key)
                    val charset: Charset = n83.a
                    val loadedClass = classLoader.loadClass(String(classBytes, charset))
                    val methodBytes = n83.a(encodedMethodName, key)
                    loadedClass.getMethod(String(methodBytes, charset), *parameterTypes)
                } catch (e: DecodeException) {
                    throw IllegalStateException(e)
                } catch (e: ClassNotFoundException) {
                    throw IllegalStateException(e)
                } catch (e: NoSuchMethodException) {
                    throw IllegalStateException(e)
                } catch (e: NullPointerException) {
                    throw IllegalStateException(e)
                }
            }

            5 -> {
                val task = first as com.google.crypto.tink.internal.r0_2
                val countDownLatch = task.d_3 as CountDownLatch?
                val callable = second as ResultCallable
                // The result is stored on the task before the latch is released, and the finally
                // block counts down even when the callable throws, so a waiter is not left blocked
                // by a failure here; a null latch is skipped.
                try {
                    task.b_5 = callable.call()
                } finally {
                    countDownLatch?.countDown()
                }
                null
            }

            6 -> {
                val context = second as Context
                val messageIntent = first as Intent
                val firebaseMessaging = MultiRoleHolder.getInstance()
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Starting service")
                }
                (firebaseMessaging.e as ArrayDeque<Intent>).offer(messageIntent)
                val intent = Intent("com.google.firebase.MESSAGING_EVENT")
                intent.setPackage(context.packageName)
                // Resolve the messaging service class once and cache it
                val serviceClassName: String? =
                    synchronized(firebaseMessaging) {
                        // Only a successful resolution is cached; when resolution fails, null is
                        // returned and the lookup runs again on the next call.
                        val cached = firebaseMessaging.b_5 as String?
                        if (cached != null) {
                            cached
                        } else {
                            val resolveService =
                                context.packageManager.resolveService(
                                    intent,
                                    0,
                                )
                            val serviceInfo = resolveService?.serviceInfo
                            if (serviceInfo == null) {
                                Log.e(
                                    "FirebaseMessaging",
                                    "Failed to resolve target intent service, skipping classname enforcement",
                                )
                                null
                            } else if (context.packageName == serviceInfo.packageName && serviceInfo.name != null) {
                                val name = serviceInfo.name
                                // A leading dot marks a name relative to the package, so package
                                // pkg with name .Svc is stored as pkg.Svc.
                                if (name.startsWith(".")) {
                                    firebaseMessaging.b_5 = context.packageName + serviceInfo.name
                                } else {
                                    firebaseMessaging.b_5 = serviceInfo.name
                                }
                                firebaseMessaging.b_5 as String?
                            } else {
                                Log.e(
                                    "FirebaseMessaging",
                                    "Error resolving target intent service, skipping classname enforcement. Resolved service was: " + serviceInfo.packageName + "/" + serviceInfo.name,
                                )
                                null
                            }
                        }
                    }
                // Without a resolved class name the intent is restricted only by the package set
                // above.
                if (serviceClassName != null) {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d(
                            "FirebaseMessaging",
                            ("Restricting intent to a specific service: " +
                                    serviceClassName),
                        )
                    }
                    intent.setClassName(context.packageName, serviceClassName)
                }
                try {
                    val componentName: ComponentName? =
                        if (firebaseMessaging.hasWakeLockPermission(context)) {
                            f0_2.c(context, intent)
                        } else {
                            val startService = context.startService(intent)
                            Log.d(
                                "FirebaseMessaging",
                                "Missing wake lock permission, service start may be delayed",
                            )
                            startService
                        }
                    // Result codes: -1 when a component was started, 404 when none was found, 401
                    // on SecurityException and 402 on IllegalStateException.
                    if (componentName == null) {
                        Log.e(
                            "FirebaseMessaging",
                            "Error while delivering the message: ServiceIntent not found.",
                        )
                        404
                    } else {
                        -1
                    }
                } catch (e: SecurityException) {
                    Log.e(
                        "FirebaseMessaging",
                        "Error while delivering the message to the serviceIntent",
                        e,
                    )
                    401
                } catch (e: IllegalStateException) {
                    Log.e(
                        "FirebaseMessaging",
                        "Failed to start service while in background: $e",
                    )
                    402
                }
            }

            else -> {
                // Every kind not matched above, including 7, delegates to
                // AndroidDiagnosticEventRepository.a, with second cast to a List.
                AndroidDiagnosticEventRepository.a(first as AndroidDiagnosticEventRepository, second as List<*>)
            }
        }
}
