package app.preview.render;

import org.greenrobot.eventbus.EventBus;
import app.events.ImageClickEvent;
import app.page.ComponentStyle;

import android.view.View;
import android.widget.ImageView;

/**
 * Posts the image details captured at construction as an ImageClickEvent on each tap, ignoring the
 * clicked view. Constructor order: name, url, view, style, width, scale type, position.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final ComponentStyle image;
    public final ImageView imageView;
    public final String name;
    public final int position;
    public final int screenWidth;
    public final int stretchScaleType;
    public final String url;

    public ImageClickListener(String str, String str2, ImageView imageView, ComponentStyle componentStyle, int i, int i2, int i3) {
        this.name = str;
        this.url = str2;
        this.imageView = imageView;
        this.image = componentStyle;
        this.screenWidth = i;
        this.stretchScaleType = i2;
        this.position = i3;
    }

    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new ImageClickEvent(this.name, this.imageView));
    }
}
