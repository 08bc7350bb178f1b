package app.preview.render;

import app.map.util.MapSupport;
import app.page.Marker;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

/**
 * When the image load finishes, this creates a marker at the stored position and gives it the
 * loaded bitmap as its icon.
 */
public final class BitmapMarkerTarget extends CustomTarget<Bitmap> {
    public final GoogleMap markerHost;
    public final Marker marker;
    public final LatLng position;

    public BitmapMarkerTarget(GoogleMap markerHost, Marker marker, LatLng position) {
        this.markerHost = markerHost;
        this.marker = marker;
        this.position = position;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> imageTransition) {
        com.google.android.gms.maps.model.Marker mapMarker = this.markerHost.addMarker(MapSupport.buildMarkerOptions(this.marker, this.position));
        // No marker comes back when addMarker returns null. The bitmap is then dropped without
        // error.
        if (mapMarker != null) {
            String latLngKey = MapSupport.getLatLngKey(marker);
            // Failures of either marker call reach callers unchecked, as the maps module's RuntimeRemoteException.
            mapMarker.setTag(latLngKey);
            // The marker icon is always scaled to 100x100 pixels.
            Bitmap icon = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
            // The scaled copy was made without filtering, so small sources keep hard pixel
            // edges when enlarged.
            com.google.android.gms.common.internal.Preconditions.checkNotNull(icon, "image must not be null");
            // Fails with "IBitmapDescriptorFactory is not initialized" if the maps module's descriptor
            // factory was never set before the first icon is built.
            mapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
