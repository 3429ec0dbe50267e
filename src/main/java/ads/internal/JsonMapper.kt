package ads.internal

import ads_mobile_sdk.a2_2
import com.google.gson.JsonObject
import java.util.function.UnaryOperator
import kotlin.jvm.internal.j0_2

class JsonMapper(@JvmField val adapterData: j0_2) :
    UnaryOperator<Any?> {

    override fun apply(it: Any?): Any? {
        // Only String inputs are accepted, and adapterData.a must hold a JsonObject. Either
        // mismatch throws ClassCastException.
        val raw = it as String
        // Reads a2_2.D0 so that a2_2 is initialized before the lookup
        a2_2.D0
        return JsonValues.lookup(adapterData.a as JsonObject, raw)
    }
}
