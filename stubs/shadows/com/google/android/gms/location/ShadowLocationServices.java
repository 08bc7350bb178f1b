/*
 * Stand-in for Google Play services' LocationServices on the device (Robolectric has no Play services): a Robolectric
 * shadow whose fused location provider is FusedLocationStandIn (the device LocationManager's last known location).
 * Every Robolectric run applies it (src/test/resources/robolectric.properties), the preview host's included.
 */
package com.google.android.gms.location;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    /**
     * Only this Activity overload is shadowed; the Context one runs unshadowed.
     */
    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return FusedLocationStandIn.client(activity);
    }
}
