/*
 * Stand-in for Google Play services' LocationServices, which cannot be had on these machines: the fused location provider is a client of the Google Play services app, which these machines lack; this one hands on to the device's own LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
