/*
 * Shows the qibla direction from the saved location. The bearing is computed once at creation,
 * shown to one decimal, and used as the needle's starting rotation. While the screen is resumed
 * and a rotation-vector sensor exists, each reading turns the needle by the bearing less the
 * device's heading. The listener is removed on pause. A location of exactly 0,0 counts as none,
 * which hides the needle and skips the sensor.
 */
package com.teltaro;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * The direction of the qibla from the saved location: the great-circle initial bearing to the
 * Kaaba, and a needle turned by that bearing less the device's heading.
 */
public class QiblaActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * Kaaba latitude and longitude in decimal degrees, used as the bearing's destination.
     */
    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;

    private SensorManager sensorManager;
    private ImageView needleImage;
    private double qiblaBearing;
    private boolean hasLocation;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * @return the initial bearing from the place to the Kaaba, in degrees clockwise from north
     */
    public static double qiblaBearing(double latitude, double longitude) {
        double phi1 = Math.toRadians(latitude);
        double phi2 = Math.toRadians(KAABA_LATITUDE);
        // For example, from latitude 0 on the Kaaba's own longitude, deltaLambda is 0, so y is 0
        // and x is sin(21.4225°) > 0.
        double deltaLambda = Math.toRadians(KAABA_LONGITUDE - longitude);
        double y = Math.sin(deltaLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda);
        // atan2 gives -180..180. Adding 360 and taking % 360 maps it to 0..360: the example above
        // gives 0 (due north), and -90 becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        needleImage = findViewById(R.id.ivNeedle);
        TextView qiblaText = findViewById(R.id.tvQibla);
        AppPreferences prefs = new AppPreferences(this);
        // Both coordinates exactly 0 are taken as no saved location.
        hasLocation = prefs.getLocationLatitude() != 0 || prefs.getLocationLongitude() != 0;
        if (hasLocation) {
            qiblaBearing = qiblaBearing(prefs.getLocationLatitude(), prefs.getLocationLongitude());
            NumberFormat numberFormat = NumberFormat.getInstance(prefs.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
            // Exactly one decimal, so a bearing of 0 reads "0.0".
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setMaximumFractionDigits(1);
            qiblaText.setText(String.format(getString(R.string.qibla_direction), numberFormat.format(qiblaBearing)));
            // Until sensor readings arrive, the needle shows the bearing as if the device faced
            // north.
            needleImage.setRotation((float) qiblaBearing);
        } else {
            qiblaText.setText(R.string.error_no_location);
            // hasLocation stays false, so onResume never registers the sensor listener.
            needleImage.setVisibility(View.GONE);
        }
        // May be null on devices without the service; onResume and onPause both check for that.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only with a location and a rotation-vector sensor, at the
        // UI-rate delay.
        Sensor rotation = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (hasLocation && rotation != null)
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        // Unregistering on pause stops readings while the screen is hidden; onResume registers
        // again.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotationMatrix = new float[9];
        float[] orientation = new float[3];
        // The rotation vector becomes a 3x3 matrix, and getOrientation puts the azimuth in radians
        // (-π..π) into orientation[0].
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        double heading = Math.toDegrees(orientation[0]);
        // Java's % keeps the dividend's sign, so two steps are needed. For example, bearing 10 and
        // heading 100 give -90 % 360 = -90, then +360 = 270, then % 360 = 270.
        needleImage.setRotation((float) (((qiblaBearing - heading) % 360 + 360) % 360));
    }

    /**
     * Accuracy changes are ignored; the needle uses every reading as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
