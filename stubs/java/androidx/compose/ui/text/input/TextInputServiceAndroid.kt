// Stand-in for Compose UI's TextInputServiceAndroid (not served): the text input of [view]; its posted job (a) shows or hides the keyboard as last asked.
package androidx.compose.ui.text.input

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class TextInputServiceAndroid(val view: View, var showKeyboard: Boolean) {
    companion object {
        @JvmStatic fun a(service: TextInputServiceAndroid) = with(service) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (showKeyboard) imm.showSoftInput(view, 0) else imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
