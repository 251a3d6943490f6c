/*
 * Stand-in for Google Play services' LocationSettingsResponse, which cannot be had on these machines: the fused location provider is a client of the Google Play services app, which these machines lack; this one hands on to the device's own LocationManager.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
