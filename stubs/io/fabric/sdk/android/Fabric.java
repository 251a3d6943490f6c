/*
 * Stand-in for Fabric's start (Fabric.with, as MainApplication calls it), which cannot be had on these machines: Crashlytics/Fabric crash reporting is not served and there is nothing to report to here.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starting it records the kits it was given. */
public class Fabric {
    static final List<Object> kits = new ArrayList<>();

    public static void with(Context context, Object... kitsToStart) {
        kits.addAll(Arrays.asList(kitsToStart));
    }
}
