/*
 * Runs as a job of the android-job library. onRunJob reads a prayer index, time and Friday flag
 * from the job extras, starts AthanService only when the job fires within two minutes of that
 * time, and then calls scheduleNextAthan. That method reads location and calculation choices from
 * AppPreferences and has PrayerCalculator produce the day's six times. It shifts them by fixed and
 * user offsets, picks the first one after a reference moment (or else tomorrow's fajr), saves it,
 * books an exact "TAG_ALARM_JOB" job carrying it, and enables DeviceReceiver. cancelAthan cancels
 * those jobs and disables the receiver.
 */
package com.teltaro.job;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.teltaro.config.AppConstants;
import com.teltaro.calculation.PrayerCalculator;
import com.teltaro.receiver.DeviceReceiver;
import com.teltaro.services.AthanService;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The playedTime field carries state from onRunJob into scheduleNextAthan on the same instance.
 * AthanJobCreator builds a new instance on each create call, so on a fresh instance playedTime is
 * 0 and the search starts from the current time.
 */
public class AthanJob extends Job {

    /**
     * Time of the athan this job has just played, or 0; the next athan is searched after it, so a
     * job that ran early does not book the same prayer again.
     */
    private long playedTime;

    /**
     * Overwrites the clock fields in place, keeps the date and returns the same Calendar. For
     * example, 14:37:12.345 with (5, 2) becomes 05:02:00.000 on that day. Zeroed seconds let a
     * booked time equal the stored playedTime to the millisecond.
     */
    private Calendar withTimeOfDay(Calendar calendar, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        Context context = LocaleHelper.wrap(getContext());
        PersistableBundleCompat extras = params.getExtras();
        // Missing extras come back as -1 (false for the Friday flag). The check below then skips
        // both playing and rescheduling, so such a run ends the chain while still reporting
        // success.
        int index = extras.getInt("TAG_EXTRA_PRAYER_INDEX", -1);
        long time = extras.getLong("TAG_EXTRA_PRAYER_TIME", -1L);
        boolean jomoaa = extras.getBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", false);

        if (time != -1 && index != -1) {
            long now = System.currentTimeMillis();
            // The absolute difference accepts runs up to two minutes early or late. If booked for
            // 12:30:00, a run at 12:31:30 gives 90000 ms and plays, while a run at 12:33:00 gives
            // 180000 ms and only reschedules.
            long diff = Math.abs(now - time);
            int twoMinutes = 1000 * 60 * 2; // 2 minutes
            if (diff > twoMinutes) {
                //athan time has passed, so it is not played; only the next one is set.
            } else {
                Intent intent = new Intent(context, AthanService.class);
                intent.putExtra("TAG_EXTRA_PRAYER_INDEX", index);
                intent.putExtra("TAG_EXTRA_PRAYER_ISJOMOAA", jomoaa);
                context.startService(intent);
                // Recording the played time moves the search in scheduleNextAthan past this athan.
                // Otherwise a run at 12:29:10 for 12:30:00 would still see dohr ahead and book it
                // again.
                playedTime = time;
            }

            //after playing athan, we should set next alarm.
            scheduleNextAthan(context);
        }
        // Success is returned on every path, including runs too late to play and runs with no
        // extras.
        return Result.SUCCESS;

    }

