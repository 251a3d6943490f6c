/*
 * Stand-in for Google Play services' LocationRequest, which cannot be had on these machines: the fused location provider is a client of the Google Play services app, which these machines lack; this one hands on to the device's own LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
