package app.zipline.bridge

import com.google.firebase.messaging.MultiRoleHolder
import h.b_2
import h.f
import app.zipline.bridge.a_2
import app.zipline.bridge.g
import ads.bridge.tasks.g1_2
import ads.bridge.tasks.r0_2
import w.u_2
import z7.z_2

/**
 * Host-side [g]: logs through [u_2], reads channels and names from [endpoint] and schedules
 * calls on [eventLoop].
 */
class ZiplineLoggerBridge(
  val endpoint: j.g,
  val zipline: f,
  val eventListener: b_2,
  val eventLoop: MultiRoleHolder,
) : g {
  override fun H0(level: String, message: String, throwable: Throwable?) {
    u_2.m(level, message, throwable)
  }

  override fun U(name: String): r0_2 {
    return endpoint.U(name)
  }

  override fun V(callId: Int, argument: Int) {
    // The call is stored under callId before dispatch, so i0 can find and cancel it even before it
    // runs. A repeated callId replaces the earlier entry.
    val pendingCall = a_2(eventLoop, callId, argument)
    (eventLoop.e as LinkedHashMap<Int, a_2>).put(callId, pendingCall)
    (eventLoop.b_5 as z_2).dispatch((eventLoop.c as e8.d).a, pendingCall)
  }

  override fun close() {
  }

  override fun g(name: String) {
  }

  override fun i0(callId: Int) {
    // Find the pending call. Ignore unknown call IDs.
    val pendingCall = (eventLoop.e as LinkedHashMap<Int, a_2>).remove(callId) ?: return

    // Mark the call as cancelled and signal its handle, if any.
    pendingCall.c = true
    // The entry was already removed, so a second cancel for the same ID returns early and signals
    // nothing.
    pendingCall.d?.a(g1_2.a)
  }

  override fun z(): Set<String> {
    return endpoint.z()
  }
}
