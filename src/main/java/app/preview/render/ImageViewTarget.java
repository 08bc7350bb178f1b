package app.preview.render;

import target.CustomImageTarget;
import transition.ImageTransition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a loaded bitmap in the view. Clearing does nothing, so the view keeps the last bitmap.
 */
public final class ImageViewTarget extends CustomImageTarget {
    public final ImageView imageView;

    public ImageViewTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapReady(Object obj, ImageTransition imageTransition) {
        Bitmap bitmap = (Bitmap) obj;
        this.imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
