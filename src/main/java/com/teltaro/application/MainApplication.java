/*
 * Application singleton that sets up app-wide services once per process: crash reporting, the font
 * override, the job scheduler, ads consent and, on newer systems, notification channels. It also
 * owns one lazily created Volley queue that the rest of the app shares through the static
 * instance. The base context is wrapped in attachBaseContext, before onCreate, so the saved locale
 * applies from the start.
 */
package com.teltaro.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.MobileAds;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.teltaro.R;
import com.teltaro.job.AthanJobCreator;
import com.teltaro.utils.FontHelper;
import com.teltaro.utils.LocaleHelper;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends MultiDexApplication {
    public static final String LOG_TAG = "MainApplication";

    private static MainApplication instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until onCreate has run and stored the instance.
     */
    public static synchronized MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // Stored after crash reporting starts so that setup errors from here on are reported.
        instance = this;

        // Read the saved language
        LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("");

        // Set specific font for entire app
        FontHelper.overrideFont(this, "SERIF", "fonts/Tajawal-Light.ttf");

        // Initialize JobManager with custom JobCreator
        JobManager.create(this).addJobCreator(new AthanJobCreator());

        // Initialize AdMob only when an app id is set
        String adMobId = "";
        if (!adMobId.equals("")) {
            MobileAds.initialize(this, adMobId);
        }

        // Set up consent info
        String[] publisherIds = {""};
        // The result is reported through the listener asynchronously; onCreate goes on without
        // waiting for it.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // goes here when any error condition occurs.
            }
        });


        // Create notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The string ids are the keys that notifications are posted under; calling
            // createNotificationChannel again with an existing id keeps the settings the user has
            // changed.
            NotificationChannel athanChannel = new NotificationChannel("CHANNEL_ATHAN", getString(R.string.app_channel_athan_name), NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel adkarChannel = new NotificationChannel("CHANNEL_ADKAR", getString(R.string.app_channel_adkar_name), NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel firebaseChannel = new NotificationChannel("CHANNEL_FIREBASE", getString(R.string.app_channel_firebase_name), NotificationManager.IMPORTANCE_DEFAULT);

            athanChannel.setDescription(this.getString(R.string.app_channel_athan_description));
            athanChannel.enableLights(true);
            athanChannel.setLightColor(Color.GREEN);
            athanChannel.enableVibration(true);
            athanChannel.setShowBadge(false);

            adkarChannel.setDescription(this.getString(R.string.app_channel_adkar_description));
            adkarChannel.enableLights(true);
            adkarChannel.setLightColor(Color.BLUE);
            adkarChannel.enableVibration(true);
            adkarChannel.setShowBadge(false);
            adkarChannel.setVibrationPattern(new long[]{2000});

            firebaseChannel.setDescription(this.getString(R.string.app_channel_firebase_description));
            firebaseChannel.enableLights(true);
            firebaseChannel.setLightColor(Color.RED);
            firebaseChannel.enableVibration(true);
            firebaseChannel.setShowBadge(false);
            firebaseChannel.setVibrationPattern(new long[]{3000});

            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // getSystemService may return null, so channels are only created when the manager is
            // available.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(athanChannel);
                mNotificationManager.createNotificationChannel(adkarChannel);
                mNotificationManager.createNotificationChannel(firebaseChannel);
            }
        }

    }

    /**
     * Created on first use from the application context, so the queue is not tied to any activity
     * and all callers share one instance.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    /**
     * Every request gets the same tag, so callers can cancel all of them at once with the queue's
     * cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(LOG_TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so resources loaded by the app use the wrapped locale.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

}
