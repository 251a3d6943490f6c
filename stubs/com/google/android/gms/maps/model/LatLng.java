/*
 * Stand-in for the maps library's LatLng (a place's coordinates), which cannot be had on these machines: Places is not served; the place picker is the host's screen, which answers the built intent with the chosen place in its result.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