    /**
     * Being public, it can also run outside onRunJob. The calculator gets date, location, time
     * zone, method and juristic choice before calculate(), and its getters are read only
     * afterwards.
     */
    public void scheduleNextAthan(Context context) {

        //first check prayer times
        AppPreferences appPreferences = new AppPreferences(context);
        double latitude = appPreferences.getLocationLatitude();
        double longitude = appPreferences.getLocationLongitude();

        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // The +1 makes the reference strictly later than a played athan, so the strict after()
        // tests below place it past that prayer rather than equal to it.
        cal.setTimeInMillis(Math.max(now, playedTime + 1));

        // The Friday flag comes from the reference day in the default time zone. It drives the
        // dohr shift below and the extra sent with the job.
        boolean jomoaa = cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;

        Calendar nextAthan = Calendar.getInstance(TimeZone.getDefault());
        nextAthan.setTimeInMillis(System.currentTimeMillis());

        Calendar fajr = Calendar.getInstance(TimeZone.getDefault());
        fajr.setTimeInMillis(System.currentTimeMillis());

        Calendar chorouq = Calendar.getInstance(TimeZone.getDefault());
        chorouq.setTimeInMillis(System.currentTimeMillis());

        Calendar dohr = Calendar.getInstance(TimeZone.getDefault());
        dohr.setTimeInMillis(System.currentTimeMillis());

        Calendar asr = Calendar.getInstance(TimeZone.getDefault());
        asr.setTimeInMillis(System.currentTimeMillis());

        Calendar maghrib = Calendar.getInstance(TimeZone.getDefault());
        maghrib.setTimeInMillis(System.currentTimeMillis());

        Calendar isha = Calendar.getInstance(TimeZone.getDefault());
        isha.setTimeInMillis(System.currentTimeMillis());

        Date date = new Date();
        TimeZone tz = TimeZone.getDefault();
        // Offset includes DST for the current moment, in hours: +5:30 becomes 5.5.
        double utcOffsetInHours = tz.getOffset(date.getTime()) / 3600000.0;

        PrayerCalculator prayerCalculator = PrayerCalculator.getInstance();
        // Calendar months are zero-based, hence the +1: March is 2 in Calendar and goes to the
        // calculator as 3.
        prayerCalculator.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        prayerCalculator.setLocation(latitude, longitude);
        prayerCalculator.setTimeZone(utcOffsetInHours);
        prayerCalculator.setCalculationMethod(appPreferences.getCalculPrayerTimesType());
        // A stored juristic type of 1 passes 1; every other value passes 0.
        if (appPreferences.getCalculJuristicPrayerTimesType() == 1) {
            prayerCalculator.setAsrJuristic(1);
        } else {
            prayerCalculator.setAsrJuristic(0);
        }
        prayerCalculator.calculate();

        fajr = withTimeOfDay(fajr, prayerCalculator.getFajr().getHour(), prayerCalculator.getFajr().getMinute());
        chorouq = withTimeOfDay(chorouq, prayerCalculator.getChorouq().getHour(), prayerCalculator.getChorouq().getMinute());
        dohr = withTimeOfDay(dohr, prayerCalculator.getDohr().getHour(), prayerCalculator.getDohr().getMinute());
        asr = withTimeOfDay(asr, prayerCalculator.getAsr().getHour(), prayerCalculator.getAsr().getMinute());
        maghrib = withTimeOfDay(maghrib, prayerCalculator.getMaghrib().getHour(), prayerCalculator.getMaghrib().getMinute());
        isha = withTimeOfDay(isha, prayerCalculator.getIsha().getHour(), prayerCalculator.getIsha().getMinute());

        // Index codes sent to onRunJob are 1 fajr, 2 chorouq, 3 dohr, 4 asr, 5 maghrib and 6 isha.
        // Every path below overwrites this 0.
        int nextAthanIndex = 0;
        // Calculation method 8 gets fixed per-prayer minute offsets from AppConstants before the
        // user's own adjustments are added.
        if (appPreferences.getCalculPrayerTimesType() == 8) {
            fajr.add(Calendar.MINUTE, AppConstants.fajrOffsetMinutes);
            chorouq.add(Calendar.MINUTE, AppConstants.chorouqOffsetMinutes);
            dohr.add(Calendar.MINUTE, AppConstants.dohrOffsetMinutes);
            asr.add(Calendar.MINUTE, AppConstants.asrOffsetMinutes);
            maghrib.add(Calendar.MINUTE, AppConstants.maghribOffsetMinutes);
            isha.add(Calendar.MINUTE, AppConstants.ishaOffsetMinutes);
        }
        // User adjustments from preferences are added as stored, in minutes. Calendar.add rolls
        // the date if a time crosses midnight.
        fajr.add(Calendar.MINUTE, appPreferences.getAddToFajr());
        chorouq.add(Calendar.MINUTE, appPreferences.getAddToChorouq());
        dohr.add(Calendar.MINUTE, appPreferences.getAddToDohr());
        asr.add(Calendar.MINUTE, appPreferences.getAddToAsr());
        maghrib.add(Calendar.MINUTE, appPreferences.getAddToMaghrib());
        isha.add(Calendar.MINUTE, appPreferences.getAddToIshaa());
        // On Friday with the Jomoa option on, dohr takes the Friday shift, and the general shift
        // below skips dohr so the two never stack. With only the general option on, dohr gets the
        // general shift like the others.
        if (jomoaa && appPreferences.isUseAthanJomoaBeforeXMinutes()) {
            dohr.add(Calendar.MINUTE, AppConstants.jomoaAthanBeforeMinutes);
        }

        if (appPreferences.isUseAthanBeforeXMinutes()) {
            fajr.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            chorouq.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            if (!jomoaa || !appPreferences.isUseAthanJomoaBeforeXMinutes())
                dohr.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            asr.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            maghrib.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            isha.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
        }

        // The reference is tested against consecutive windows, assuming the shifted times ascend
        // from fajr to isha. For example, a reference of 15:00 with dohr at 12:30 and asr at 15:45
        // falls in the dohr-to-asr window and books asr as index 4. After isha nothing matches.
        boolean foundNextAthan = false;
        if (cal.before(fajr)) {
            nextAthan = fajr;
            foundNextAthan = true;
            nextAthanIndex = 1;
        }

        if (cal.after(fajr) && cal.before(chorouq)) {
            nextAthan = chorouq;
            foundNextAthan = true;
            nextAthanIndex = 2;
        }

        if (cal.after(chorouq) && cal.before(dohr)) {
            nextAthan = dohr;
            foundNextAthan = true;
            nextAthanIndex = 3;
        }

        if (cal.after(dohr) && cal.before(asr)) {
            nextAthan = asr;
            foundNextAthan = true;
            nextAthanIndex = 4;
        }

        if (cal.after(asr) && cal.before(maghrib)) {
            nextAthan = maghrib;
            foundNextAthan = true;
            nextAthanIndex = 5;
        }

        if (cal.after(maghrib) && cal.before(isha)) {
            nextAthan = isha;
            foundNextAthan = true;
            nextAthanIndex = 6;
        }

        //no next athan found, we set athan tomorrow at fajr
        if (!foundNextAthan) {
            // Tomorrow is the current date plus one day; DAY_OF_YEAR rolls the month and year, so
            // 31 December becomes 1 January.
            Calendar tomorrow = Calendar.getInstance(TimeZone.getDefault());
            tomorrow.setTimeInMillis(System.currentTimeMillis());
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);

            prayerCalculator = PrayerCalculator.getInstance();
            prayerCalculator.setDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
            prayerCalculator.setLocation(latitude, longitude);
            prayerCalculator.setTimeZone(utcOffsetInHours);
            prayerCalculator.setCalculationMethod(appPreferences.getCalculPrayerTimesType());
            if (appPreferences.getCalculJuristicPrayerTimesType() == 1) {
                prayerCalculator.setAsrJuristic(1);
            } else {
                prayerCalculator.setAsrJuristic(0);
            }
            prayerCalculator.calculate();

            // Only tomorrow's fajr is computed. It is shifted like today's fajr: method-8 offset,
            // then user adjustment, then the general before-shift.
            nextAthan = withTimeOfDay(tomorrow, prayerCalculator.getFajr().getHour(), prayerCalculator.getFajr().getMinute());
            if (appPreferences.getCalculPrayerTimesType() == 8) {
                nextAthan.add(Calendar.MINUTE, AppConstants.fajrOffsetMinutes);
            }
            nextAthan.add(Calendar.MINUTE, appPreferences.getAddToFajr());
            if (appPreferences.isUseAthanBeforeXMinutes()) {
                nextAthan.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            }
            nextAthanIndex = 1;

        }

