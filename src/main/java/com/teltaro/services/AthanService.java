/*
 * Handles a due athan: onHandleIntent reads the prayer index and Jomoa flag, checks that
 * notifications are allowed, posts the athan notification, then plays the prayer's sound or
 * vibrates according to its per-prayer mode and the ringer state. The MediaPlayer and ShakeDetector live in
 * static fields so the static stopAthan, reached from AthanReceiver or the hearShake callback, can stop
 * and release them after the worker thread has returned. The preferences field is set at the start
 * of onHandleIntent and read by the helpers it calls.
 */
package com.teltaro.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.squareup.seismic.ShakeDetector;
import com.teltaro.MainActivity;
import com.teltaro.R;
import com.teltaro.config.AppConstants;
import com.teltaro.receiver.AthanReceiver;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

public class AthanService extends IntentService implements ShakeDetector.Listener {
    /**
     * Static so stopAthan can reach it without a service instance; assigned only when the
     * shake-to-stop preference is on.
     */
    private static ShakeDetector shakeDetector;
    /**
     * Static so playback outlives onHandleIntent and stopAthan can release it later; null before
     * the first play and after stopAthan.
     */
    private static MediaPlayer mediaPlayer;
    private AppPreferences preferences;

    public AthanService() {
        super("AthanService");
    }

