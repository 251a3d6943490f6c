/*
 * Stand-in for Facebook Audience Network's AdError, which cannot be had on these machines: an ad service; nothing is fetched, a load answers at once.
 */
package com.facebook.ads;

public class AdError {
}
