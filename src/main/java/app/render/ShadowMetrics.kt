package app.render

import app.page.Padding

/**
 * A shape's shadow box: its size in px, its margins in its container, the shadow colour, the
 * spread drawn as the shadow's blur (strokeWidth), the offsets and the corner radii.
 */
class ShadowMetrics(
    val width: Int, val height: Int, val margins: Padding, val shadowColor: Int, val strokeWidth: Float,
    val shadowDx: Float, val shadowDy: Float, val cornerRadius: FloatArray,
)
