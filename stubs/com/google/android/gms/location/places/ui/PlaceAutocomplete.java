/*
 * Stand-in for Places' PlaceAutocomplete, which cannot be had on these machines: Places is not served; the place picker is the host's screen, which answers the built intent with the chosen place in its result.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The built intent asks the host for a place; with no host that answers it, the build fails as
 * without Play services. The host answers RESULT_OK with EXTRA_NAME,
 * EXTRA_LATITUDE and EXTRA_LONGITUDE, or RESULT_ERROR with EXTRA_STATUS_CODE.
 */
public class PlaceAutocomplete {
    public static final int RESULT_ERROR = 2;
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_STATUS_CODE = "status_code";

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(EXTRA_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 13));
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE).putExtra("mode", mode);
            // As without Play services, when nothing answers the picker
            if (intent.resolveActivity(activity.getPackageManager()) == null)
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            return intent;
        }
    }
}
