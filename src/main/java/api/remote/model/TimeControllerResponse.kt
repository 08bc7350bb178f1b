/*
 * Holds a date string and two timestamps, all nullable, handled by
 * TimeControllerResponseSerializer.
 */
package api.remote.model

import kotlinx.serialization.Serializable

@Serializable(with = TimeControllerResponseSerializer::class)
internal data class TimeControllerResponse(
    val date: String?,
    val timestamp: Long?,
    val timestampMilli: Long?
)
