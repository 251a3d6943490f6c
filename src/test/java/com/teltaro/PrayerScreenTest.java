/*
 * Checks the prayer-times screen against values the test computes itself through calculated(...),
 * for the same clock. It covers today's list, the month table, the settings panel, the athan
 * switches and the scheduled alarm job. pendingAthanTime reads the single pending alarm job, so a
 * changed offset, school or switch is checked by how far its prayer time moves. Each test first
 * restarts the job manager and grants all permissions. The default time zone captured when the
 * test object is built is restored afterwards, so a zone set during one test does not carry into
 * the next.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.teltaro.calculation.PrayerCalculator;
import com.teltaro.config.AppConstants;
import com.teltaro.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

/** The prayer times screen, opened from the home screen's prayer button. */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreenTest {
    /**
     * JUnit builds a new instance for each test, so this holds the zone that was in force before
     * that test changed anything.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Restarting clears job requests left by earlier tests, which keeps the exactly-one check
        // in pendingAthanTime meaningful.
        restartJobManager();
        grantAllPermissions();
        prefs = new AppPreferences(app());
    }

    @After
    public void restore() {
        TimeZone.setDefault(deviceZone);
    }

    private PrayerActivity openPrayerTimes() {
        return follow(openHome(), R.id.ibDay, PrayerActivity.class);
    }

    /**
     * Fails unless exactly one alarm job is pending under the tag, then returns its prayer-time
     * extra, or -1 when the extra is absent. Settings changes are therefore expected to replace
     * the job, not add a second one.
     */
    private static long pendingAthanTime() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB");
        assertEquals(1, requests.size());
        return requests.iterator().next().getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1);
    }

    /**
     * Rows whose background is not a plain color report 0, which never equals the selected color;
     * that is what the assertNotEquals for Asr relies on.
     */
    private static int background(android.view.View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    @Test
    public void todaysTimesAndTheNextPrayerMarked() {
        // At 10:00 on a Wednesday the next prayer is Dohr, so its row alone must carry the
        // selected background.
        Calendar now = placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        // Only Asr gets the 3-minute user offset, so its expected time is the calculated Asr plus
        // 3 while the other times are compared unshifted.
        prefs.setAddToAsr(3);
        PrayerActivity prayer = openPrayerTimes();

        PrayerCalculator today = calculated(now);
        assertEquals(hhmm(today.getFajr()), text(prayer, R.id.tvTimeFajr));
        assertEquals(hhmm(today.getChorouq()), text(prayer, R.id.tvTimeChorouq));
        assertEquals(hhmm(today.getDohr()), text(prayer, R.id.tvTimeDohr));
        assertEquals(hhmm(today.getAsr().addMinutes(3)), text(prayer, R.id.tvTimeAsr));
        assertEquals(hhmm(today.getMaghrib()), text(prayer, R.id.tvTimeMaghrib));
        assertEquals(hhmm(today.getIsha()), text(prayer, R.id.tvTimeIsha));
        // Cloning keeps now unchanged for the later date checks while tomorrow moves one day ahead
        // for its Fajr.
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(hhmm(calculated(tomorrow).getFajr()), text(prayer, R.id.tvTimeFajrTomorrow));

        int selected = prayer.getResources().getColor(R.color.prayer_row_bg_selected);
        assertEquals(selected, background(prayer.findViewById(R.id.containerDohr)));
        assertNotEquals(selected, background(prayer.findViewById(R.id.containerAsr)));
        assertEquals(prayer.getString(R.string.dohr), text(prayer, R.id.tvTitleDohr));
        assertTrue(text(prayer, R.id.tvDate).contains("Wednesday"));
    }

    @Test
    public void onFridayDohrIsJomoa() {
        placeAtClock(Calendar.FRIDAY, 10, 0, 21.4f);
        PrayerActivity prayer = openPrayerTimes();
        assertEquals(prayer.getString(R.string.jomoa), text(prayer, R.id.tvTitleDohr));
    }

    @Test
    public void monthTableHasADayARowWithMethodEightAndUserMinutes() {
        Calendar now = placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        // Method 8 and 2 extra Maghrib minutes are stored before the screen opens, so the table is
        // built with them from the start.
        prefs.setCalculPrayerTimesType(8);
        prefs.setAddToMaghrib(2);
        PrayerActivity prayer = openPrayerTimes();
        prayer.findViewById(R.id.btnPrayerTimes).performClick();

        // The month table replaces today's panel, and the two toggle through the same
        // btnPrayerTimes button.
        assertFalse(shown(prayer.findViewById(R.id.containerPrayerToday)));
        TableLayout table = prayer.findViewById(R.id.tablePrayerCalendar);
        // The table has one row per day of the current month, for example 30 rows in a 30-day
        // month.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), table.getChildCount());
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals("01", ((TextView) row.getChildAt(0)).getText().toString());
        // Column 0 is the two-digit day, column 2 Dohr and column 4 Maghrib. Table times add the
        // fixed constant offsets, and for Maghrib the user's 2 minutes on top.
        assertEquals(hhmm(calculated(first).getDohr().addMinutes(AppConstants.dohrOffsetMinutes)), ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(hhmm(calculated(first).getMaghrib().addMinutes(AppConstants.maghribOffsetMinutes + 2)), ((TextView) row.getChildAt(4)).getText().toString());
        // Day n sits at index n - 1. Today's row is marked by the text color of column 1, not by a
        // background.
        TableRow todayRow = (TableRow) table.getChildAt(now.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(prayer.getResources().getColor(R.color.prayer_tr_color_selected), ((TextView) todayRow.getChildAt(1)).getCurrentTextColor());

        // A second tap goes back to today's panel and empties the table rather than only hiding
        // it.
        prayer.findViewById(R.id.btnPrayerTimes).performClick();
        assertTrue(shown(prayer.findViewById(R.id.containerPrayerToday)));
        assertEquals(0, table.getChildCount());
    }

    @Test
    public void headerShowsThePlaceAndTheMethod() {
        savePlace(48.8566f, 2.3522f, "Paris");
        prefs.setCalculPrayerTimesType(10);
        PrayerActivity prayer = openPrayerTimes();
        // The header shows the place name in upper case followed by the coordinates, and method 10
        // shows the France label.
        assertTrue(text(prayer, R.id.tvLocation), text(prayer, R.id.tvLocation).startsWith("PARIS (48.8566"));
        assertEquals(prayer.getString(R.string.action_prayer_times_type_france), text(prayer, R.id.tvInfo));
    }

    @Test
    public void settingsPanelOpensAndBackClosesItFirst() {
        savePlace(48.8566f, 2.3522f, "Paris");
        PrayerActivity prayer = openPrayerTimes();
        assertFalse(shown(prayer.findViewById(R.id.containerCalculPrayer)));
        prayer.findViewById(R.id.ibSettings).performClick();
        assertTrue(shown(prayer.findViewById(R.id.containerCalculPrayer)));
        assertTrue(shown(prayer.findViewById(R.id.containerSettingFajr)));
        // The first back press only closes the settings panel. The second one finishes the screen
        // and starts the home activity.
        prayer.onBackPressed();
        assertFalse(shown(prayer.findViewById(R.id.containerCalculPrayer)));
        assertFalse(prayer.isFinishing());
        prayer.onBackPressed();
        assertTrue(prayer.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(prayer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offsetsMoveByAMinuteWithinTheBoundAndRescheduleTheAthan() {
        placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        PrayerActivity prayer = openPrayerTimes();
        prayer.findViewById(R.id.ibSettings).performClick();
        // The baseline alarm time is read after the panel opens and before any change, so each
        // later shift is measured against it.
        long before = pendingAthanTime();

        // One tap adds one minute: the stored offset becomes 1, the label shows "01", the vibrator
        // runs 50 ms, and the pending alarm moves 60000 ms later.
        prayer.findViewById(R.id.ibAddTimeDohr).performClick();
        assertEquals(1, prefs.getAddToDohr());
        assertEquals("01", text(prayer, R.id.tvAdjustTimeDohr));
        assertEquals(50, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(before + 60000L, pendingAthanTime());

        // Setting the offset to the lower bound first means a further minus tap must leave the
        // value unchanged and show the bound error toast.
        prefs.setAddToDohr(-AppConstants.maxTimeAdjustMinutes);
        prayer.findViewById(R.id.ibRemoveTimeDohr).performClick();
        assertEquals(-AppConstants.maxTimeAdjustMinutes, prefs.getAddToDohr());
        assertEquals(prayer.getString(R.string.error_max_change_prayer_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void methodAndSchoolAreSavedToastedAndReschedule() {
        // At 13:00 the pending alarm is one that the juristic school changes. Switching to Hanafi
        // must push it later than the Shafii time captured here.
        placeAtClock(Calendar.WEDNESDAY, 13, 0, 21.4f);
        PrayerActivity prayer = openPrayerTimes();
        prayer.findViewById(R.id.ibSettings).performClick();
        long shafii = pendingAthanTime();

        prayer.findViewById(R.id.rbJuristicHanafi).performClick();
        assertEquals(1, prefs.getCalculJuristicPrayerTimesType());
        assertTrue(pendingAthanTime() > shafii);

        // The Makkah choice is stored as 4, toasted, and shown in the header label tvInfo.
        prayer.findViewById(R.id.rbTypeMakkah).performClick();
        assertEquals(4, prefs.getCalculPrayerTimesType());
        assertEquals(prayer.getString(R.string.action_prayer_times_type_makkah), ShadowToast.getTextOfLatestToast());
        assertEquals(prayer.getString(R.string.action_prayer_times_type_makkah), text(prayer, R.id.tvInfo));
    }

    @Test
    public void athanSwitchesSaveAndRearm() {
        placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        PrayerActivity prayer = openPrayerTimes();
        prayer.findViewById(R.id.ibSettings).performClick();
        long dohr = pendingAthanTime();
        // The switch labels embed the default lead times: 15 minutes before a prayer and 90 before
        // Jomoa.
        assertTrue(text(prayer, R.id.tvTitleUseAthanBeforXMinutes).contains("15"));
        assertTrue(text(prayer, R.id.tvTitleUseAthanJomoaBeforXMinutes).contains("90"));

        ((CompoundButton) prayer.findViewById(R.id.switchUseBeforXMinutes)).setChecked(true);
        assertTrue(prefs.isUseAthanBeforeXMinutes());
        // Enabling the early athan reschedules the same prayer 15 minutes sooner, that is 900000
        // ms before the baseline.
        assertEquals(dohr - 15 * 60000L, pendingAthanTime());

        ((CompoundButton) prayer.findViewById(R.id.switchUseForceAthanSound)).setChecked(true);
        assertTrue(prefs.isUseAthanSoundForce());
        ((CompoundButton) prayer.findViewById(R.id.switchUseShakeDetector)).setChecked(true);
        assertTrue(prefs.isUseShakeToStopAthan());

        ((CompoundButton) prayer.findViewById(R.id.switchUseAthan)).setChecked(false);
        assertFalse(prefs.isUseAthan());
        // Switching the athan off must cancel the alarm job entirely and disable the switches that
        // depend on it.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").isEmpty());
        assertFalse(prayer.findViewById(R.id.switchUseForceAthanSound).isEnabled());
        // With the athan off, a prayer's bell does nothing
        prayer.findViewById(R.id.ibAlarmAsr).performClick();
        // The bell setting starts at 1 here and stays 1 while the athan is off.
        assertEquals(1, prefs.getNotificationAsr());

        ((CompoundButton) prayer.findViewById(R.id.switchUseAthan)).setChecked(true);
        // Switching back on re-arms the alarm with the early-athan lead still applied.
        assertEquals(dohr - 15 * 60000L, pendingAthanTime());
        prayer.findViewById(R.id.ibAlarmAsr).performClick();
        // With the athan on, taps cycle the bell value 1 → 2 (vibration icon) → 0.
        assertEquals(2, prefs.getNotificationAsr());
        assertEquals(R.drawable.ic_vibration_primary_24dp,
                shadowOf(((ImageButton) prayer.findViewById(R.id.ibAlarmAsr)).getDrawable()).getCreatedFromResId());
        prayer.findViewById(R.id.ibAlarmAsr).performClick();
        assertEquals(0, prefs.getNotificationAsr());

        follow(prayer, R.id.fab, LocationActivity.class);
    }

    @Test
    public void blockedNotificationsWarnAndSwitchTheAthanOff() {
        savePlace(48.8566f, 2.3522f, "Paris");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Blocking the athan channel before the screen opens means the screen finds it blocked
        // when it builds the settings panel.
        manager.getNotificationChannel("CHANNEL_ATHAN").setImportance(NotificationManager.IMPORTANCE_NONE);
        PrayerActivity prayer = openPrayerTimes();
        prayer.findViewById(R.id.ibSettings).performClick();
        assertTrue(shown(prayer.findViewById(R.id.containerAthanNotificationError)));
        assertEquals(prayer.getString(R.string.action_use_athan_error_channel), text(prayer, R.id.tvAthanNotificationError));
        // A blocked channel forces the athan preference off and disables its switch, so the user
        // cannot turn it back on from here.
        assertFalse(prefs.isUseAthan());
        assertFalse(prayer.findViewById(R.id.switchUseAthan).isEnabled());
        prayer.findViewById(R.id.containerAthanNotificationError).performClick();
        Intent settings = shadowOf(prayer).getNextStartedActivity();
        // Tapping the warning must open the system settings page for that same channel id.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("CHANNEL_ATHAN", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void helpDialogShowsBothTextsAndBackClosesIt() {
        savePlace(48.8566f, 2.3522f, "Paris");
        PrayerActivity prayer = openPrayerTimes();
        prayer.findViewById(R.id.ibHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        String[] important = prayer.getResources().getStringArray(R.array.important_prayer_times);
        // The important-times text is the first two array entries joined directly, and the help
        // text must end with a newline.
        assertEquals(important[0] + important[1], ((TextView) help.findViewById(R.id.tvInfoImportant)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.tvInfoHelp)).getText().toString().endsWith("\n"));
        // Only an ACTION_UP back key is sent, and that alone must dismiss the help dialog.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(help.isShowing());
    }

    @Test
    public void withoutLocationPermissionTheScreenGoesHome() {
        savePlace(48.8566f, 2.3522f, "Paris");
        // setUp granted every permission, so both location permissions are revoked here. The
        // screen is then built directly rather than through the home screen.
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        PrayerActivity prayer = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        assertTrue(prayer.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(prayer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adBannerShowsOnceLoaded() {
        savePlace(48.8566f, 2.3522f, "Paris");
        PrayerActivity prayer = openPrayerTimes();
        // The banner is checked only after idle(), because showing it waits on the ad load result.
        idle();
        assertTrue(shown(prayer.findViewById(R.id.adView)));
    }
}