        appPreferences.setLastPrayerTime(nextAthan.getTimeInMillis());

        // These keys and types must match what onRunJob reads, or the next run sees -1 and stops
        // the chain.
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("TAG_EXTRA_PRAYER_INDEX", nextAthanIndex);
        extras.putBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", jomoaa);
        extras.putLong("TAG_EXTRA_PRAYER_TIME", nextAthan.getTimeInMillis());

        // Delay is relative to now, captured at the start of this method (cal may stand just after
        // an athan that played early), so time spent calculating makes the alarm slightly late.
        new JobRequest.Builder("TAG_ALARM_JOB")
                .setExact(nextAthan.getTimeInMillis() - now)
                .setExtras(extras)
                .build()
                .schedule();

        // DeviceReceiver is enabled whenever a job is booked here and disabled by cancelAthan.
        // DONT_KILL_APP keeps the app process alive across the state change.
        ComponentName receiver = new ComponentName(context, DeviceReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Cancels every job with the shared tag, whichever instance booked it, then disables
     * DeviceReceiver. The time saved by setLastPrayerTime is left as is.
     */
    public void cancelAthan(Context context) {

        //first cancel athan
        JobManager.instance().cancelAllForTag("TAG_ALARM_JOB");

        //then disable the device receiver.
        ComponentName receiver = new ComponentName(context, DeviceReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

}
