/*
 * Stand-in for Google Play services' presence on the device (Robolectric has none): a Robolectric shadow of
 * GoogleApiAvailabilityLight that reports Play services available, so that the app asks the fused location
 * provider (ShadowLocationServices) for the location. Every Robolectric run applies it (robolectric.properties).
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailabilityLight.class)
public class ShadowPlayServices {
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        // 0 is ConnectionResult.SUCCESS, returned for every context without checking installed
        // packages.
        return 0;
    }
}
