package app.preview.render;

import app.page.ComponentStyle;
import app.deeplink.FontCache;

import android.graphics.Typeface;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Hashtable;

public final class TypefaceOnLayoutListener implements View.OnLayoutChangeListener {
    public final ComponentStyle font;
    public final TextInputLayout inputLayout;

    public TypefaceOnLayoutListener(TextInputLayout textInputLayout, ComponentStyle style) {
        this.inputLayout = textInputLayout;
        this.font = style;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Removed first so the typeface is applied only once, on the first layout change.
        // setTypeface may cause another layout, which would otherwise call this again.
        view.removeOnLayoutChangeListener(this);
        Hashtable cache = FontCache.cache;
        ComponentStyle style = this.font;
        Typeface resolve = FontCache.resolve(style.getFontId(), style, 2);
        this.inputLayout.setTypeface(resolve);
    }
}
