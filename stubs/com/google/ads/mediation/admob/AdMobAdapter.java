/*
 * Stand-in for Google Mobile Ads' AdMobAdapter (the key of the network extras), which cannot be had on these machines: an ad service; nothing is fetched, a load answers at once.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
