/*
 * Holds a transition type and direction, encoded by TransitionSerializer.
 */
package app.page

import kotlinx.serialization.Serializable

@Serializable(with = TransitionSerializer::class)
data class Transition(
    val type: String?,
    val direction: String?
) {
    companion object
}
