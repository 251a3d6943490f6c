package com.teltaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.teltaro.database.DatabaseHelper;
import com.teltaro.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What the tests do as a user or a device would: grant the permissions, save a place, set the
 * clock, open the home screen and follow its buttons.
 */
public final class AppTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAllPermissions() throws Exception {
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * android-job keeps one JobManager per process, made with the first test's application; a
     * test that reads the scheduled athan starts the app's process anew, as a device would.
     */
    public static void restartJobManager() throws Exception {
        java.lang.reflect.Method destroy = com.evernote.android.job.JobManager.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(com.evernote.android.job.JobManager.instance());
        app().onCreate();
    }

    public static void copyDatabase() {
        new DatabaseHelper(app()).copyDatabaseFromAssets();
    }

    public static AppPreferences savePlace(float latitude, float longitude, String city) {
        AppPreferences prefs = new AppPreferences(app());
        prefs.setLocationLatitude(latitude);
        prefs.setLocationLongitude(longitude);
        prefs.setLocationCity(city);
        return prefs;
    }

    /**
     * Sets the device clock to the coming day of the week (Calendar.SUNDAY ...) at hour:minute,
     * by the zone offset the device reports; every Calendar and the offset the app passes to the
     * calculator follow it.
     */
    public static Calendar setClock(int dayOfWeek, int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = utc.getTimeInMillis();
        Calendar target = (Calendar) utc.clone();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 0);
        while (target.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
            target.add(Calendar.DATE, 1);
        TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "Device"));
        return Calendar.getInstance();
    }

    /**
     * Sets the clock as setClock does and saves a place at the given latitude whose longitude puts
     * solar noon near 12:00 on that clock, so the time of day decides which prayer is next.
     */
    public static Calendar placeAtClock(int dayOfWeek, int hour, int minute, float latitude) {
        Calendar now = setClock(dayOfWeek, hour, minute);
        double hours = offsetHours(now);
        double longitude = ((15 * hours) % 360 + 540) % 360 - 180;
        savePlace(latitude, (float) longitude, "");
        return now;
    }

    /** The zone offset in hours, as the app reads it. */
    public static double offsetHours(Calendar now) {
        return TimeZone.getDefault().getOffset(now.getTimeInMillis()) / 3600000.0;
    }

    /** The calculator as the app sets it up from the saved preferences, for the given day. */
    public static com.teltaro.calculation.PrayerCalculator calculated(Calendar day) {
        AppPreferences prefs = new AppPreferences(app());
        com.teltaro.calculation.PrayerCalculator calculator = com.teltaro.calculation.PrayerCalculator.getInstance();
        calculator.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        calculator.setLocation(prefs.getLocationLatitude(), prefs.getLocationLongitude());
        calculator.setTimeZone(offsetHours(day));
        calculator.setCalculationMethod(prefs.getCalculPrayerTimesType());
        calculator.setAsrJuristic(prefs.getCalculJuristicPrayerTimesType());
        calculator.calculate();
        return calculator;
    }

    public static String hhmm(com.teltaro.calculation.PrayerCalculator.Time time) {
        return String.format(java.util.Locale.US, "%02d:%02d", time.getHour(), time.getMinute());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real threads (Volley, the file server) answer, for at most the given seconds. */
    public static void waitFor(int seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static MainActivity openHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view, checks the screen it starts and opens it. */
    public static <T extends Activity> T follow(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return open(from, expected);
    }

    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
