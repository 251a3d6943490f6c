/*
 * Offers a search for mosques around the saved coordinates. With no saved location, an error is
 * shown and the search button is disabled. Otherwise the saved city name, or the formatted
 * coordinates, are displayed. The button opens a geo: link in a map app, or a web map URL when no
 * app accepts that link.
 */
package com.teltaro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * The mosques near the saved location, searched in the device's map app, or on the web map when
 * no app takes the geo link.
 */
public class NearbyActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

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

        AppPreferences prefs = new AppPreferences(this);
        final float latitude = prefs.getLocationLatitude();
        final float longitude = prefs.getLocationLongitude();
        TextView locationText = findViewById(R.id.tvLocation);
        Button searchButton = findViewById(R.id.btnSearch);
        // Both coordinates exactly 0 are read as no saved location, and onCreate stops early
        // without a click listener.
        if (latitude == 0 && longitude == 0) {
            locationText.setText(R.string.error_no_location);
            searchButton.setEnabled(false);
            return;
        }
        // Digits follow the Arabic locale when that preference is set, and English otherwise.
        NumberFormat numberFormat = NumberFormat.getInstance(prefs.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
        // At most six fraction digits and no grouping; for example 48.856613 is shown as
        // "48.856613" and 2.35 as "2.35".
        numberFormat.setMaximumFractionDigits(6);
        numberFormat.setGroupingUsed(false);
        // With an empty saved city the text becomes "latitude / longitude", for example "48.8566 /
        // 2.3522".
        locationText.setText(prefs.getLocationCity().equals("") ? numberFormat.format(latitude) + " / " + numberFormat.format(longitude) : prefs.getLocationCity());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Float concatenation always uses a dot whatever the locale, giving for
                    // example "geo:48.8566,2.3522?q=mosque".
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=mosque")));
                } catch (ActivityNotFoundException e) {
                    // Reached only when no installed app handles the geo: link; the web URL
                    // centres on the same point at zoom 15.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/search/mosque/@" + latitude + "," + longitude + ",15z")));
                }
            }
        });
    }
}
