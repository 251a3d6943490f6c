/*
 * Runs a tap counter screen. The add button raises the count and the floating button lowers it;
 * each change is saved to AppPreferences and shown as a zero-padded number, with a short vibration
 * per tap and a long one at each multiple of 33. onCreate builds the number format, binds the
 * views and restores the saved count before any tap can arrive, then may load an AdMob banner. A
 * reset button asks for confirmation in a dialog before setting the count to zero, and a vibrate
 * button toggles the vibration preference and its icon. Leaving by back or by the toolbar arrow
 * returns to MainActivity and finishes this screen.
 */
package com.teltaro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teltaro.config.AppConstants;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public class MisbahaActivity extends AppCompatActivity implements View.OnClickListener {
    static {
        // Lets vector drawables set through setImageResource, as on the vibrate button, load
        // through AppCompat; it runs once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private Vibrator vibrator;
    /**
     * Static, so the value outlives a single instance, but onCreate overwrites it from preferences
     * each time the screen is created, so the saved value is the one that counts.
     */
    private static int count = 0;
    private NumberFormat format;
    private TextView showCountTX;
    private AppPreferences settings;
    private FloatingActionButton fab;
    private ImageButton resetImgBtn,
            addItemImgBtn,
            vibrateImgBtn;

    private AdView adView;

    /**
     * Builds a smart banner inside the adView container and requests an ad. When the user is in
     * the EEA or the location is unknown, and consent is non-personalized, the request carries the
     * AdMob extra npa=1 so only non-personalized ads are asked for; otherwise a plain request is
     * sent. The container is made visible only from onAdLoaded, so a failed load leaves it as the
     * layout set it.
     */
    private void loadAd() {
        final RelativeLayout adsContainer = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);
        adsContainer.addView(adView);
        AdRequest.Builder adRequestBuilder;
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                && ConsentInformation.getInstance(this).getConsentStatus()
                == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            adRequestBuilder = new AdRequest.Builder();
        }
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppConstants.bannerAdsEnabled = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Replaces the count and goes through updateCounter, so the new value is both saved and
     * displayed; used for the restore in onCreate and for the reset to zero.
     */
    private void setCount(int nombre) {
        count = nombre;
        updateCounter();
    }

    /**
     * Does nothing when vibration is off in settings or the device returned no vibrator service.
     * Otherwise a count that is a multiple of 33 gets a 200 ms pulse and any other count a 30 ms
     * one: going from 32 to 33 gives the long pulse, 33 to 34 the short one, and reaching 0, or
     * pressing minus at 0, also gives the long one since 0 % 33 is 0.
     */
    private void vibrateIfEnabled() {
        if (!settings.isUseVibrate() || vibrator == null)
            return;

        if (count % 33 == 0) {
            vibrator.vibrate(200);
        } else {
            vibrator.vibrate(30);
        }
    }

    /**
     * Runs on the add button. The count is saved and shown before the vibration, so the pulse
     * length is chosen from the new value.
     */
    private void increment() {

        count++;
        updateCounter();
        vibrateIfEnabled();

    }

    /**
     * Runs on the floating button and never goes below zero; at zero the count stays 0 but is
     * still saved, shown and vibrated for.
     */
    private void decrement() {

        if (count > 0) {
            count--;
        }
        updateCounter();
        vibrateIfEnabled();
    }

    /**
     * Every change is written to preferences at once, which is what lets onCreate restore the
     * count the next time the screen opens.
     */
    private void updateCounter() {
        settings.setMisbahaClicks(count);
        showCountTX.setText(format.format(count));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Also reached from the toolbar arrow. It opens MainActivity and finishes this screen instead
     * of only returning to the previous one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches by comparing the clicked view with the stored button references, so all four
     * buttons share this one listener, which onCreate sets on each of them.
     */
    @Override
    public void onClick(View view) {

        if (view == vibrateImgBtn) {
            // Flips the saved preference and swaps the icon to match. vibrateIfEnabled reads the
            // preference on every tap, so the change applies from the next tap.
            if (settings.isUseVibrate()) {
                settings.setUseVibrate(false);
                vibrateImgBtn.setImageResource(R.drawable.ic_vibration_secondary_24dp);
                Toast.makeText(this, R.string.msg_vibrate_disabled, Toast.LENGTH_LONG).show();
            } else {
                settings.setUseVibrate(true);
                vibrateImgBtn.setImageResource(R.drawable.ic_vibration_accent_24dp);
                Toast.makeText(this, R.string.msg_vibrate_enabled, Toast.LENGTH_LONG).show();
            }
        } else if (view == resetImgBtn) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back or a tap outside cannot close it; only the exit and confirm
            // buttons dismiss it.
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);
            final TextView confirmTextView = dialog.findViewById(R.id.tvConfirm);
            final Button exit = dialog.findViewById(R.id.btnExit);
            final Button confirm = dialog.findViewById(R.id.btnConfirm);
            final ImageView misbahaImageView = dialog.findViewById(R.id.ivLogo);
            misbahaImageView.setVisibility(View.VISIBLE);
            misbahaImageView.setImageResource(R.drawable.icon_misbaha);
            confirmTextView.setText(R.string.confirm_reset_tassabih);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setCount saves the zero as well as showing it, so the reset survives a
                    // restart.
                    setCount(0);
                    Toast.makeText(MisbahaActivity.this, getString(R.string.msg_misbaha_reset_with_succes), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            // A dialog shown for an activity that is finishing can fail because its window is
            // going away, so it is skipped in that case.
            if (!isFinishing()) {
                dialog.show();
            }

        } else if (view == this.addItemImgBtn)
            increment();
        else if (view == this.fab)
            decrement();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misbaha);
        settings = new AppPreferences(this);
        // Uses an Arabic locale when the preference asks for it and English otherwise, with at
        // least four digits and no grouping: 5 becomes 0005 and 12345 stays 12345 with no
        // separator.
        format = NumberFormat.getInstance(settings.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
        format.setMinimumIntegerDigits(4);
        format.setGroupingUsed(false);
        // May be null on devices without a vibrator; vibrateIfEnabled checks for that.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resetImgBtn = findViewById(R.id.ibReset);
        addItemImgBtn = findViewById(R.id.ibPlus);
        showCountTX = findViewById(R.id.tvCurrent);
        vibrateImgBtn = findViewById(R.id.ibVibrate);
        fab = findViewById(R.id.fab);

        // Sets the icon from the saved vibration state before any click.
        if (settings.isUseVibrate())
            vibrateImgBtn.setImageResource(R.drawable.ic_vibration_accent_24dp);
        else
            vibrateImgBtn.setImageResource(R.drawable.ic_vibration_secondary_24dp);

        resetImgBtn.setOnClickListener(this);
        addItemImgBtn.setOnClickListener(this);
        vibrateImgBtn.setOnClickListener(this);
        fab.setOnClickListener(this);
        // Must come after the view lookups and the format setup, because updateCounter writes to
        // showCountTX through format.
        setCount(settings.getMisbahaClicks());

        // Ads load only while bannerAdsEnabled is true. A click on an ad sets it to false, so
        // later screens skip their ads.
        if (AppConstants.bannerAdsEnabled && !AD_UNIT_ID.equals(""))
            loadAd();
    }

    /**
     * adView is null when no banner was loaded, hence the null checks here and in onPause and
     * onResume.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused before the activity pauses, and in onResume it is resumed only
            // after the activity resumes.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
