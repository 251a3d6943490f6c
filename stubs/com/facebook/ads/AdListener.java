/*
 * Stand-in for Facebook Audience Network's AdListener, which cannot be had on these machines: an ad service; nothing is fetched, a load answers at once.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
