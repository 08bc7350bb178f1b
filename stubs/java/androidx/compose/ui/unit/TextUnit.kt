// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): text sizes in sp.
package androidx.compose.ui.unit

class TextUnit(val value: Float) {
    companion object {
        /**
         * Its value is 0 here, while Compose's Unspecified is NaN.
         */
        val Unspecified = TextUnit(0f)
    }
}

val Int.sp: TextUnit get() = TextUnit(toFloat())
