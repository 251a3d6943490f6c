/*
 * Stand-in for Google Mobile Ads' AdSize, which cannot be had on these machines: an ad service; nothing is fetched, a load answers at once.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
