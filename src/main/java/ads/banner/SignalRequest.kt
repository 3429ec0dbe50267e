package ads.banner

import ads.request.AdRequest

import kotlin.collections.emptyMap

/**
 * Represents an ad request used for signal generation.
 *
 * This class is a specialization of [AdRequest].
 * @property signalType The type of the signal.
 */
internal class SignalRequest(val signalType: String) : AdRequest(null) {

  /**
   * A map representing an empty dictionary of parameters.
   */
  val emptyParams: Map<String, Any> = emptyMap()

  /**
   * Returns this object as an [AdRequest].
   */
  override fun asRequest(): AdRequest {
    // Returns this same instance, not a copy, so callers receive the signal request itself.
    return this
  }
}
