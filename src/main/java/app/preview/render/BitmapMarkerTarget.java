package app.preview.render;

import errors.MapException;
import mapmodel.MarkerIcon;
import mapview.MarkerHost;
import app.map.util.MapSupport;
import app.page.Marker;
import shared.SharedStatics;
import target.CustomImageTarget;
import transition.ImageTransition;
import wrapper.BitmapDescriptorWrapper;
import wrapper.WrappedBitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.LatLng;

/**
 * When the image load finishes, this creates a marker at the stored position and gives it the
 * loaded bitmap as its icon.
 */
public final class BitmapMarkerTarget extends CustomImageTarget {
    public final MarkerHost markerHost;
    public final Marker marker;
    public final LatLng position;

    public BitmapMarkerTarget(MarkerHost markerHost, Marker marker, LatLng latLng) {
        this.markerHost = markerHost;
        this.marker = marker;
        this.position = latLng;
    }

    @Override
    public final void onBitmapReady(Object obj, ImageTransition imageTransition) {
        Bitmap bitmap = (Bitmap) obj;
        Marker marker = this.marker;
        LatLng latLng = this.position;
        MarkerIcon resolveIcon = this.markerHost.resolveIcon(MapSupport.buildMarkerOptions(marker, latLng));
        // No marker comes back when resolveIcon returns null. The bitmap is then dropped without
        // error.
        if (resolveIcon != null) {
            zzad markerDelegate = resolveIcon.delegate;
            String latLngKey = MapSupport.getLatLngKey(marker);
            // A RemoteException from either delegate call is rethrown wrapped in MapException, so
            // callers never see the checked exception.
            try {
                markerDelegate.zzz(new BitmapDescriptorWrapper(latLngKey));
                // The marker icon is always scaled to 100x100 pixels.
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                // The scaled copy was made without filtering, so small sources keep hard pixel
                // edges when enlarged.
                com.google.android.gms.common.internal.Preconditions.checkNotNull(createScaledBitmap, "image must not be null");
                try {
                    zzi descriptorFactory = SharedStatics.descriptorFactory;
                    // Fails with this message if the shared descriptor factory was never set
                    // before the first icon is built.
                    com.google.android.gms.common.internal.Preconditions.checkNotNull(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
                    WrappedBitmap descriptor = descriptorFactory.zzg(createScaledBitmap);
                    com.google.android.gms.common.internal.Preconditions.checkNotNull(descriptor);
                    markerDelegate.zzt(descriptor);
                } catch (RemoteException e) {
                    throw new MapException(e);
                }
            } catch (RemoteException e2) {
                throw new MapException(e2);
            }
        }
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
