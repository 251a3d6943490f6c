/*
 * Lets the user choose the location used for prayer times, either from one device fix or from a
 * place search, and stores it in preferences. Both paths fill the same fields (latitude,
 * longitude, cityName, countryName), show them, enable the save button and set saved to false. A
 * background reverse geocode then adds the country and the calculation-type label.
 * checkLocationSettings must succeed before startLocationUpdates runs, and a settings resolution
 * comes back through onActivityResult with code 33, which repeats the check. saveLocation writes
 * the fields to AppPreferences and reschedules athan alarms, and leaving with unsaved changes asks
 * for confirmation before openNextScreen.
 */
package com.teltaro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.teltaro.job.AthanJob;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as its own click listener for the save, auto-search and manual-search buttons. onClick
 * tells them apart by comparing the view against those fields.
 */
public class LocationActivity extends AppCompatActivity implements
        OnClickListener {
    static {
        // Runs once when the class loads, before any instance inflates a layout, so compat widgets
        // can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created in startLocationUpdates and null until the first automatic search, which is why
     * onDestroy checks it before removing updates.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Kept so onDestroy can unregister the pending request if no fix arrived before the screen
     * closed.
     */
    private LocationCallback locationCallback;
    /**
     * Source and target of the stored location, names and calculation types. It is created first
     * in onCreate because the permission redirect reads it.
     */
    private AppPreferences prefs;

    private Button manualSearchButton, autoSearchButton;
    private RelativeLayout alertContainer;
    private TextView alertText;
    private ImageView alertIcon;
    private TextView latitudeText, longitudeText, typeText, locationText, countryText;
    private SwitchCompat useTypeSwitch;
    private FloatingActionButton saveButton;

    /**
     * Candidate coordinates from the last fix or picked place, not yet stored. A value of 0 means
     * nothing was chosen, and saveLocation stores nothing in that case.
     */
    private double latitude, longitude;
    /**
     * Names for the candidate location. They are null until set and are cleared at each new fix,
     * so an old name is never saved with new coordinates.
     */
    private String cityName, countryName;

    /**
     * Built anew by each checkLocationSettings call and reused by startLocationUpdates, so the
     * settings check must come first.
     */
    private LocationRequest locationRequest;

    /**
     * Formats coordinates for display in Arabic or English digits, following the preference set in
     * onCreate.
     */
    private NumberFormat numberFormat;
    private AthanJob alarmScheduler;

    /**
     * True when no unsaved candidate exists. It starts true so leaving without changes goes
     * straight on. Each new fix or pick sets it false, and saveLocation sets it true again.
     */
    private boolean saved = true;

    /**
     * Maps an English country name to a calculation type id, using the same ids getTypeName turns
     * into labels. The name is lowercased and its spaces removed before matching, so "United
     * Kingdom" becomes "unitedkingdom" and gives 12. Null, empty or unmatched names give 3.
     */
    private int getTypeForCountry(String countryName) {
        int result = 3;
        if (countryName != null && !countryName.equals("")) {
            switch (countryName.toLowerCase().replace(" ", "")) {
                case "france":
                    result = 10;
                    break;
                case "pakistan":
                    result = 1;
                    break;
                case "unitedkingdom":
                    result = 12;
                    break;
                case "saudiarabia":
                    result = 4;
                    break;
                case "unitedarabemirates":
                    result = 13;
                    break;
                case "morocco":
                    result = 8;
                    break;
                case "algeria":
                    result = 11;
                    break;
                case "tunisia":
                    result = 9;
                    break;
                case "unitedstates":
                    result = 2;
                    break;
                case "iran":
                    result = 6;
                    break;
                case "egypt":
                    result = 5;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Looks up the display label for a calculation type id. It also covers ids 51, 101 and 102,
     * which getTypeForCountry never returns, so a stored type with one of those ids still gets a
     * label.
     */
    private String getTypeName(int id) {
        int resId;
        switch (id) {
            case 4:
                resId = R.string.action_prayer_times_type_makkah;
                break;
            case 5:
                resId = R.string.action_prayer_times_type_egypt;
                break;
            case 51:
                resId = R.string.action_prayer_times_type_egypt20;
                break;
            case 2:
                resId = R.string.action_prayer_times_type_usa;
                break;
            case 6:
                resId = R.string.action_prayer_times_type_tahran;
                break;
            case 101:
                resId = R.string.action_prayer_times_type_france15;
                break;
            case 102:
                resId = R.string.action_prayer_times_type_france18;
                break;
            case 1:
                resId = R.string.action_prayer_times_type_karatchi;
                break;
            case 10:
                resId = R.string.action_prayer_times_type_france;
                break;
            case 12:
                resId = R.string.action_prayer_times_type_london;
                break;
            case 9:
                resId = R.string.action_prayer_times_type_tunisie;
                break;
            case 8:
                resId = R.string.action_prayer_times_type_maroc;
                break;
            case 11:
                resId = R.string.action_prayer_times_type_algeria;
                break;
            case 3:
                resId = R.string.action_prayer_times_type_wml;
                break;
            case 13:
                resId = R.string.action_prayer_times_type_uae;
                break;
            // Unknown ids, including 0, show as empty text instead of raising an error.
            default:
                return "";
        }
        return getString(resId);
    }

    /**
     * Looks up at most one address off the main thread and hands it to callback in onPostExecute
     * on the main thread, so the callback may change views. An I/O failure gives null, and a null
     * result or a null callback means the callback is never called. An empty list is still
     * delivered.
     */
    @SuppressLint("StaticFieldLeak")
    private void reverseGeocode(final Location location, final AddressCallback callback) {
        AsyncTask<Void, Void, List<Address>> task = new AsyncTask<Void, Void, List<Address>>() {

            protected List<Address> fetchAddresses(Void... nothing) {
                // English names keep country names in the form getTypeForCountry matches, whatever
                // locale the app uses.
                Geocoder geocoder = new Geocoder(LocationActivity.this, Locale.ENGLISH);

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                // The last argument caps the result at one address, and only the first one is ever
                // read.
                try {
                    return geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    return null;
                }
            }

            protected void deliverAddresses(List<Address> addresses) {
                if (addresses == null || callback == null) {
                    return;
                }
                callback.onResult(addresses);
            }

            @Override
            protected List<Address> doInBackground(Void... nothings) {
                return fetchAddresses(nothings);
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                deliverAddresses(addresses);
            }
        };
        // execute returns at once, so the callback runs later, after the caller has already
        // updated the other views.
        task.execute();
    }

    /**
     * Clears the shown location, disables saving and registers for fused updates. The first result
     * fills the fields and then unregisters the callback. Permission is assumed here: onCreate and
     * onResume leave the screen when neither location permission is held.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // The wait status (301) stays shown until the first fix replaces it with the ready-to-save
        // status.
        showAlert(getString(R.string.warn_please_wait_gps), 301);
        latitudeText.setText("");
        longitudeText.setText("");
        locationText.setText("");
        countryText.setText("");
        typeText.setText("");
        // Saving stays off until a fix arrives, so the cleared fields cannot be saved.
        disableSaveButton();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(@NonNull final LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(@NonNull final LocationResult locationResult) {
                // getLastLocation gives the newest fix in the delivered batch.
                Location location = locationResult.getLastLocation();
                longitude = location.getLongitude();
                latitude = location.getLatitude();

                latitudeText.setText(numberFormat.format(latitude));
                longitudeText.setText(numberFormat.format(longitude));
                // The names are cleared and the type switch unchecked until geocoding finds a
                // locality. A fix with no city found therefore saves empty names and leaves the
                // stored calculation type unchanged.
                cityName = null;
                countryName = null;
                saved = false;

                useTypeSwitch.setChecked(false);
                enableSaveButton();
                showAlert(getString(R.string.click_submit_to_confirm), 304);

                reverseGeocode(location, new AddressCallback() {
                    @Override
                    public void onResult(List<Address> addresses) {
                        if (addresses != null) {
                            if (addresses.size() > 0) {
                                // The country is taken only together with a non-empty locality,
                                // and only then is the switch turned on. So saveLocation applies a
                                // country's type only when a city was named.
                                if (addresses.get(0).getLocality() != null && !addresses.get(0).getLocality().equals("")) {
                                    cityName = addresses.get(0).getLocality();
                                    countryName = addresses.get(0).getCountryName();
                                    locationText.setText(cityName);
                                    countryText.setText(countryName);
                                    useTypeSwitch.setChecked(true);
                                }
                            }
                        }
                        // This runs even when nothing was found. With countryName still null, it
                        // shows the label for the default type 3.
                        typeText.setText(getTypeName(getTypeForCountry(countryName)));
                    }
                });

                // A single fix is enough, stop listening
                if (locationClient != null) {
                    locationClient.removeLocationUpdates(this);
                }
            }
        };

        // This is reached from a Task success listener on the UI thread, so myLooper is the main
        // looper and the callbacks arrive where views may be changed.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Starts the place autocomplete screen, whose answer returns to onActivityResult under request
     * code 34. A repairable Play Services problem shows the platform error dialog, and an
     * unavailable one shows an error alert.
     */
    private void openPlacePicker() {
        try {
            PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder(2);
            Intent intent = builder.build(this);
            startActivityForResult(intent, 34);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            showAlert("Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode), 302);
        }
    }

    /**
     * Writes the candidate to preferences only when both coordinates are nonzero. Otherwise it
     * just clears the alert and leaves saved unchanged. Coordinates are narrowed to float, the
     * juristic type is reset to 0, and null names are stored as empty strings, which onCreate
     * reads as no name. The calculation type changes only when a country is known and the switch
     * is on: for example, "Egypt" with the switch on stores 5.
     */
    private void saveLocation() {
        clearAlert();
        if (this.latitude != 0 && this.longitude != 0) {
            prefs.setLocationLatitude((float) this.latitude);
            prefs.setLocationLongitude((float) this.longitude);
            prefs.setCalculJuristicPrayerTimesType(0);

            if (this.cityName != null) {
                prefs.setLocationCity(this.cityName);
            } else {
                prefs.setLocationCity("");
            }

            if (this.countryName != null) {
                prefs.setLocationCountry(this.countryName);
            } else {
                prefs.setLocationCountry("");
            }

            if (this.countryName != null && !this.countryName.equals("") && useTypeSwitch.isChecked()) {
                prefs.setCalculPrayerTimesType(getTypeForCountry(this.countryName));
            }

            // The alarms depend on the stored position, so they are rebuilt only when athan is on.
            if (prefs.isUseAthan()) {
                updateAlarms();
            }
            // Disabling saving and setting saved lets back navigation skip the confirm dialog
            // until a new candidate appears.
            disableSaveButton();
            saved = true;
        }
    }

    /**
     * Cancels pending athan alarms before scheduling the next one, so a change of location leaves
     * no alarm based on the old times. The preference is checked again, so calling this with athan
     * off only cancels.
     */
    private void updateAlarms() {
        this.alarmScheduler.cancelAthan(this);
        if (prefs.isUseAthan()) {
            this.alarmScheduler.scheduleNextAthan(this);
        }
    }

    /**
     * Removing the listener, not just swapping the icon, is what stops clicks from reaching
     * saveLocation. The type switch is locked along with it.
     */
    private void disableSaveButton() {
        saveButton.setOnClickListener(null);
        saveButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_save_disabled_24dp));
        useTypeSwitch.setEnabled(false);
    }

    /**
     * Counterpart of disableSaveButton, called whenever a new candidate location is shown. It
     * makes this activity the save button's listener again.
     */
    private void enableSaveButton() {
        saveButton.setOnClickListener(this);
        saveButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_save_dark_24dp));
        useTypeSwitch.setEnabled(true);
    }

    /**
     * Either fine or coarse permission is enough to stay on this screen.
     */
    private boolean hasLocationPermission() {
        return (ContextCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Goes to MainActivity when no location is stored (both coordinates 0) and to PrayerActivity
     * otherwise. It then finishes this activity, so back does not return here.
     */
    private void openNextScreen() {
        Intent intent;

        if (prefs.getLocationLongitude() == 0 && prefs.getLocationLatitude() == 0) {
            intent = new Intent(LocationActivity.this, MainActivity.class);
        } else {
            intent = new Intent(LocationActivity.this, PrayerActivity.class);
        }

        startActivity(intent);
        finish();
    }

    // status: 301 waiting, 302 error, 303 help, 304 ready to save; anything else shows the generic alert icon
    private void showAlert(String message, int status) {
        alertText.setText(message);
        alertContainer.setVisibility(View.VISIBLE);
        if (status == 302) {
            alertIcon.setImageResource(R.drawable.my_ic_error_dark_48dp);
        } else if (status == 301) {
            alertIcon.setImageResource(R.drawable.my_ic_wait_dark_48dp);
        } else if (status == 303) {
            alertIcon.setImageResource(R.drawable.my_ic_help_dark_48dp);
        } else if (status == 304) {
            alertIcon.setImageResource(R.drawable.my_ic_save_dark_48dp);
        } else {
            alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
        }
    }

    /**
     * Hides the alert area and resets its text and icon. It is called at the start of each save
     * attempt.
     */
    private void clearAlert() {
        alertText.setText("");
        alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
        alertContainer.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // load through that wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Handles two request codes: 33 from the location settings resolution and 34 from the place
     * picker. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user accepted the settings change, so the check runs again and
                        // starts location updates if it succeeds.
                        checkLocationSettings();
                        break;
                    default:
                        // Status 300 has no case in showAlert and shows the generic icon.
                        showAlert(getString(R.string.error_enable_gps), 300);
                        break;
                }
                break;
            case 34:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A picked place gives its coordinates and uses its name as the city right
                        // away. The country comes later from reverse geocoding.
                        Place place = PlaceAutocomplete.getPlace(this, data);

                        latitude = place.getLatLng().latitude;
                        longitude = place.getLatLng().longitude;
                        cityName = (String) place.getName();
                        latitudeText.setText(numberFormat.format(latitude));
                        longitudeText.setText(numberFormat.format(longitude));
                        locationText.setText(cityName);
                        // Unlike an automatic fix, a pick leaves the type switch as it was.
                        saved = false;

                        enableSaveButton();
                        showAlert(getString(R.string.click_submit_to_confirm), 304);
                        // The country of an earlier place is cleared, then looked up in the
                        // background. If the lookup fails or finds nothing, no country is kept
                        // and the type label is left as it was.
                        countryName = null;
                        countryText.setText("");
                        // This Location only carries the coordinates to reverseGeocode, which
                        // reads nothing else from it.
                        Location picked = new Location("");
                        picked.setLatitude(latitude);
                        picked.setLongitude(longitude);
                        reverseGeocode(picked, new AddressCallback() {
                            @Override
                            public void onResult(List<Address> addresses) {
                                if (addresses != null) {
                                    if (addresses.size() > 0) {
                                        countryName = addresses.get(0).getCountryName();
                                        countryText.setText(countryName);
                                        typeText.setText(getTypeName(getTypeForCountry(countryName)));
                                    }
                                }
                            }
                        });
                        break;
                    // Other result codes, such as a cancelled search, leave the screen unchanged.
                    case PlaceAutocomplete.RESULT_ERROR:
                        Status status = PlaceAutocomplete.getStatus(this, data);
                        showAlert("Error: Status = " + status.toString(), 302);
                        break;
                }
                break;
        }
    }

    /**
     * With nothing unsaved, it moves on at once. Otherwise a non-cancelable dialog offers to save
     * first, and both of its buttons end in openNextScreen.
     */
    @Override
    public void onBackPressed() {
        if (saved) {
            openNextScreen();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // The transparent window background lets only the layout's own drawing show around the
            // dialog content.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);

            final TextView text = dialog.findViewById(R.id.tvConfirm);
            final Button btnCancel = dialog.findViewById(R.id.btnExit);
            final Button btnYes = dialog.findViewById(R.id.btnConfirm);
            final ImageView image = dialog.findViewById(R.id.ivLogo);

            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.icon_prayers_1);
            text.setText(R.string.confirm_exit_with_save);

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openNextScreen();
                }
            });

            btnYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If a coordinate is 0, saveLocation stores nothing, yet the screen still
                    // moves on.
                    saveLocation();
                    dialog.dismiss();
                    openNextScreen();
                }
            });

            // The dialog is shown only while the activity is not finishing. Otherwise the back
            // press has no effect.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Routes clicks by view identity. The save button reaches here only while enableSaveButton has
     * set this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            saveLocation();
        } else if (v == autoSearchButton) {
            checkLocationSettings();
        } else if (v == manualSearchButton) {
            openPlacePicker();
        }
    }

    /**
     * Sets up preferences, number formats, the toolbar and the views, then either starts an
     * automatic search or shows the stored location. An automatic search runs when the intent asks
     * for a new location or when nothing is stored yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        prefs = new AppPreferences(this);
        if (!hasLocationPermission()) {
            openNextScreen();
        }

        // When set, this extra forces a fresh search even if a location is already stored.
        boolean newLocation = getIntent().getBooleanExtra("TAG_EXTRA_NEW_LOCATION", false);
        alarmScheduler = new AthanJob();

        NumberFormat intf;
        if (prefs.isUseArabicNumberFormat()) {
            intf = NumberFormat.getInstance(new Locale("ar"));
            this.numberFormat = NumberFormat.getInstance(new Locale("ar"));
        } else {
            intf = NumberFormat.getInstance(Locale.ENGLISH);
            this.numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        }

        intf.setMinimumIntegerDigits(2);
        intf.setGroupingUsed(false);
        // Coordinates show at most six fraction digits with grouping off. For example, 48.8566139
        // shows as 48.856614.
        numberFormat.setMaximumFractionDigits(6);
        numberFormat.setGroupingUsed(false);

        Toolbar pageToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(pageToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it gets the same unsaved-changes
        // dialog.
        pageToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        manualSearchButton = findViewById(R.id.btnSearchManual);
        autoSearchButton = findViewById(R.id.btnSearchAuto);
        alertContainer = findViewById(R.id.containerAlert);
        alertText = findViewById(R.id.tvAlert);
        alertIcon = findViewById(R.id.ivAlert);
        countryText = findViewById(R.id.tvCountry);
        longitudeText = findViewById(R.id.tvLongitude);
        latitudeText = findViewById(R.id.tvLatitude);
        locationText = findViewById(R.id.tvLocation);
        typeText = findViewById(R.id.tvType);
        saveButton = findViewById(R.id.fab);
        useTypeSwitch = findViewById(R.id.switchUseType);

        autoSearchButton.setOnClickListener(this);
        manualSearchButton.setOnClickListener(this);
        // Saving starts disabled, and only a new fix or pick enables it.
        disableSaveButton();

        if (newLocation || (prefs.getLocationLatitude() == 0 && prefs.getLocationLongitude() == 0)) {
            checkLocationSettings();
        } else {
            // Stored floats are widened to double for display, so the last shown digits may differ
            // from the ones picked.
            latitudeText.setText(numberFormat.format(prefs.getLocationLatitude()));
            longitudeText.setText(numberFormat.format(prefs.getLocationLongitude()));

            // Empty stored names, which saveLocation writes for unknown names, leave these text
            // views at their layout defaults.
            if (!prefs.getLocationCity().equals("")) {
                locationText.setText(prefs.getLocationCity());
            }

            if (!prefs.getLocationCountry().equals("")) {
                countryText.setText(prefs.getLocationCountry());
            }

            // The stored type is shown as it is, including ids that getTypeForCountry never
            // produces.
            typeText.setText(getTypeName(prefs.getCalculPrayerTimesType()));
        }
    }

    /**
     * Unregisters a request still waiting for its first fix. After a fix, the callback has already
     * removed itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission can be revoked while the screen is in the background, so it is checked again
        // each time the screen returns.
        if (!hasLocationPermission()) {
            openNextScreen();
        }
    }

    /**
     * Builds a fresh location request and asks the settings client whether the device can meet it.
     * On success, updates start. A resolvable failure shows the system dialog, whose answer
     * arrives in onActivityResult as code 33, and an unresolvable one shows an error alert.
     */
    public void checkLocationSettings() {
        try {
            locationRequest = new LocationRequest();
            locationRequest.setPriority(100);
            // The interval is 10 s and the fastest interval 2 s, but only the first fix is used
            // before the callback unregisters.
            locationRequest.setInterval(10000L);
            locationRequest.setFastestInterval(2000L);

            LocationSettingsRequest.Builder builder2 = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder2.addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(this);

            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder2.build());
            // Passing the activity ties these listeners to its lifecycle, so they are called on
            // the main thread.
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    startLocationUpdates();
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is read as an ApiException to get its status. Status codes other
                    // than the two handled cases leave the screen unchanged.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(LocationActivity.this, 33);
                            } catch (IntentSender.SendIntentException e1) {
                                // If the resolution cannot start, only a stack trace is printed
                                // and no alert is shown.
                                e1.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = getString(R.string.error_enable_gps);
                            showAlert(errorMessage, 300);
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives reverseGeocode's addresses on the main thread, and only ever a non-null list. As an
     * inner abstract class, each callback is an anonymous subclass bound to this activity.
     */
    public abstract class AddressCallback {
        public abstract void onResult(List<Address> addresses);
    }
}
