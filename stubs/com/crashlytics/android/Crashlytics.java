/*
 * Stand-in for Crashlytics' kit, which cannot be had on these machines: Crashlytics/Fabric crash reporting is not served and there is nothing to report to here.
 */
package com.crashlytics.android;

public class Crashlytics {
}
