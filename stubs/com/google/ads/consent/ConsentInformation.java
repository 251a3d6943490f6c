/*
 * Stand-in for the ads consent library's ConsentInformation, which cannot be had on these machines: the ads consent library is not served; with no consent server, the user is outside the EEA and the status UNKNOWN.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    boolean inEea = false;
    ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(status);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }
}
