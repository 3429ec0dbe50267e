/*
 * Implements g by passing every call to callHandler.a along with itself, a distinct index from 0
 * to 6 and the arguments packed in an array. It then casts the result to the method's declared
 * return type.
 */
package app.zipline.bridge

import app.zipline.bridge.g
import ads.bridge.tasks.c0_2
import ads.bridge.tasks.r0_2

/** Stub of [g] that forwards each call to [callHandler] together with the method's index. */
class LoggerStub(
  val callHandler: c0_2,
) : g {
  override fun z(): Set<String> {
    return callHandler.a(this, 6, arrayOf()) as Set<String>
  }

  override fun i0(id: Int) {
    // The cast throws ClassCastException if the handler returns anything but Unit, and the same
    // holds for the other Unit methods.
    callHandler.a(this, 1, arrayOf(id)) as Unit
  }

  override fun H0(level: String, message: String, throwable: Throwable?): Unit {
    callHandler.a(this, 2, arrayOf(level, message, throwable)) as Unit
  }

  override fun g(name: String) {
    callHandler.a(this, 3, arrayOf(name)) as Unit
  }

  override fun U(name: String): r0_2 {
    return callHandler.a(this, 4, arrayOf(name)) as r0_2
  }

  override fun close() {
    callHandler.a(this, 5, arrayOf()) as Unit
  }

  override fun V(first: Int, second: Int) {
    callHandler.a(this, 0, arrayOf(first, second)) as Unit
  }
}
