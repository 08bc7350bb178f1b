/*
 * Holds an optional success action and an optional error action, both serialized through
 * CallbacksSerializer.
 */
package app.page

import kotlinx.serialization.Serializable

@Serializable(with = CallbacksSerializer::class)
public data class Callbacks(
  public val success: ResponseAction?,
  public val error: ResponseAction?,
) {
  public companion object
}
