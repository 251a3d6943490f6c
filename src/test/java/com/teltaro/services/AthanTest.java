/*
 * Drives the athan end to end under Robolectric. AthanJob picks the next prayer and books one
 * exact job tagged "TAG_ALARM_JOB", whose extras carry the prayer index, its time and whether it
 * is Friday's dohr. When that job's alarm fires, the job starts AthanService only if the booked
 * time is not too far past, and in each tested case it books the following prayer. AthanService
 * notifies, and plays, vibrates or stays silent by ringer mode and preferences; it stops on
 * dismissal, a shake or opening MainActivity. Each test restarts the job manager and collects
 * every created MediaPlayer into players.
 */
package com.teltaro.services;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.teltaro.MainActivity;
import com.teltaro.R;
import com.teltaro.calculation.PrayerCalculator;
import com.teltaro.config.AppConstants;
import com.teltaro.job.AthanJob;
import com.teltaro.receiver.AthanReceiver;
import com.teltaro.receiver.DeviceReceiver;
import com.teltaro.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** The athan: scheduling, firing, sound, stopping and re-arming. */
@RunWith(RobolectricTestRunner.class)
public class AthanTest {
    /**
     * tearDown puts this zone back, since the clock helpers used below may set another default
     * zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    /**
     * Holds every MediaPlayer created during a test, in creation order, so players.get(1) is the
     * second athan started in that test; an empty list means no sound was even attempted.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        restartJobManager();
        prefs = new AppPreferences(app());
        // Every data source reports a duration of 1000 ms, which is why the picker later shows
        // "00:01".
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Stopping here keeps an athan still playing at the end of one test from carrying into the
        // next, because stopAthan is static.
        AthanService.stopAthan();
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Asserts exactly one pending athan job, so every caller also checks that scheduling replaced
     * the old booking rather than adding another.
     */
    private static JobRequest pendingAthan() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB");
        assertEquals(1, requests.size());
        return requests.iterator().next();
    }

    /**
     * Turns a calculated prayer time into epoch millis on the given day, with seconds and millis
     * zeroed; for example, a dohr of 12:15 gives that day's 12:15:00.000 in the default zone.
     */
    private static long at(Calendar day, PrayerCalculator.Time time) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, time.getHour());
        c.set(Calendar.MINUTE, time.getMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Scheduling enables DeviceReceiver in the package manager and cancelling disables it; this
     * reads which state it is in.
     */
    private static int receiverState() {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), DeviceReceiver.class));
    }

    @Test
    public void schedulesTheNextPrayerAndCancels() {
        // At 10:00 on a Wednesday the next prayer is dohr (index 3) and its Friday flag is false;
        // the booked time is also saved as the last prayer time.
        Calendar now = placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        new AthanJob().scheduleNextAthan(app());

        PersistableBundleCompat extras = pendingAthan().getExtras();
        assertEquals(3, extras.getInt("TAG_EXTRA_PRAYER_INDEX", -1));
        assertFalse(extras.getBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", true));
        assertEquals(at(now, calculated(now).getDohr()), extras.getLong("TAG_EXTRA_PRAYER_TIME", -1));
        assertEquals(extras.getLong("TAG_EXTRA_PRAYER_TIME", -1), prefs.getLastPrayerTime());
        assertTrue(pendingAthan().isExact());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

        new AthanJob().cancelAthan(app());
        assertTrue(JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    @Test
    public void minutesBeforeMoveTheAthanAndFridaysDohrTakesItsOwn() {
        // On Friday, dohr is flagged jomoaa: with only the general minutes-before on, it moves 15
        // minutes earlier, and once the Friday setting is on, it moves 90 minutes earlier instead.
        Calendar now = placeAtClock(Calendar.FRIDAY, 10, 0, 21.4f);
        prefs.setUseAthanBeforeXMinutes(true);
        prefs.setUseAthanJomoaBeforeXMinutes(false);
        new AthanJob().scheduleNextAthan(app());
        long dohr = at(now, calculated(now).getDohr());
        assertEquals(dohr - 15 * 60000L, pendingAthan().getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1));
        assertTrue(pendingAthan().getExtras().getBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", false));

        prefs.setUseAthanJomoaBeforeXMinutes(true);
        // Cancelling first keeps a single booking, as pendingAthan requires.
        new AthanJob().cancelAthan(app());
        new AthanJob().scheduleNextAthan(app());
        assertEquals(dohr - 90 * 60000L, pendingAthan().getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1));
    }

    @Test
    public void afterIshaTheNextAthanIsTomorrowsFajr() {
        // At 23:00 no prayer is left today, so the booking rolls to index 1, with fajr's time
        // computed for the next date.
        Calendar now = placeAtClock(Calendar.TUESDAY, 23, 0, 21.4f);
        new AthanJob().scheduleNextAthan(app());
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(1, pendingAthan().getExtras().getInt("TAG_EXTRA_PRAYER_INDEX", -1));
        assertEquals(at(tomorrow, calculated(tomorrow).getFajr()), pendingAthan().getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1));
    }

    /** Fires the athan's alarm as the device would, and waits for the job to run. */
    private void fire() throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Sends the pending operation of the next alarm, which Robolectric records as a service
        // start rather than running it.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(PlatformAlarmServiceExact.class.getName(), start.getComponent().getClassName());
        // The recorded start is replayed by building the exact-alarm service and giving it a start
        // command, which runs the job.
        Robolectric.buildService(PlatformAlarmServiceExact.class, start).create().startCommand(0, 1);
        final long before = prefs.getLastPrayerTime();
        // The job writes the next booking's time to preferences, so a change there signals that it
        // has finished; waitFor bounds the wait.
        waitFor(5, () -> prefs.getLastPrayerTime() != before);
    }

    /** Books the given prayer as due at the given time, as the scheduler had booked it. */
    private static void bookAthan(int index, long time) {
        // Rewrites the single booking's extras and reschedules it exactly 1000 ms ahead, so fire()
        // runs the job with a chosen prayer and booked time; for example, index 3 and now minus
        // 60000 makes dohr one minute overdue.
        JobRequest request = pendingAthan();
        PersistableBundleCompat extras = request.getExtras();
        extras.putInt("TAG_EXTRA_PRAYER_INDEX", index);
        extras.putLong("TAG_EXTRA_PRAYER_TIME", time);
        request.cancelAndEdit().setExact(1000).setExtras(extras).build().schedule();
    }

    @Test
    public void theJobStartsTheAthanOnTimeAndBooksTheNextOne() throws Exception {
        // Half past twelve, after dohr: dohr's athan, due a minute ago, fires now
        placeAtClock(Calendar.WEDNESDAY, 12, 30, 21.4f);
        new AthanJob().scheduleNextAthan(app());
        // Dohr one minute overdue still counts as on time: AthanService starts with index 3, and
        // asr (index 4) is booked next.
        bookAthan(3, System.currentTimeMillis() - 60000L);
        fire();

        Intent athan = shadowOf(app()).getNextStartedService();
        assertEquals(AthanService.class.getName(), athan.getComponent().getClassName());
        assertEquals(3, athan.getIntExtra("TAG_EXTRA_PRAYER_INDEX", 0));
        assertEquals(4, pendingAthan().getExtras().getInt("TAG_EXTRA_PRAYER_INDEX", -1));
    }

    @Test
    public void anEarlyJobPlaysOnceAndBooksTheNextPrayer() throws Exception {
        // Dohr moved by the user's minutes to one minute from now; its job runs a minute early
        Calendar now = placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        new AthanJob().scheduleNextAthan(app());
        long dohr = pendingAthan().getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1);
        // Shifts dohr so it falls one minute after now: if dohr is 150 minutes away, addToDohr
        // becomes 1 - 150 = -149, and the rebooked dohr is 10:01. The job then runs while dohr is
        // still a minute ahead; it plays dohr once and books asr.
        prefs.setAddToDohr(1 - (int) Math.round((dohr - now.getTimeInMillis()) / 60000.0));
        new AthanJob().cancelAthan(app());
        new AthanJob().scheduleNextAthan(app());
        bookAthan(3, pendingAthan().getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1));
        fire();

        assertEquals(3, shadowOf(app()).getNextStartedService().getIntExtra("TAG_EXTRA_PRAYER_INDEX", 0));
        assertEquals(4, pendingAthan().getExtras().getInt("TAG_EXTRA_PRAYER_INDEX", -1));
    }

    @Test
    public void aLateJobPlaysNothingButBooksTheNextOne() throws Exception {
        placeAtClock(Calendar.WEDNESDAY, 12, 30, 21.4f);
        new AthanJob().scheduleNextAthan(app());
        // Three minutes overdue is past the tolerance, so no service starts, yet asr is still
        // booked; together with the one-minute case, this places the limit between one and three
        // minutes.
        bookAthan(3, System.currentTimeMillis() - 3 * 60000L);
        fire();
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(4, pendingAthan().getExtras().getInt("TAG_EXTRA_PRAYER_INDEX", -1));
    }

    private AthanService runService(int index, boolean jomoaa) {
        // Each call builds a fresh service and calls onHandleIntent directly with the prayer index
        // and Friday flag, bypassing the job.
        AthanService service = Robolectric.buildService(AthanService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("TAG_EXTRA_PRAYER_INDEX", index).putExtra("TAG_EXTRA_PRAYER_ISJOMOAA", jomoaa));
        return service;
    }

    private static Notification athanNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the athan notification by the id the service posts it under; null means nothing
        // was posted.
        return shadowOf(manager).getNotification(1813175408);
    }

    @Test
    public void theAthanNotifiesAndPlaysTheChosenSound() {
        // With asr set to the takbir sound, the title formats the asr name into
        // notification_alarm. Tapping the notification opens MainActivity with the kill extra, and
        // dismissing it goes to AthanReceiver.
        prefs.setAthanAsr(AppConstants.athanTakbirSound);
        runService(4, false);

        Notification notification = athanNotification();
        assertEquals("CHANNEL_ATHAN", notification.getChannelId());
        assertEquals(String.format(app().getString(R.string.notification_alarm), app().getString(R.string.asr)),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.athan_note), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("TAG_ATHAN_SERVICE_KILLME", false));
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(AthanReceiver.class.getName(), dismiss.getComponent().getClassName());

        assertTrue(players.get(0).isPlaying());

        // The sound is the prayer's choice: a name that is no raw sound plays nothing
        AthanService.stopAthan();
        // A name with no matching raw sound gives a player that never starts, and a toast is shown
        // instead.
        prefs.setAthanAsr("no_such_sound");
        runService(4, false);
        assertFalse(players.get(1).isPlaying());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void titlesForSunriseAndTheMinutesBefore() {
        // Index 2 gets the sunrise text instead of athan_note. With minutes-before on, fajr's
        // title carries "15"; Friday dohr, with its own setting on, carries "90".
        runService(2, false);
        assertEquals(app().getString(R.string.athan_chorouq_note), athanNotification().extras.getString(Notification.EXTRA_TEXT));

        prefs.setUseAthanBeforeXMinutes(true);
        runService(1, false);
        assertEquals(String.format(app().getString(R.string.notification_alarm_befor_x_minute), app().getString(R.string.fajr), "15"),
                athanNotification().extras.getString(Notification.EXTRA_TITLE));

        prefs.setUseAthanJomoaBeforeXMinutes(true);
        runService(3, true);
        assertEquals(String.format(app().getString(R.string.notification_alarm_jomoa_befor_x_minute), "90"),
                athanNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theRingerModeAndThePrayersModeDecideSoundOrVibration() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        // In silent mode there is no player and no vibration; in vibrate mode there is no player
        // but 3000 ms of vibration. Forcing the athan sound then plays despite the ringer mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        runService(5, false);
        assertTrue(players.isEmpty());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        runService(5, false);
        assertTrue(players.isEmpty());
        assertEquals(3000, shadowOf(vibrator).getMilliseconds());

        prefs.setUseAthanSoundForce(true);
        runService(5, false);
        assertTrue(players.get(0).isPlaying());
        AthanService.stopAthan();

        // Isha set to vibrate: no sound, even in normal ringer mode
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Setting isha's notification mode to 2 gives vibration only, so players stays at the
        // single player created by the forced run.
        prefs.setNotificationIsha(2);
        runService(6, false);
        assertEquals(1, players.size());
    }

    @Test
    public void blockedNotificationsSwitchTheAthanOff() {
        prefs.setUseAthan(true);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the athan channel's importance at none, the service sets useAthan to false, posts
        // no notification and creates no player.
        manager.getNotificationChannel("CHANNEL_ATHAN").setImportance(NotificationManager.IMPORTANCE_NONE);
        runService(4, false);
        assertFalse(prefs.isUseAthan());
        assertNull(athanNotification());
        assertTrue(players.isEmpty());
    }

    @Test
    public void dismissingTheNotificationAShakeOrOpeningTheAppStopsTheAthan() {
        runService(4, false);
        // The kill extra sent to AthanReceiver, as the notification's delete intent does, stops
        // the first player.
        new AthanReceiver().onReceive(app(), new Intent().putExtra("TAG_ATHAN_SERVICE_KILLME", true));
        assertFalse(players.get(0).isPlaying());

        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before runService so the service finds one when it
        // starts.
        shadowOf(sensors).addSensor(accelerometer);
        prefs.setUseShakeToStopAthan(true);
        runService(4, false);
        assertTrue(players.get(1).isPlaying());
        // Timestamps are in nanoseconds, so 50_000_000 steps 50 ms: twelve readings of 20 on each
        // axis span 550 ms and count as a shake once shake-to-stop is on.
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(i * 50_000_000L).setValues(new float[]{20, 20, 20}).build());
        }
        assertFalse(players.get(1).isPlaying());

        prefs.setUseShakeToStopAthan(false);
        runService(4, false);
        assertTrue(players.get(2).isPlaying());
        // Opening MainActivity with the same kill extra stops the third player.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TAG_ATHAN_SERVICE_KILLME", true)).setup();
        assertFalse(players.get(2).isPlaying());
    }

    @Test
    public void theDeviceReceiverReArmsTheAthan() {
        // With useAthan off, a boot books nothing. With it on, a boot and a time change each
        // replace the booking with a new job id, while screen-on and an intent with no action
        // leave it alone. A time-zone change with useAthan off clears it.
        placeAtClock(Calendar.WEDNESDAY, 10, 0, 21.4f);
        DeviceReceiver receiver = new DeviceReceiver();
        prefs.setUseAthan(false);
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").isEmpty());

        prefs.setUseAthan(true);
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        int booted = pendingAthan().getJobId();
        receiver.onReceive(app(), new Intent(Intent.ACTION_TIME_CHANGED));
        int timeChanged = pendingAthan().getJobId();
        assertTrue(timeChanged != booted);

        receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        receiver.onReceive(app(), new Intent());
        assertEquals(timeChanged, pendingAthan().getJobId());
        prefs.setUseAthan(false);
        receiver.onReceive(app(), new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").isEmpty());
    }

    @Test
    public void soundPickerSavesEachPrayersChoiceAndPreviewsIt() throws Exception {
        grantAllPermissions();
        savePlace(21.4f, 39.8f, "Makkah");
        prefs.setUseAthan(true);
        com.teltaro.PrayerActivity prayer = org.robolectric.Robolectric.buildActivity(com.teltaro.PrayerActivity.class).setup().get();
        prayer.findViewById(R.id.ibSettings).performClick();
        // The picker is reached from PrayerActivity's settings and lists three sounds.
        com.teltaro.AthanActivity picker = follow(prayer, R.id.containerAthan, com.teltaro.AthanActivity.class);
        android.support.v7.widget.RecyclerView rows = picker.findViewById(R.id.rvAthan);
        assertEquals(3, rows.getChildCount());

        picker.findViewById(R.id.btnAsr).performClick();
        idle();
        // Choosing row 2 while asr is selected saves "athan_takbir" and checks that row's radio
        // icon; fajr keeps its default sound.
        rows.getChildAt(2).findViewById(R.id.ibCheck).performClick();
        assertEquals("athan_takbir", prefs.getAthanAsr());
        idle();
        assertEquals(R.drawable.ic_radio_button_checked_primary_24dp,
                shadowOf(((android.widget.ImageButton) rows.getChildAt(2).findViewById(R.id.ibCheck)).getDrawable()).getCreatedFromResId());
        picker.findViewById(R.id.btnFajr).performClick();
        idle();
        assertEquals(AppConstants.athanFajrSound, prefs.getAthanFajr());

        // Play shows the player bar with the 1000 ms duration as "00:01", and a second tap hides
        // it.
        rows.getChildAt(0).findViewById(R.id.ibPlay).performClick();
        idle();
        assertTrue(shown(picker.findViewById(R.id.containerPlayer)));
        assertTrue(players.get(0).isPlaying());
        assertEquals("00:01", text(picker, R.id.tvDuration));
        rows.getChildAt(0).findViewById(R.id.ibPlay).performClick();
        assertFalse(shown(picker.findViewById(R.id.containerPlayer)));

        // Turned while a sound plays: the old screen lets go of its player
        idle();
        rows.getChildAt(0).findViewById(R.id.ibPlay).performClick();
        idle();
        // The last created player is the one just started; after recreate() it must reach END,
        // that is, be released, so no player outlives its screen.
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        picker.recreate();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // Back from the picker starts PrayerActivity.
        picker.onBackPressed();
        assertEquals(com.teltaro.PrayerActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
