package app.fensatix

import com.facebook.g0_2
import com.facebook.r_2
import f0.a_2
import f0.b_2
import w.u_2
import java.util.Collections
import java.util.WeakHashMap

/** Tracks objects that threw, so callers can later check whether an object is among them. */
object FensaTix {
  /**
   * Weak keys let tracked objects be garbage collected, after which isCrashing returns false.
   * Membership uses the objects' own equals and hashCode.
   */
  val trackedObjects: MutableSet<Any> =
    Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

  /** When not set, [handleThrowable] does nothing. */
  var enabled: Boolean = false

  /**
   * Tracks [o] when [enabled] is true. If [g0_2.c] also returns true, the [exception] is
   * analyzed and saved as well.
   */
  fun handleThrowable(
    o: Any,
    exception: Throwable?,
  ) {
    // Objects that throw while this is disabled are never recorded, so isCrashing stays false for
    // them.
    if (!enabled) return
    trackedObjects.add(o)
    r_2.a
    if (g0_2.c()) {
      a_2.a(exception)
      u_2.b(exception, b_2.FensaTix).b()
    }
  }

  /** It returns if the [o] is tracked before or not. */
  fun isCrashing(o: Any): Boolean = trackedObjects.contains(o)
}
