/*
 * Drives MainActivity under Robolectric using the AppTestSupport helpers. Each test first sets
 * permissions, preferences, the device clock or the AppConstants flags, then opens the home
 * screen. It then reads the views, the next started activity, dialogs, toasts, saved preferences
 * or scheduled jobs. Expected prayer times are recomputed by the same calculator from the saved
 * preferences rather than hard-coded, so the checks hold on whatever day the tests run. Tests that
 * change the default time zone or AppConstants statics rely on restore to put them back.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.teltaro.calculation.PrayerCalculator;
import com.teltaro.config.AppConstants;
import com.teltaro.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Captured when the test instance is created, before any setClock call replaces the default
     * zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /**
     * Static fields outlive the test instance, so the zone, the ad flags and the database name
     * changed by tests are reset here. Without this, later tests would inherit those changes.
     */
    @After
    public void restore() {
        TimeZone.setDefault(deviceZone);
        AppConstants.bannerAdsEnabled = true;
        AppConstants.interstitialAdsEnabled = true;
        AppConstants.databaseName = "db_baf_teltaro_latest.db";
    }

    /**
     * Turns an "hh:mm:ss" countdown into seconds; for example, "01:02:03" gives 3600 + 120 + 3 =
     * 3723.
     */
    private static int seconds(String hhmmss) {
        String[] parts = hhmmss.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * Reads the resource id the button's drawable was created from, which is how the tests tell
     * enabled, disabled and loading icons apart.
     */
    private static int drawableOf(Activity activity, int buttonId) {
        return shadowOf(((ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countdownToTheNextPrayerWithMethodEightAndUserMinutes() throws Exception {
        grantAllPermissions();
        // Puts the device at 10:00 on a Wednesday, with solar noon near 12:00, so dhuhr is the
        // next prayer.
        Calendar now = placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        AppPreferences prefs = new AppPreferences(app());
        // Sets calculation method 8 and a user adjustment of 2 minutes for dhuhr.
        prefs.setCalculPrayerTimesType(8);
        prefs.setAddToDohr(2);

        MainActivity home = openHome();

        // The shown time is the calculated dhuhr plus the app-wide dhuhr offset plus the user's 2
        // minutes.
        PrayerCalculator.Time dohr = calculated(now).getDohr().addMinutes(AppConstants.dohrOffsetMinutes + 2);
        assertEquals(home.getString(R.string.dohr), text(home, R.id.tvPrayerTimeSalat));
        assertEquals(hhmm(dohr), text(home, R.id.tvPrayerTime));
        // This is the seconds from 10:00 to that time. For example, dhuhr at 12:17 gives 737 × 60
        // − 36000 = 8220.
        int left = (dohr.getHour() * 60 + dohr.getMinute()) * 60 - (10 * 3600);
        // The 2-second tolerance allows for the countdown ticking between opening the screen and
        // reading it.
        assertEquals(left, seconds(text(home, R.id.tvPrayerTimeRest)), 2);
    }

    @Test
    public void onFridayDohrIsJomoa() throws Exception {
        placeAtClock(Calendar.FRIDAY, 10, 0, 21.4f);
        MainActivity home = openHome();
        // On Friday the midday prayer is expected to be labelled jomoa.
        assertEquals(home.getString(R.string.jomoa), text(home, R.id.tvPrayerTimeSalat));
        // left open into Saturday, the next tick names dhuhr again
        setClock(Calendar.SATURDAY, 10, 0);
        // setClock moved the default zone to Saturday. Advancing the looper one second lets the
        // screen's next tick relabel the prayer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(home.getString(R.string.dohr), text(home, R.id.tvPrayerTimeSalat));
    }

    @Test
    public void afterIshaTheCountdownIsToTomorrowsFajr() throws Exception {
        // At 23:00 the day's prayers are over, so the next one is fajr on the following date.
        Calendar now = placeAtClock(Calendar.TUESDAY, 23, 0, 21.4f);
        MainActivity home = openHome();
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        // Fajr is computed for tomorrow's date, because its time can differ from today's.
        PrayerCalculator.Time fajr = calculated(tomorrow).getFajr();
        assertEquals(home.getString(R.string.fajr), text(home, R.id.tvPrayerTimeSalat));
        assertEquals(hhmm(fajr), text(home, R.id.tvPrayerTime));
        // Counts from 23:00 to fajr across midnight. For example, fajr at 05:30 gives (1440 + 330)
        // × 60 − 82800 = 23400 s.
        int left = (24 * 60 + fajr.getHour() * 60 + fajr.getMinute()) * 60 - 23 * 3600;
        assertEquals(left, seconds(text(home, R.id.tvPrayerTimeRest)), 2);
    }

    @Test
    public void withoutALocationTheCountdownStaysBlank() throws Exception {
        MainActivity home = openHome();
        // The supplier never returns true, so this always waits the full 2 seconds and lets any
        // background work finish before the blanks are checked.
        waitFor(2, () -> false);
        assertEquals("", text(home, R.id.tvPrayerTimeSalat));
        assertEquals("", text(home, R.id.tvPrayerTimeRest));
        assertEquals("", text(home, R.id.tvLocation));
    }

    @Test
    public void locationLabelShowsTheCityOrTheCoordinatesAndOpensTheLocationScreen() throws Exception {
        grantAllPermissions();
        savePlace(48.8566f, 2.3522f, "Paris");
        MainActivity home = openHome();
        // The saved city is expected in upper case.
        assertEquals("PARIS", text(home, R.id.tvLocation));
        follow(home, R.id.tvLocation, LocationActivity.class);

        savePlace(48.8566f, 2.3522f, "");
        // With no city saved, the label falls back to the saved float coordinates in exactly this
        // form.
        assertEquals("48.856602 / 2.3522", text(openHome(), R.id.tvLocation));
    }

    @Test
    public void hijriDateFollowsTheAdjustmentLanguageAndDigitsAndOpensSettings() {
        AppPreferences prefs = new AppPreferences(app());
        // A Hijri adjustment of one day; the expected calendar is advanced by the same day below.
        prefs.setAdjustHijri(1);
        UmmalquraCalendar hijri = new UmmalquraCalendar();
        hijri.add(Calendar.DAY_OF_YEAR, 1);
        MainActivity home = openHome();
        // The expected date is a two-digit day, the English month name, and the year.
        assertEquals(String.format(Locale.US, "%02d %s %d", hijri.get(Calendar.DATE),
                hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en")), hijri.get(Calendar.YEAR)),
                text(home, R.id.tvDate));
        follow(home, R.id.tvDate, SettingsActivity.class);

        // Arabic language with Arabic digits: the label must contain the Arabic month name and no
        // ASCII digit.
        prefs.setSelectedLanguage("ar");
        prefs.setUseArabicNumberFormat(true);
        String arabic = text(openHome(), R.id.tvDate);
        assertTrue(arabic, arabic.contains(hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar"))));
        assertFalse(arabic, arabic.matches(".*[0-9].*"));
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        grantAllPermissions();
        copyDatabase();
        // These arrays are parallel: the button at index i must start the screen at index i. While
        // no place is saved, ibDay leads to LocationActivity.
        int[] buttons = {R.id.ibQuran, R.id.ibAdkar, R.id.ibRabana, R.id.ibNames, R.id.ibAudio, R.id.ibMisbaha,
                R.id.ibHelp, R.id.ibSettings, R.id.ibDay};
        Class<?>[] screens = {QuranActivity.class, AdkarCategoriesActivity.class, RabanaActivity.class, NameActivity.class,
                AudioActivity.class, MisbahaActivity.class, HelpActivity.class, SettingsActivity.class, LocationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh home screen is opened for each button because each tap is expected to finish
            // the current one.
            MainActivity home = openHome();
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
        }
        // Once a place is saved, the same day button leads to the prayer screen instead.
        savePlace(48.8566f, 2.3522f, "Paris");
        MainActivity home = openHome();
        home.findViewById(R.id.ibDay).performClick();
        assertEquals(PrayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionTheIconsAreDisabledAndATapAsksThroughTheSnackbar() {
        // No permissions are granted in this test, so the permission-gated icons show their
        // disabled drawables.
        MainActivity home = openHome();
        assertEquals(R.drawable.icon_qibla_disabled, drawableOf(home, R.id.ibQibla));
        assertEquals(R.drawable.icon_audio_disabled, drawableOf(home, R.id.ibAudio));

        home.findViewById(R.id.ibQibla).performClick();
        idle();
        // The tap starts nothing and shows a snackbar asking for location access instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        TextView snackbar = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(home.getString(R.string.permission_location_ask), snackbar.getText().toString());
        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The snackbar's action is expected to request the permission with this request code.
        assertEquals(1002, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Result 0 is PackageManager.PERMISSION_GRANTED; once it is delivered, the qibla icon
        // switches to its enabled drawable.
        home.onRequestPermissionsResult(1002, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(R.drawable.icon_qibla, drawableOf(home, R.id.ibQibla));
    }

    @Test
    public void databaseButtonsWaitForTheFirstRunCopy() throws Exception {
        List<Runnable> copy = new ArrayList<>();
        // AsyncTask work is collected into the list instead of running, so the first-run database
        // copy stays pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(copy::add);
        final MainActivity home = openHome();
        // While the copy is pending, the Quran button shows the loading icon and a tap starts
        // nothing.
        assertEquals(R.drawable.icon_loading, drawableOf(home, R.id.ibQuran));
        home.findViewById(R.id.ibQuran).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // Runs the captured copy; idle then delivers its completion on the main looper.
        copy.get(0).run();
        idle();
        assertEquals(R.drawable.icon_quran, drawableOf(home, R.id.ibQuran));
        follow(home, R.id.ibQuran, QuranActivity.class);
    }

    @Test
    public void aFailedCopyShowsTheError() throws Exception {
        // This name has no asset behind it, so the copy is expected to fail.
        AppConstants.databaseName = "missing.db";
        MainActivity home = openHome();
        // Waits up to 5 seconds for the toast, since the copy finishes off the main thread.
        waitFor(5, () -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.error_copying_db), ShadowToast.getTextOfLatestToast());
        // After a failure the button keeps its loading icon.
        assertEquals(R.drawable.icon_loading, drawableOf(home, R.id.ibQuran));
    }

    @Test
    public void rateDialogAtTheSecondLaunchSavesTheReminderAndOpensTheStore() {
        AppPreferences prefs = new AppPreferences(app());
        // A launch count of 1 before opening, on the test's "second launch", is expected to show
        // the rate dialog.
        prefs.setLaunchApp(1);
        openHome();
        Dialog rate = ShadowDialog.getLatestDialog();
        CheckBox remind = rate.findViewById(R.id.cbRemind);
        remind.performClick();
        // Clicking the checkbox is expected to save the reminder as off right away.
        assertFalse(prefs.isRemindRateMe());

        // No store app: the web page of the store opens instead.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.teltaro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        rate.findViewById(R.id.btnConfirm).performClick();
        assertEquals(web.getData(), shadowOf(app()).getNextStartedActivity().getData());

        // The fourth launch is not one of the reminder counts.
        prefs.setRemindRateMe(true);
        prefs.setLaunchApp(3);
        openHome();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void athanCheckSwitchesTheAthanOffWhenNotificationsAreBlocked() {
        AppPreferences prefs = savePlace(21.4f, 39.8f, "Makkah");
        prefs.setUseAthan(true);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications blocked for the app, opening the home screen is expected to turn the
        // athan preference off.
        shadowOf(notifications).setNotificationsEnabled(false);
        openHome();
        assertFalse(prefs.isUseAthan());

        shadowOf(notifications).setNotificationsEnabled(true);
        prefs.setUseAthan(true);
        // A notification channel with no importance counts as blocked too.
        notifications.getNotificationChannel("CHANNEL_ATHAN").setImportance(NotificationManager.IMPORTANCE_NONE);
        openHome();
        assertFalse(prefs.isUseAthan());
    }

    @Test
    public void athanCheckReschedulesAnAthanLeftInThePast() throws Exception {
        // Rebinds the job manager to this test's application so the job count read below belongs
        // to this run.
        restartJobManager();
        AppPreferences prefs = savePlace(21.4f, 39.8f, "Makkah");
        prefs.setUseAthan(true);
        // The saved athan time is 10 minutes in the past.
        prefs.setLastPrayerTime(System.currentTimeMillis() - 10 * 60000L);
        openHome();
        assertTrue(prefs.getLastPrayerTime() > System.currentTimeMillis());
        // The reschedule must leave exactly one alarm job, not add a second one.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").size());
    }

    @Test
    public void bannerShowsOnceLoadedAndAClickClearsTheFlag() {
        MainActivity home = openHome();
        idle();
        android.view.ViewGroup banner = home.findViewById(R.id.adView);
        assertTrue(shown(banner));
        // A click on the loaded ad view clears the static flag; restore sets it back afterwards.
        banner.getChildAt(0).performClick();
        assertFalse(AppConstants.bannerAdsEnabled);
    }

    @Test
    public void interstitialShowsOnlyAfterTheCooldownWhileAllowed() throws Exception {
        copyDatabase();
        AppPreferences prefs = new AppPreferences(app());
        // The last interstitial load was 100 s ago, which is inside the cooldown, so no load
        // happens and the stored time stays as it was.
        long recent = System.currentTimeMillis() - 100000L;
        prefs.setLastInterstitialLoadedTime(recent);
        MainActivity home = openHome();
        idle();
        home.findViewById(R.id.ibQuran).performClick();
        assertEquals(recent, prefs.getLastInterstitialLoadedTime());

        // At 134 s ago the cooldown is over, but the disabled flag still blocks the load.
        long longAgo = System.currentTimeMillis() - 134000L;
        prefs.setLastInterstitialLoadedTime(longAgo);
        AppConstants.interstitialAdsEnabled = false;
        home = openHome();
        idle();
        home.findViewById(R.id.ibQuran).performClick();
        assertEquals(longAgo, prefs.getLastInterstitialLoadedTime());

        AppConstants.interstitialAdsEnabled = true;
        home = openHome();
        idle();
        home.findViewById(R.id.ibQuran).performClick();
        // With ads enabled and the cooldown over, a load happens and stores a newer time.
        assertTrue(prefs.getLastInterstitialLoadedTime() > longAgo);
    }
}
