/*
 * Passes each accepted value to one of eight function objects on ao, picked by slot. Any slot
 * outside 0 to 6 uses a$22.
 */
package ads.internal

import ads_mobile_sdk.ao
import java.util.function.Consumer

class ConsumerDispatcher(@JvmField val slot: Int) : Consumer<Any?> {

    override fun accept(t: Any?) {
        when (slot) {
            0 -> ao.`a$8`.invoke(t)
            1 -> ao.`a$24`.invoke(t)
            2 -> ao.`a$9`.invoke(t)
            3 -> ao.`a$6`.invoke(t)
            4 -> ao.`a$18`.invoke(t)
            5 -> ao.`a$11`.invoke(t)
            6 -> ao.`a$16`.invoke(t)
            else -> ao.`a$22`.invoke(t)
        }
    }
}
