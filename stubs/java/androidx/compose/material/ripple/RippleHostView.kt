// Stand-in for Compose material's RippleHostView (not served): the view drawing a ripple; its posted reset (a) ends the pressed ripple.
package androidx.compose.material.ripple

import android.content.Context
import android.view.View

class RippleHostView(context: Context) : View(context) {
    companion object {
        @JvmStatic fun a(view: RippleHostView) { view.isPressed = false }
    }
}
