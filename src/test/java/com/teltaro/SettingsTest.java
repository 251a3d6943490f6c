/*
 * Exercises the settings and feedback screens under Robolectric, checking each tap both in
 * AppPreferences and in what the reopened screen then shows. Setup grants permissions and copies
 * the database before any screen opens, and reads preferences through a fresh AppPreferences on
 * the application context. Tests that need an outside app either register a resolvable intent or
 * switch on activity checking, so that the code's fallback path runs. tearDown resets the consent
 * answers to outside the EEA, so one test's consent state does not carry into the next.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.ads.consent.ConsentAnswers;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;
import com.teltaro.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

/** The settings screen and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        grantAllPermissions();
        copyDatabase();
        prefs = new AppPreferences(app());
    }

    @After
    public void tearDown() {
        ConsentAnswers.outsideTheEea(app());
    }

    private SettingsActivity openSettings() {
        return follow(openHome(), R.id.ibSettings, SettingsActivity.class);
    }

    /**
     * Text of the first item of the primary clip; it throws if nothing has been copied yet.
     */
    private static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Registers a fake browser activity for ACTION_VIEW on exactly this URL, so that with activity
     * checking on only this intent resolves.
     */
    private static void browserOpens(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void hijriAdjustmentIsSavedAndTheDateRedrawn() {
        SettingsActivity settings = openSettings();
        // The button for an adjustment of minus two days.
        settings.findViewById(R.id.rbAdjustHijriMin2).performClick();
        assertEquals(-2, prefs.getAdjustHijri());
        // The expected date is computed separately: today in the Umm al-Qura calendar moved back
        // two days.
        UmmalquraCalendar hijri = new UmmalquraCalendar();
        hijri.add(Calendar.DAY_OF_YEAR, -2);
        // Locale.US keeps the day and year in Western digits, the format shown when the Arabic
        // number format is off; the month name is read in English.
        assertEquals(String.format(Locale.US, "%02d %s %d", hijri.get(Calendar.DAY_OF_MONTH),
                hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en")), hijri.get(Calendar.YEAR)),
                text(settings, R.id.tvDate));
    }

    @Test
    public void languageIsSavedTheHelpCachesClearedAndTheScreenReopenedInIt() {
        // A dummy entry, so an empty list afterwards proves the language change cleared this
        // cache.
        HelpActivity.categories.add(new com.teltaro.model.ReminderState());
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rbLanguageArabe).performClick();
        assertEquals("ar", prefs.getSelectedLanguage());
        assertTrue(HelpActivity.categories.isEmpty());
        // The screen finishes itself so it can be opened again in the new language.
        assertTrue(settings.isFinishing());
        SettingsActivity arabic = open(settings, SettingsActivity.class);
        assertTrue(text(arabic, R.id.tvPrivacyPolicy).startsWith("اقرأ سياسة الخصوصية وشروط الاستخدام."));
        // Arabic flips the whole window to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        // Other screens pick up the saved language too.
        NameActivity names = follow(openHome(), R.id.ibNames, NameActivity.class);
        assertTrue(text(names, R.id.tvNames).startsWith("الرَّحْمَٰنُ"));

        arabic.findViewById(R.id.rbLanguageFrench).performClick();
        SettingsActivity french = open(arabic, SettingsActivity.class);
        assertTrue(text(french, R.id.tvPrivacyPolicy).startsWith("Lisez la politique de confidentialité"));
        // Switching back to a left-to-right language restores the direction.
        assertEquals(View.LAYOUT_DIRECTION_LTR, french.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void numberFormatIsSavedAndTheScreenReopened() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rbNumberFormatAr).performClick();
        assertTrue(prefs.isUseArabicNumberFormat());
        SettingsActivity reopened = open(settings, SettingsActivity.class);
        // Day and year in Arabic-Indic digits, with the month name between them.
        assertTrue(text(reopened, R.id.tvDate).matches("[٠-٩]+ .* [٠-٩]+"));
    }

    @Test
    public void rateFallsBackToTheWebStoreAndTheLinkIsCopied() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.containerRateApp).performClick();
        // With activity checking off, the shadow records any started intent, so the first tap's
        // market URI is seen.
        assertEquals("market://details?id=com.teltaro", shadowOf(settings).getNextStartedActivity().getDataString());

        // From here an intent with no matching activity fails to start; only the web URL has a
        // handler, so the rate tap falls back to it.
        shadowOf(app()).checkActivities(true);
        browserOpens("https://play.google.com/store/apps/details?id=com.teltaro");
        settings.findViewById(R.id.containerRateApp).performClick();
        // Read from the application, which is where the fallback start is recorded.
        assertEquals("https://play.google.com/store/apps/details?id=com.teltaro", shadowOf(app()).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.containerLinkApp).performClick();
        // The share link is the web store URL, placed on the clipboard and confirmed by a toast.
        assertEquals("https://play.google.com/store/apps/details?id=com.teltaro", clipboard(settings));
        assertEquals(settings.getString(R.string.msg_then_copy_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legalPageOpensOrIsCopiedWhenNoAppTakesIt() {
        // Set before the screen opens, so the policy text and its link are in French.
        prefs.setSelectedLanguage("fr");
        SettingsActivity settings = openSettings();
        String url = "https://legal-pages.example/fr/legal.html";
        assertTrue(text(settings, R.id.tvPrivacyPolicy).endsWith(url));
        settings.findViewById(R.id.containerPrivacyPolicy).performClick();
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // No activity is registered for this URL, so the tap copies the link instead of opening
        // it.
        shadowOf(app()).checkActivities(true);
        settings.findViewById(R.id.containerPrivacyPolicy).performClick();
        assertEquals(url, clipboard(settings));
    }

    @Test
    public void adConsentOutsideTheEeaSaysSoAndInsideShowsTheFormAndTheChoice() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.containerDataProtection).performClick();
        // Outside the EEA there is no form, only a toast.
        assertEquals(settings.getString(R.string.error_gdpr), ShadowToast.getTextOfLatestToast());

        // Inside the EEA with a non-personalized answer already stored, the reopened screen states
        // that choice.
        ConsentAnswers.insideTheEea(app(), ConsentStatus.NON_PERSONALIZED);
        settings = openSettings();
        assertTrue(text(settings, R.id.tvDataProtection).contains(settings.getString(R.string.action_gdpr_non_personalized)));
        settings.findViewById(R.id.containerDataProtection).performClick();
        // Reflection reaches the private form the screen built, so the test can answer it as the
        // user would.
        Field form = SettingsActivity.class.getDeclaredField("consentForm");
        form.setAccessible(true);
        ConsentAnswers.choose(app(), (ConsentForm) form.get(settings), ConsentStatus.PERSONALIZED);
        // The new choice is shown on the same screen without reopening it.
        assertTrue(text(settings, R.id.tvDataProtection).contains(settings.getString(R.string.action_gdpr_personalized)));
    }

    @Test
    public void firstUseShowsTheStartPanelThenTheFeedbackButton() {
        // Zero launches marks a first use, which shows the start panel in place of the feedback
        // button.
        prefs.setLaunchApp(0);
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(shown(first.findViewById(R.id.containerStart)));
        assertFalse(shown(first.findViewById(R.id.fab)));
        first.findViewById(R.id.btnStart).performClick();
        // The start button leads to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity later = openSettings();
        // On a later launch the start panel is hidden and the feedback button is offered.
        assertFalse(shown(later.findViewById(R.id.containerStart)));
        follow(later, R.id.fab, FeedbackActivity.class);
        later.onBackPressed();
        // Back from settings goes to the main screen rather than simply finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackSendsAValidMessageByMailAndReadsTheAnswer() {
        // The saved place is what later appears as LAT in the mail body.
        savePlace(48.8566f, 2.3522f, "Paris");
        FeedbackActivity feedback = follow(openSettings(), R.id.fab, FeedbackActivity.class);
        EditText message = feedback.findViewById(R.id.etMessage);
        // A message this short is refused: sending only toasts the requirement, and the send icon
        // stays disabled.
        message.setText("abc");
        feedback.findViewById(R.id.fab).performClick();
        assertEquals(feedback.getString(R.string.feedback_error_require), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_send_disabled_24dp, shadowOf(((android.widget.ImageView) feedback.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId());

        message.setText("The athan is late");
        // The icon switches to enabled as soon as the text is long enough, before any send.
        assertEquals(R.drawable.ic_send_dark_24dp, shadowOf(((android.widget.ImageView) feedback.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId());
        feedback.findViewById(R.id.fab).performClick();
        // The mail goes through a chooser started for a result, which is how the outcome is
        // reported back.
        Intent chooser = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(String.format(feedback.getString(R.string.feedback_subject), feedback.getString(R.string.app_name)), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("The athan is late"));
        // Besides the message, the body carries the app version, the saved latitude and the
        // location permission state.
        assertTrue(body.contains("App Version : 1.40") && body.contains("LAT : 48.8566") && body.contains("Permission Location : true"));

        shadowOf(feedback).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(feedback.getString(R.string.feedback_not_result), ShadowToast.getTextOfLatestToast());
        // A successful result toasts success and clears the message, so the same text is not sent
        // twice.
        shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(feedback.getString(R.string.feedback_succes_result), ShadowToast.getTextOfLatestToast());
        assertEquals("", message.getText().toString());

        feedback.onBackPressed();
        // Back from feedback returns to settings.
        assertEquals(SettingsActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }
}
