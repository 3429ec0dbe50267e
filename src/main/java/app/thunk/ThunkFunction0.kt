/*
 * Implements a zero-argument function whose behaviour is chosen by an integer switch id, with a
 * single captured value as its only input. Each call to invoke casts that captured value to the
 * type its branch expects and returns one result, such as a Boolean gate, a log message, a client
 * object, an executor or a list. The longest branch lists classpath roots: plain file directories,
 * plus jar files found through their manifests, which it opens by reading the zip central
 * directory itself. No state is shared between calls apart from what the captured object holds,
 * and calls may come in any order.
 */
package app.thunk

import ads_mobile_sdk.ao
import ads_mobile_sdk.au2
import ads_mobile_sdk.av0
import ads_mobile_sdk.bn0
import ads_mobile_sdk.c21
import ads_mobile_sdk.dt2
import ads_mobile_sdk.ep3
import ads_mobile_sdk.eq2
import ads_mobile_sdk.ev
import ads_mobile_sdk.fw0
import ads_mobile_sdk.hh3
import ads_mobile_sdk.hv0
import ads_mobile_sdk.ih1
import ads_mobile_sdk.kh3
import ads_mobile_sdk.ki
import ads_mobile_sdk.ks0
import ads_mobile_sdk.mt0
import ads_mobile_sdk.mv0
import ads_mobile_sdk.n53
import ads_mobile_sdk.ns
import ads_mobile_sdk.ou0
import ads_mobile_sdk.p30
import ads_mobile_sdk.qr0
import ads_mobile_sdk.s01
import ads_mobile_sdk.s8_2
import ads_mobile_sdk.tu0
import ads_mobile_sdk.u11
import ads_mobile_sdk.uw0
import ads_mobile_sdk.ux2
import ads_mobile_sdk.xh3
import ads_mobile_sdk.xt
import ads_mobile_sdk.yq3

import android.content.Context

import ads.internal.AdCancelledException
import ads.internal.Utils

import com.google.android.gms.appset.AppSet
import com.google.android.play.core.hsdp.service.HsdpDeepLinkServiceFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import connection.HandshakeHolder

import files.ZipFileSystem

import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.Pair
import kotlin.Unit

import support.SourceBuffers

import util.VariationsHolder

import errors.AdErrorWrapper

