/*
 * Runs the five screens reachable from the home menu under Robolectric. Each test opens the home
 * screen and follows one of its buttons to reach the screen under test. Before every test, setUp
 * grants permissions, copies the database and starts a local file server. The server's base URL
 * gives the Live screen's expected stream address, and the failing-list test aims the list URL at
 * a path on that server. The Qibla and Nearby tests either save a place first or leave it unset,
 * then check the computed values or the no-location text.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltaro.config.AppConstants;

import appserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Five screens the home menu opens: Shahada, interpretation, Live, Qibla and Nearby. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own running server and reads
     * URLs from its base.
     */
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        grantAllPermissions();
        copyDatabase();
        server = FileServer.start();
    }

    @After
    public void tearDown() {
        // Stopping the server after every test matters because the next setUp starts another one.
        server.stop();
    }

    @Test
    public void shahadaShowsOneRowPerLanguageInOrder() {
        ShahadaActivity shahada = follow(openHome(), R.id.ibChahada, ShahadaActivity.class);
        ViewGroup rows = shahada.findViewById(R.id.containerShahada);
        // The count must be exactly four rows, and the English text must sit at index 1, so the
        // order of the languages is checked as well as their number.
        assertEquals(4, rows.getChildCount());
        TextView english = rows.getChildAt(1).findViewById(R.id.tvContent);
        assertTrue(english.getText().toString().startsWith("I bear witness"));
    }

    @Test
    public void interpretationShowsTheChosenSurasVersesWithTranslationAndTafsir() {
        InterpretationCategoriesActivity tafsir = follow(openHome(), R.id.ibInterpretation, InterpretationCategoriesActivity.class);
        ViewGroup suras = tafsir.findViewById(R.id.containerSuras);
        assertEquals(4, suras.getChildCount());
        // Tapping the second sura fills the verse container on the same activity, and that
        // container is then read from the same screen.
        suras.getChildAt(1).performClick();
        ViewGroup ayas = tafsir.findViewById(R.id.containerAyas);
        assertEquals(4, ayas.getChildCount());
        // In the first verse row, tvContentAlt carries the translation and tvNote carries the
        // commentary text, which must mention oneness.
        assertEquals("Say: He is Allah, the One.", ((TextView) ayas.getChildAt(0).findViewById(R.id.tvContentAlt)).getText().toString());
        assertTrue(((TextView) ayas.getChildAt(0).findViewById(R.id.tvNote)).getText().toString().contains("oneness"));
    }

    @Test
    public void liveListsTheBroadcastsAndATapOpensTheStream() throws Exception {
        final LiveActivity live = follow(openHome(), R.id.ibLive, LiveActivity.class);
        final ViewGroup rows = live.findViewById(R.id.containerLive);
        // The list comes from the file server after the screen has opened, so the test polls,
        // bounded by 5, until a first row appears and only then checks that exactly two rows
        // exist.
        waitFor(5, () -> rows.getChildCount() > 0);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Tapping the first row must start an ACTION_VIEW intent whose data is the stream URL on
        // the local server.
        Intent view = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getBase() + "audio/alafasy/001.ogg", view.getDataString());
    }

    @Test
    public void liveShowsTheErrorWhenTheListCannotBeFetched() throws Exception {
        // This overwrites a static URL before the screen opens, so the fetch targets a path the
        // server has no file for and the screen shows its error string.
        AppConstants.liveJsonUrl = server.getBase() + "missing.json";
        final LiveActivity live = follow(openHome(), R.id.ibLive, LiveActivity.class);
        waitFor(5, () -> text(live, R.id.tvError).equals(live.getString(R.string.error)));
        assertEquals(live.getString(R.string.error), text(live, R.id.tvError));
    }

    @Test
    public void qiblaBearingFromParisAndTheNeedleFollowsTheHeading() {
        // From these Paris coordinates the expected qibla bearing is about 119.2 degrees. The
        // label must contain "119." and the needle rotation must match within half a degree.
        savePlace(48.8566f, 2.3522f, "Paris");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Registering a rotation-vector sensor before the activity starts gives the screen a
        // heading source that events can later be sent through.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);

        QiblaActivity qibla = follow(openHome(), R.id.ibQibla, QiblaActivity.class);
        assertTrue(text(qibla, R.id.tvQibla), text(qibla, R.id.tvQibla).contains("119."));
        float bearing = qibla.findViewById(R.id.ivNeedle).getRotation();
        assertEquals(119.2, bearing, 0.5);

        // The device turned to face east (a quarter turn clockwise about the vertical axis)
        float half = (float) Math.sin(Math.toRadians(-45));
        // The four values form a rotation-vector quaternion (x, y, z, w) about the vertical axis:
        // z = sin(-45°) ≈ -0.707 and w = cos(-45°) ≈ 0.707, a half-angle of -45° and so a full
        // turn of 90°.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setTimestamp(1).setValues(new float[]{0, 0, half, (float) Math.cos(Math.toRadians(-45))}).build());
        // Turning to face east must take 90 degrees off the needle angle, so about 119.2 becomes
        // about 29.2.
        assertEquals(bearing - 90, qibla.findViewById(R.id.ivNeedle).getRotation(), 0.5);
    }

    @Test
    public void qiblaWithoutASavedPlaceSaysSo() {
        QiblaActivity qibla = follow(openHome(), R.id.ibQibla, QiblaActivity.class);
        assertEquals(qibla.getString(R.string.error_no_location), text(qibla, R.id.tvQibla));
    }

    @Test
    public void nearbySearchesMosquesAroundTheSavedPlace() {
        savePlace(48.8566f, 2.3522f, "Paris");
        NearbyActivity nearby = follow(openHome(), R.id.ibNearby, NearbyActivity.class);
        assertEquals("Paris", text(nearby, R.id.tvLocation));
        nearby.findViewById(R.id.btnSearch).performClick();
        Intent map = shadowOf(nearby).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The search intent is a geo URI built from the saved latitude and longitude with a mosque
        // query.
        assertEquals("geo:48.8566,2.3522?q=mosque", map.getDataString());
    }

    @Test
    public void qiblaAndNearbyFollowTheArabicDigitsSetting() {
        // With an empty place name and Arabic digits on, the Qibla label must use the Arabic-Indic
        // digits and decimal separator. Nearby must show the coordinates in place of a name.
        savePlace(48.8566f, 2.3522f, "").setUseArabicNumberFormat(true);
        QiblaActivity qibla = follow(openHome(), R.id.ibQibla, QiblaActivity.class);
        assertTrue(text(qibla, R.id.tvQibla), text(qibla, R.id.tvQibla).contains("١١٩٫٢"));
        assertEquals("٤٨٫٨٥٦٦٠٢ / ٢٫٣٥٢٢", text(follow(openHome(), R.id.ibNearby, NearbyActivity.class), R.id.tvLocation));
    }

    @Test
    public void nearbyWithoutASavedPlaceSaysSo() {
        NearbyActivity nearby = follow(openHome(), R.id.ibNearby, NearbyActivity.class);
        assertEquals(nearby.getString(R.string.error_no_location), text(nearby, R.id.tvLocation));
        // With no saved place there is nothing to search around, so the search button must be
        // disabled alongside the error text.
        assertFalse(nearby.findViewById(R.id.btnSearch).isEnabled());
    }
}
