/*
 * Carries an animation's nullable type and strength strings, serialized through
 * AnimationSerializer instead of generated code.
 */
package com.tormenix.previewer.model.json

import app.page.AnimationSerializer
import kotlinx.serialization.Serializable

@Serializable(with = AnimationSerializer::class)
data class Animation(
    val type: String?,
    val strength: String?
)
