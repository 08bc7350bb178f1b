package ixvobex

import kotlinx.serialization.Serializable

/**
 * Decoded by IxvobexEventSerializer, which requires all seven keys, including the nullable
 * ones.
 */
@Serializable(with = IxvobexEventSerializer::class)
data class IxvobexEvent(
    val type: String,
    val event: String,
    val anonymousId: String?,
    val userId: String?,
    val vision: Boolean,
    val properties: IxvobexProperties?,
    val timestamp: String
)
