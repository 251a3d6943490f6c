/*
 * Stand-in for the ads consent library's ConsentFormListener, which cannot be had on these machines: the ads consent library is not served; with no consent server, the user is outside the EEA and the status UNKNOWN.
 */
package com.google.ads.consent;

/** a(): loaded; a(String): error; a(ConsentStatus, Boolean): closed with the choice; b(): opened. */
public abstract class ConsentFormListener {
    public void a() {
    }

    public void a(String errorDescription) {
    }

    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void b() {
    }
}
