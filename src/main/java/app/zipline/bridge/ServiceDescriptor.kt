package app.zipline.bridge

import h.i_2
import h.j_2
import app.zipline.bridge.c_2
import ads.bridge.tasks.c0_2
import ads.bridge.tasks.d0_2
import ads.bridge.tasks.i0_2
import ads.bridge.tasks.k_2
import ads.bridge.tasks.l0_2
import ads.bridge.tasks.v0_2
import ads.bridge.tasks.y0_2
import j8.a_2
import p8.r_2

/**
 * Serializer for a service: sends a service by reference, turns a received reference back into
 * a service, and creates the call stub that matches [serviceReturnKind].
 */
class ServiceDescriptor<T : j_2> : j8.b_2<T> {
  /**
   * Writes and reads d0_2 values. The descriptor is taken from this serializer, so both describe
   * the same wire shape.
   */
  val serializer: a_2<d0_2>

  val descriptor: l8.b_2

  lateinit var serialName: String
  lateinit var simpleName: String
  lateinit var serializers: List<*>
  var serviceReturnKind: Int = 0

  constructor() {
    serializer = a_2(d0_2::class)
    descriptor = serializer.d as l8.b_2
  }

  constructor(
    serializers: List<*>,
    serviceReturnKind: Int,
  ) : this() {
    this.serviceReturnKind = serviceReturnKind
    // Kinds 0 to 2 fix the serial name. Any other kind gets the GuestService names, but createStub
    // still switches on the raw kind.
    when (serviceReturnKind) {
      0 -> {
        serialName = "app.cash.zipline.internal.GuestService"
        simpleName = "GuestService"
        this.serializers = serializers
      }
      1 -> {
        serialName = "app.cash.zipline.internal.HostService"
        simpleName = "HostService"
        this.serializers = serializers
      }
      2 -> {
        serialName = "app.cash.zipline.internal.bridge.CancelCallback"
        simpleName = "CancelCallback"
        this.serializers = serializers
      }
      else -> {
        serialName = "app.cash.zipline.internal.GuestService"
        simpleName = "GuestService"
        this.serializers = serializers
      }
    }
  }

  constructor(
    serializers: List<*>,
    serialName: String,
    serviceReturnKind: Int,
  ) : this() {
    this.serviceReturnKind = serviceReturnKind
    // Kinds 3 to 6 use the caller's serialName. An unknown kind is named FlowZiplineCollector, but
    // createStub turns it into y0_2.
    when (serviceReturnKind) {
      3 -> {
        this.serialName = serialName
        simpleName = "FlowZiplineCollector"
        this.serializers = serializers
      }
      4 -> {
        this.serialName = serialName
        simpleName = "FlowZiplineService"
        this.serializers = serializers
      }
      5 -> {
        this.serialName = serialName
        simpleName = "StateFlowZiplineService"
        this.serializers = serializers
      }
      6 -> {
        this.serialName = serialName
        simpleName = "SuspendCallback"
        this.serializers = serializers
      }
      else -> {
        this.serialName = serialName
        simpleName = "FlowZiplineCollector"
        this.serializers = serializers
      }
    }
  }

  /**
   * Serializes [value] by wrapping it together with this adapter in a [l0_2] and writing that
   * with [serializer].
   */
  override fun a(
    encoder: r_2,
    value: T,
  ) {
    val bridgeValue = l0_2(value, this)
    serializer.a(encoder, bridgeValue)
  }

  /**
   * Reads a [i0_2] reference first, then takes the service from its endpoint, using a new [i_2]
   * when the endpoint has none.
   */
  override fun b(decoder: m8.b_2): T {
    // The decoded value must be an i0_2. Anything else throws ClassCastException before the
    // endpoint is asked for the service.
    val receiveByReference = serializer.b(decoder) as i0_2
    val callState = receiveByReference.b
    return callState.i.let { options ->
      callState.f(receiveByReference.a, options ?: i_2(), this)
    }
  }

  override fun d(): l8.f = descriptor

  /**
   * Kind 6 and every unlisted kind produce y0_2. The cast to T is unchecked, so a mismatched kind
   * fails only when the stub is used as T.
   */
  fun createStub(callHandler: c0_2): T = run {
    when (serviceReturnKind) {
      0 -> c_2(callHandler)
      1 -> LoggerStub(callHandler)
      2 -> j.c_2(callHandler)
      3 -> j.h_2(callHandler)
      4 -> k_2(callHandler)
      5 -> v0_2(callHandler)
      else -> y0_2(callHandler)
    }
  } as T

  /**
   * serialName and serviceReturnKind are ignored here. Two descriptors with equal serializers
   * compare equal even if their kinds differ.
   */
  override fun equals(other: Any?): Boolean {
    return other is ServiceDescriptor<*> && javaClass == other.javaClass && serializers == other.serializers
  }

  override fun hashCode(): Int {
    // Depends only on the class, so equal descriptors always share a hash code, and every
    // descriptor lands in the same bucket.
    return this::class.hashCode()
  }

  /** Debug name that's the simple name of the associated service interface. */
  override fun toString(): String = simpleName
}
