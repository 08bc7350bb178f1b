/*
 * Handles a tap on an image by posting an ImageClickEvent with the stored name and ImageView to
 * the default EventBus, where subscribers act on it.
 */
package app.preview.render;

import org.greenrobot.eventbus.EventBus;
import app.events.ImageClickEvent;
import app.page.ComponentStyle;

import android.view.View;
import android.widget.ImageView;

public final class ImageClickListener implements View.OnClickListener {
    public final ComponentStyle style;
    public final ImageView imageView;
    public final String name;
    public final int position;
    public final int screenWidth;
    public final int stretchScaleType;
    public final String url;

    public ImageClickListener(String name, String url, ImageView imageView, ComponentStyle style, int screenWidth, int stretchScaleType, int position) {
        this.name = name;
        this.url = url;
        this.imageView = imageView;
        this.style = style;
        this.screenWidth = screenWidth;
        this.stretchScaleType = stretchScaleType;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The event carries the ImageView itself, so a subscriber can work on the very view that
        // was tapped rather than look it up.
        EventBus.getDefault().post(new ImageClickEvent(this.name, this.imageView));
    }
}
