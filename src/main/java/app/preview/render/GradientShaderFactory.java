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

    public GradientShaderFactory(Coordinate coordinate, Coordinate coordinate2, GradientColors gradientColors) {
        this.startPoint = coordinate;
        this.endPoint = coordinate2;
        this.colorStops = gradientColors;
    }

    /**
     * Width and height are ignored, and points are used as given. A missing point or coordinate
     * counts as 0: with no start and an end of (100, 0), the gradient runs from (0, 0) to (100,
     * 0).
     */
    @Override
    public final Shader resize(int i, int i2) {
        Float f;
        Float f2;
        try {
            Coordinate coordinate = this.startPoint;
            float floatValue = (coordinate == null || (f2 = coordinate.x) == null) ? 0.0f : f2.floatValue();
            float floatValue2 = (coordinate == null || (f = coordinate.y) == null) ? 0.0f : f.floatValue();
            Coordinate coordinate2 = this.endPoint;
            Float f3;
            Float f4;
            return new LinearGradient(floatValue, floatValue2, ((coordinate2 == null || (f3 = coordinate2.x) == null) ? 0.0f : f3.floatValue()), ((coordinate2 == null || (f4 = coordinate2.y) == null) ? 0.0f : f4.floatValue()), (int[]) this.colorStops.first, (float[]) this.colorStops.second, Shader.TileMode.CLAMP);
        } catch (Exception e) {
            Logger3.logger.log("Exception with linear gradient: %s", e.getLocalizedMessage());
            return new Shader();
        }
    }
}
