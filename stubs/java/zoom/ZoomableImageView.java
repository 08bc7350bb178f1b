// Stand-in for PhotoView's zoomable image view (not served): a plain ImageView that keeps the zoom limit it is given; no pinch zoom.
package zoom;

import android.content.Context;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
    public float maximumScale = 3.0f;

    public ZoomableImageView(Context context) {
        super(context);
    }

    public void setMaximumScale(float scale) {
        // Unchecked; PhotoView requires it above medium scale.
        this.maximumScale = scale;
    }
}
