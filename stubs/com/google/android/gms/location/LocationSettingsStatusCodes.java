/*
 * Stand-in for Google Play services' LocationSettingsStatusCodes, which cannot be had on these machines: the fused location provider is a client of the Google Play services app, which these machines lack; this one hands on to the device's own LocationManager.
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** Location is off and this stand-in cannot offer to turn it on. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
