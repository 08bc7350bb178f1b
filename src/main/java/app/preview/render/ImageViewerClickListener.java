/*
 * Handles a tap on an image by posting an ImageViewerEvent to the default EventBus, where
 * subscribers choose what to show. The event carries only the name.
 */
package app.preview.render;

import org.greenrobot.eventbus.EventBus;
import app.events.ImageViewerEvent;
import app.layout.ComponentLayout;
import app.page.ComponentStyle;
import app.page.FontFile;

import android.view.View;
import android.widget.ImageView;

public final class ImageViewerClickListener implements View.OnClickListener {
    public final ComponentLayout buttonBinding;
    public final FontFile asset;
    public final ComponentStyle style;
    public final ImageView imageView;
    public final String link;
    public final String name;
    public final int position;
    public final int screenWidth;
    public final int stretchScaleType;
    public final Object tag;
    public final String url;

    /**
     * All eleven arguments are stored as passed, with no null checks; the ComponentLayout is kept
     * in buttonBinding and the FontFile in asset.
     */
    public ImageViewerClickListener(String name, String url, ImageView imageView, ComponentStyle style, int screenWidth, int stretchScaleType, int position, FontFile asset, String link, ComponentLayout componentLayout, Object tag) {
        this.name = name;
        this.url = url;
        this.imageView = imageView;
        this.style = style;
        this.screenWidth = screenWidth;
        this.stretchScaleType = stretchScaleType;
        this.position = position;
        this.asset = asset;
        this.link = link;
        this.buttonBinding = componentLayout;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        // The event names the image input by its name.
        EventBus.getDefault().post(new ImageViewerEvent(this.name));
    }
}
