/*
 * Acts as a Glide target that deals with a loaded resource in one of two ways chosen by kind. Kind
 * 0 expects a Drawable, shows it in a ZoomableImageView and allows zoom up to 10x. Any other kind
 * expects a Bitmap, writes it as a JPEG to a File and tells a ResultCallback true or false.
 */
package app.preview.render;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import kotlin.io.CloseableKt;
import logging.Logger3;
import app.deeplink.ResultCallback;
import zoom.ZoomableImageView;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageTarget extends CustomTarget<Object> {
    public final int kind;
    public final Object destination;
    public final Object receiver;

    public ImageTarget(int kind, Object destination, Object receiver) {
        this.kind = kind;
        this.destination = destination;
        this.receiver = receiver;
    }

    private final void skipDrawable(Drawable drawable) {
    }

    private final void ignoreDrawable(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object resource, Transition<? super Object> imageTransition) {
        switch (this.kind) {
            case 0:
                // Kind 0 casts both destination and receiver to ZoomableImageView; the drawable
                // goes to destination and the zoom limit to receiver.
                Drawable drawable = (Drawable) resource;
                ((ZoomableImageView) this.destination).setImageDrawable(drawable);
                ((ZoomableImageView) this.receiver).setMaximumScale(10.0f);
                return;
            default:
                Bitmap bitmap = (Bitmap) resource;
                ResultCallback resultCallback = (ResultCallback) this.receiver;
                // Writes the bitmap as JPEG to the file and reports success or failure to the callback.
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream((File) this.destination);
                    try {
                        // Quality is 95 of 100. A false return from compress becomes an
                        // IOException so it takes the same failure path as a write error.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream)) throw new java.io.IOException("Bitmap not written");
                    } catch (Throwable th) {
                        // closeFinally closes the stream and, if closing also fails, attaches that
                        // error to th before th is rethrown.
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                    // True is reported only after the stream is closed, so the file is complete
                    // when the callback runs.
                    resultCallback.invoke(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    Logger3.logger.log("onResourceReady: %s", e.getLocalizedMessage());
                    resultCallback.invoke(Boolean.FALSE);
                    return;
                }
        }
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        // Only kind 1 reports a failed load to the callback; all other kinds return without
        // action.
        switch (this.kind) {
            case 1:
                ((ResultCallback) this.receiver).invoke(Boolean.FALSE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
        int kind = this.kind;
    }
}
