/*
 * Settings screen for the Hijri date offset, app language, digit style and ad-personalization
 * consent, with links to rate or share the app, the legal page and feedback. onCreate builds a
 * number formatter and legal URL from saved preferences, finds the views, checks the radios
 * matching stored values and routes every click to the single onClick. Offset changes are saved
 * and previewed in place; language and digit changes are saved and the activity restarts so its
 * locale-wrapped context and formatter are built again. When location is in the EEA or unknown and
 * consent is UNKNOWN, the consent form opens on its own, and the consent text is refreshed after
 * it closes.
 */
package com.teltaro;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private AppPreferences settings;
    /**
     * Built in onCreate with at least two integer digits and no grouping: day 5 prints as "05" and
     * year 1445 as "1445", not "1,445".
     */
    private NumberFormat numberFormat;
    /**
     * Chosen in onCreate from the saved language; shared by the privacy text, the consent form,
     * the browser link and the clipboard fallback.
     */
    private String legalUrl;

    private TextView dataProtectionText;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout dataProtectionLayout;
    private LinearLayout linkAppLayout;
    private LinearLayout rateAppLayout;
    private Button startButton;
    private FloatingActionButton feedbackButton;
    private TextView dateText;
    private RadioButton adjustMin2Radio;
    private RadioButton adjustMin1Radio;
    private RadioButton adjust0Radio;
    private RadioButton adjustPlu1Radio;
    private RadioButton adjustPlu2Radio;
    private RadioButton langArabicRadio;
    private RadioButton langEnglishRadio;
    private RadioButton langFrenchRadio;
    private RadioButton numberFormatArRadio;
    private RadioButton numberFormatArMaRadio;
    /**
     * Kept as a field because the listener must call show on this same instance once the load
     * finishes.
     */
    private ConsentForm consentForm;

    /**
     * Writes text only when location is in the EEA or unknown; otherwise the view keeps its layout
     * text. The three branches differ only in the label for the current choice.
     */
    private void updateConsentText() {
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED)
                dataProtectionText.setText(String.format("%s\n%s: ( %s ) %s",
                        getString(R.string.msg_gdpr),
                        getString(R.string.msg_gdpr_your_choise_is),
                        getString(R.string.action_gdpr_non_personalized),
                        getString(R.string.msg_gdpr_press_here_to_change_it)));
            else if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.PERSONALIZED)
                dataProtectionText.setText(String.format("%s\n%s: ( %s ) %s",
                        getString(R.string.msg_gdpr),
                        getString(R.string.msg_gdpr_your_choise_is),
                        getString(R.string.action_gdpr_personalized),
                        getString(R.string.msg_gdpr_press_here_to_change_it)));
            else
                dataProtectionText.setText(String.format("%s\n%s: ( %s ) %s",
                        getString(R.string.msg_gdpr),
                        getString(R.string.msg_gdpr_your_choise_is),
                        getString(R.string.action_gdpr_unknown),
                        getString(R.string.msg_gdpr_press_here_to_change_it)));
        }
    }

    /**
     * Builds a consent form offering both personalized and non-personalized ads, with the legal
     * page as its privacy link, and starts an asynchronous load.
     */
    private void showConsentForm() {
        URL privacyUrl = null;

        try {
            privacyUrl = new URL(legalUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // show can only follow a finished load, so it is called from this callback
                        // rather than right after load.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String s) {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean useNPA) {
                        // Refreshes the label so it reflects the choice just made.
                        updateConsentText();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // do nothing
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Today's Umm al-Qura date, shifted by the saved offset in days, shown as day, month name and
     * year. Example: offset -1 with saved language "ar" gives yesterday's day, the Arabic month
     * name and the year, with digits from numberFormat. English and French both use English month
     * names; any exception leaves the text empty.
     */
    private void updateDateText() {
        UmmalquraCalendar hijri = new UmmalquraCalendar();
        // add on DAY_OF_YEAR carries across month and year ends, so an offset of -1 on the first
        // of a month gives the last day of the previous one.
        hijri.add(Calendar.DAY_OF_YEAR, settings.getAdjustHijri());
        String date = "";

        try {
            date = LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar") ?
                    numberFormat.format(hijri.get(Calendar.DAY_OF_MONTH)) + " " +
                            hijri.getDisplayName(
                                    Calendar.MONTH, Calendar.LONG, new Locale("ar")) +
                            " " + numberFormat.format(hijri.get(Calendar.YEAR)) :
                    numberFormat.format(hijri.get(Calendar.DAY_OF_MONTH)) + " " +
                            hijri.getDisplayName(
                                    Calendar.MONTH, Calendar.LONG, new Locale("en")) +
                            " " + numberFormat.format(hijri.get(Calendar.YEAR));
        } catch (Exception ignored) {
        }

        dateText.setText(date);
    }

    private void returnToMain() {
        startActivity(new Intent(SettingsActivity.this, MainActivity.class));
        finish();
    }

    /**
     * HelpActivity keeps categories and helps in static lists; emptying them before a language
     * switch drops entries held from the previous language.
     */
    private void clearHelpCaches() {
        HelpActivity.categories.clear();
        HelpActivity.helps.clear();
    }

    /**
     * When no app can open the URL, it is copied to the clipboard instead and a short toast
     * confirms it.
     */
    private void openLegalPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(legalUrl)));
        } catch (ActivityNotFoundException e) {
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText(getString(R.string.app_name), legalUrl);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.msg_then_copy_successfully), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the store's web page when no app
     * handles it.
     */
    private void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    /**
     * Matches the clicked view by identity against the stored fields; views not listed do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == adjustMin2Radio) {
            // An offset change is saved and previewed at once, without restarting the screen.
            settings.setAdjustHijri(-2);
            updateDateText();
        } else if (view == adjustMin1Radio) {
            settings.setAdjustHijri(-1);
            updateDateText();
        } else if (view == adjust0Radio) {
            settings.setAdjustHijri(0);
            updateDateText();
        } else if (view == adjustPlu1Radio) {
            settings.setAdjustHijri(1);
            updateDateText();
        } else if (view == adjustPlu2Radio) {
            settings.setAdjustHijri(2);
            updateDateText();
        } else if (view == langArabicRadio) {
            // Clears the help caches and applies the new language, then restarts this screen with
            // its own intent so attachBaseContext runs again for the new instance.
            clearHelpCaches();
            LocaleHelper.wrapWithLanguage(SettingsActivity.this, "ar");
            finish();
            startActivity(getIntent());
        } else if (view == langEnglishRadio) {
            clearHelpCaches();
            LocaleHelper.wrapWithLanguage(SettingsActivity.this, "en");
            finish();
            startActivity(getIntent());
        } else if (view == langFrenchRadio) {
            clearHelpCaches();
            LocaleHelper.wrapWithLanguage(SettingsActivity.this, "fr");
            finish();
            startActivity(getIntent());
        } else if (view == numberFormatArRadio) {
            // The digit style is read only in onCreate, so the screen is restarted to build
            // numberFormat again.
            settings.setUseArabicNumberFormat(true);
            finish();
            startActivity(getIntent());
        } else if (view == numberFormatArMaRadio) {
            settings.setUseArabicNumberFormat(false);
            finish();
            startActivity(getIntent());
        } else if (view == rateAppLayout) {
            rateApp();
        } else if (view == linkAppLayout) {
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText(getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getPackageName());

            // Without a clipboard service nothing is copied and no toast is shown.
            if (clipboard == null) {
                return;
            }

            clipboard.setPrimaryClip(clip);

            Toast toast = Toast.makeText(SettingsActivity.this, getString(R.string.msg_then_copy_successfully), Toast.LENGTH_SHORT);
            toast.show();
        } else if (view == dataProtectionLayout) {
            // The form is offered only where location is in the EEA or unknown; elsewhere an error
            // toast explains it is not needed.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                showConsentForm();
            } else {
                Toast.makeText(this, getString(R.string.error_gdpr), Toast.LENGTH_LONG).show();
            }
        } else if (view == privacyPolicyLayout) {
            openLegalPage();
        } else if (view == startButton) {
            returnToMain();
        } else if (view == feedbackButton) {
            // Opens feedback and finishes settings, so back from feedback does not return here.
            startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settings = new AppPreferences(SettingsActivity.this);
        // Arabic locale when Arabic digits are chosen, English otherwise.
        numberFormat = NumberFormat.getInstance(settings.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setGroupingUsed(false);
        legalUrl = LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar") ?
                "https://legal-pages.example/ar/legal.html" :
                LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("fr") ?
                        "https://legal-pages.example/fr/legal.html" : "https://legal-pages.example/legal.html";

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout startLayout = findViewById(R.id.containerStart);
        startButton = findViewById(R.id.btnStart);
        feedbackButton = findViewById(R.id.fab);
        privacyPolicyLayout = findViewById(R.id.containerPrivacyPolicy);
        dataProtectionText = findViewById(R.id.tvDataProtection);
        dataProtectionLayout = findViewById(R.id.containerDataProtection);
        linkAppLayout = findViewById(R.id.containerLinkApp);
        rateAppLayout = findViewById(R.id.containerRateApp);
        dateText = findViewById(R.id.tvDate);
        numberFormatArRadio = findViewById(R.id.rbNumberFormatAr);
        numberFormatArMaRadio = findViewById(R.id.rbNumberFormatArMa);
        adjustMin2Radio = findViewById(R.id.rbAdjustHijriMin2);
        adjustMin1Radio = findViewById(R.id.rbAdjustHijriMin1);
        adjust0Radio = findViewById(R.id.rbAdjustHijri0);
        adjustPlu1Radio = findViewById(R.id.rbAdjustHijriPlu1);
        adjustPlu2Radio = findViewById(R.id.rbAdjustHijriPlu2);
        langArabicRadio = findViewById(R.id.rbLanguageArabe);
        langEnglishRadio = findViewById(R.id.rbLanguageEnglish);
        langFrenchRadio = findViewById(R.id.rbLanguageFrench);
        ((TextView) findViewById(R.id.tvPrivacyPolicy))
                .setText(String.format("%s\n%s : %s", getString(R.string.msg_privacy_policy), getString(R.string.link), legalUrl));

        // A stored launch value of 0 shows the start button and hides the feedback button; any
        // other value does the reverse.
        if (settings.getLaunchApp() == 0) {
            startLayout.setVisibility(View.VISIBLE);
            feedbackButton.setVisibility(View.GONE);
        } else {
            startLayout.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.VISIBLE);
        }

        if (settings.isUseArabicNumberFormat()) {
            numberFormatArRadio.setChecked(true);
        } else {
            numberFormatArMaRadio.setChecked(true);
        }

        // An offset outside -2 to 2 checks the zero radio, but the stored value is left unchanged,
        // so the preview still uses it.
        switch (settings.getAdjustHijri()) {
            case -2:
                adjustMin2Radio.setChecked(true);
                break;
            case -1:
                adjustMin1Radio.setChecked(true);
                break;
            case 0:
                adjust0Radio.setChecked(true);
                break;
            case 1:
                adjustPlu1Radio.setChecked(true);
                break;
            case 2:
                adjustPlu2Radio.setChecked(true);
                break;
            default:
                adjust0Radio.setChecked(true);
                break;
        }

        // Any saved language other than "ar" or "fr" checks English.
        switch (LocaleHelper.getSavedLanguage(this)) {
            case "ar":
                langArabicRadio.setChecked(true);
                break;
            case "fr":
                langFrenchRadio.setChecked(true);
                break;
            default:
                langEnglishRadio.setChecked(true);
                break;
        }

        feedbackButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        dataProtectionLayout.setOnClickListener(this);
        linkAppLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        numberFormatArRadio.setOnClickListener(this);
        numberFormatArMaRadio.setOnClickListener(this);
        adjustMin2Radio.setOnClickListener(this);
        adjustMin1Radio.setOnClickListener(this);
        adjust0Radio.setOnClickListener(this);
        adjustPlu1Radio.setOnClickListener(this);
        adjustPlu2Radio.setOnClickListener(this);
        langArabicRadio.setOnClickListener(this);
        langEnglishRadio.setOnClickListener(this);
        langFrenchRadio.setOnClickListener(this);

        // Opens the form without a tap only when consent is still UNKNOWN, so a user who has
        // chosen is not asked again on each visit.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() &&
                ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.UNKNOWN)
            showConsentForm();

        // Runs before any form closes, so the text shows the stored status at once.
        updateConsentText();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on each resume, so the date follows the current day when the user returns.
        updateDateText();
    }
}
