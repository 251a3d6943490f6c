/*
 * Stand-in for Fabric's start (b.a.a.a.c.a, as MainApplication calls it), which cannot be had on these machines: Crashlytics/Fabric crash reporting is not served and there is nothing to report to here.
 */
package b.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starting it records the kits it was given. */
public class c {
    static final List<Object> kits = new ArrayList<>();

    public static void a(Context context, Object... kitsToStart) {
        kits.addAll(Arrays.asList(kitsToStart));
    }
}
