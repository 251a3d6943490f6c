package com.google.ads.consent;

import android.content.Context;

/** What the consent service would answer for a user inside the EEA, and the user's choice in its form. */
public final class ConsentAnswers {

    public static void insideTheEea(Context context, ConsentStatus status) {
        ConsentInformation information = ConsentInformation.getInstance(context);
        information.inEea = true;
        information.status = status;
    }

    public static void outsideTheEea(Context context) {
        ConsentInformation information = ConsentInformation.getInstance(context);
        information.inEea = false;
        information.status = ConsentStatus.UNKNOWN;
    }

    /** The user picks an option in the shown form, which then closes. */
    public static void choose(Context context, ConsentForm form, ConsentStatus status) {
        ConsentInformation.getInstance(context).status = status;
        form.listener.onConsentFormClosed(status, false);
    }
}
