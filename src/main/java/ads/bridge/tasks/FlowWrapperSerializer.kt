/*
 * Lets a StateFlow be serialized through the serializer for CallFlow. Serialize wraps the state
 * flow in a CallFlow and hands it to the delegate, and deserialize decodes a CallFlow and wraps it
 * back into a StateFlow.
 */
package ads.bridge.tasks

import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public class FlowWrapperSerializer<T>(
    private val delegateSerializer: KSerializer<CallFlow>
) : KSerializer<StateFlow<T>> {
    /**
     * Reuses the delegate's descriptor, so the encoded form is exactly that of a CallFlow.
     */
    override val descriptor: SerialDescriptor = delegateSerializer.descriptor

    override fun serialize(encoder: Encoder, value: StateFlow<T>) {
        val flow = CallFlow(value)

        encoder.encodeSerializableValue(delegateSerializer, flow)
    }

    override fun deserialize(decoder: Decoder): StateFlow<T> {
        val flow = decoder.decodeSerializableValue(delegateSerializer)
        return FlowWrapper(flow)
    }

    override fun equals(other: Any?): Boolean {
        // Equality depends only on the delegate, not on T, and hashCode uses the same delegate so
        // the two stay consistent.
        return other is FlowWrapperSerializer<*> && other.delegateSerializer == delegateSerializer
    }

    override fun hashCode(): Int = delegateSerializer.hashCode()
}
