/*
 * Gathers calls that exist only from API 28: precomputed-text parameters, display cutout mode,
 * outline shadow colours, and fallback-font line spacing. Each method forwards one call, so no API
 * 28 member is touched unless the caller checked the SDK level.
 */
package app.preview.render;

import android.text.PrecomputedText;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;

/**
 * Thin wrappers over calls added in API 28. Callers must check the SDK level before using them.
 */
public abstract class Api28Compat {
    /**
     * The builder takes its text measuring settings from this paint.
     */
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    /**
     * The change takes effect only once the layout params are applied to the window.
     */
    public static void enableCutoutMode(WindowManager.LayoutParams layoutParams) {
        // SHORT_EDGES lets the window extend into the cutout on the short edges.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * Tints the ambient part of the elevation shadow; the colour's alpha combines with the theme's
     * shadow alpha.
     */
    public static void setAmbientShadowColor(int color, View view) {
        view.setOutlineAmbientShadowColor(color);
    }

    /**
     * Tints the spot part of the elevation shadow, cast from the light source.
     */
    public static void setSpotShadowColor(int color, View view) {
        view.setOutlineSpotShadowColor(color);
    }

    /**
     * When true, the ascent and descent of fallback fonts can grow the line height, so tall glyphs
     * are not clipped.
     */
    public static void setLineSpacingFromFallbacks(StaticLayout.Builder builder, boolean useLineSpacingFromFallbacks) {
        builder.setUseLineSpacingFromFallbacks(useLineSpacingFromFallbacks);
    }
}
