package app.fensatix

import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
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
   * Tracks [target] when [enabled] is true. If [FacebookSdk.getAutoLogAppEventsEnabled] also
   * returns true, the [exception] is analyzed and saved as well.
   */
  fun handleThrowable(
    target: Any,
    exception: Throwable?,
  ) {
    // Objects that throw while this is disabled are never recorded, so isCrashing stays false for
    // them.
    if (!enabled) return
    trackedObjects.add(target)
    if (FacebookSdk.getAutoLogAppEventsEnabled()) {
      ExceptionAnalyzer.execute(exception)
      InstrumentData.Builder.build(exception, InstrumentData.Type.FensaTix).save()
    }
  }

  /** It returns if the [target] is tracked before or not. */
  fun isCrashing(target: Any): Boolean = trackedObjects.contains(target)
}
