/*
 * Holds a point whose x and y may each be null, serialized through CoordinateSerializer.
 */
package app.page

import kotlinx.serialization.Serializable

@Serializable(with = CoordinateSerializer::class)
data class Coordinate(
    @JvmField val x: Float?,
    @JvmField val y: Float?
)
