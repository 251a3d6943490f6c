/*
 * Runs the home screen of a prayer-times app. It shows the saved location, the Hijri date, the
 * next prayer with a live countdown, and a grid of buttons that open other screens. onCreate binds
 * views, counts launches, copies the bundled database in the background if needed, starts the
 * countdown and prepares banner and interstitial ads; onResume refreshes the permission-dependent
 * icons and the date. The countdown is a Runnable that recomputes the day's times from the
 * preferences every second and reposts itself on the handler until stopTimeUpdate removes it.
 * Navigation goes through one onClick that starts the target activity, finishes this one and may
 * show an interstitial; both ad networks share one last-shown timestamp in the preferences.
 */
package com.teltaro;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.teltaro.calculation.PrayerCalculator;
import com.teltaro.config.AppConstants;
import com.teltaro.database.DatabaseHelper;
import com.teltaro.job.AthanJob;
import com.teltaro.services.AthanService;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Acts as the click listener for every bound button and for the location and date texts; onClick
 * tells them apart by reference comparison against the fields.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        // Lets vector drawables load from resources on older platform versions; the static block
        // runs when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // Views
    private ImageView animationImage;
    private ImageButton audioButton, nearbyButton, quranButton, qiblaButton, dayButton;
    private ImageButton adkarButton, chahadaButton, misbahaButton, liveButton;
    private TextView locationText, prayerTimeText, prayerNameText, restTimeText, prayerMessageText, dateText;
    private ImageButton helpButton, settingsButton;
    private ImageButton rabanaButton, namesButton, interpretationButton;

    // Data
    private DatabaseHelper databaseHelper;
    /**
     * Recomputed on each countdown tick; it picks the jomoa strings for the noon window.
     */
    private boolean isFriday = false;
    /**
     * Reset to false at the start of each tick and set when today's schedule still has a prayer
     * ahead; if it stays false, the countdown targets tomorrow's Fajr.
     */
    private boolean hasCurrentPrayer = false;
    /**
     * Label and note of the prayer the countdown targets; the runnable writes them and pushes them
     * to the text views at the end of each tick.
     */
    private String prayerName, prayerNote;
    /**
     * Carries the once-a-second repost of updateTimeRunnable; it is created with the activity on
     * the main thread, so every tick runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Hours from UTC, fractional for half-hour zones, passed to the calculator on every tick.
     */
    private double timeZoneOffset = 0;

    // Animation tracking — prevents clearing+reloading the same animation every second
    private boolean fallbackFajrAnimShown = false;
    /**
     * These flags are set when a window first assigns its animation and are cleared only in
     * onResume, so each window's drawable is set at most once between resumes instead of on every
     * tick.
     */
    private boolean fajrAnimShown = false;
    private boolean chorouqAnimShown = false;
    private boolean duhrAnimShown = false;
    private boolean asrAnimShown = false;
    private boolean maghribAnimShown = false;
    private boolean ishaAnimShown = false;

    // Preferences & formatters
    private AppPreferences prefs;
    /**
     * twoDigitFormat pads to two integer digits in the numeral locale chosen by preference;
     * decimalFormat prints coordinates. Both are built in onCreate before any tick runs.
     */
    private NumberFormat twoDigitFormat, decimalFormat;

    // Ads
    private AdView bannerAdView;
    /**
     * AdMob interstitial; its listener loads a new ad after each close.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Facebook interstitial, loaded once per activity creation in initFacebookInterstitial.
     */
    private InterstitialAd facebookInterstitial;

    // Main container for snackbar
    private View mainContainer;

    /**
     * Moves the calendar to the given wall-clock time on its existing date, zeroes seconds and
     * milliseconds, and returns the same instance. Example: hour 5, minute 2 on a calendar at
     * 14:37:21.450 gives 05:02:00.000 of that day.
     */
    private Calendar setHourAndMinute(Calendar cal, int hour, int minute) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    // ================================================================
    // Ad loading
    // ================================================================

    private void loadBannerAd() {
        // The ad view goes inside this container, which is made visible only once an ad has
        // loaded, so no empty strip shows when loading fails.
        final RelativeLayout adContainer = findViewById(R.id.adView);
        bannerAdView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(bannerAdView);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad failed to load
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A banner click clears this static flag for the rest of the process, and onCreate
                // checks it before loading any later banner.
                AppConstants.bannerAdsEnabled = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        bannerAdView.loadAd();
    }

    /**
     * Shows the Facebook interstitial only while the shared interstitialAdsEnabled flag is set, and
     * only when at least 134000 ms (2 min 14 s) have passed since the last recorded display. For
     * example, with a last display at 1,000,000 ms, the ad can show again from 1,134,000 ms.
     */
    private void showFacebookInterstitial(long nowMs) {
        if (AppConstants.interstitialAdsEnabled) {
            // The timestamp is shared with the AdMob interstitial, so a display by either network
            // holds off both for the same gap.
            long lastLoad = prefs.getLastInterstitialLoadedTime();
            if (nowMs - lastLoad >= 134000L) {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
            }
        }
    }

    /**
     * Builds the AdMob interstitial, sets its unit id and starts loading at once; the listener
     * then keeps the shared last-shown time and reloads the ad after each close.
     */
    private void initAdMob() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest.Builder adBuilder;
        // When the user is in the EEA, or location is unknown, and has chosen non-personalized
        // ads, the request carries npa=1 so that only non-personalized ads are requested;
        // otherwise a plain request is built.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            adBuilder = new AdRequest.Builder();
        }
        AdRequest adRequest = adBuilder.build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Records the display time that both show methods compare against the 134000 ms
                // gap.
                MainActivity.this.prefs.setLastInterstitialLoadedTime(System.currentTimeMillis());
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads after closing with the same consent choice, so the "npa" extra chosen in
                // initAdMob is kept.
                AdRequest newRequest = adBuilder.build();
                MainActivity.this.adMobInterstitial.loadAd(newRequest);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click turns off interstitials of both networks for the rest of the process,
                // because both show methods check this one static flag.
                AppConstants.interstitialAdsEnabled = false;
            }
        });
    }

    /**
     * Applies the same gating as showFacebookInterstitial to the AdMob ad. Example: last display
     * at 500,000 ms and now at 600,000 ms gives a 100,000 ms gap, below 134000, so nothing shows;
     * it also shows nothing while the ad has not finished loading.
     */
    private void showAdMobInterstitial(long nowMs) {
        if (AppConstants.interstitialAdsEnabled) {
            long lastLoad = prefs.getLastInterstitialLoadedTime();
            if (nowMs - lastLoad >= 134000L) {
                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }
            }
        }
    }

    private void initFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Failed to load interstitial
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Writes the same shared timestamp as the AdMob listener, so the 134000 ms gap
                // counts across both networks.
                MainActivity.this.prefs.setLastInterstitialLoadedTime(System.currentTimeMillis());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // interstitial closed by user
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Like the AdMob click handler, this switches off interstitials from both networks
                // for the process.
                AppConstants.interstitialAdsEnabled = false;
            }
        });
        facebookInterstitial.loadAd();
    }

    // ================================================================
    // Header icons (qibla, nearby, day icon)
    // ================================================================

    private void updateHeaderIcons() {
        // The hour, 0 to 23 in the default time zone, picks one of four six-hour icons. For
        // example, 14 falls in 12–17 and selects the third.
        int timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // If either fine or coarse location is granted, the location-based icons use their normal
        // drawables; otherwise they use disabled variants, which onClick pairs with a permission
        // prompt.
        if (hasLocationPermission()) {
            qiblaButton.setImageResource(R.drawable.icon_qibla);
            nearbyButton.setImageResource(R.drawable.icon_nearby);
            if (timeOfDay >= 0 && timeOfDay < 6) {
                dayButton.setImageResource(R.drawable.icon_prayers_1);
            } else if (timeOfDay >= 6 && timeOfDay < 12) {
                dayButton.setImageResource(R.drawable.icon_prayers_2);
            } else if (timeOfDay >= 12 && timeOfDay < 18) {
                dayButton.setImageResource(R.drawable.icon_prayers_3);
            } else {
                dayButton.setImageResource(R.drawable.icon_prayers_4);
            }
        } else {
            qiblaButton.setImageResource(R.drawable.icon_qibla_disabled);
            nearbyButton.setImageResource(R.drawable.icon_nearby_disabled);
            if (timeOfDay >= 0 && timeOfDay < 6) {
                dayButton.setImageResource(R.drawable.icon_prayers_1_disabled);
            } else if (timeOfDay >= 6 && timeOfDay < 12) {
                dayButton.setImageResource(R.drawable.icon_prayers_2_disabled);
            } else if (timeOfDay >= 12 && timeOfDay < 18) {
                dayButton.setImageResource(R.drawable.icon_prayers_3_disabled);
            } else {
                dayButton.setImageResource(R.drawable.icon_prayers_4_disabled);
            }
        }
    }

    // ================================================================
    // Audio icon state
    // ================================================================

    private void updateAudioIcon() {
        // Reflects the storage permission; refreshed on every resume and after the result of
        // request 1001.
        if (hasStoragePermission()) {
            audioButton.setImageResource(R.drawable.icon_audio);
        } else {
            audioButton.setImageResource(R.drawable.icon_audio_disabled);
        }
    }

    // ================================================================
    // Hijri date display
    // ================================================================

    private void updateHijriDate() {
        // Today's Umm al-Qura date shifted by the user's day adjustment, which may be negative; an
        // adjustment of -1 shows the previous Hijri day.
        UmmalquraCalendar ummCal = new UmmalquraCalendar();
        ummCal.add(Calendar.DAY_OF_YEAR, prefs.getAdjustHijri());
        String dateStr = "";
        try {
            // Month names are in Arabic only when the saved app language is ar. Day and year go
            // through twoDigitFormat, so day 5 prints as 05, and the digits follow the
            // number-format preference rather than the language.
            if (LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar")) {
                Locale arabicLocale = new Locale("ar");
                dateStr = twoDigitFormat.format(ummCal.get(Calendar.DATE))
                        + " " + ummCal.getDisplayName(Calendar.MONTH, Calendar.LONG, arabicLocale)
                        + " " + twoDigitFormat.format(ummCal.get(Calendar.YEAR));
            } else {
                Locale englishLocale = new Locale("en");
                dateStr = twoDigitFormat.format(ummCal.get(Calendar.DATE))
                        + " " + ummCal.getDisplayName(Calendar.MONTH, Calendar.LONG, englishLocale)
                        + " " + twoDigitFormat.format(ummCal.get(Calendar.YEAR));
            }
        } catch (Exception ex) {
            // Any failure in the calendar lookup or formatting leaves the date text empty instead
            // of stopping onResume.
            dateStr = "";
        }
        dateText.setText(dateStr);
    }

    // ================================================================
    // Rate dialog
    // ================================================================

    private void showRateDialog() {
        // Built fresh on each call; it can't be cancelled with back or an outside touch, so the
        // user has to press one of its two buttons.
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        // The transparent window background lets the layout's own background shape show;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(rateDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_rate);

        final CheckBox reminderCheckBox = rateDialog.findViewById(R.id.cbRemind);
        Button dismissButton = rateDialog.findViewById(R.id.btnExit);
        Button confirmButton = rateDialog.findViewById(R.id.btnConfirm);

        // The checkbox starts from the stored preference and writes it back on each click, so
        // unchecking it stops later launch-count prompts.
        if (prefs.isRemindRateMe()) {
            reminderCheckBox.setChecked(true);
        } else {
            reminderCheckBox.setChecked(false);
        }

        reminderCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reminderCheckBox.isChecked()) {
                    prefs.setRemindRateMe(true);
                } else {
                    prefs.setRemindRateMe(false);
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                // Going to the store also turns off the reminder, so the dialog isn't offered on
                // later qualifying launches.
                prefs.setRemindRateMe(false);
                // The market scheme opens the store app. If no activity handles it,
                // ActivityNotFoundException leads to the web page of the same listing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        // Shows the dialog only while the activity is not finishing, so no window is attached to a
        // closing activity.
        if (!isFinishing()) {
            rateDialog.show();
        }
    }

    // ================================================================
    // Permission helpers
    // ================================================================

    private boolean hasLocationPermission() {
        // Either location precision counts as granted, so a user who allowed only coarse location
        // still gets the location features.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An indefinite snackbar whose OK action requests both location permissions with code 1002;
     * the answer arrives in onRequestPermissionsResult, which refreshes the header icons.
     */
    private void showLocationPermissionSnackbar() {
        Snackbar snackbar = Snackbar.make(mainContainer, R.string.permission_location_ask, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                1002);
                    }
                })
                .setActionTextColor(android.graphics.Color.RED);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView snackbarText = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        snackbarText.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
        // Lets the longer permission explanation wrap to five lines instead of being cut short.
        snackbarText.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Same layout as the location snackbar, but it requests storage write access with code 1001,
     * whose result refreshes the audio icon.
     */
    private void showStoragePermissionSnackbar() {
        Snackbar snackbar = Snackbar.make(mainContainer, R.string.permission_storage_ask, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1001);
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView snackbarText = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        snackbarText.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
        snackbarText.setMaxLines(5);
        snackbar.show();
    }

    // ================================================================
    // Menu button state
    // ================================================================

    private void enableMenuButtons() {
        // Runs from onCreate when the database already exists and from DatabaseCopyTask after a
        // successful copy. It attaches this activity as listener to the six menu buttons and swaps
        // their loading icons for the real ones.
        chahadaButton.setOnClickListener(this);
        adkarButton.setOnClickListener(this);
        quranButton.setOnClickListener(this);
        rabanaButton.setOnClickListener(this);
        namesButton.setOnClickListener(this);
        interpretationButton.setOnClickListener(this);
        rabanaButton.setImageResource(R.drawable.icon_rabana);
        chahadaButton.setImageResource(R.drawable.icon_chahada);
        adkarButton.setImageResource(R.drawable.icon_adkar);
        quranButton.setImageResource(R.drawable.icon_quran);
        namesButton.setImageResource(R.drawable.icon_names);
        interpretationButton.setImageResource(R.drawable.icon_interpretation);
    }

    private void disableMenuButtons() {
        // Removes the listeners and shows loading icons; onCreate calls this first, so the six
        // buttons stay inert until enableMenuButtons runs.
        rabanaButton.setOnClickListener(null);
        chahadaButton.setOnClickListener(null);
        adkarButton.setOnClickListener(null);
        quranButton.setOnClickListener(null);
        namesButton.setOnClickListener(null);
        interpretationButton.setOnClickListener(null);
        rabanaButton.setImageResource(R.drawable.icon_loading);
        chahadaButton.setImageResource(R.drawable.icon_loading);
        adkarButton.setImageResource(R.drawable.icon_loading);
        quranButton.setImageResource(R.drawable.icon_loading);
        namesButton.setImageResource(R.drawable.icon_loading);
        interpretationButton.setImageResource(R.drawable.icon_loading);
    }

    // ================================================================
    // Athan notifications health check
    // ================================================================

    private void checkAthanNotifications() {
        // Runs only when athan is on and a location is saved; a latitude or longitude of exactly 0
        // is treated as no saved location.
        if (prefs.isUseAthan()
                && prefs.getLocationLatitude() != 0.0F
                && prefs.getLocationLongitude() != 0.0F) {
            boolean athanEnabled = true;
            // If notifications are off for the whole app, or on Android 8+ the athan channel has
            // been set to no importance, the athan preference is switched off and nothing is
            // rescheduled.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                prefs.setUseAthan(false);
                athanEnabled = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8+, also check channel-specific permission
                NotificationManager mgr =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A missing manager or channel yields null, which counts as allowed, so athan
                // stays on until the channel exists and is blocked.
                NotificationChannel channel = mgr != null
                        ? mgr.getNotificationChannel("CHANNEL_ATHAN")
                        : null;
                // If channel exists but importance is NONE, user blocked this channel
                if (channel != null
                        && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    prefs.setUseAthan(false);
                    athanEnabled = false;
                }
            }
            if (athanEnabled) {
                // Reschedules only when more than 60000 ms have passed since the stored last
                // prayer time, cancelling any pending athan first. For example, 30 seconds after a
                // prayer the existing schedule is left alone.
                long timeSinceLastPrayer = System.currentTimeMillis() - prefs.getLastPrayerTime();
                if (timeSinceLastPrayer > 60000L) {
                    AthanJob athanJob = new AthanJob();
                    athanJob.cancelAthan(this);
                    athanJob.scheduleNextAthan(this);
                }
            }
        }
    }

    // ================================================================
    // Countdown timer
    // ================================================================

    private Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick builds fresh calendars in the default zone, all set to the current
            // instant, so that setting hour and minute later changes only the time of day.
            Calendar nextPrayerTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar fajrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar chorouqTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar dhuhrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar asrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar maghribTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar ishaTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar fajrTomorrow = Calendar.getInstance(TimeZone.getDefault());

            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            now.setTimeInMillis(System.currentTimeMillis());
            fajrTime.setTimeInMillis(System.currentTimeMillis());
            chorouqTime.setTimeInMillis(System.currentTimeMillis());
            dhuhrTime.setTimeInMillis(System.currentTimeMillis());
            asrTime.setTimeInMillis(System.currentTimeMillis());
            maghribTime.setTimeInMillis(System.currentTimeMillis());
            ishaTime.setTimeInMillis(System.currentTimeMillis());
            fajrTomorrow.setTimeInMillis(System.currentTimeMillis());
            // Moved one day ahead; used only when no window of today matches.
            fajrTomorrow.add(Calendar.DAY_OF_YEAR, 1);

            isFriday = now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;

            // The calculator is configured in full on each tick from the current preferences, so a
            // changed method, location or offset takes effect within a second.
            PrayerCalculator calculator = PrayerCalculator.getInstance();
            // Adds 1 to convert Calendar's zero-based month to 1–12.
            calculator.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
            calculator.setLocation(prefs.getLocationLatitude(), prefs.getLocationLongitude());
            // timeZoneOffset is the offset in hours computed in onCreate.
            calculator.setTimeZone(timeZoneOffset);
            calculator.setCalculationMethod(prefs.getCalculPrayerTimesType());

            // A juristic preference of 1 selects Asr method 1; any other stored value falls back
            // to 0.
            if (prefs.getCalculJuristicPrayerTimesType() == 1) {
                calculator.setAsrJuristic(1);
            } else {
                calculator.setAsrJuristic(0);
            }
            calculator.calculate();

            // Current day prayer times
            fajrTime = setHourAndMinute(fajrTime, calculator.getFajr().getHour(), calculator.getFajr().getMinute());
            // Each time comes from the calculator as hour and minute only, so seconds are zero and
            // the countdown ends at :00 of that minute.
            chorouqTime = setHourAndMinute(chorouqTime, calculator.getChorouq().getHour(), calculator.getChorouq().getMinute());
            dhuhrTime = setHourAndMinute(dhuhrTime, calculator.getDohr().getHour(), calculator.getDohr().getMinute());
            asrTime = setHourAndMinute(asrTime, calculator.getAsr().getHour(), calculator.getAsr().getMinute());
            maghribTime = setHourAndMinute(maghribTime, calculator.getMaghrib().getHour(), calculator.getMaghrib().getMinute());
            ishaTime = setHourAndMinute(ishaTime, calculator.getIsha().getHour(), calculator.getIsha().getMinute());

            // Fixed offsets for calculation method 8
            if (prefs.getCalculPrayerTimesType() == 8) {
                // Method 8 adds fixed per-prayer minute offsets from AppConstants before the
                // user's own offsets. Calendar.add rolls over hours and days, so 23:50 plus 15
                // minutes becomes 00:05 of the next day.
                fajrTime.add(Calendar.MINUTE, AppConstants.fajrOffsetMinutes);
                chorouqTime.add(Calendar.MINUTE, AppConstants.chorouqOffsetMinutes);
                dhuhrTime.add(Calendar.MINUTE, AppConstants.dohrOffsetMinutes);
                asrTime.add(Calendar.MINUTE, AppConstants.asrOffsetMinutes);
                maghribTime.add(Calendar.MINUTE, AppConstants.maghribOffsetMinutes);
                ishaTime.add(Calendar.MINUTE, AppConstants.ishaOffsetMinutes);
            }

            // User-defined minute offsets
            fajrTime.add(Calendar.MINUTE, prefs.getAddToFajr());
            chorouqTime.add(Calendar.MINUTE, prefs.getAddToChorouq());
            dhuhrTime.add(Calendar.MINUTE, prefs.getAddToDohr());
            asrTime.add(Calendar.MINUTE, prefs.getAddToAsr());
            maghribTime.add(Calendar.MINUTE, prefs.getAddToMaghrib());
            ishaTime.add(Calendar.MINUTE, prefs.getAddToIshaa());

            // Cleared on every tick so that only a window matched in this tick keeps today's
            // target.
            hasCurrentPrayer = false;

            // Determine which prayer is next and show matching animation
            if (now.before(fajrTime)) {
                // Windows use strict before/after between consecutive times. With times in
                // increasing order, only one window matches: at 13:10 with Dhuhr at 12:45 and Asr
                // at 16:20, only the Asr window sets the name and the target.
                prayerName = getString(R.string.fajr);
                prayerNote = getString(R.string.fajr_note);
                hasCurrentPrayer = true;
                if (!fajrAnimShown) {
                    fajrAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_fajr);
                }
                nextPrayerTime = fajrTime;
            }
            // Between Fajr and chorouq, the countdown targets chorouq.
            if (now.after(fajrTime) && now.before(chorouqTime)) {
                prayerName = getString(R.string.chorouq);
                prayerNote = getString(R.string.chorouq_note);
                hasCurrentPrayer = true;
                if (!chorouqAnimShown) {
                    chorouqAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_chorouq);
                }
                nextPrayerTime = chorouqTime;
            }
            if (now.after(chorouqTime) && now.before(dhuhrTime)) {
                // On Fridays the noon window takes the jomoa name and note instead of the dohr
                // ones; the time and animation stay the same.
                if (isFriday) {
                    prayerName = getString(R.string.jomoa);
                    prayerNote = getString(R.string.jomoaa_note);
                } else {
                    prayerName = getString(R.string.dohr);
                    prayerNote = getString(R.string.dohr_note);
                }
                hasCurrentPrayer = true;
                if (!duhrAnimShown) {
                    duhrAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_duhr);
                }
                nextPrayerTime = dhuhrTime;
            }
            if (now.after(dhuhrTime) && now.before(asrTime)) {
                prayerName = getString(R.string.asr);
                prayerNote = getString(R.string.asr_note);
                hasCurrentPrayer = true;
                if (!asrAnimShown) {
                    asrAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_asr);
                }
                nextPrayerTime = asrTime;
            }
            if (now.after(asrTime) && now.before(maghribTime)) {
                prayerName = getString(R.string.maghrib);
                prayerNote = getString(R.string.maghrib_note);
                hasCurrentPrayer = true;
                if (!maghribAnimShown) {
                    maghribAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_maghrib);
                }
                nextPrayerTime = maghribTime;
            }
            if (now.after(maghribTime) && now.before(ishaTime)) {
                prayerName = getString(R.string.isha);
                prayerNote = getString(R.string.isha_note);
                hasCurrentPrayer = true;
                if (!ishaAnimShown) {
                    ishaAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_isha);
                }
                nextPrayerTime = ishaTime;
            }

            // If no current prayer, use tomorrow's Fajr
            if (!hasCurrentPrayer) {
                // Tomorrow's calculation uses the same location, zone offset, method and juristic
                // setting as today's, only with the date moved one day ahead.
                PrayerCalculator tomorrowCalc = PrayerCalculator.getInstance();
                tomorrowCalc.setDate(fajrTomorrow.get(Calendar.YEAR), fajrTomorrow.get(Calendar.MONTH) + 1, fajrTomorrow.get(Calendar.DATE));
                tomorrowCalc.setLocation(prefs.getLocationLatitude(), prefs.getLocationLongitude());
                tomorrowCalc.setTimeZone(timeZoneOffset);
                tomorrowCalc.setCalculationMethod(prefs.getCalculPrayerTimesType());
                if (prefs.getCalculJuristicPrayerTimesType() == 1) {
                    tomorrowCalc.setAsrJuristic(1);
                } else {
                    tomorrowCalc.setAsrJuristic(0);
                }
                tomorrowCalc.calculate();
                // Only Fajr is taken, set on the tomorrow calendar, with the same method 8 and
                // user offsets as today's Fajr. At 22:30 with tomorrow's Fajr at 04:55, the target
                // becomes 04:55 of the next day.
                fajrTime = setHourAndMinute(fajrTomorrow, tomorrowCalc.getFajr().getHour(), tomorrowCalc.getFajr().getMinute());

                if (prefs.getCalculPrayerTimesType() == 8) {
                    fajrTime.add(Calendar.MINUTE, AppConstants.fajrOffsetMinutes);
                }
                fajrTime.add(Calendar.MINUTE, prefs.getAddToFajr());
                nextPrayerTime = fajrTime;
                prayerName = getString(R.string.fajr);
                prayerNote = getString(R.string.fajr_note);
                // This separate flag lets the fallback set the Fajr animation once, even when
                // fajrAnimShown was already set earlier in the same resume.
                if (!fallbackFajrAnimShown) {
                    fallbackFajrAnimShown = true;
                    animationImage.setImageResource(R.drawable.anim_fajr);
                }
            }

            // Calculate time remaining
            org.joda.time.Period timeDiff = new org.joda.time.Period(now.getTimeInMillis(), nextPrayerTime.getTimeInMillis());
            // Shows the target's wall-clock time padded to two digits, such as 05:02.
            prayerTimeText.setText(String.format("%s:%s",
                    twoDigitFormat.format(nextPrayerTime.get(Calendar.HOUR_OF_DAY)),
                    twoDigitFormat.format(nextPrayerTime.get(Calendar.MINUTE))));
            // The Period splits the gap into fields. For a target less than a day away, the hours,
            // minutes and seconds fields give the remaining time: from 04:10:15 to 05:02:00 this
            // shows 00:51:45.
            String restTimeStr = twoDigitFormat.format(timeDiff.getHours())
                    + ":" + twoDigitFormat.format(timeDiff.getMinutes())
                    + ":" + twoDigitFormat.format(timeDiff.getSeconds());

            prayerNameText.setText(prayerName);
            restTimeText.setText(restTimeStr);
            prayerMessageText.setText(prayerNote);

            // Reposts the same runnable one second later; the loop continues until stopTimeUpdate
            // removes the pending callback.
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Runs the first tick immediately on the calling thread, and that tick schedules the following
     * ones.
     */
    private void runTimeUpdate() {
        updateTimeRunnable.run();
    }

    /**
     * Drops the pending tick; used when no location is saved and in onDestroy, so no tick runs
     * after the views are gone.
     */
    private void stopTimeUpdate() {
        handler.removeCallbacks(updateTimeRunnable);
    }

    // ================================================================
    // Location display
    // ================================================================

    private void refreshLocationDisplay() {
        // Clears all location and countdown texts first, so with no saved location nothing stale
        // stays on screen.
        locationText.setText("");
        prayerNameText.setText("");
        prayerTimeText.setText("");
        restTimeText.setText("");
        prayerMessageText.setText("");
        animationImage.setVisibility(View.GONE);

        // Both coordinates must be non-zero to count as set. A saved city name takes priority;
        // otherwise the coordinates show through decimalFormat, for example 12.5 / -3.25.
        if (prefs.getLocationLongitude() != 0.0F && prefs.getLocationLatitude() != 0.0F) {
            if (!prefs.getLocationCity().equals("")) {
                locationText.setText(prefs.getLocationCity().toUpperCase());
            } else {
                locationText.setText(String.format("%s / %s",
                        decimalFormat.format(prefs.getLocationLatitude()),
                        decimalFormat.format(prefs.getLocationLongitude())));
            }
            animationImage.setVisibility(View.VISIBLE);
            runTimeUpdate();
        } else {
            stopTimeUpdate();
        }
    }

    // ================================================================
    // Lifecycle
    // ================================================================

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so its
        // resources resolve in the saved language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onClick(View clickedView) {
        // Branches that only prepare an intent (audio, nearby, Quran) fall through to the shared
        // tail, which starts the screen, finishes this one and offers the Facebook interstitial.
        // The others start their screen and return on their own: some follow with the AdMob
        // interstitial, while live, location, help and settings show none.
        Intent navigationIntent;
        // Permission-gated branches show the matching snackbar and return without navigating when
        // the permission is missing.
        if (clickedView == audioButton) {
            if (hasStoragePermission()) {
                navigationIntent = new Intent(this, AudioActivity.class);
            } else {
                showStoragePermissionSnackbar();
                return;
            }
        } else if (clickedView == nearbyButton) {
            if (hasLocationPermission()) {
                navigationIntent = new Intent(this, NearbyActivity.class);
            } else {
                showLocationPermissionSnackbar();
                return;
            }
        } else if (clickedView == liveButton) {
            navigationIntent = new Intent(this, LiveActivity.class);
            startActivity(navigationIntent);
            finish();
            return;
        } else if (clickedView == quranButton) {
            navigationIntent = new Intent(this, QuranActivity.class);
        } else if (clickedView == locationText) {
            if (hasLocationPermission()) {
                navigationIntent = new Intent(this, LocationActivity.class);
                startActivity(navigationIntent);
                finish();
                return;
            } else {
                showLocationPermissionSnackbar();
                return;
            }
        } else if (clickedView == dayButton) {
            if (hasLocationPermission()) {
                // Only when both coordinates are zero does the user go to location selection
                // first; otherwise the prayer screen opens.
                if (prefs.getLocationLongitude() == 0.0F && prefs.getLocationLatitude() == 0.0F) {
                    navigationIntent = new Intent(this, LocationActivity.class);
                } else {
                    navigationIntent = new Intent(this, PrayerActivity.class);
                }
                startActivity(navigationIntent);
                finish();
                showAdMobInterstitial(System.currentTimeMillis());
                return;
            } else {
                showLocationPermissionSnackbar();
                return;
            }
        } else if (clickedView == adkarButton) {
            navigationIntent = new Intent(this, AdkarCategoriesActivity.class);
            startActivity(navigationIntent);
            finish();
            showAdMobInterstitial(System.currentTimeMillis());
            return;
        } else if (clickedView == chahadaButton) {
            navigationIntent = new Intent(this, ShahadaActivity.class);
            startActivity(navigationIntent);
            finish();
            showAdMobInterstitial(System.currentTimeMillis());
            return;
        } else if (clickedView == misbahaButton) {
            navigationIntent = new Intent(this, MisbahaActivity.class);
            startActivity(navigationIntent);
            finish();
            showAdMobInterstitial(System.currentTimeMillis());
            return;
        } else if (clickedView == qiblaButton) {
            if (hasLocationPermission()) {
                navigationIntent = new Intent(this, QiblaActivity.class);
                startActivity(navigationIntent);
                finish();
                showAdMobInterstitial(System.currentTimeMillis());
                return;
            } else {
                showLocationPermissionSnackbar();
                return;
            }
        } else if (clickedView == helpButton) {
            navigationIntent = new Intent(this, HelpActivity.class);
            startActivity(navigationIntent);
            finish();
            return;
        } else if (clickedView == settingsButton || clickedView == dateText) {
            navigationIntent = new Intent(this, SettingsActivity.class);
            startActivity(navigationIntent);
            finish();
            return;
        } else if (clickedView == rabanaButton) {
            navigationIntent = new Intent(this, RabanaActivity.class);
            startActivity(navigationIntent);
            finish();
            showAdMobInterstitial(System.currentTimeMillis());
            return;
        } else if (clickedView == namesButton) {
            navigationIntent = new Intent(this, NameActivity.class);
            startActivity(navigationIntent);
            finish();
            showAdMobInterstitial(System.currentTimeMillis());
            return;
        } else if (clickedView == interpretationButton) {
            navigationIntent = new Intent(this, InterpretationCategoriesActivity.class);
            startActivity(navigationIntent);
            finish();
            showAdMobInterstitial(System.currentTimeMillis());
            return;
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        startActivity(navigationIntent);
        finish();
        showFacebookInterstitial(System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new AppPreferences(this);
        // Incremented on every creation of this activity; the rate dialog below compares the new
        // count against its list.
        prefs.setLaunchApp(prefs.getLaunchApp() + 1);
        databaseHelper = new DatabaseHelper(this);
        // The offset is converted from milliseconds to hours, so +5:30 becomes 5.5. It is
        // computed once, at creation.
        timeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000.0;

        Locale savedLocale;
        // Chooses Arabic numerals for the countdown and date when the preference is on, and
        // English digits otherwise.
        if (prefs.isUseArabicNumberFormat()) {
            savedLocale = new Locale("ar");
        } else {
            savedLocale = Locale.ENGLISH;
        }
        // Pads to two digits without grouping, so 7 prints as 07 and 1234 prints as 1234 rather
        // than 1,234.
        twoDigitFormat = NumberFormat.getInstance(savedLocale);
        twoDigitFormat.setMinimumIntegerDigits(2);
        twoDigitFormat.setGroupingUsed(false);
        // Coordinates always use English digits with up to six decimals and no grouping;
        // 12.3456789 prints as 12.345679.
        decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);
        decimalFormat.setMaximumFractionDigits(6);
        decimalFormat.setGroupingUsed(false);

        setSupportActionBar(findViewById(R.id.toolbar));

        // Bind views
        animationImage = findViewById(R.id.ivAnimation);
        dateText = findViewById(R.id.tvDate);
        TextView copyrightText = findViewById(R.id.tvCopyright);
        interpretationButton = findViewById(R.id.ibInterpretation);
        namesButton = findViewById(R.id.ibNames);
        rabanaButton = findViewById(R.id.ibRabana);
        mainContainer = findViewById(R.id.containerMain);
        helpButton = findViewById(R.id.ibHelp);
        prayerMessageText = findViewById(R.id.tvPrayerTimeMessage);
        restTimeText = findViewById(R.id.tvPrayerTimeRest);
        prayerTimeText = findViewById(R.id.tvPrayerTime);
        prayerNameText = findViewById(R.id.tvPrayerTimeSalat);
        locationText = findViewById(R.id.tvLocation);
        nearbyButton = findViewById(R.id.ibNearby);
        misbahaButton = findViewById(R.id.ibMisbaha);
        audioButton = findViewById(R.id.ibAudio);
        quranButton = findViewById(R.id.ibQuran);
        qiblaButton = findViewById(R.id.ibQibla);
        dayButton = findViewById(R.id.ibDay);
        adkarButton = findViewById(R.id.ibAdkar);
        chahadaButton = findViewById(R.id.ibChahada);
        liveButton = findViewById(R.id.ibLive);
        settingsButton = findViewById(R.id.ibSettings);

        // Clickable views
        settingsButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        qiblaButton.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        misbahaButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        nearbyButton.setOnClickListener(this);
        dateText.setOnClickListener(this);

        // The rate dialog appears only when reminders are on and the current launch count is one
        // of AppConstants.rateDialogLaunchCounts.
        if (prefs.isRemindRateMe()
                && Arrays.asList(AppConstants.rateDialogLaunchCounts).contains(prefs.getLaunchApp())) {
            showRateDialog();
        }

        String reversedPackage = new StringBuilder("ppamilsommoc").reverse().toString();
        String packageId = getApplicationContext().getPackageName().replace(".", "");
        boolean isOriginal = reversedPackage.equalsIgnoreCase(packageId);
        Object[] versionInfo;
        if (isOriginal) {
            versionInfo = new Object[]{getString(R.string.app_title), getString(R.string.version),
                    "1.40", getString(R.string.original_version)};
        } else {
            versionInfo = new Object[]{getString(R.string.app_title), getString(R.string.version),
                    "1.40", getString(R.string.fake_version)};
        }
        // The four values fill the format in order: title, the version word, the version number,
        // and the chosen label in parentheses.
        copyrightText.setText(String.format("%s %s %s ( %s )", versionInfo));

        // Buttons start disabled. They are enabled right away if the database already exists, or
        // by DatabaseCopyTask once its copy succeeds.
        disableMenuButtons();
        if (databaseHelper.databaseExists()) {
            enableMenuButtons();
        } else {
            // The String argument is not read by doInBackground; the copy runs off the UI thread
            // and reports back in onPostExecute.
            new DatabaseCopyTask().execute(new String[]{""});
        }
        // Shows the location and starts the countdown, or stops it when no location is saved.
        refreshLocationDisplay();
        // Rechecks notification permission and reschedules the athan on every creation of this
        // screen.
        checkAthanNotifications();

        if (!"YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID".equals("")) {
            initFacebookInterstitial();
        }
        if (!"YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID".equals("")) {
            initAdMob();
        }

        // The banner is skipped once bannerAdsEnabled has been cleared by a banner click in this
        // process.
        if (AppConstants.bannerAdsEnabled
                && !"YOUR_FACEBOOK_BANNER_PLACEMENT_ID".equals("")) {
            loadBannerAd();
        }

        // Spin help icon
        RotateAnimation spinAnim = new RotateAnimation(
                0.0F, 360.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        // One full turn around the icon's center every 3000 ms, repeated without end.
        spinAnim.setDuration(3000L);
        spinAnim.setRepeatCount(Animation.INFINITE);
        helpButton.startAnimation(spinAnim);
    }

    @Override
    public void onDestroy() {
        // bannerAdView stays null when loadBannerAd was skipped, hence the check before destroy.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        stopTimeUpdate();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Codes match the snackbar requests: 1001 for storage and 1002 for location. The icons are
        // re-read from the current permission state whatever the user answered, and other codes
        // are ignored.
        switch (requestCode) {
            case 1001:
                updateAudioIcon();
                break;
            case 1002:
                updateHeaderIcons();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so permission changes made in system settings while away show
        // up on return.
        updateHeaderIcons();
        updateAudioIcon();
        updateHijriDate();

        // Reset animation tracking so correct prayer animation shows on resume
        fallbackFajrAnimShown = false;
        fajrAnimShown = false;
        chorouqAnimShown = false;
        duhrAnimShown = false;
        asrAnimShown = false;
        maghribAnimShown = false;
        ishaAnimShown = false;

        // Stop the athan service when the launching intent asks for it
        if (getIntent().getBooleanExtra("TAG_ATHAN_SERVICE_KILLME", false)) {
            AthanService.stopAthan();
        }
    }

    // ================================================================
    // Async database copy task
    // ================================================================

    private class DatabaseCopyTask extends AsyncTask<String, Integer, String> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute on the
         * UI thread after doInBackground returns, so the value set there is seen.
         */
        boolean copySucceeded = false;

        @Override
        protected String doInBackground(String... sourcePaths) {
            // Copies the database out of the app's assets off the UI thread; neither the argument
            // nor the null return carries anything.
            copySucceeded = databaseHelper.copyDatabaseFromAssets();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // No progress display needed
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the menu buttons become usable. On failure a short toast appears, and the
            // buttons keep their loading icons and have no listeners.
            if (copySucceeded) {
                enableMenuButtons();
            } else {
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getString(R.string.error_copying_db),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
