/*
 * Wraps a list of events as the single batch element, serialized by IxvobexBatchSerializer with
 * the list serializer kept in childSerializers.
 */
package ixvobex

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = IxvobexBatchSerializer::class)
data class IxvobexBatch(
    val batch: List<IxvobexEvent>
) {
    companion object {
        val childSerializers: Array<KSerializer<*>> = arrayOf(ListSerializer(IxvobexEventSerializer))
    }
}
