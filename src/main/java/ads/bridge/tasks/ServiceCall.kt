/*
 * Holds the data for one call to a named service. Only the name, function and args are required;
 * every other field defaults to null.
 */
package ads.bridge.tasks

import ads.bridge.calls.ServiceFunction
import kotlinx.serialization.KSerializer

public class ServiceCall(
  public val serviceName: String,
  public val serializer: CallSerializer? = null,
  public val resultSerializer: KSerializer<*>? = null,
  public val outbound: CallChannel? = null,
  public val function: ServiceFunction,
  public val callback: CallbackObserver? = null,
  public val args: List<*>,
) {
  /**
   * Only the service name, function signature and args appear in the string form.
   */
  override fun toString(): String {
    return "Call(receiver=$serviceName, function=${function.signature}, args=$args)"
  }
}
