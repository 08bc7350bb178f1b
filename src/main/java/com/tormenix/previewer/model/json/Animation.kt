package com.tormenix.previewer.model.json

import kotlinx.serialization.Serializable

/**
 * Both fields accept null but, having no defaults, must be present.
 */
@Serializable
data class Animation(
    val type: String?,
    val strength: String?
)