/** Zero-arg thunk: `Function0<*>`. Identifies the site via an `Int` [switchId]. */
class ThunkFunction0(
    val capture: Any?,
    val switchId: Int,
) : Function0<Any?> {
    /**
     * Wraps an existing lambda as id 19, so invoking it runs the lambda and turns an
     * SSLPeerUnverifiedException into an empty list.
     */
    constructor(lambda: Function0<*>) : this(lambda, 19)

    /**
     * Each branch casts capture without checking it first, so a capture of the wrong type fails
     * with ClassCastException, and any id outside 0 to 19 falls through to the else branch, which
     * expects a HandshakeHolder.
     */
    override fun invoke(): Any? = when (switchId) {
        0 -> {
            capture as ZipFileSystemHolder
            val classLoader    = capture.classLoader
            val zipFileSystem  = capture.fileSystem
            // The empty resource name yields the classpath roots; only file: URLs are kept here,
            // and each is paired with the holder's own file system.
            val resourceUrls   = Collections.list(classLoader.getResources(""))
            val rootsEntries   = resourceUrls.iterator().asSequence()
                .filter { it.protocol == "file" }
                .map { Utils.toPath(File(it.toURI()).toString(), false) }
                .map { path -> Pair(zipFileSystem, path) }
                .toList()

            // Jar roots are found through each jar's META-INF/MANIFEST.MF; only URLs starting with
            // "jar:file:" are handled, and a URL without a "!" maps to null and is filtered out
            // below.
            val jarRootEntries = Collections.list(classLoader.getResources("META-INF/MANIFEST.MF")).asSequence()
                .map { it.toString() }
                .filter { it.startsWith("jar:file:") }
                .map { url: String ->
                    val bangIndex = url.lastIndexOf("!")
                    if (bangIndex != -1) {
                        // Skipping the 4-character "jar:" prefix up to the last "!" leaves the
                        // jar's file URI, e.g. "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" gives
                        // "file:/a/b.jar".
                        val jarFile = url.substring(4, bangIndex)
                        val jarPath = Utils.toPath(File(URI.create(jarFile)).toString(), false)
                        val predicate = ZipEntryFilter.INSTANCE
                        val fileHandle = zipFileSystem.openReadOnly(jarPath)
                        val zipFs = try {
                            // The fixed part of the zip end record is 22 bytes, so a file shorter
                            // than that cannot be a zip; the search starts at the last position
                            // where a whole record fits.
                            val scanStart = fileHandle.size() - 22
                            if (scanStart < 0L) {
                                throw IOException("not a zip: size=" + fileHandle.size())
                            }
                            // The trailing comment length is a 16-bit field, so the record can sit
                            // at most 65536 bytes before the last possible start; e.g. a 100-byte
                            // file gives scanStart 78 and stopOffset 0.
                            val stopOffset = Math.max(scanStart - 65536L, 0L)
                            var scanOffset = scanStart
                            lateinit var record: EocdRecord
                            var commentByteCount = 0
                            // Scan backwards for the end-of-central-directory record.
                            while (true) {
                                // Each candidate offset opens a fresh buffered source, which the
                                // finally block closes whether or not the signature matches.
                                val source = SourceBuffers.buffer(fileHandle.source(scanOffset))
                                try {
                                    if (source.readIntLe() == 101010256) {
                                        // Short fields are masked with 0xffff so they are read as
                                        // unsigned values, not negative numbers.
                                        val diskNumber = source.readShortLe().toInt() and 0xffff
                                        val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                        val entriesOnDisk = (source.readShortLe().toInt() and 0xffff).toLong()
                                        val totalEntries = (source.readShortLe().toInt() and 0xffff).toLong()
                                        // Only single-disk archives are accepted: both disk
                                        // numbers must be 0 and the per-disk entry count must
                                        // equal the total.
                                        if (entriesOnDisk != totalEntries || diskNumber != 0 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        source.skip(4L)
                                        // The 32-bit offset is masked into a Long so offsets above
                                        // 2 GB stay positive.
                                        val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                        commentByteCount = source.readShortLe().toInt() and 0xffff
                                        record = EocdRecord(entriesOnDisk, centralDirectoryOffset, commentByteCount)
                                        // The comment bytes are read and discarded; only their
                                        // length is kept, for reuse if a zip64 record replaces
                                        // this one.
                                        source.readUtf8(commentByteCount.toLong())
                                        break
                                    }
                                } finally {
                                    source.close()
                                }
                                // The search moves back one byte at a time and gives up once it
                                // passes stopOffset.
                                scanOffset--
                                if (scanOffset < stopOffset) {
                                    throw IOException("not a zip: end of central directory signature not found")
                                }
                            }

                            // A zip64 locator may precede the record and point at the real central directory.
                            val locatorOffset = scanOffset - 20
                            // The locator is read only if it would start past offset 0; when its
                            // signature does not match, the plain record found above is kept.
                            if (locatorOffset > 0L) {
                                SourceBuffers.buffer(fileHandle.source(locatorOffset)).use { locator ->
                                    if (locator.readIntLe() == 117853008) {
                                        val diskWithZip64Record = locator.readIntLe()
                                        val zip64RecordOffset = locator.readLongLe()
                                        // The locator must report exactly one disk and the zip64
                                        // record on disk 0, or the archive is treated as spanned.
                                        if (locator.readIntLe() != 1 || diskWithZip64Record != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        SourceBuffers.buffer(fileHandle.source(zip64RecordOffset)).use { zip64 ->
                                            val signature = zip64.readIntLe()
                                            if (signature != 101075792) {
                                                throw IOException(
                                                    "bad zip: expected " + ZipFiles.hex(101075792) +
                                                        " but was " + ZipFiles.hex(signature)
                                                )
                                            }
                                            // Skips the record size and the two version fields to
                                            // reach the disk numbers.
                                            zip64.skip(12L)
                                            val diskNumber = zip64.readIntLe()
                                            val diskWithCentralDir = zip64.readIntLe()
                                            val entriesOnDisk = zip64.readLongLe()
                                            if (entriesOnDisk != zip64.readLongLe() || diskNumber != 0 || diskWithCentralDir != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            // Skips the central directory size to reach its 64-bit
                                            // offset, which replaces the 32-bit values read
                                            // earlier while keeping the comment length.
                                            zip64.skip(8L)
                                            val centralDirectoryOffset = zip64.readLongLe()
                                            record = EocdRecord(entriesOnDisk, centralDirectoryOffset, commentByteCount)
                                        }
                                    }
                                }
                            }

                            // Entries are read in order from the central directory offset, each
                            // one through ZipFiles.readEntry.
                            val entries = ArrayList<ZipEntry>()
                            SourceBuffers.buffer(fileHandle.source(record.centralDirectoryOffset)).use { centralDirectory ->
                                val entryCount = record.entryCount
                                var entryIndex = 0L
                                while (entryIndex < entryCount) {
                                    val entry = ZipFiles.readEntry(centralDirectory)
                                    // A local header at or beyond the central directory is
                                    // rejected, so an entry can never point into the directory
                                    // itself.
                                    if (entry.offset >= record.centralDirectoryOffset) {
                                        throw IOException("bad zip: local file header offset >= central directory offset")
                                    }
                                    // Only entries accepted by ZipEntryFilter.INSTANCE go into the
                                    // index that backs the returned ZipFileSystem.
                                    if (predicate.invoke(entry) as Boolean) {
                                        entries.add(entry)
                                    }
                                    entryIndex++
                                }
                            }
                            val index = ZipFiles.buildIndex(entries)
                            ZipFileSystem(jarPath, zipFileSystem, index)
                        } catch (e: Throwable) {
                            // On any failure the handle is closed before the error is rethrown; a
                            // close failure is attached as suppressed, so the first error still
                            // wins.
                            try {
                                fileHandle.close()
                            } catch (closeError: Throwable) {
                                e.addSuppressed(closeError)
                            }
                            throw e
                        }
                        // On success the handle is closed too, and close errors are ignored
                        // because the index is already built.
                        try {
                            fileHandle.close()
                        } catch (ignored: Throwable) {
                        }
                        // Each jar is exposed at ZipFileSystemHolder.ROOT of its own zip file
                        // system.
                        Pair(zipFs, ZipFileSystemHolder.ROOT)
                    } else {
                        null
                    }
                }
                .filterNotNull()
                .toList()

            // Jar roots come before directory roots in the returned list.
            jarRootEntries + rootsEntries
        }
        1 -> {
            capture as c21
            val cachedSdkConfig = capture.d.a()
            // Returns true when a cached value exists and its d reports "force_use_cronet";
            // otherwise the answer comes from a on capture.a with that key and default false.
            if (cachedSdkConfig != null && cachedSdkConfig.d.getBoolean("force_use_cronet")) {
                true
            } else {
                val flags = capture.a
                flags.a("gads:use_cronet_for_http_client:enabled", false, ao.`a$10`) as Boolean
            }
        }
        2 -> {
            capture as ep3
            // Returns the Boolean from a on capture.e for the startup WebView key, with default
            // false.
            capture.e.a("gads:startup_webview_during_initialization:enabled", false, ao.`a$10`) as Boolean
        }
        3 -> {
            capture as p30
            val manager = capture.g_2
            val flags = capture.b_5
            // With no g_2 the result is the offline-client key from b_5 with default true, or
            // simply true when b_5 is also null.
            if (manager == null) {
                if (flags != null) {
                    flags.a("gads:use_cronet_fallback_provider_for_offline_client:enabled", true, ao.`a$10`) as Boolean
                } else {
                    true
                }
            } else {
                if (flags != null) {
                    // When b_5 is present, manager.b() runs only if the initialize key allows it;
                    // when b_5 is null it always runs.
                    if (flags.a("gads:initialize_device_tier_manager_in_cronet_provider:enabled", true, ao.`a$10`) as Boolean) {
                        manager.b()
                    }
                } else {
                    manager.b()
                }
                // The threshold comes from b_5 with qr0.B as default, or is qr0.B itself when b_5
                // is null.
                val memoryTierThreshold = if (flags != null) {
                    (flags.a("gads:cronet_fallback_device_memory_threshold", qr0.B, ao.`a$25`) as Number).toInt()
                } else {
                    qr0.B
                }
                val memoryTier = manager.b.get()
                // True when the tier number read from manager.b is at or below the threshold, e.g.
                // tier 2 with threshold 3 gives true.
                memoryTier.number <= memoryTierThreshold
            }
        }
        4 -> {
            val context = (capture as ki).a
            // Returns an AppSet client for the captured object's context.
            AppSet.getClient(context)
        }
        5 -> {
            capture as ks0
            // Returns the a of capture.G unchanged.
            capture.G.a
        }
        6 -> {
            "CSRB buildSdkCoreAdUrlResult: " + capture
        }
        7 -> {
            capture as JsonObject
            var params      = ""
            var csrbErrors: List<String>? = null
            // Only the keys "params" and "csrb_errors" are read and any others are skipped; a
            // missing "params" leaves "" and a missing "csrb_errors" leaves null.
            for ((key, jsonElem) in capture.entrySet()) {
                jsonElem as JsonElement
                when (key) {
                    "params" -> params = jsonElem.asString
                    "csrb_errors" -> {
                        val errors = jsonElem.asString
                        // Splitting "a,b" gives ["a", "b"], while an empty string gives a list
                        // holding one empty string.
                        csrbErrors = errors.split(",")
                    }
                }
            }
            n53(params, csrbErrors)
        }
        8 -> {
            val context = (capture as s01).a
            // Returns a deep-link service created for the captured context.
            HsdpDeepLinkServiceFactory.create(context)
        }
        9 -> {
            capture as mt0
            // Calls a with ev.CLOSE_BUTTON for its side effect and returns Unit.
            capture.a(ev.CLOSE_BUTTON)
            Unit
        }
        10 -> {
            capture as VariationsHolder
            // The pair's parts are cast to ns and xt and used only to build the log message.
            val urlRequestTaskData = capture.first as ns
            val urlResponseTaskData = capture.second as xt
            "variations header: " + urlRequestTaskData + ", " + urlResponseTaskData
        }
        11 -> {
            // Builds a log message that includes the failed exception.
            capture as Exception
            "Call to initialize WorkManager failed: $capture"
        }
        12 -> {
            "Creating Thread with priority offset " + capture as Int
        }
        13 -> {
            capture as u11
            val ctx = capture.a
            // The Boolean in ctx.e.value picks between ctx.c and ctx.b; the !! throws if the
            // chosen one returns null.
            val baseExecutor =
                if (ctx.e.value as Boolean) ctx.c.get()!!
                else                      ctx.b.get()!!
            // Whichever of capture.c and capture.b is non-null is passed to the chosen executor's
            // a, c first, and that executor is returned.
            capture.c?.let { baseExecutor.a(it) }
            capture.b?.let { baseExecutor.a(it) }
            baseExecutor
        }
        14 -> {
            capture as au2
            "Ad Request Signals: " + capture.t
        }
        15 -> {
            capture as yq3
            // Returns the Boolean from a on capture.c for the profile key, with default false.
            capture.c.a("gads:use_gma_profile:enabled", false, ao.`a$10`) as Boolean
        }
        16 -> {
            capture as bn0
            val cuiTracer = capture.c
            val cui = fw0.CUI_NAME_INIT_FIREBASE_ANALYTICS
            val fbAnalyticsDefaultMetadata: List<Nothing> = emptyList()
            val adRequestBuilder = eq2()
            val requestTracker = ih1()
            val requestLogger = dt2()
            val requestListener = s8_2()
            val errorReporter = kh3(adRequestBuilder, requestTracker, requestLogger, requestListener)

            // When hh3.b().a is null the span comes from ux2.a with the tracer and a fresh kh3;
            // otherwise hh3.a creates it.
            val span = if (hh3.b().a == null) {
                ux2.a(cuiTracer, cui, fbAnalyticsDefaultMetadata, errorReporter)
            } else {
                hh3.a(cui, fbAnalyticsDefaultMetadata, true)
            }

            span.use {
                try {
                    val firebaseAnalytics = try {
                        val analyticsDelegate = capture.d
                        // When the integration key is false, the use block returns null at once
                        // and no class is loaded.
                        if (!(analyticsDelegate.a("gads:firebase_analytics_integration:enabled", true, ao.`a$10`) as Boolean)) {
                            return@use null
                        }
                        // The class name comes from capture.d.N(), and its static
                        // getInstance(Context) is called reflectively with capture.a.
                        Class.forName(capture.d.N())
                            .getMethod("getInstance", Context::class.java)
                            .invoke(null, capture.a)
                    } catch (ex: Exception) {
                        // Any Exception from the lookup or reflection is logged at level 4 and
                        // turns the result into null rather than an error.
                        xh3.a(4, "Exception while getting Firebase Analytics SDK instance", ex)
                        null
                    }
                    if (firebaseAnalytics is av0) {
                        // Only an av0 result is passed on to xh3.a; the instance is returned
                        // whatever its type.
                        xh3.a(firebaseAnalytics, false)
                    }
                    firebaseAnalytics
                } catch (e: Throwable) {
                    // Report the failure to the trace, then rethrow it as the SDK's own exception type.
                    span.b(e)
                    // Every failure is first reported through span.b. Cancellation is rethrown
                    // before span.a is called.
                    if (e is AdCancelledException) {
                        throw e
                    }
                    span.a(e)
                    if (e is AdErrorWrapper) {
                        throw uw0(e)
                    }
                    if (e is CancellationException) {
                        throw ou0(e)
                    }
                    if (e is mv0) {
                        throw e
                    }
                    throw tu0(e)
                }
            }
        }
        17 -> {
            "Pre break glass URL result: " + (capture as hv0).b
        }
        18 -> {
            // Returns the captured value unchanged, cast to a List.
            capture as List<*>
        }
        19 -> {
            // Runs the wrapped lambda and requires a List result; only SSLPeerUnverifiedException
            // is caught, and it becomes an empty list.
            try {
                (capture as Function0<*>).invoke() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any?>()
            }
        }
        else -> {
            capture as HandshakeHolder
            // The !! throws if the holder has no handshake; each certificate returned by a() is
            // then cast to X509Certificate.
            val certificates = capture.handshake!!.a()
            certificates.asSequence()
                .map { it as X509Certificate }
                .toList()
        }
    }
}
