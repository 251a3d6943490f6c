/*
 * Stand-in for the ads consent library's ConsentFormListener, which cannot be had on these machines: the ads consent library is not served; with no consent server, the user is outside the EEA and the status UNKNOWN.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String errorDescription) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormOpened() {
    }
}
