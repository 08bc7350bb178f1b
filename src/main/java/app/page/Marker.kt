/*
 * Holds a marker's type string plus optional geometry and properties, all read and written by
 * MarkerSerializer.
 */
package app.page

import kotlinx.serialization.Serializable

@Serializable(with = MarkerSerializer::class)
public data class Marker(
  public val type: String,
  public val geometry: Geometry?,
  public val properties: Properties?,
) {
  public companion object
}
