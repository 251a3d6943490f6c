/*
 * Stand-in for the ads consent library's ConsentForm, which cannot be had on these machines: the ads consent library is not served; with no consent server, the user is outside the EEA and the status UNKNOWN.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/** a() loads the form (the listener hears it loaded), b() shows it (the listener hears it opened). */
public class ConsentForm {
    final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null)
            listener.a();
    }

    public void b() {
        if (listener != null)
            listener.b();
    }

    /** a() and b() ask for the personalized and the non-personalized option, c() builds. */
    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public ConsentForm c() {
            return new ConsentForm(listener);
        }
    }
}
