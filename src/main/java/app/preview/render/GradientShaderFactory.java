/*
 * Gives a ShapeDrawable a linear gradient that runs from a start coordinate to an end coordinate,
 * with colors and stop positions taken from a GradientColors pair. The width and height passed to
 * resize are not read, so the coordinates are used as given.
 */
package app.preview.render;

import logging.Logger3;
import common.GradientColors;
import app.page.Coordinate;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final GradientColors colorStops;
    public final Coordinate endPoint;
    public final Coordinate startPoint;

    public GradientShaderFactory(Coordinate start, Coordinate end, GradientColors colors) {
        this.startPoint = start;
        this.endPoint = end;
        this.colorStops = colors;
    }

    @Override
    public final Shader resize(int width, int height) {
        Float startYOrNull;
        Float startXOrNull;
        try {
            Coordinate start = this.startPoint;
            // A null coordinate or a null x or y falls back to 0, so with both points null the
            // gradient runs from (0,0) to (0,0).
            float startX = (start == null || (startXOrNull = start.x) == null) ? 0.0f : startXOrNull.floatValue();
            float startY = (start == null || (startYOrNull = start.y) == null) ? 0.0f : startYOrNull.floatValue();
            Coordinate end = this.endPoint;
            Float endXOrNull;
            Float endYOrNull;
            // first is cast to the int colors and second to the float stop positions; CLAMP
            // repeats the end colors beyond the line.
            return new LinearGradient(startX, startY, ((end == null || (endXOrNull = end.x) == null) ? 0.0f : endXOrNull.floatValue()), ((end == null || (endYOrNull = end.y) == null) ? 0.0f : endYOrNull.floatValue()), (int[]) this.colorStops.first, (float[]) this.colorStops.second, Shader.TileMode.CLAMP);
        } catch (Exception e) {
            Logger3.logger.log("Exception with linear gradient: %s", e.getLocalizedMessage());
            // Failures such as cast errors or color and stop arrays that LinearGradient rejects
            // are logged, and a plain Shader is returned so drawing goes on.
            return new Shader();
        }
    }
}
