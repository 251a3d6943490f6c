/*
 * Drives LocationActivity, opened from the home screen's location label, with DeviceGeocoder
 * answering reverse lookups. setUp rebinds the job manager and grants all permissions. It also
 * registers an activity that resolves the place-picker action, so the manual search has something
 * to start. Tests then feed in either a GPS fix or a picker result, and wait for the country from
 * the background lookup. Finally they check the fields, the suggested calculation method, the
 * saved preferences, the scheduled alarm job and the next screen.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.evernote.android.job.JobManager;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.teltaro.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;


/** Setting the place the prayer times are for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationScreenTest {
    /**
     * Both fields are set in setUp before each test.
     */
    private AppPreferences prefs;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        // Done first so the alarm job counted later belongs to this test's application.
        restartJobManager();
        grantAllPermissions();
        prefs = new AppPreferences(app());
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The package name "host" is the one a later test removes to leave the picker action
        // unresolved.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "host";
        picker.activityInfo.name = "PlacePicker";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(PlaceAutocomplete.ACTION_PICK_PLACE), picker);
    }

    /**
     * The answer stays in place for every later lookup until DeviceGeocoder.reset clears it.
     */
    private static void geocoderAnswers(String city, String country) {
        DeviceGeocoder.answer(city, country);
    }

    private static String methodName(Activity activity, int stringId) {
        return activity.getString(stringId);
    }

    /** Searches by name and picks the place in the host's picker. */
    private static void pickPlace(LocationActivity location, String name, double latitude, double longitude) throws Exception {
        // Taps the manual search, then answers the picker with the place's name and coordinates as
        // its result.
        location.findViewById(R.id.btnSearchManual).performClick();
        shadowOf(location).receiveResult(shadowOf(location).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                        .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude));
        // The country is looked up in the background
        waitFor(5, () -> text(location, R.id.tvCountry).length() > 0);
    }

    /**
     * Opening through the home screen's label gives the screen the same intent the home screen
     * sends.
     */
    private LocationActivity openLocation() {
        return follow(openHome(), R.id.tvLocation, LocationActivity.class);
    }

    @Test
    public void automaticSearchShowsTheFixThePlaceAndTheCountrysMethod() throws Exception {
        // With GPS on, the screen can start the automatic search; idle lets it begin before the
        // fix arrives.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        geocoderAnswers("Casablanca", "Morocco");
        final LocationActivity location = openLocation();
        idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.5731);
        fix.setLongitude(-7.5898);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The fix carries a current time and elapsed-realtime stamp alongside its accuracy.
        shadowOf(locationManager).simulateLocation(fix);
        // The country is filled last, by the background lookup, so waiting for it means every
        // field has been set.
        waitFor(5, () -> text(location, R.id.tvCountry).length() > 0);

        assertEquals("33.5731", text(location, R.id.tvLatitude));
        assertEquals("-7.5898", text(location, R.id.tvLongitude));
        assertEquals("Casablanca", text(location, R.id.tvLocation));
        assertEquals("Morocco", text(location, R.id.tvCountry));
        // For a Moroccan place, the suggested method is the Moroccan one.
        assertEquals(methodName(location, R.string.action_prayer_times_type_maroc), text(location, R.id.tvType));
    }

    @Test
    public void automaticSearchWithLocationTurnedOffShowsTheError() {
        // With both providers off, the automatic search can only show the error.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationActivity location = openLocation();
        idle();
        assertEquals(location.getString(R.string.error_enable_gps), text(location, R.id.tvAlert));
    }

    @Test
    public void manualSearchTakesThePickedPlaceAndSaveStoresIt() throws Exception {
        savePlace(21.4f, 39.8f, "Makkah");
        // A previous place and juristic choice are saved so the test can see the new save replace
        // them.
        prefs.setCalculJuristicPrayerTimesType(1);
        final LocationActivity location = openLocation();
        location.findViewById(R.id.btnSearchManual).performClick();
        Intent picker = shadowOf(location).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, picker.getAction());

        // The geocoder gives no city, so the shown city must come from the picker's name.
        geocoderAnswers("", "France");
        shadowOf(location).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "Lyon")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 45.764)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 4.8357));
        waitFor(5, () -> text(location, R.id.tvCountry).length() > 0);
        // The lookup ran on a background thread.
        assertFalse(DeviceGeocoder.askedOnTheMainThread);
        assertEquals("Lyon", text(location, R.id.tvLocation));
        assertEquals("France", text(location, R.id.tvCountry));
        assertEquals("45.764", text(location, R.id.tvLatitude));

        // The save stores the coordinates, city and country and method 10, resets the juristic
        // choice to 0, and schedules one alarm job.
        location.findViewById(R.id.fab).performClick();
        assertEquals(45.764f, prefs.getLocationLatitude(), 0.0001f);
        assertEquals(4.8357f, prefs.getLocationLongitude(), 0.0001f);
        assertEquals("Lyon", prefs.getLocationCity());
        assertEquals("France", prefs.getLocationCountry());
        assertEquals(10, prefs.getCalculPrayerTimesType());
        assertEquals(0, prefs.getCalculJuristicPrayerTimesType());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").size());

        // A place whose country is not found keeps no country from the place before
        DeviceGeocoder.reset();
        location.findViewById(R.id.btnSearchManual).performClick();
        shadowOf(location).receiveResult(shadowOf(location).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "Nowhere")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 0.5)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 0.5));
        // No wait is needed here: with no answer, the country field is expected to be cleared at
        // once.
        assertEquals("", text(location, R.id.tvCountry));
        location.findViewById(R.id.fab).performClick();
        assertEquals("", prefs.getLocationCountry());
        // Without a country, the method from the previous save stays unchanged.
        assertEquals(10, prefs.getCalculPrayerTimesType());

        // Going back after saving leads to the prayer screen.
        location.onBackPressed();
        assertEquals(PrayerActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickerErrorShowsItsStatus() {
        savePlace(21.4f, 39.8f, "Makkah");
        LocationActivity location = openLocation();
        location.findViewById(R.id.btnSearchManual).performClick();
        Intent picker = shadowOf(location).getNextStartedActivityForResult().intent;
        // An error result carrying a status code; the alert must start with the status prefix and
        // name the status.
        shadowOf(location).receiveResult(picker, PlaceAutocomplete.RESULT_ERROR,
                new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, 7));
        assertTrue(text(location, R.id.tvAlert), text(location, R.id.tvAlert).startsWith("Error: Status = "));
        assertTrue(text(location, R.id.tvAlert).contains("NETWORK_ERROR"));
    }

    @Test
    public void withNothingAnsweringThePickerTheSearchSaysPlayServicesAreMissing() {
        // With the "host" entry removed, nothing resolves the picker action and the search reports
        // the missing service instead.
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(new Intent(PlaceAutocomplete.ACTION_PICK_PLACE), "host");
        savePlace(21.4f, 39.8f, "Makkah");
        LocationActivity location = openLocation();
        location.findViewById(R.id.btnSearchManual).performClick();
        assertEquals("Google Play Services is not available: SERVICE_MISSING", text(location, R.id.tvAlert));
    }

    @Test
    public void withTheCountrysMethodSwitchedOffSaveKeepsTheMethod() throws Exception {
        savePlace(21.4f, 39.8f, "Makkah");
        // Method 4 is saved before picking a Pakistani place, which suggests a different method.
        prefs.setCalculPrayerTimesType(4);
        LocationActivity location = openLocation();
        geocoderAnswers("", "Pakistan");
        pickPlace(location, "Lahore", 31.5204, 74.3587);
        assertEquals(methodName(location, R.string.action_prayer_times_type_karatchi), text(location, R.id.tvType));
        ((android.widget.CompoundButton) location.findViewById(R.id.switchUseType)).setChecked(false);
        location.findViewById(R.id.fab).performClick();
        // With the country's method switched off, the save keeps method 4 but still stores the new
        // city.
        assertEquals(4, prefs.getCalculPrayerTimesType());
        assertEquals("Lahore", prefs.getLocationCity());
    }

    @Test
    public void leavingWithAnUnsavedPlaceAsksFirst() throws Exception {
        // No place is saved beforehand, so leaving without saving should leave the latitude at 0.
        LocationActivity location = openLocation();
        geocoderAnswers("", "Germany");
        pickPlace(location, "Berlin", 52.52, 13.405);
        assertEquals(methodName(location, R.string.action_prayer_times_type_wml), text(location, R.id.tvType));

        // Going back with an unsaved pick opens a confirmation dialog. Exit leaves without saving
        // and returns to the home screen.
        location.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnExit).performClick();
        assertEquals(0f, prefs.getLocationLatitude(), 0f);
        assertEquals(MainActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());

        location = openLocation();
        // The geocoder still answers Germany from before, since nothing reset it.
        pickPlace(location, "Berlin", 52.52, 13.405);
        location.onBackPressed();
        // Confirming saves the pick and goes on to the prayer screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("Berlin", prefs.getLocationCity());
        assertEquals(PrayerActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionTheScreenLeaves() {
        // Both location permissions are withdrawn after setUp granted them. The screen, built
        // directly here rather than through the home screen, must finish itself and start
        // MainActivity.
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertTrue(location.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
    }
}
