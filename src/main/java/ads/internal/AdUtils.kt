/*
 * Holds shared constants and static helpers used across the SDK, and declares three abstract hooks
 * for subclasses. The constants are IndexedFunction and IndexedCallback instances built with fixed
 * integers, plus one SharedState lock. The helpers do not depend on each other and need no call
 * order. They handle OMID attestation URLs, build cache keys, turn OkHttp requests into Gson JSON,
 * unwrap throwables, hash strings with SHA-256, set a tiled Base64 background on a view, and look
 * up an extension registry.
 */
package ads.internal

import ads_mobile_sdk.a2_2
import ads_mobile_sdk.ov
import ads_mobile_sdk.pb1
import ads_mobile_sdk.rm0
import ads_mobile_sdk.ul0
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import coroutine.AdSuspendLambda
import events.AdEvent
import java.security.MessageDigest
import java.math.BigInteger
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.Request
import shared.SharedState
import timing.TimeFormat

/**
 * Contains static utilities used by the SDK.
 */
abstract class AdUtils {
  /**
   * The ORDER_ constants wrap the odd values 1 to 27 and the SLOT_ constants the even values 0 to
   * 12. The companion creates each one once, so every caller shares the same instance.
   */
  public companion object {
    @JvmField
    public val ORDER_3: IndexedFunction = IndexedFunction(3)

    @JvmField
    public val ORDER_5: IndexedFunction = IndexedFunction(5)

    @JvmField
    public val ORDER_7: IndexedFunction = IndexedFunction(7)

    @JvmField
    public val ORDER_9: IndexedFunction = IndexedFunction(9)

    @JvmField
    public val ORDER_11: IndexedFunction = IndexedFunction(11)

    @JvmField
    public val ORDER_13: IndexedFunction = IndexedFunction(13)

    @JvmField
    public val ORDER_15: IndexedFunction = IndexedFunction(15)

    @JvmField
    public val ORDER_17: IndexedFunction = IndexedFunction(17)

    @JvmField
    public val ORDER_19: IndexedFunction = IndexedFunction(19)

    @JvmField
    public val ORDER_21: IndexedFunction = IndexedFunction(21)

    @JvmField
    public val ORDER_23: IndexedFunction = IndexedFunction(23)

    @JvmField
    public val ORDER_25: IndexedFunction = IndexedFunction(25)

    @JvmField
    public val ORDER_27: IndexedFunction = IndexedFunction(27)

    @JvmField
    public val LOCK: SharedState<Any> = SharedState<Any>()

    @JvmField
    public val SLOT_0: IndexedCallback = IndexedCallback(0)

    @JvmField
    public val SLOT_2: IndexedCallback = IndexedCallback(2)

    @JvmField
    public val SLOT_4: IndexedCallback = IndexedCallback(4)

    @JvmField
    public val SLOT_6: IndexedCallback = IndexedCallback(6)

    @JvmField
    public val SLOT_8: IndexedCallback = IndexedCallback(8)

    @JvmField
    public val SLOT_10: IndexedCallback = IndexedCallback(10)

    @JvmField
    public val SLOT_12: IndexedCallback = IndexedCallback(12)

    @JvmField
    public val ORDER_1: IndexedFunction = IndexedFunction(1)

    /**
     * Acts only when the "method" query parameter is "attest". A missing or empty method returns
     * at once, and any other method is ignored. Any exception is logged and not rethrown.
     */
    @JvmStatic
    public fun handleOmidUrl(uri: Uri) {
      try {
        val methodName: String? = uri.getQueryParameter("method")
        if (TextUtils.isEmpty(methodName)) {
          uri.toString()
          return
        }
        when (methodName) {
          "attest" -> {
            // Copies every query parameter into a map. For a repeated name, getQueryParameter
            // gives its first value, so later values are lost.
            val queryParams: MutableMap<String, String?> = HashMap()
            for (param: String in uri.queryParameterNames) {
              queryParams.put(param, uri.getQueryParameter(param))
            }
            // This inner catch gives attestation failures their own log message, and the outer
            // catch covers errors while reading the URI.
            try {
              AttestationHandler.attest(pb1.b.a.getApplicationContext(), queryParams.get("mechanism"),
                  ads_mobile_sdk.e7_2(queryParams))
            } catch (e: Exception) {
              Log.e("OMIDLIB", "Error processing attestation request in OmidNativeUrlHandler", e)
            }
          }
        }
      } catch (e: Exception) {
        Log.e("OMIDLIB", "OmidNativeUrlHandler failed to handle url [" + uri + "]", e)
      }
    }

    /**
     * Builds a dot-separated key from [a2_2], the fill status and the request time.
     */
    @JvmStatic
    public fun buildCacheKey(
      adRequest: a2_2?,
      fillStatus: rm0,
      requestTime: Long,
      slotIndex: Int?,
    ): String {
      // A null request gives an empty key rather than an exception.
      if (adRequest == null) return ""
      val adUnitId: String = adRequest.m0
      // The key starts as n, fillStatus.a and the formatted time, joined by dots. The ad unit id
      // is added only when it is non-empty, and slotIndex only when the id is non-empty and
      // slotIndex is non-null. With n "A", a "B", time formatted as "T" and an empty id, the key
      // is "A.B.T" and slotIndex is ignored.
      var key: String = adRequest.n + "." + fillStatus.a + "." + TimeFormat.format(requestTime)
      if (adUnitId.length > 0) {
        key = StringHelpers.concat(key, ".", adUnitId)
        if (slotIndex != null) {
          return key + "." + slotIndex
        }
      }
      return key
    }

    /**
     * Converts requests into json.
     */
    @JvmStatic
    public fun requestToJson(request: Request): JsonObject {
      // Output has the shape
      // {"firstline":{"uri","verb"},"headers":[{"name","value"},...],"body":...}. The "headers"
      // key is left out when there are no headers, and "body" is left out when the body is null.
      val json = JsonObject()
      val firstLine = JsonObject()
      firstLine.addProperty("uri", request.url.toString())
      firstLine.addProperty("verb", request.method)
      json.add("firstline", firstLine)
      val requestHeaders = request.headers
      if (requestHeaders.size > 0) {
        val headers = JsonArray()
        // Headers are visited as name and value pairs in order, so a repeated header name gives
        // one array entry per value.
        for (header in requestHeaders) {
          val entry = JsonObject()
          entry.addProperty("name", header.first)
          entry.addProperty("value", header.second)
          headers.add(entry)
        }
        json.add("headers", headers)
      }
      val body = request.body
      if (body != null) {
        // The body's bytes are encoded as Base64 DEFAULT, so the value wraps at 76 characters and
        // ends with a newline.
        val content = okio.Buffer()
        // The whole body is written into an in-memory buffer before it is encoded.
        body.writeTo(content)
        json.addProperty("body", Base64.encodeToString(content.readByteArray(), Base64.DEFAULT))
      }
      return json
    }

    /**
     * Only one level of wrapping is removed. Any other throwable, or null, is returned as it is.
     */
    @JvmStatic
    public fun unwrapThrowable(`in`: Throwable?): Throwable? = if (`in` is
        WrappedThrowable) (`in` as WrappedThrowable?)!!.unwrap() else `in`

    /**
     * Hashes the string's UTF-8 bytes with SHA-256 and formats the digest as uppercase hex,
     * zero-padded to at least 32 digits. Any exception gives null.
     */
    @JvmStatic
    public fun hashKey(string: String): String? {
      try {
        val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(string.toByteArray())
        return String.format(Locale.US, "%032X", BigInteger(1, messageDigest.digest()))
      } catch (e: Exception) {
        return null
      }
    }

    /**
     * Passes the arguments to StringHelpers.truncate in reverse order, length first.
     */
    @JvmStatic
    public fun truncateString(`in`: String, length: Int): String = StringHelpers.truncate(length, `in`)

    /**
     * The view is made non-clickable and non-focusable before anything else, so this happens even
     * when the image is empty or cannot be decoded. Resources come from the application context
     * when there is one.
     */
    @JvmStatic
    public fun setBase64Background(
      context: Context,
      view: View,
      encodedImage: String?,
    ) {
      view.setClickable(false)
      view.setFocusable(false)
      if (!TextUtils.isEmpty(encodedImage)) {
        val app: Context? = context.getApplicationContext()
        val resources: Resources? = (app ?: context).getResources()
        if (resources != null) {
          val metrics: DisplayMetrics? = resources.getDisplayMetrics()
          if (metrics != null) {
            val image: ByteArray
            try {
              // Invalid Base64 returns early and leaves the view's background unchanged.
              image = Base64.decode(encodedImage!!, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
              /* Invalid Base64 String */
              return
            }
            val bitmap: Bitmap? = BitmapFactory.decodeByteArray(image, 0, image.size)
            val drawable: BitmapDrawable = BitmapDrawable(resources, bitmap)
            // Matching the display density scales the bitmap for the screen, and REPEAT on both
            // axes tiles it when the view is larger than the bitmap.
            drawable.setTargetDensity(metrics.densityDpi)
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            view.setBackground(drawable)
          }
        }
      }
    }

    /**
     * Loads the named protobuf loader class with this class's loader. When that class is absent,
     * the service iterator below is empty, no registry is collected, and the method returns null.
     * When the class is present, every path ends in an exception.
     */
    @JvmStatic
    public fun loadExtensionRegistry(): ul0? {
      val loader: ClassLoader? = AdUtils::class.java.getClassLoader()
      // Compares ul0's class with itself, so this branch is always entered.
      if (ul0::class.java == ul0::class.java) {
        val loaderClass: Class<*>? = try {
          Class.forName("com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader", true, loader)
        } catch (e: ClassNotFoundException) {
          null
        }
        if (loaderClass != null) {
          val instance: Any? = try {
            loaderClass.getConstructor().newInstance()
          } catch (e: ReflectiveOperationException) {
            throw IllegalStateException(e)
          }
          // A loaded instance can never be used as ul0
          if (instance != null) {
            throw ClassCastException()
          }
          throw NullPointerException()
        }
      }
      // Iterates a zero-length array, so the loop body never runs.
      val iter: Iterator<AdUtils?> = try {
        Arrays.asList(*arrayOfNulls<AdUtils>(0)).iterator()
      } catch (e: Throwable) {
        throw ServiceConfigurationError(e.message, e)
      }
      val registries: ArrayList<ul0> = ArrayList()
      while (iter.hasNext()) {
        try {
          if (iter.next() != null) {
            throw ClassCastException()
          }
        } catch (e: ServiceConfigurationError) {
          Logger.getLogger(ov::class.java.getName()).log(Level.SEVERE, "Unable to load ul0", e)
          continue
        }
        throw NullPointerException()
      }
      // A single registry is returned directly. Several would be merged by invoking ul0's static
      // "combine" through reflection, with reflection failures wrapped in IllegalStateException.
      if (registries.size == 1) {
        return registries[0]
      }
      if (registries.size == 0) {
        return null
      }
      try {
        return ul0::class.java.getMethod("combine", Collection::class.java).invoke(null, registries) as ul0
      } catch (e: ReflectiveOperationException) {
        throw IllegalStateException(e)
      }
    }
  }

  public abstract fun createAd(spec: AdSpec, callback: AdSuspendLambda): Any?

  public abstract fun reset()

  public abstract fun onEvent(event: AdEvent)
}
