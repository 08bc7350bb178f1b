// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): colours as packed ARGB values.
package androidx.compose.ui.graphics

class Color {
    companion object {
        /**
         * These are plain ARGB values, without Compose's shifted packing.
         */
        @get:JvmName("getBlue_0d7_KjU") val Blue: Long = 0xFF0000FF
        @get:JvmName("getGreen_0d7_KjU") val Green: Long = 0xFF00FF00
    }
}