    /**
     * Stops only a running player but always releases it and clears the field, so a repeated call
     * leaves the player alone; the ShakeDetector field is never cleared, so its stop() runs on every call.
     */
    public static void stopAthan() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != shakeDetector) {
            shakeDetector.stop();
        }
    }

    /**
     * Plays synchronously on the worker thread: indexes 1 to 6 use the raw resource named by that
     * prayer's preference, so index 4 with getAthanAsr() returning a name loads raw/ plus that
     * name; any other index keeps the default reciter sound.
     */
    private void playAthan(int prayerIndex) {
        // A sound still playing from an earlier athan, and its shake listener, are let go first.
        stopAthan();
        // The ShakeDetector gets this service as its listener and the sensor manager.
        if (preferences.isUseShakeToStopAthan()) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shakeDetector = new ShakeDetector(this);
            shakeDetector.start(sensorManager);
        }
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd;

            // Default sound, closed and replaced by the sound chosen for the given prayer
            afd = getResources().openRawResourceFd
                    (getResources().getIdentifier("raw/" + AppConstants.athanReciterSaadSound, null, getPackageName()));

            // A name with no raw resource makes getIdentifier return 0, so openRawResourceFd
            // throws Resources.NotFoundException, reported below as a toast and no sound.
            switch (prayerIndex) {
                case 1:

                    afd.close();
                    afd = getResources().openRawResourceFd
                            (getResources().getIdentifier("raw/" + preferences.getAthanFajr(), null, getPackageName()));

                    break;
                case 2:

                    afd.close();
                    afd = getResources().openRawResourceFd
                            (getResources().getIdentifier("raw/" + preferences.getAthanChorouq(), null, getPackageName()));

                    break;
                case 3:

                    afd.close();
                    afd = getResources().openRawResourceFd
                            (getResources().getIdentifier("raw/" + preferences.getAthanDohr(), null, getPackageName()));

                    break;
                case 4:

                    afd.close();
                    afd = getResources().openRawResourceFd
                            (getResources().getIdentifier("raw/" + preferences.getAthanAsr(), null, getPackageName()));
                    break;
                case 5:

                    afd.close();
                    afd = getResources().openRawResourceFd
                            (getResources().getIdentifier("raw/" + preferences.getAthanMaghrib(), null, getPackageName()));

                    break;
                case 6:

                    afd.close();
                    afd = getResources().openRawResourceFd
                            (getResources().getIdentifier("raw/" + preferences.getAthanIsha(), null, getPackageName()));
                    break;
            }


            // Offset and length are needed because a raw resource is a slice of the package file,
            // not a file of its own.
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            mediaPlayer.prepare();
            // Closing after setDataSource and prepare is allowed; the player no longer needs the
            // caller's descriptor.
            afd.close();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            // IllegalStateException from the player is only logged; any other failure, such as a
            // missing resource or an I/O error, shows its message in a long toast.
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(AthanService.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the athan notification on CHANNEL_ATHAN under a fixed id, so each athan replaces the
     * last one, and the MyFirebaseMessagingService notification shares that id too. The body is
     * athan_note, or athan_chorouq_note for index 2.
     */
    private void showAthanNotification(Context context, int prayerIndex, boolean isJomoaa) {
        String notificationText = context.getString(R.string.athan_note);
        String athanName = getPrayerName(context, prayerIndex, isJomoaa);
        if (prayerIndex == 2) {
            notificationText = context.getString(R.string.athan_chorouq_note);
        }
        String message;
        // The Jomoa before-X-minutes option wins, then the general one, else the plain alarm text.
        // Example: index 3, isJomoaa true, Jomoa option off, general option on gives the general
        // text formatted with the Jomoa name and the absolute value of AppConstants.athanBeforeMinutes.
        if (prayerIndex == 3 && isJomoaa && preferences.isUseAthanJomoaBeforeXMinutes()) {
            message = context.getString(R.string.notification_alarm_jomoa_befor_x_minute);
            message = String.format(message, String.valueOf(Math.abs(AppConstants.jomoaAthanBeforeMinutes)));
        } else if (preferences.isUseAthanBeforeXMinutes()) {
            message = context.getString(R.string.notification_alarm_befor_x_minute);
            message = String.format(message, athanName, String.valueOf(Math.abs(AppConstants.athanBeforeMinutes)));
        } else {
            message = context.getString(R.string.notification_alarm);
            message = String.format(message, athanName);
        }

        // Tapping reopens MainActivity with the same KILLME extra as the delete intent; CLEAR_TOP
        // finishes activities above an existing MainActivity instead of stacking a new one.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("TAG_ATHAN_SERVICE_KILLME", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 2003, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Dismissing the notification stops the athan
        Intent killMe = new Intent(context, AthanReceiver.class);
        killMe.putExtra("TAG_ATHAN_SERVICE_KILLME", true);
        PendingIntent athanReceiver = PendingIntent.getBroadcast(context, 2003, killMe, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context, "CHANNEL_ATHAN");


        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(message);
        builder.setContentText(notificationText);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(athanReceiver);
        Notification note = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.notify(1813175408, note);
        }


    }

    /**
     * Index 3 becomes Jomoa when isJomoaa; any index outside 1 to 6, including 0 from a missing
     * extra, yields an empty string that still fills the title's placeholder.
     */
    private String getPrayerName(Context context, int prayerIndex, boolean isJomoaa) {
        int string;
        switch (prayerIndex) {
            case 1:
                string = R.string.fajr;
                break;
            case 2:
                string = R.string.chorouq;
                break;
            case 3:
                if (isJomoaa) {
                    string = R.string.jomoa;
                } else {
                    string = R.string.dohr;
                }
                break;
            case 4:
                string = R.string.asr;
                break;
            case 5:
                string = R.string.maghrib;
                break;
            case 6:
                string = R.string.isha;
                break;
            default:
                return "";
        }
        return context.getString(string);
    }

    /**
     * Wrapping the base context with LocaleHelper makes every getString here, and in the
     * notification built from this service, go through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Implements ShakeDetector.Listener; playAthan passes this service to the ShakeDetector, and this
     * method stops the athan.
     */
    @Override
    public void hearShake() {
        AthanService.stopAthan();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time; a null intent does nothing,
     * and missing extras give index 0 and isJomoaa false.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            preferences = new AppPreferences(this);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean playSound = false;
            boolean vibrate = false;
            int prayerId = intent.getIntExtra("TAG_EXTRA_PRAYER_INDEX", 0);
            boolean isJomoaa = intent.getBooleanExtra("TAG_EXTRA_PRAYER_ISJOMOAA", false);
            boolean isPermittedToNotify = true;
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // Notifications turned off for the app, or on O and later a CHANNEL_ATHAN channel set
            // to IMPORTANCE_NONE, switch the athan option off in preferences and skip everything
            // else; a channel not yet created counts as permitted.
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                isPermittedToNotify = false;
                preferences.setUseAthan(false);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = null;
                if (notificationManager != null) {
                    channel = notificationManager.getNotificationChannel("CHANNEL_ATHAN");
                }
                if (null != channel && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    isPermittedToNotify = false;
                    preferences.setUseAthan(false);
                }
            }

            if (isPermittedToNotify) {
                // Posted for every permitted athan, even when the prayer's mode then gives neither
                // sound nor vibration.
                showAthanNotification(this, prayerId, isJomoaa);

                // Notification mode per prayer: 1 plays the athan, 2 vibrates
                switch (prayerId) {
                    case 1:
                        if (preferences.getNotificationFajr() == 1) {
                            playSound = true;
                        } else if (preferences.getNotificationFajr() == 2) {
                            vibrate = true;
                        }
                        break;
                    case 2:
                        if (preferences.getNotificationChorouq() == 1) {
                            playSound = true;
                        } else if (preferences.getNotificationChorouq() == 2) {
                            vibrate = true;
                        }
                        break;
                    case 3:
                        if (preferences.getNotificationDohr() == 1) {
                            playSound = true;
                        } else if (preferences.getNotificationDohr() == 2) {
                            vibrate = true;
                        }
                        break;
                    case 4:
                        if (preferences.getNotificationAsr() == 1) {
                            playSound = true;
                        } else if (preferences.getNotificationAsr() == 2) {
                            vibrate = true;
                        }
                        break;
                    case 5:
                        if (preferences.getNotificationMaghrib() == 1) {
                            playSound = true;
                        } else if (preferences.getNotificationMaghrib() == 2) {
                            vibrate = true;
                        }
                        break;
                    case 6:
                        if (preferences.getNotificationIsha() == 1) {
                            playSound = true;
                        } else if (preferences.getNotificationIsha() == 2) {
                            vibrate = true;
                        }
                        break;
                }

                // Force-sound plays whatever the ringer; otherwise sound plays only in normal
                // ringer mode, becomes a 3000 ms vibration in vibrate mode, and is dropped in
                // silent mode or without an AudioManager. A mode other than 1 or 2, or an index
                // outside 1 to 6, leaves both flags false.
                if (playSound) {
                    if (preferences.isUseAthanSoundForce()) {
                        playAthan(prayerId);
                    } else if (audioManager == null) {
                        // Ignore playing athan.....
                    } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        playAthan(prayerId);
                    } else if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(3000);
                        }
                    }
                } else if (vibrate) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(3000);
                    }
                }
            }
        }
    }
}
