package ads.bridge.tasks

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long

/**
 * Serializes a [Long] as a JSON number when it is within Javascript's safe integer range, and as a
 * JSON string otherwise.
 */
public object SafeLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "LongSerializer",
        kind = PrimitiveKind.LONG,
    )

    /**
     * For Long within Javascript's safe range, also known as (-(2^53 - 1) .. 2^53 - 1), we encode
     * as JSON whole numbers.
     *
     * For longs outside of this range, we encode as JSON strings of numbers.
     */
    override fun serialize(encoder: Encoder, value: Long) {
        // The bounds are ±(2^53 - 1). -0x1FFFFFFFFFFFFF is -9007199254740991, and `<
        // 0x20000000000000` (2^53) still admits 9007199254740991. For example, 2^53 itself is
        // written as the string "9007199254740992".
        if (value >= -0x1FFFFFFFFFFFFFL && value < 0x20000000000000L) {
            encoder.encodeLong(value)
        } else {
            encoder.encodeString(value.toString())
        }
    }

    override fun deserialize(decoder: Decoder): Long {
        // Works only with a JSON decoder; any other decoder fails this cast with
        // ClassCastException.
        with(decoder as JsonDecoder) {
            // Accepts both forms that serialize writes, a bare number or a numeric string.
            // element.long parses either and throws on non-numeric content.
            return when (val element = decodeJsonElement()) {
                is JsonObject, is JsonArray, JsonNull -> throw SerializationException("expected a Long")
                is JsonPrimitive -> element.long
            }
        }
    }
}
