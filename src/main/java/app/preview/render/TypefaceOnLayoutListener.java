/*
 * Applies a style's resolved font to a TextInputLayout on the first layout change of the view this
 * listener is attached to.
 */
package app.preview.render;

import app.page.ComponentStyle;
import app.deeplink.FontCache;

import android.graphics.Typeface;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;


public final class TypefaceOnLayoutListener implements View.OnLayoutChangeListener {
    public final ComponentStyle font;
    public final TextInputLayout inputLayout;

    public TypefaceOnLayoutListener(TextInputLayout textInputLayout, ComponentStyle style) {
        this.inputLayout = textInputLayout;
        this.font = style;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself first makes the listener one-shot, so later layout passes do not resolve
        // the font again.
        view.removeOnLayoutChangeListener(this);
        ComponentStyle style = this.font;
        Typeface resolve = FontCache.resolve(style.getFontId(), style, 2);
        this.inputLayout.setTypeface(resolve);
    }
}
