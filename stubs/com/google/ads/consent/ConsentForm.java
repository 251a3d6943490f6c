/*
 * Stand-in for the ads consent library's ConsentForm, which cannot be had on these machines: the ads consent library is not served; with no consent server, the user is outside the EEA and the status UNKNOWN.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/** load() loads the form (the listener hears it loaded), show() shows it (the listener hears it opened). */
public class ConsentForm {
    final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null)
            listener.onConsentFormLoaded();
    }

    public void show() {
        if (listener != null)
            listener.onConsentFormOpened();
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
