/*
 * Stand-in for Facebook Audience Network's AdSize, which cannot be had on these machines: an ad service; nothing is fetched, a load answers at once.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
