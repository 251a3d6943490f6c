/*
 * Shows today's prayer times with live countdowns, a month table and a settings panel, and writes
 * every setting change to AppPreferences before re-arming the athan through AthanJob. onCreate
 * binds the views once, then starts the showTime runnable. That runnable recomputes today's and
 * tomorrow's times with PrayerCalculator every 500 ms and reposts itself on the shared handler
 * until onDestroy removes it. The settings controls stay hidden until openSettings calls
 * updateSettingsUI, which restores their states from the preferences, attaches listeners and
 * reveals them; closeSettings, which also runs on every resume, hides them again. Every click
 * arrives in the single onClick, which tells views apart by reference.
 */
package com.teltaro;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.teltaro.calculation.PrayerCalculator;
import com.teltaro.config.AppConstants;
import com.teltaro.job.AthanJob;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.joda.time.Period;

/**
 * The activity is its own click listener, so every button, radio and icon lands in onClick. The
 * view fields below are assigned once in onCreate and never replaced, which is what lets onClick
 * compare the clicked view against them with ==.
 */
public class PrayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Always English digits, at most six fraction digits and no grouping, and used only for
     * coordinates. For example 48.856613 prints as "48.856613" and 2.3522219 as "2.352222", even
     * when numberFormat is producing Arabic digits.
     */
    private NumberFormat plainNumberFormat;
    /**
     * Formats every displayed number with at least two integer digits and no grouping, in Arabic
     * or English digits depending on the preference. For example 7 becomes "07", -3 becomes "-03",
     * and a four-digit year is left whole.
     */
    private NumberFormat numberFormat;

    /**
     * One-based month (1 to 12) and the year, both taken in onCreate from the same Calendar.
     * fillMonthTable highlights a row only when the table's month and year equal these two values.
     */
    private int currentMonth;
    private int currentYear;

    /**
     * Used only through rescheduleAthan, which always cancels before it schedules.
     */
    private AthanJob athanScheduler;
    /**
     * getSystemService can return null here, so vibrateShort checks for null before every use.
     */
    private Vibrator vibrator;

    /**
     * One notification-mode button per prayer. Each one cycles its stored mode 0, 1, 2 in onClick,
     * and it has a click listener only while athan is enabled; updateAlarmIcons adds and removes
     * these listeners.
     */
    private ImageButton fajrIcon;
    private ImageButton chorouqIcon;
    private ImageButton dohrIcon;
    private ImageButton asrIcon;
    private ImageButton maghribIcon;
    private ImageButton ishaIcon;

    /**
     * Minute-offset buttons, one add/remove pair per prayer. Each tap moves the stored offset by
     * exactly one, and the offset stays within minus and plus
     * AppConstants.maxTimeAdjustMinutes.
     */
    private ImageButton fajrAddButton;
    private ImageButton fajrRemoveButton;
    private ImageButton chorouqAddButton;
    private ImageButton chorouqRemoveButton;
    private ImageButton dohrAddButton;
    private ImageButton dohrRemoveButton;
    private ImageButton asrAddButton;
    private ImageButton asrRemoveButton;
    private ImageButton maghribAddButton;
    private ImageButton maghribRemoveButton;
    private ImageButton ishaAddButton;
    private ImageButton ishaRemoveButton;

    /**
     * Rows of the today view. On every tick showTime clears all of their backgrounds, then
     * repaints only the rows that match the current time.
     */
    private RelativeLayout fajrContainer;
    private RelativeLayout chorouqContainer;
    private RelativeLayout dohrContainer;
    private RelativeLayout asrContainer;
    private RelativeLayout maghribContainer;
    private RelativeLayout ishaContainer;
    private RelativeLayout fajrTomorrowContainer;

    /**
     * Rows holding the offset buttons. They are visible only while the settings panel is open,
     * through showSettingsViews and hideSettingsViews.
     */
    private LinearLayout fajrSettingContainer;
    private LinearLayout chorouqSettingContainer;
    private LinearLayout dohrSettingContainer;
    private LinearLayout asrSettingContainer;
    private LinearLayout maghribSettingContainer;
    private LinearLayout ishaSettingContainer;

    /**
     * toggleMonthView swaps the today and month containers. The error container is shown, and has
     * a click listener, only while notifications or the athan channel are blocked.
     */
    private LinearLayout todayContainer;
    private LinearLayout monthContainer;
    private LinearLayout athanErrorContainer;

    /**
     * Calculation-method radios. Each one stores a numeric code: karatchi 1, isna 2, mwl 3, makkah
     * 4, egypt 5, tahran 6, maroc 8, tunisie 9, france 10, algeria 11, london 12, uae 13, egypt20
     * 51, france15 101, france18 102. These codes must match in onClick, calculationName and
     * updateSettingsUI.
     */
    private RadioButton egypt20Radio;
    private RadioButton france18Radio;
    private RadioButton france15Radio;
    private RadioButton uaeRadio;
    private RadioButton londonRadio;
    private RadioButton algeriaRadio;
    private RadioButton tunisieRadio;
    private RadioButton franceRadio;
    private RadioButton marocRadio;
    private RadioButton tahranRadio;
    private RadioButton egyptRadio;
    private RadioButton makkahRadio;
    private RadioButton mwlRadio;
    private RadioButton isnaRadio;
    private RadioButton karatchiRadio;
    /**
     * Asr juristic choice. Hanafi stores 1 and shafia stores 0. When the value is read back,
     * anything other than 1 counts as shafia.
     */
    private RadioButton hanafiRadio;
    private RadioButton shafiaRadio;

    /**
     * Athan switches. The four dependent switches are enabled only while athanSwitch is checked,
     * both when the panel is restored and in athanSwitch's listener.
     */
    private SwitchCompat athanSwitch;
    private SwitchCompat forceSoundAthanSwitch;
    private SwitchCompat useAthanBeforeXMinutesSwitch;
    private SwitchCompat useAthanJomoaBeforeXMinutesSwitch;
    private SwitchCompat useShakeDetectorSwitch;

    private TextView titleText;
    /**
     * Countdown to tomorrow's fajr. It joins four values with colons, while the per-prayer rest
     * texts join three.
     */
    private TextView localTimeRestFajrTomorrowText;
    private TextView fajrTomorrowTimeText;
    private TextView fajrTomorrowTitleText;
    private TextView ishaTimeText;
    private TextView ishaRestText;
    private TextView ishaAdjustText;
    private TextView maghribTimeText;
    private TextView maghribRestText;
    private TextView maghribAdjustText;
    private TextView asrTimeText;
    private TextView asrRestText;
    private TextView asrAdjustText;
    private TextView dohrTimeText;
    private TextView dohrRestText;
    private TextView dohrTitleText;
    private TextView dohrAdjustText;
    private TextView chorouqTimeText;
    private TextView chorouqRestText;
    private TextView chorouqAdjustText;
    private TextView fajrTimeText;
    private TextView fajrRestText;
    private TextView fajrAdjustText;
    /**
     * updateLocationText fills locationText and infoText. dateText and every time and rest text
     * are rewritten by showTime on each tick.
     */
    private TextView locationText;
    private TextView infoText;
    private TextView dateText;
    private TextView athanText;
    private TextView useAthanBeforXMinutesTitle;
    private TextView useAthanJomoaBeforXMinutesTitle;
    private TextView athanErrorText;
    private TextView locationUpdateText;

    private AppPreferences prefs;
    private ImageButton settingsIcon;
    private ImageButton helpIcon;

    private CardView athanSettingsContainer;
    private CardView juristicContainer;
    /**
     * True from openSettings until closeSettings. The settings icon and the back key use it to
     * choose between closing the panel and leaving the screen.
     */
    private boolean settingsOpen = false;

    private CardView calculSettingsContainer;
    private CardView athanContainer;
    private ImageButton athanIcon;
    private TableLayout calendarTable;
    /**
     * Built in onCreate and set again on each showTime tick, shifted by the saved hijri adjustment
     * in days. showTime reads its day, month and year for the date line.
     */
    private UmmalquraCalendar hijriCalendar;
    /**
     * Reset to the current instant each time the month view opens. Its month picks which days
     * fillMonthTable builds, and its day picks the highlighted row.
     */
    private Calendar selectedPrayerDate;
    private Button prayerTimesButton;
    private FloatingActionButton floatingButton;

    /**
     * UTC offset in hours, computed once in onCreate. It is passed as a double to every
     * PrayerCalculator configured in this class.
     */
    private double timezoneOffset = 0;
    // false when the athan notification channel is blocked
    private boolean isOkChannelAthan = true;
    // false when notifications are disabled for the app
    private boolean isOkNotificationManager = true;
    /**
     * Created only when showAd runs. onDestroy checks it for null before destroying it.
     */
    private AdView adViewBanner;
    /**
     * Created together with the activity, so it posts to the thread that built the activity.
     * showTime must be posted and removed through this same instance, otherwise stopClock would
     * not cancel the pending tick.
     */
    private Handler handler = new Handler();

    static {
        // Runs once when the class loads, before any layout is inflated. It lets AppCompat load
        // vector drawables referenced from resources on platform versions that lack native
        // support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is read, so strings and layouts follow the
        // language saved through LocaleHelper rather than the system language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // The back key closes the settings panel first. Only from the plain prayer view does it
        // leave, and openMainActivity also finishes this activity.
        if (settingsOpen) {
            closeSettings();
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // The floating button and the location text both open LocationActivity and finish this
        // activity. A later return therefore creates a fresh screen, which reads the location
        // again from preferences.
        if (v == floatingButton || v == locationUpdateText) {
            Intent locIn = new Intent(this, LocationActivity.class);
            startActivity(locIn);
            finish();
        } else if (v == settingsIcon) {
            // The same icon both opens and closes the panel, depending on settingsOpen.
            if (settingsOpen) {
                closeSettings();
            } else {
                openSettings();
            }
        } else if (v == fajrIcon) {
            // Cycles the stored mode 0 → 1 → 2 → 0 and shows the matching icon: off, active, then
            // vibration. A stored value outside 0 to 2 matches no case, so the tap changes
            // nothing. No reschedule happens here; the other five prayer icons below repeat the
            // same cycle with their own preference.
            switch (prefs.getNotificationFajr()) {
            case 0:
                prefs.setNotificationFajr(1);
                fajrIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 1:
                prefs.setNotificationFajr(2);
                fajrIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            case 2:
                prefs.setNotificationFajr(0);
                fajrIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            }
        } else if (v == chorouqIcon) {
            // Same three-step cycle as fajr, stored in the chorouq preference.
            switch (prefs.getNotificationChorouq()) {
            case 0:
                prefs.setNotificationChorouq(1);
                chorouqIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 1:
                prefs.setNotificationChorouq(2);
                chorouqIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            case 2:
                prefs.setNotificationChorouq(0);
                chorouqIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            }
        } else if (v == dohrIcon) {
            // Same cycle, for dohr.
            switch (prefs.getNotificationDohr()) {
            case 0:
                prefs.setNotificationDohr(1);
                dohrIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 1:
                prefs.setNotificationDohr(2);
                dohrIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            case 2:
                prefs.setNotificationDohr(0);
                dohrIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            }
        } else if (v == asrIcon) {
            // Same cycle, for asr.
            switch (prefs.getNotificationAsr()) {
            case 0:
                prefs.setNotificationAsr(1);
                asrIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 1:
                prefs.setNotificationAsr(2);
                asrIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            case 2:
                prefs.setNotificationAsr(0);
                asrIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            }
        } else if (v == maghribIcon) {
            // Same cycle, for maghrib.
            switch (prefs.getNotificationMaghrib()) {
            case 0:
                prefs.setNotificationMaghrib(1);
                maghribIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 1:
                prefs.setNotificationMaghrib(2);
                maghribIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            case 2:
                prefs.setNotificationMaghrib(0);
                maghribIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            }
        } else if (v == ishaIcon) {
            // Same cycle, for isha.
            switch (prefs.getNotificationIsha()) {
            case 0:
                prefs.setNotificationIsha(1);
                ishaIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 1:
                prefs.setNotificationIsha(2);
                ishaIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            case 2:
                prefs.setNotificationIsha(0);
                ishaIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            }
        } else if (v == ishaAddButton) {
            // The vibration comes before the bound check, so a tap at the limit still gives
            // feedback along with the toast. For example, with the offset one below the maximum,
            // the tap raises it to the maximum. The next tap shows the toast and returns before
            // the text or the athan schedule changes.
            vibrateShort();
            if (prefs.getAddToIshaa() < AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToIshaa(prefs.getAddToIshaa() + 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            // The text is redrawn from the stored value, so it always shows what AppPreferences
            // returns after the write; numberFormat renders 1 as "01". rescheduleAthan then
            // re-arms the athan so the new offset takes effect.
            ishaAdjustText.setText(numberFormat.format((prefs.getAddToIshaa())));
            rescheduleAthan();
        } else if (v == ishaRemoveButton) {
            vibrateShort();
            // The lower bound is the negated maximum, so every offset stays in the symmetric range
            // from -MAX to MAX. Because the test is strict, the last allowed step lands exactly on
            // -MAX, and the next one shows the toast.
            if (prefs.getAddToIshaa() > -AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToIshaa(prefs.getAddToIshaa() - 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            ishaAdjustText.setText(numberFormat.format((prefs.getAddToIshaa())));
            rescheduleAthan();
        } else if (v == maghribAddButton) {
            // Same bounded one-minute step as isha, applied to the maghrib offset, followed by the
            // same redraw and reschedule.
            vibrateShort();
            if (prefs.getAddToMaghrib() < AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToMaghrib(prefs.getAddToMaghrib() + 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            maghribAdjustText.setText(numberFormat.format((prefs.getAddToMaghrib())));
            rescheduleAthan();
        } else if (v == maghribRemoveButton) {
            // Same lower-bound step, for maghrib.
            vibrateShort();
            if (prefs.getAddToMaghrib() > -AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToMaghrib(prefs.getAddToMaghrib() - 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            maghribAdjustText.setText(numberFormat.format((prefs.getAddToMaghrib())));
            rescheduleAthan();
        } else if (v == asrAddButton) {
            // Same bounded step, for asr.
            vibrateShort();
            if (prefs.getAddToAsr() < AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToAsr(prefs.getAddToAsr() + 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            asrAdjustText.setText(numberFormat.format((prefs.getAddToAsr())));
            rescheduleAthan();
        } else if (v == asrRemoveButton) {
            // Same lower-bound step, for asr.
            vibrateShort();
            if (prefs.getAddToAsr() > -AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToAsr(prefs.getAddToAsr() - 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            asrAdjustText.setText(numberFormat.format((prefs.getAddToAsr())));
            rescheduleAthan();
        } else if (v == dohrAddButton) {
            // Same bounded step, for dohr. On Fridays the today view labels this row jomoa, but
            // the offset is the same.
            vibrateShort();
            if (prefs.getAddToDohr() < AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToDohr(prefs.getAddToDohr() + 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            dohrAdjustText.setText(numberFormat.format((prefs.getAddToDohr())));
            rescheduleAthan();
        } else if (v == dohrRemoveButton) {
            // Same lower-bound step, for dohr.
            vibrateShort();
            if (prefs.getAddToDohr() > -AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToDohr(prefs.getAddToDohr() - 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            dohrAdjustText.setText(numberFormat.format((prefs.getAddToDohr())));
            rescheduleAthan();
        } else if (v == chorouqAddButton) {
            // Same bounded step, for chorouq. Chorouq has no column in the month table, so only
            // the today view shows the result.
            vibrateShort();
            if (prefs.getAddToChorouq() < AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToChorouq(prefs.getAddToChorouq() + 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            chorouqAdjustText.setText(numberFormat.format((prefs.getAddToChorouq())));
            rescheduleAthan();
        } else if (v == chorouqRemoveButton) {
            // Same lower-bound step, for chorouq.
            vibrateShort();
            if (prefs.getAddToChorouq() > -AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToChorouq(prefs.getAddToChorouq() - 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            chorouqAdjustText.setText(numberFormat.format((prefs.getAddToChorouq())));
            rescheduleAthan();
        } else if (v == fajrAddButton) {
            // Same bounded step, for fajr. showTime applies this offset to tomorrow's fajr as
            // well.
            vibrateShort();
            if (prefs.getAddToFajr() < AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToFajr(prefs.getAddToFajr() + 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            fajrAdjustText.setText(numberFormat.format((prefs.getAddToFajr())));
            rescheduleAthan();
        } else if (v == fajrRemoveButton) {
            // Same lower-bound step, for fajr.
            vibrateShort();
            if (prefs.getAddToFajr() > -AppConstants.maxTimeAdjustMinutes) {
                prefs.setAddToFajr(prefs.getAddToFajr() - 1);
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
                return;
            }
            fajrAdjustText.setText(numberFormat.format((prefs.getAddToFajr())));
            rescheduleAthan();
        } else if (v == athanContainer) {
            // Opens AthanActivity with prayer index 1 and finishes this activity. The row is
            // reachable only while athan is enabled, because updateAlarmIcons removes its listener
            // otherwise.
            Intent athanPage = new Intent(this, AthanActivity.class);
            athanPage.putExtra("TAG_EXTRA_PRAYER_INDEX", 1);
            startActivity(athanPage);
            finish();
        } else if (v == helpIcon) {
            showHelpDialog();
        } else if (v == karatchiRadio) {
            // Stores method code 1, re-arms the athan with the new times, and refreshes infoText
            // through updateLocationText, which turns the code back into a name with
            // calculationName. The running clock picks up the new code on its next tick.
            prefs.setCalculPrayerTimesType(1);
            rescheduleAthan();
            Toast.makeText(this, karatchiRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == isnaRadio) {
            prefs.setCalculPrayerTimesType(2);
            rescheduleAthan();
            Toast.makeText(this, isnaRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == mwlRadio) {
            prefs.setCalculPrayerTimesType(3);
            rescheduleAthan();
            Toast.makeText(this, mwlRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == makkahRadio) {
            prefs.setCalculPrayerTimesType(4);
            rescheduleAthan();
            Toast.makeText(this, makkahRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == egyptRadio) {
            prefs.setCalculPrayerTimesType(5);
            rescheduleAthan();
            Toast.makeText(this, egyptRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == tahranRadio) {
            prefs.setCalculPrayerTimesType(6);
            rescheduleAthan();
            Toast.makeText(this, tahranRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == marocRadio) {
            // Code 8 is the one method for which showTime and fillMonthTable add the AppConstants
            // offset minutes on top of the computed times.
            prefs.setCalculPrayerTimesType(8);
            rescheduleAthan();
            Toast.makeText(this, marocRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == tunisieRadio) {
            prefs.setCalculPrayerTimesType(9);
            rescheduleAthan();
            Toast.makeText(this, tunisieRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == algeriaRadio) {
            // The codes do not follow radio order: algeria stores 11 and france stores 10, which
            // is how calculationName and updateSettingsUI read them.
            prefs.setCalculPrayerTimesType(11);
            rescheduleAthan();
            Toast.makeText(this, algeriaRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == franceRadio) {
            prefs.setCalculPrayerTimesType(10);
            rescheduleAthan();
            Toast.makeText(this, franceRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == londonRadio) {
            prefs.setCalculPrayerTimesType(12);
            rescheduleAthan();
            Toast.makeText(this, londonRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == uaeRadio) {
            prefs.setCalculPrayerTimesType(13);
            rescheduleAthan();
            Toast.makeText(this, uaeRadio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == france15Radio) {
            // Codes 101, 102 and 51 lie outside the 1 to 13 run. Adding a method therefore needs a
            // case here, in calculationName and in updateSettingsUI.
            prefs.setCalculPrayerTimesType(101);
            rescheduleAthan();
            Toast.makeText(this, france15Radio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == france18Radio) {
            prefs.setCalculPrayerTimesType(102);
            rescheduleAthan();
            Toast.makeText(this, france18Radio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == egypt20Radio) {
            prefs.setCalculPrayerTimesType(51);
            rescheduleAthan();
            Toast.makeText(this, egypt20Radio.getText(), Toast.LENGTH_SHORT).show();
            updateLocationText();
        } else if (v == shafiaRadio) {
            // The juristic radios re-arm the athan but do not call updateLocationText, because
            // infoText shows only the calculation method.
            prefs.setCalculJuristicPrayerTimesType(0);
            rescheduleAthan();
            Toast.makeText(this, shafiaRadio.getText(), Toast.LENGTH_SHORT).show();
        } else if (v == hanafiRadio) {
            prefs.setCalculJuristicPrayerTimesType(1);
            rescheduleAthan();
            Toast.makeText(this, hanafiRadio.getText(), Toast.LENGTH_SHORT).show();
        } else if (v == athanErrorContainer) {
            // Picks the system page that can lift the block. With notifications off, it opens the
            // app details page before Android O and the app notification page from O on. With only
            // the athan channel blocked, it opens that channel's page. The two flags come from the
            // last updateSettingsUI run.
            Intent intent = new Intent();
            if (!isOkNotificationManager) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                } else {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                }
            } else if (isOkChannelAthan || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            } else {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                // The channel id must equal the one updateSettingsUI looks up, or the page would
                // open for a different channel.
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "CHANNEL_ATHAN");
            }
            startActivity(intent);
        } else if (v == prayerTimesButton) {
            // Passing false lets toggleMonthView switch between the today and month views instead
            // of forcing today.
            toggleMonthView(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer);
        // finish() inside openMainActivity does not stop this method, so the setup below still
        // runs before the activity closes.
        if (!haveLocationPermission()) {
            openMainActivity();
        }
        selectedPrayerDate = Calendar.getInstance();
        currentMonth = selectedPrayerDate.get(Calendar.MONTH) + 1; // because January is 0
        currentYear = selectedPrayerDate.get(Calendar.YEAR);

        // One scheduler instance serves every reschedule made from this screen.
        athanScheduler = new AthanJob();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        prefs = new AppPreferences(this);
        // getOffset returns the zone's offset in milliseconds at this instant, daylight saving
        // included, turned into hours, so 7200000 ms becomes 2 and +5:30 becomes 5.5.
        timezoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000.0;
        // The digit style follows the number preference only, so an English interface can still
        // show Arabic digits.
        numberFormat = NumberFormat.getInstance(prefs.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setGroupingUsed(false);
        plainNumberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        plainNumberFormat.setMaximumFractionDigits(6);
        plainNumberFormat.setGroupingUsed(false);

        // All views are looked up once here. onClick depends on these references staying the same
        // objects for the life of the activity.
        prayerTimesButton = findViewById(R.id.btnPrayerTimes);
        todayContainer = findViewById(R.id.containerPrayerToday);
        monthContainer = findViewById(R.id.containerPrayerMonth);
        calendarTable = findViewById(R.id.tablePrayerCalendar);
        locationUpdateText = findViewById(R.id.tvLocationUpdate);
        titleText = findViewById(R.id.tvTitle);
        locationText = findViewById(R.id.tvLocation);
        infoText = findViewById(R.id.tvInfo);
        athanText = findViewById(R.id.tvAthan);
        athanIcon = findViewById(R.id.ibAthan);
        athanContainer = findViewById(R.id.containerAthan);
        floatingButton = findViewById(R.id.fab);

        // athan settings
        fajrSettingContainer = findViewById(R.id.containerSettingFajr);
        chorouqSettingContainer = findViewById(R.id.containerSettingChorouq);
        dohrSettingContainer = findViewById(R.id.containerSettingDohr);
        asrSettingContainer = findViewById(R.id.containerSettingAsr);
        maghribSettingContainer = findViewById(R.id.containerSettingMaghrib);
        ishaSettingContainer = findViewById(R.id.containerSettingIsha);

        useAthanBeforXMinutesTitle = findViewById(R.id.tvTitleUseAthanBeforXMinutes);
        useAthanJomoaBeforXMinutesTitle = findViewById(R.id.tvTitleUseAthanJomoaBeforXMinutes);
        athanErrorText = findViewById(R.id.tvAthanNotificationError);
        athanErrorContainer = findViewById(R.id.containerAthanNotificationError);
        athanSettingsContainer = findViewById(R.id.containerAthanSettings);
        juristicContainer = findViewById(R.id.containerTypeJuristic);

        // prayer calculation type
        calculSettingsContainer = findViewById(R.id.containerCalculPrayer);
        hanafiRadio = findViewById(R.id.rbJuristicHanafi);
        shafiaRadio = findViewById(R.id.rbJuristicShafia);
        egypt20Radio = findViewById(R.id.rbTypeEgypt20);
        france18Radio = findViewById(R.id.rbTypeFrance18);
        france15Radio = findViewById(R.id.rbTypeFrance15);
        uaeRadio = findViewById(R.id.rbTypeUAE);
        londonRadio = findViewById(R.id.rbTypeLondon);
        algeriaRadio = findViewById(R.id.rbTypeAlgeria);
        tunisieRadio = findViewById(R.id.rbTypeTunisie);
        franceRadio = findViewById(R.id.rbTypeFrance);
        marocRadio = findViewById(R.id.rbTypeMaroc);
        tahranRadio = findViewById(R.id.rbTypeTahran);
        egyptRadio = findViewById(R.id.rbTypeEgypt);
        makkahRadio = findViewById(R.id.rbTypeMakkah);
        mwlRadio = findViewById(R.id.rbTypeMwl);
        isnaRadio = findViewById(R.id.rbTypeIsna);
        karatchiRadio = findViewById(R.id.rbTypeKaratchi);

        // athan switch
        athanSwitch = findViewById(R.id.switchUseAthan);
        forceSoundAthanSwitch = findViewById(R.id.switchUseForceAthanSound);
        useAthanBeforeXMinutesSwitch = findViewById(R.id.switchUseBeforXMinutes);
        useAthanJomoaBeforeXMinutesSwitch = findViewById(R.id.switchUseAthanJomoaBeforXMinutes);
        useShakeDetectorSwitch = findViewById(R.id.switchUseShakeDetector);

        settingsIcon = findViewById(R.id.ibSettings);
        helpIcon = findViewById(R.id.ibHelp);

        dateText = findViewById(R.id.tvDate);
        ishaAdjustText = findViewById(R.id.tvAdjustTimeIsha);
        ishaRemoveButton = findViewById(R.id.ibRemoveTimeIsha);
        ishaAddButton = findViewById(R.id.ibAddTimeIsha);
        maghribAdjustText = findViewById(R.id.tvAdjustTimeMaghrib);
        maghribRemoveButton = findViewById(R.id.ibRemoveTimeMaghrib);
        maghribAddButton = findViewById(R.id.ibAddTimeMaghrib);
        asrAdjustText = findViewById(R.id.tvAdjustTimeAsr);
        asrRemoveButton = findViewById(R.id.ibRemoveTimeAsr);
        asrAddButton = findViewById(R.id.ibAddTimeAsr);
        dohrAdjustText = findViewById(R.id.tvAdjustTimeDohr);
        dohrRemoveButton = findViewById(R.id.ibRemoveTimeDohr);
        dohrAddButton = findViewById(R.id.ibAddTimeDohr);
        chorouqAdjustText = findViewById(R.id.tvAdjustTimeChorouq);
        chorouqRemoveButton = findViewById(R.id.ibRemoveTimeChorouq);
        chorouqAddButton = findViewById(R.id.ibAddTimeChorouq);
        fajrAdjustText = findViewById(R.id.tvAdjustTimeFajr);
        fajrRemoveButton = findViewById(R.id.ibRemoveTimeFajr);
        fajrAddButton = findViewById(R.id.ibAddTimeFajr);

        fajrIcon = findViewById(R.id.ibAlarmFajr);
        chorouqIcon = findViewById(R.id.ibAlarmChorouq);
        dohrIcon = findViewById(R.id.ibAlarmDohr);
        asrIcon = findViewById(R.id.ibAlarmAsr);
        maghribIcon = findViewById(R.id.ibAlarmMaghrib);
        ishaIcon = findViewById(R.id.ibAlarmIsha);

        fajrContainer = findViewById(R.id.containerFajr);
        chorouqContainer = findViewById(R.id.containerChorouq);
        dohrContainer = findViewById(R.id.containerDohr);
        asrContainer = findViewById(R.id.containerAsr);
        maghribContainer = findViewById(R.id.containerMaghrib);
        ishaContainer = findViewById(R.id.containerIsha);
        fajrTomorrowContainer = findViewById(R.id.containerFajrTomorrow);

        fajrTimeText = findViewById(R.id.tvTimeFajr);
        chorouqTimeText = findViewById(R.id.tvTimeChorouq);
        dohrTimeText = findViewById(R.id.tvTimeDohr);
        asrTimeText = findViewById(R.id.tvTimeAsr);
        maghribTimeText = findViewById(R.id.tvTimeMaghrib);
        ishaTimeText = findViewById(R.id.tvTimeIsha);
        fajrTomorrowTimeText = findViewById(R.id.tvTimeFajrTomorrow);

        fajrRestText = findViewById(R.id.tvRestFajr);
        chorouqRestText = findViewById(R.id.tvRestChorouq);
        dohrRestText = findViewById(R.id.tvRestDohr);
        asrRestText = findViewById(R.id.tvRestAsr);
        maghribRestText = findViewById(R.id.tvRestMaghrib);
        ishaRestText = findViewById(R.id.tvRestIsha);
        localTimeRestFajrTomorrowText = findViewById(R.id.tvRestFajrTomorrow);
        fajrTomorrowTitleText = findViewById(R.id.tvTitleFajrTomorrow);
        dohrTitleText = findViewById(R.id.tvTitleDohr);

        // The settings views start hidden. They appear only when updateSettingsUI, through
        // registerSettingsListeners and showSettingsViews, reveals them.
        hideSettingsViews();
        // Only these three get listeners now. The remaining controls get theirs when the panel
        // first opens, after their state has been restored.
        prayerTimesButton.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if the toolbar did not become the action bar, so the
        // second getSupportActionBar call can rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow behaves exactly like the back key, so it also closes the settings panel
        // before leaving the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hijriCalendar = new UmmalquraCalendar();
        // A negative adjustment moves the hijri date back by that many days. The shift is applied
        // here and again on each tick.
        hijriCalendar.add(Calendar.DAY_OF_YEAR, prefs.getAdjustHijri()); // adjust Hijri date
        titleText.setText(R.string.title_prayer);
        // Rotates the help icon about its centre, one full turn every 3000 ms, repeating without
        // end.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(3000);
        anim.setRepeatCount(Animation.INFINITE);
        helpIcon.startAnimation(anim);

        // The banner is requested only while the shared banner flag is on. onAdClicked clears
        // that flag.
        if (AppConstants.bannerAdsEnabled) {
            if (!"YOUR_FACEBOOK_PLACEMENT_ID".equals("")) {
                showAd();
            }
        }
        // Location and method text are filled before the clock starts. startClock then runs the
        // first tick at once, and that tick reposts itself.
        updateLocationText();
        startClock();
    }

    @Override
    public void onDestroy() {
        // Releases the banner when one was made. stopClock removes the pending tick, so showTime
        // stops touching the views of a destroyed activity.
        if (adViewBanner != null) {
            adViewBanner.destroy();
        }
        stopClock();
        super.onDestroy();
    }

    /**
     * Nothing extra here; the clock keeps ticking while the activity is paused and stops only in
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission can be revoked while the activity is in the background, so it is checked
        // again on every resume.
        if (!haveLocationPermission()) {
            openMainActivity();
        }
        // Every resume returns to the plain today view with the settings panel closed, even if it
        // was open before.
        closeSettings();
    }

    /**
     * Turns a stored method code into its display name. Any unknown code, 7 included, returns an
     * empty string, which leaves infoText blank. For example, 51 gives the egypt20 string and 102
     * the france18 string.
     */
    private String calculationName(int type) {
        int calTypeStringResId;
        switch (type) {
        case 1:
            calTypeStringResId = R.string.action_prayer_times_type_karatchi;
            break;
        case 2:
            calTypeStringResId = R.string.action_prayer_times_type_usa;
            break;
        case 3:
            calTypeStringResId = R.string.action_prayer_times_type_wml;
            break;
        case 4:
            calTypeStringResId = R.string.action_prayer_times_type_makkah;
            break;
        case 5:
            calTypeStringResId = R.string.action_prayer_times_type_egypt;
            break;
        case 6:
            calTypeStringResId = R.string.action_prayer_times_type_tahran;
            break;
        case 8:
            calTypeStringResId = R.string.action_prayer_times_type_maroc;
            break;
        case 9:
            calTypeStringResId = R.string.action_prayer_times_type_tunisie;
            break;
        case 10:
            calTypeStringResId = R.string.action_prayer_times_type_france;
            break;
        case 11:
            calTypeStringResId = R.string.action_prayer_times_type_algeria;
            break;
        case 12:
            calTypeStringResId = R.string.action_prayer_times_type_london;
            break;
        case 13:
            calTypeStringResId = R.string.action_prayer_times_type_uae;
            break;
        case 51:
            calTypeStringResId = R.string.action_prayer_times_type_egypt20;
            break;
        case 101:
            calTypeStringResId = R.string.action_prayer_times_type_france15;
            break;
        case 102:
            calTypeStringResId = R.string.action_prayer_times_type_france18;
            break;
        default:
            return "";
        }

        return getString(calTypeStringResId);
    }

    /**
     * Sets the time of day on the given calendar in place and returns that same object. Seconds
     * and milliseconds are zeroed, so a time of 05:12 means exactly 05:12:00.000 when compared
     * with the current time.
     */
    private Calendar setCalendarTime(Calendar c, int h, int m) {
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    /**
     * First checks notification state, then restores every settings control from AppPreferences,
     * and only then attaches listeners. It runs each time the panel opens.
     */
    private void updateSettingsUI() {
        // Both flags start true for this pass and are cleared below. onClick reads them later,
        // when the error row is tapped.
        isOkChannelAthan = true;
        isOkNotificationManager = true;
        // The app-wide check comes first. The channel is examined only when notifications are on
        // and the platform has channels.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            isOkNotificationManager = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channelAthan = null;
                if (notificationManager != null) {
                    channelAthan = notificationManager.getNotificationChannel("CHANNEL_ATHAN");
                }
                // A channel that does not exist yet counts as usable. Only a channel that exists
                // with importance NONE counts as blocked.
                if (channelAthan != null && channelAthan.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    isOkChannelAthan = false;
                }
            }
        }
        // The error text prefers the app-wide cause; the channel message appears only when
        // notifications themselves are enabled.
        if (isOkChannelAthan && isOkNotificationManager) {
            athanErrorContainer.setVisibility(View.GONE);
            athanErrorContainer.setOnClickListener(null);
            athanSwitch.setEnabled(true);
        } else {
            if (!isOkNotificationManager) {
                athanErrorText.setText(R.string.action_use_athan_error_notification);
            } else if (!isOkChannelAthan) {
                athanErrorText.setText(R.string.action_use_athan_error_channel);
            }
            // While a block remains, the athan preference is forced off and the switch is
            // disabled. The user must clear the block in system settings before athan can be
            // turned back on.
            prefs.setUseAthan(false);
            athanSwitch.setEnabled(false);
            athanErrorContainer.setVisibility(View.VISIBLE);
            athanErrorContainer.setOnClickListener(this);
        }

        // update prayer times adjustments
        fajrAdjustText.setText(numberFormat.format((prefs.getAddToFajr())));
        chorouqAdjustText.setText(numberFormat.format((prefs.getAddToChorouq())));
        dohrAdjustText.setText(numberFormat.format((prefs.getAddToDohr())));
        asrAdjustText.setText(numberFormat.format((prefs.getAddToAsr())));
        maghribAdjustText.setText(numberFormat.format((prefs.getAddToMaghrib())));
        ishaAdjustText.setText(numberFormat.format((prefs.getAddToIshaa())));
        // Both titles use the absolute value of their constant, so the text always reads as a
        // positive number of minutes, padded by numberFormat.
        useAthanBeforXMinutesTitle.setText(String.format(getString(R.string.action_use_athan_befor_x_minute), numberFormat.format(Math.abs(AppConstants.athanBeforeMinutes))));
        useAthanJomoaBeforXMinutesTitle
                .setText(String.format(getString(R.string.action_use_athan_jomoaa_befor_x_minute), numberFormat.format(Math.abs(AppConstants.jomoaAthanBeforeMinutes))));

        // select prayer method
        RadioButton selectedCalculMethodRadio = null;
        // Chooses the radio that matches the stored code. An unknown code leaves
        // selectedCalculMethodRadio null, and then no method radio is checked by this pass.
        switch (prefs.getCalculPrayerTimesType()) {
        case 1:
            selectedCalculMethodRadio = karatchiRadio;
            break;
        case 2:
            selectedCalculMethodRadio = isnaRadio;
            break;
        case 5:
            selectedCalculMethodRadio = egyptRadio;
            break;
        case 51:
            selectedCalculMethodRadio = egypt20Radio;
            break;
        case 4:
            selectedCalculMethodRadio = makkahRadio;
            break;
        case 3:
            selectedCalculMethodRadio = mwlRadio;
            break;
        case 6:
            selectedCalculMethodRadio = tahranRadio;
            break;
        case 8:
            selectedCalculMethodRadio = marocRadio;
            break;
        case 9:
            selectedCalculMethodRadio = tunisieRadio;
            break;
        case 11:
            selectedCalculMethodRadio = algeriaRadio;
            break;
        case 10:
            selectedCalculMethodRadio = franceRadio;
            break;
        case 12:
            selectedCalculMethodRadio = londonRadio;
            break;
        case 13:
            selectedCalculMethodRadio = uaeRadio;
            break;
        case 101:
            selectedCalculMethodRadio = france15Radio;
            break;
        case 102:
            selectedCalculMethodRadio = france18Radio;
            break;
        }
        // Only 1 selects hanafi; 0 and every other value select shafia.
        if (prefs.getCalculJuristicPrayerTimesType() == 1) {
            hanafiRadio.setChecked(true);
        } else {
            shafiaRadio.setChecked(true);
        }

        if (selectedCalculMethodRadio != null) {
            selectedCalculMethodRadio.setChecked(true);
        }

        // States are restored before the listeners are attached further down. On the first
        // opening, these setChecked calls therefore write no preference and trigger no reschedule.
        if (prefs.isUseAthan()) {
            athanSwitch.setChecked(true);
            useAthanJomoaBeforeXMinutesSwitch.setEnabled(true);
            useAthanBeforeXMinutesSwitch.setEnabled(true);
            forceSoundAthanSwitch.setEnabled(true);
            useShakeDetectorSwitch.setEnabled(true);
        } else {
            athanSwitch.setChecked(false);
            useAthanJomoaBeforeXMinutesSwitch.setEnabled(false);
            useAthanBeforeXMinutesSwitch.setEnabled(false);
            forceSoundAthanSwitch.setEnabled(false);
            useShakeDetectorSwitch.setEnabled(false);
        }
        if (prefs.isUseShakeToStopAthan()) {
            useShakeDetectorSwitch.setChecked(true);
        } else {
            useShakeDetectorSwitch.setChecked(false);
        }
        if (prefs.isUseAthanSoundForce()) {
            forceSoundAthanSwitch.setChecked(true);
        } else {
            forceSoundAthanSwitch.setChecked(false);
        }
        if (prefs.isUseAthanBeforeXMinutes()) {
            useAthanBeforeXMinutesSwitch.setChecked(true);
        } else {
            useAthanBeforeXMinutesSwitch.setChecked(false);
        }
        if (prefs.isUseAthanJomoaBeforeXMinutes()) {
            useAthanJomoaBeforeXMinutesSwitch.setChecked(true);
        } else {
            useAthanJomoaBeforeXMinutesSwitch.setChecked(false);
        }
        // Stores the choice, enables or disables the dependent switches to match, and redraws the
        // prayer icons with their click handling. It then re-arms the athan, so switching off
        // cancels any pending athan and nothing new is scheduled.
        athanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setUseAthan(b);
                if (b) {
                    useAthanJomoaBeforeXMinutesSwitch.setEnabled(true);
                    useAthanBeforeXMinutesSwitch.setEnabled(true);
                    forceSoundAthanSwitch.setEnabled(true);
                    useShakeDetectorSwitch.setEnabled(true);
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_enabled), Toast.LENGTH_SHORT).show();
                } else {
                    useAthanJomoaBeforeXMinutesSwitch.setEnabled(false);
                    useAthanBeforeXMinutesSwitch.setEnabled(false);
                    forceSoundAthanSwitch.setEnabled(false);
                    useShakeDetectorSwitch.setEnabled(false);
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_disabled), Toast.LENGTH_SHORT).show();
                }
                updateAlarmIcons();
                rescheduleAthan();
            }
        });

        // Only stores the flag and shows a long toast; the schedule is left as it is.
        forceSoundAthanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setUseAthanSoundForce(b);
                if (b) {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_sound_force_enabled), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_sound_force_disabled), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Stores the flag first, then re-arms, so the new schedule is built after the preference
        // has changed. The enabled toast shows the constant's absolute minutes.
        useAthanBeforeXMinutesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setUseAthanBeforeXMinutes(b);
                if (b) {
                    Toast.makeText(PrayerActivity.this, String.format(getString(R.string.athan_before_x_minutes_enabled), numberFormat.format(Math.abs(AppConstants.athanBeforeMinutes))),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_before_x_minutes_disabled), Toast.LENGTH_SHORT).show();
                }
                rescheduleAthan();
            }
        });

        // Same pattern for the Friday variant: store, toast with the absolute minute count, then
        // re-arm.
        useAthanJomoaBeforeXMinutesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setUseAthanJomoaBeforeXMinutes(b);
                if (b) {
                    Toast.makeText(PrayerActivity.this,
                            String.format(getString(R.string.athan_jomoa_before_x_minutes_enabled), numberFormat.format(Math.abs(AppConstants.jomoaAthanBeforeMinutes))), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_jomoa_before_x_minutes_disabled), Toast.LENGTH_SHORT).show();
                }
                rescheduleAthan();
            }
        });
        // Only stored; no reschedule and no toast.
        useShakeDetectorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setUseShakeToStopAthan(b);
            }
        });

        // Attaches the remaining listeners and reveals the settings views last, once every control
        // already holds its restored state.
        registerSettingsListeners();
    }

    /**
     * Registers the click listeners of the settings controls, then refreshes the alarm icons and shows the settings views.
     */
    private void registerSettingsListeners() {
        // setOnClickListener replaces any earlier listener, so running this on every opening never
        // stacks duplicates.
        shafiaRadio.setOnClickListener(this);
        hanafiRadio.setOnClickListener(this);
        // prayer method
        tahranRadio.setOnClickListener(this);
        france15Radio.setOnClickListener(this);
        france18Radio.setOnClickListener(this);
        tunisieRadio.setOnClickListener(this);
        franceRadio.setOnClickListener(this);
        algeriaRadio.setOnClickListener(this);
        londonRadio.setOnClickListener(this);
        marocRadio.setOnClickListener(this);
        egypt20Radio.setOnClickListener(this);
        egyptRadio.setOnClickListener(this);
        makkahRadio.setOnClickListener(this);
        uaeRadio.setOnClickListener(this);
        mwlRadio.setOnClickListener(this);
        isnaRadio.setOnClickListener(this);
        karatchiRadio.setOnClickListener(this);
        // adjust prayer times
        ishaAddButton.setOnClickListener(this);
        ishaRemoveButton.setOnClickListener(this);
        maghribAddButton.setOnClickListener(this);
        maghribRemoveButton.setOnClickListener(this);
        asrAddButton.setOnClickListener(this);
        asrRemoveButton.setOnClickListener(this);
        dohrAddButton.setOnClickListener(this);
        dohrRemoveButton.setOnClickListener(this);
        chorouqAddButton.setOnClickListener(this);
        chorouqRemoveButton.setOnClickListener(this);
        fajrAddButton.setOnClickListener(this);
        fajrRemoveButton.setOnClickListener(this);

        floatingButton.setOnClickListener(this);
        locationUpdateText.setOnClickListener(this);
        // The icons are redrawn here so they match the current athan flag before the views become
        // visible.
        updateAlarmIcons();
        showSettingsViews();
    }

    /**
     * Rebuilds the table with one row per day of c's month and one PrayerCalculator run per day.
     * The columns are day, fajr, dohr, asr, maghrib and isha; chorouq has no column.
     * getActualMaximum gives between 28 and 31 rows depending on the month.
     */
    private void fillMonthTable(Calendar c) {
        // Width 0 with weight 1 makes the six cells share the row width equally. The same params
        // object is reused for every cell.
        TableRow.LayoutParams layoutParamsCell = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        TextView dateCellTextView;
        TextView fajrCellTextView;
        TextView dohrCellTextView;
        TextView asrCellTextView;
        TextView maghribCellTextView;
        TextView ishaCellTextView;

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int selectedDay = c.get(Calendar.DAY_OF_MONTH);
        int fajrh, fajrm, dohrh, dohrm, asrh, asrm, maghribh, maghribm, ishah, isham;

        PrayerCalculator praycalc;
        TableRow row;
        // Clearing first stops a repeated opening from appending a second month under the first.
        calendarTable.removeAllViews();
        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            // For every day, date, location, zone, method and juristic are all set again before
            // calculate, so each row depends only on that day and the current preferences.
            praycalc = PrayerCalculator.getInstance();
            praycalc.setDate(year, month, i);
            praycalc.setLocation(prefs.getLocationLatitude(), prefs.getLocationLongitude());
            praycalc.setTimeZone(timezoneOffset);
            praycalc.setCalculationMethod(prefs.getCalculPrayerTimesType());
            // Juristic 1 passes 1 and anything else passes 0, the same rule updateSettingsUI uses
            // to pick the radio.
            if (prefs.getCalculJuristicPrayerTimesType() == 1) {
                praycalc.setAsrJuristic(1);
            } else {
                praycalc.setAsrJuristic(0);
            }
            praycalc.calculate();
            row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dateCellTextView = new TextView(this);
            fajrCellTextView = new TextView(this);
            dohrCellTextView = new TextView(this);
            asrCellTextView = new TextView(this);
            maghribCellTextView = new TextView(this);
            ishaCellTextView = new TextView(this);

            dateCellTextView.setPadding(0, 7, 0, 7);
            fajrCellTextView.setPadding(0, 7, 0, 7);
            dohrCellTextView.setPadding(0, 7, 0, 7);
            asrCellTextView.setPadding(0, 7, 0, 7);
            maghribCellTextView.setPadding(0, 7, 0, 7);
            ishaCellTextView.setPadding(0, 7, 0, 7);

            dateCellTextView.setGravity(Gravity.CENTER);
            fajrCellTextView.setGravity(Gravity.CENTER);
            dohrCellTextView.setGravity(Gravity.CENTER);
            asrCellTextView.setGravity(Gravity.CENTER);
            maghribCellTextView.setGravity(Gravity.CENTER);
            ishaCellTextView.setGravity(Gravity.CENTER);

            // For method 8, the AppConstants offset minutes are added after the user offset. Every
            // other method uses the user offset alone, which matches what the today view adds.
            if (prefs.getCalculPrayerTimesType() == 8) {
                fajrh = praycalc.getFajr().addMinutes(prefs.getAddToFajr()).addMinutes(AppConstants.fajrOffsetMinutes).getHour();
                fajrm = praycalc.getFajr().addMinutes(prefs.getAddToFajr()).addMinutes(AppConstants.fajrOffsetMinutes).getMinute();
                dohrh = praycalc.getDohr().addMinutes(prefs.getAddToDohr()).addMinutes(AppConstants.dohrOffsetMinutes).getHour();
                dohrm = praycalc.getDohr().addMinutes(prefs.getAddToDohr()).addMinutes(AppConstants.dohrOffsetMinutes).getMinute();
                asrh = praycalc.getAsr().addMinutes(prefs.getAddToAsr()).addMinutes(AppConstants.asrOffsetMinutes).getHour();
                asrm = praycalc.getAsr().addMinutes(prefs.getAddToAsr()).addMinutes(AppConstants.asrOffsetMinutes).getMinute();
                maghribh = praycalc.getMaghrib().addMinutes(prefs.getAddToMaghrib()).addMinutes(AppConstants.maghribOffsetMinutes).getHour();
                maghribm = praycalc.getMaghrib().addMinutes(prefs.getAddToMaghrib()).addMinutes(AppConstants.maghribOffsetMinutes).getMinute();
                ishah = praycalc.getIsha().addMinutes(prefs.getAddToIshaa()).addMinutes(AppConstants.ishaOffsetMinutes).getHour();
                isham = praycalc.getIsha().addMinutes(prefs.getAddToIshaa()).addMinutes(AppConstants.ishaOffsetMinutes).getMinute();
            } else {
                fajrh = praycalc.getFajr().addMinutes(prefs.getAddToFajr()).getHour();
                fajrm = praycalc.getFajr().addMinutes(prefs.getAddToFajr()).getMinute();
                dohrh = praycalc.getDohr().addMinutes(prefs.getAddToDohr()).getHour();
                dohrm = praycalc.getDohr().addMinutes(prefs.getAddToDohr()).getMinute();
                asrh = praycalc.getAsr().addMinutes(prefs.getAddToAsr()).getHour();
                asrm = praycalc.getAsr().addMinutes(prefs.getAddToAsr()).getMinute();
                maghribh = praycalc.getMaghrib().addMinutes(prefs.getAddToMaghrib()).getHour();
                maghribm = praycalc.getMaghrib().addMinutes(prefs.getAddToMaghrib()).getMinute();
                ishah = praycalc.getIsha().addMinutes(prefs.getAddToIshaa()).getHour();
                isham = praycalc.getIsha().addMinutes(prefs.getAddToIshaa()).getMinute();
            }
            // Every cell goes through numberFormat, so day 3 shows as "03" and a time of 4:05 as
            // "04:05", in the chosen digits.
            dateCellTextView.setText(numberFormat.format(i));
            fajrCellTextView.setText(String.format("%s:%s", numberFormat.format(fajrh), numberFormat.format(fajrm)));
            dohrCellTextView.setText(String.format("%s:%s", numberFormat.format(dohrh), numberFormat.format(dohrm)));
            asrCellTextView.setText(String.format("%s:%s", numberFormat.format(asrh), numberFormat.format(asrm)));
            maghribCellTextView.setText(String.format("%s:%s", numberFormat.format(maghribh), numberFormat.format(maghribm)));
            ishaCellTextView.setText(String.format("%s:%s", numberFormat.format(ishah), numberFormat.format(isham)));

            // Even days get prayer_tr_bg_one and odd days prayer_tr_bg_two, which gives
            // alternating stripes that start with day 1 on the second colour.
            row.setBackgroundColor((i % 2) == 0 ? ContextCompat.getColor(this, R.color.prayer_tr_bg_one) : ContextCompat.getColor(this, R.color.prayer_tr_bg_two));
            // Only the selected day, and only in the month and year captured in onCreate, gets the
            // selected text colour. In every other row the date cell uses the header colour and
            // the times use the plain row colour.
            if ((i == selectedDay) && ((month == currentMonth) && (year == currentYear))) {
                dateCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color_selected));
                fajrCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color_selected));
                dohrCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color_selected));
                asrCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color_selected));
                maghribCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color_selected));
                ishaCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color_selected));
            } else {
                dateCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_card_header_color));
                fajrCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color));
                dohrCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color));
                asrCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color));
                maghribCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color));
                ishaCellTextView.setTextColor(ContextCompat.getColor(this, R.color.prayer_tr_color));
            }
            row.addView(dateCellTextView, layoutParamsCell);
            row.addView(fajrCellTextView, layoutParamsCell);
            row.addView(dohrCellTextView, layoutParamsCell);
            row.addView(asrCellTextView, layoutParamsCell);
            row.addView(maghribCellTextView, layoutParamsCell);
            row.addView(ishaCellTextView, layoutParamsCell);
            calendarTable.addView(row);
        }
    }

    /**
     * With forceToday true, the result is always the today view; openSettings and closeSettings
     * use it to reset. False flips the current view. Leaving the month view drops its rows, and
     * entering it rebuilds them, so the table always shows the latest preferences.
     */
    private void toggleMonthView(boolean forceToday) {
        if (forceToday || (todayContainer.getVisibility() == View.GONE)) {
            todayContainer.setVisibility(View.VISIBLE);
            prayerTimesButton.setText(R.string.title_prayer_this_month);
            monthContainer.setVisibility(View.GONE);
            calendarTable.removeAllViews();
        } else {
            todayContainer.setVisibility(View.GONE);
            prayerTimesButton.setText(R.string.title_prayer_this_day);
            // The month shown is always the one containing the current instant; nothing here
            // allows browsing other months.
            selectedPrayerDate = Calendar.getInstance();
            fillMonthTable(selectedPrayerDate);
            monthContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the six prayer icons from their stored modes and connects their taps, but only while
     * athan is enabled. A mode outside 0 to 2 leaves that icon's previous image in place.
     */
    private void updateAlarmIcons() {
        if (prefs.isUseAthan()) {
            switch (prefs.getNotificationFajr()) {
            case 0:
                fajrIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            case 1:
                fajrIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 2:
                fajrIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            }

            switch (prefs.getNotificationChorouq()) {
            case 0:
                chorouqIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            case 1:
                chorouqIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 2:
                chorouqIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            }

            switch (prefs.getNotificationDohr()) {
            case 0:
                dohrIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            case 1:
                dohrIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 2:
                dohrIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            }

            switch (prefs.getNotificationAsr()) {
            case 0:
                asrIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            case 1:
                asrIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 2:
                asrIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            }

            switch (prefs.getNotificationMaghrib()) {
            case 0:
                maghribIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            case 1:
                maghribIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 2:
                maghribIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            }

            switch (prefs.getNotificationIsha()) {
            case 0:
                ishaIcon.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                break;
            case 1:
                ishaIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                break;
            case 2:
                ishaIcon.setImageResource(R.drawable.ic_vibration_primary_24dp);
                break;
            }
            // The athan row's icon and text show the active state only while athan is enabled.
            athanIcon.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
            // prayer icons actions
            ishaIcon.setOnClickListener(this);
            maghribIcon.setOnClickListener(this);
            asrIcon.setOnClickListener(this);
            dohrIcon.setOnClickListener(this);
            chorouqIcon.setOnClickListener(this);
            fajrIcon.setOnClickListener(this);
            // athanContainer is listened to only in this branch, so AthanActivity can be opened
            // only while athan is on.
            athanContainer.setOnClickListener(this);
            athanText.setText(R.string.action_select_athan);
        } else {
            // prayer icons actions
            ishaIcon.setOnClickListener(null);
            maghribIcon.setOnClickListener(null);
            asrIcon.setOnClickListener(null);
            dohrIcon.setOnClickListener(null);
            chorouqIcon.setOnClickListener(null);
            fajrIcon.setOnClickListener(null);
            athanContainer.setOnClickListener(null);

            ishaIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            maghribIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            asrIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            dohrIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            chorouqIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            fajrIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            athanIcon.setImageResource(R.drawable.ic_block_disabled_24dp);
            athanText.setText(R.string.action_select_athan_error);
        }
    }

    /**
     * Reveals the views that belong to the settings panel. hideSettingsViews is its exact inverse, so
     * both must list the same views.
     */
    private void showSettingsViews() {
        calculSettingsContainer.setVisibility(View.VISIBLE);
        juristicContainer.setVisibility(View.VISIBLE);
        athanSettingsContainer.setVisibility(View.VISIBLE);
        athanContainer.setVisibility(View.VISIBLE);

        fajrIcon.setVisibility(View.VISIBLE);
        chorouqIcon.setVisibility(View.VISIBLE);
        dohrIcon.setVisibility(View.VISIBLE);
        asrIcon.setVisibility(View.VISIBLE);
        maghribIcon.setVisibility(View.VISIBLE);
        ishaIcon.setVisibility(View.VISIBLE);

        fajrSettingContainer.setVisibility(View.VISIBLE);
        chorouqSettingContainer.setVisibility(View.VISIBLE);
        dohrSettingContainer.setVisibility(View.VISIBLE);
        asrSettingContainer.setVisibility(View.VISIBLE);
        maghribSettingContainer.setVisibility(View.VISIBLE);
        ishaSettingContainer.setVisibility(View.VISIBLE);

        locationUpdateText.setVisibility(View.VISIBLE);
        floatingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs at creation and whenever the panel closes. The settings cards, prayer icons, offset
     * rows, location text and floating button are therefore visible only while the panel is open.
     */
    private void hideSettingsViews() {
        calculSettingsContainer.setVisibility(View.GONE);
        juristicContainer.setVisibility(View.GONE);
        athanSettingsContainer.setVisibility(View.GONE);
        athanContainer.setVisibility(View.GONE);

        fajrIcon.setVisibility(View.GONE);
        chorouqIcon.setVisibility(View.GONE);
        dohrIcon.setVisibility(View.GONE);
        asrIcon.setVisibility(View.GONE);
        maghribIcon.setVisibility(View.GONE);
        ishaIcon.setVisibility(View.GONE);

        fajrSettingContainer.setVisibility(View.GONE);
        chorouqSettingContainer.setVisibility(View.GONE);
        dohrSettingContainer.setVisibility(View.GONE);
        asrSettingContainer.setVisibility(View.GONE);
        maghribSettingContainer.setVisibility(View.GONE);
        ishaSettingContainer.setVisibility(View.GONE);

        locationUpdateText.setVisibility(View.GONE);
        floatingButton.setVisibility(View.GONE);
    }

    private void updateLocationText() {
        // An empty city shows only the coordinates, for example "48.8566 / 2.3522". Otherwise the
        // city, upper-cased in the default locale, comes first and the coordinates follow in
        // brackets, with a trailing space: "PARIS (48.8566 / 2.3522) ".
        String locationText = prefs.getLocationCity().equals("")
                ? plainNumberFormat.format(prefs.getLocationLatitude()) + " / " + plainNumberFormat.format(prefs.getLocationLongitude())
                : prefs.getLocationCity().toUpperCase() + " (" + plainNumberFormat.format(prefs.getLocationLatitude()) + " / "
                        + plainNumberFormat.format(prefs.getLocationLongitude()) + ") ";
        this.locationText.setText(locationText);
        // An unknown method code yields an empty string from calculationName, so the info line is
        // then blank.
        this.infoText.setText(calculationName(prefs.getCalculPrayerTimesType()));
    }

    /**
     * Builds the banner, adds it to the ad container and starts loading it. The container is made
     * visible only in onAdLoaded, so a failed load leaves the container as the layout declared it.
     */
    private void showAd() {
        // Declared final so the anonymous listener below can reach it when the ad loads.
        final RelativeLayout adContainer = findViewById(R.id.adView);
        // Facebook Banner Ad
        adViewBanner = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adViewBanner);
        // set the ad listener and then load the ad
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                AppConstants.bannerAdsEnabled = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Loading starts only after the listener is set, so the onAdLoaded and onError callbacks
        // cannot be missed.
        adViewBanner.loadAd();
    }

    /**
     * Starts MainActivity and finishes this activity, so pressing back from there does not return
     * to this screen.
     */
    private void openMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    /**
     * The toggle button is hidden and the today view forced before updateSettingsUI reveals the
     * settings views, so the month table never stays open under the panel.
     */
    private void openSettings() {
        prayerTimesButton.setVisibility(View.GONE);
        toggleMonthView(true);
        settingsOpen = true;
        updateSettingsUI();
        titleText.setText(R.string.title_settings_prayer);
        settingsIcon.setImageResource(R.drawable.ic_settings_accent_24dp);
    }

    /**
     * Resets to the today view, shows the toggle button again and hides every settings view. It
     * behaves the same when the panel is already closed, which is the usual case in onResume.
     */
    private void closeSettings() {
        toggleMonthView(true);
        prayerTimesButton.setVisibility(View.VISIBLE);
        settingsOpen = false;
        hideSettingsViews();
        titleText.setText(R.string.title_prayer);
        settingsIcon.setImageResource(R.drawable.ic_settings_secondary_24dp);
    }

    /**
     * Shows a full-screen help dialog built from two string arrays. The dialog can be dismissed
     * only with the back key.
     */
    private void showHelpDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touch-outside and the default back cancel are both off; the key listener below handles
        // back instead.
        dialog.setCancelable(false);
        // A transparent background leaves only the layout's own drawing visible. requireNonNull
        // throws at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.preview_help);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        TextView info_important = dialog.findViewById(R.id.tvInfoImportant);
        TextView info_help = dialog.findViewById(R.id.tvInfoHelp);
        String[] important_information = getResources().getStringArray(R.array.important_prayer_times);
        String[] help_information = getResources().getStringArray(R.array.help_prayer_times);
        StringBuilder important_string = new StringBuilder();
        StringBuilder help_string = new StringBuilder();
        // Non-empty entries are joined with no separator, so any spacing or line breaks must
        // already be inside the resource strings.
        for (String aImportant_information : important_information) {
            if ((aImportant_information != null) && !aImportant_information.equals("")) {
                important_string.append(aImportant_information);
            }
        }

        for (String aHelp_information : help_information) {
            if ((aHelp_information != null) && !aHelp_information.equals("")) {
                help_string.append(aHelp_information);
            }
        }
        // The fallback depends on the array length, not on the joined text. An array holding only
        // empty strings therefore shows an empty view rather than the error string.
        if (important_information.length == 0) {
            info_important.setText(R.string.error_no_information_available);
        } else {
            info_important.setText(important_string.toString());
        }
        if (help_information.length == 0) {
            info_help.setText(R.string.error_no_information_available);
        } else {
            info_help.setText(help_string.toString());
        }
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back dismisses the dialog and is consumed by returning true. Every other key
                // returns false and passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // A finishing activity's window cannot host a new dialog, so showing is skipped in that
        // case.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * One tick of the clock. It rebuilds today's adjusted prayer instants, paints the current row,
     * writes each countdown, computes tomorrow's fajr and the time texts, then reposts itself 500
     * ms later. Every Calendar starts from the current instant in the default zone, so only the
     * time of day has to be set.
     */
    private Runnable showTime = new Runnable() {
        @Override
        public void run() {
            // sameTimeTomorrow and fajrTimeTomorrow both start one day ahead. The first is only
            // compared with the current time after isha; the second gets tomorrow's fajr time
            // further down.
            Calendar sameTimeTomorrow = Calendar.getInstance(TimeZone.getDefault());
            Calendar localTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar fajrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar chorouqTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar dohrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar asrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar maghribTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar ishaTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar fajrTimeTomorrow = Calendar.getInstance(TimeZone.getDefault());
            // Each calendar reads System.currentTimeMillis separately, so they can differ by a few
            // milliseconds. The prayer calendars are overwritten with exact minutes below anyway.
            localTime.setTimeInMillis(System.currentTimeMillis());
            fajrTime.setTimeInMillis(System.currentTimeMillis());
            chorouqTime.setTimeInMillis(System.currentTimeMillis());
            dohrTime.setTimeInMillis(System.currentTimeMillis());
            asrTime.setTimeInMillis(System.currentTimeMillis());
            maghribTime.setTimeInMillis(System.currentTimeMillis());
            ishaTime.setTimeInMillis(System.currentTimeMillis());
            fajrTimeTomorrow.setTimeInMillis(System.currentTimeMillis());
            fajrTimeTomorrow.add(Calendar.DAY_OF_YEAR, 1);
            sameTimeTomorrow.setTimeInMillis(System.currentTimeMillis());
            sameTimeTomorrow.add(Calendar.DAY_OF_YEAR, 1);
            // The hijri date follows the clock as well, so it turns with the Gregorian one.
            hijriCalendar.setTimeInMillis(System.currentTimeMillis());
            hijriCalendar.add(Calendar.DAY_OF_YEAR, prefs.getAdjustHijri());

            // dohr or jomoa title
            if (localTime.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                dohrTitleText.setText(getString(R.string.jomoa));
            } else {
                dohrTitleText.setText(getString(R.string.dohr));
            }

            // Every row background is cleared first, so a highlight from the previous tick never
            // lingers once its period has passed.
            fajrContainer.setBackgroundResource(0);
            chorouqContainer.setBackgroundResource(0);
            dohrContainer.setBackgroundResource(0);
            asrContainer.setBackgroundResource(0);
            ishaContainer.setBackgroundResource(0);
            maghribContainer.setBackgroundResource(0);
            fajrTomorrowContainer.setBackgroundResource(0);
            // If any display-name lookup throws, the catch leaves this empty string, and the date
            // line is blanked rather than the tick aborting.
            String todayStr = "";
            try {
                // Arabic shows Arabic Gregorian and hijri month names. French shows French
                // Gregorian names with English hijri names. Every other language uses English for
                // both. The order is weekday, day, month, year, then hijri day, month and year in
                // brackets.
                if (LocaleHelper.getSavedLanguage(PrayerActivity.this).equalsIgnoreCase("ar")) {
                    todayStr = String.format("%s %s %s %s (%s %s %s)", localTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ar")),
                            numberFormat.format(localTime.get(Calendar.DAY_OF_MONTH)),
                            localTime.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar")), numberFormat.format(localTime.get(Calendar.YEAR)),
                            numberFormat.format(hijriCalendar.get(Calendar.DAY_OF_MONTH)),
                            hijriCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar")),
                            numberFormat.format(hijriCalendar.get(Calendar.YEAR)));
                } else if (LocaleHelper.getSavedLanguage(PrayerActivity.this).equalsIgnoreCase("fr")) {
                    todayStr = String.format("%s %s %s %s (%s %s %s)", localTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("fr")),
                            numberFormat.format(localTime.get(Calendar.DAY_OF_MONTH)),
                            localTime.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("fr")), numberFormat.format(localTime.get(Calendar.YEAR)),
                            numberFormat.format(hijriCalendar.get(Calendar.DAY_OF_MONTH)),
                            hijriCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en")),
                            numberFormat.format(hijriCalendar.get(Calendar.YEAR)));
                } else {
                    todayStr = String.format("%s %s %s %s (%s %s %s)", localTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("en")),
                            numberFormat.format(localTime.get(Calendar.DAY_OF_MONTH)),
                            localTime.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en")), numberFormat.format(localTime.get(Calendar.YEAR)),
                            numberFormat.format(hijriCalendar.get(Calendar.DAY_OF_MONTH)),
                            hijriCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en")),
                            numberFormat.format(hijriCalendar.get(Calendar.YEAR)));
                }
            } catch (Exception e) {
            }
            dateText.setText(todayStr);

            // Arabic and French put the label before the weekday name, and the default puts the
            // weekday first. The French branch uses the fr_FR locale for the weekday.
            switch (LocaleHelper.getSavedLanguage(PrayerActivity.this)) {
            case "ar":
                fajrTomorrowTitleText
                        .setText(String.format("%s %s", getString(R.string.fajr_tomorrow), fajrTimeTomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ar"))));
                break;
            case "fr":
                fajrTomorrowTitleText.setText(
                        String.format("%s %s", getString(R.string.fajr_tomorrow), fajrTimeTomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("fr", "FR"))));
                break;
            default:
                fajrTomorrowTitleText
                        .setText(String.format("%s %s", fajrTimeTomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("en")), getString(R.string.fajr_tomorrow)));
                break;
            }

            // The calculator is configured from the preferences on every tick, so a change of
            // location, method or juristic shows up within 500 ms.
            PrayerCalculator praycalc = PrayerCalculator.getInstance();
            praycalc.setDate(localTime.get(Calendar.YEAR), localTime.get(Calendar.MONTH) + 1, localTime.get(Calendar.DAY_OF_MONTH));
            praycalc.setLocation(prefs.getLocationLatitude(), prefs.getLocationLongitude());
            praycalc.setTimeZone(timezoneOffset);
            praycalc.setCalculationMethod(prefs.getCalculPrayerTimesType());
            if (prefs.getCalculJuristicPrayerTimesType() == 1) {
                praycalc.setAsrJuristic(1);
            } else {
                praycalc.setAsrJuristic(0);
            }
            praycalc.calculate();

            // The calendars already hold today's date, so setCalendarTime only replaces the time
            // of day with whole minutes.
            fajrTime = setCalendarTime(fajrTime, praycalc.getFajr().getHour(), praycalc.getFajr().getMinute());
            chorouqTime = setCalendarTime(chorouqTime, praycalc.getChorouq().getHour(), praycalc.getChorouq().getMinute());
            dohrTime = setCalendarTime(dohrTime, praycalc.getDohr().getHour(), praycalc.getDohr().getMinute());
            asrTime = setCalendarTime(asrTime, praycalc.getAsr().getHour(), praycalc.getAsr().getMinute());
            maghribTime = setCalendarTime(maghribTime, praycalc.getMaghrib().getHour(), praycalc.getMaghrib().getMinute());
            ishaTime = setCalendarTime(ishaTime, praycalc.getIsha().getHour(), praycalc.getIsha().getMinute());

            // Method 8 first adds the AppConstants offset minutes, then every method adds the user
            // offsets. Calendar.add carries across units, so 23:58 plus 5 minutes becomes 00:03 of
            // the next day.
            if (prefs.getCalculPrayerTimesType() == 8) {
                fajrTime.add(Calendar.MINUTE, AppConstants.fajrOffsetMinutes);
                chorouqTime.add(Calendar.MINUTE, AppConstants.chorouqOffsetMinutes);
                dohrTime.add(Calendar.MINUTE, AppConstants.dohrOffsetMinutes);
                asrTime.add(Calendar.MINUTE, AppConstants.asrOffsetMinutes);
                maghribTime.add(Calendar.MINUTE, AppConstants.maghribOffsetMinutes);
                ishaTime.add(Calendar.MINUTE, AppConstants.ishaOffsetMinutes);
            }
            // user adjustments
            fajrTime.add(Calendar.MINUTE, prefs.getAddToFajr());
            chorouqTime.add(Calendar.MINUTE, prefs.getAddToChorouq());
            dohrTime.add(Calendar.MINUTE, prefs.getAddToDohr());
            asrTime.add(Calendar.MINUTE, prefs.getAddToAsr());
            maghribTime.add(Calendar.MINUTE, prefs.getAddToMaghrib());
            ishaTime.add(Calendar.MINUTE, prefs.getAddToIshaa());

            // fajr
            if (localTime.after(fajrTime)) {
                Period restTime = new Period(fajrTime.getTimeInMillis(), localTime.getTimeInMillis());
                fajrRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                fajrRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color));
                if (localTime.before(chorouqTime)) {
                    chorouqContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            } else {
                Period restTime2 = new Period(localTime.getTimeInMillis(), fajrTime.getTimeInMillis());
                fajrRestText.setText(
                        String.format("%s:%s:%s", numberFormat.format(restTime2.getHours()), numberFormat.format(restTime2.getMinutes()), numberFormat.format(restTime2.getSeconds())));
                fajrRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
                // Reached only when now is not after fajr. This check leaves the row unhighlighted
                // in the single millisecond where now equals fajr.
                if (fajrTime.after(localTime)) {
                    fajrContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            }

            // chorouq
            if (localTime.after(chorouqTime)) {
                Period restTime = new Period(chorouqTime.getTimeInMillis(), localTime.getTimeInMillis());
                chorouqRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                chorouqRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color));
                if (localTime.before(dohrTime)) {
                    dohrContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            } else {
                Period restTime = new Period(localTime.getTimeInMillis(), chorouqTime.getTimeInMillis());
                chorouqRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                chorouqRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
            }

            // dohr
            if (localTime.after(dohrTime)) {
                Period restTime = new Period(dohrTime.getTimeInMillis(), localTime.getTimeInMillis());
                dohrRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                dohrRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color));
                if (localTime.before(asrTime)) {
                    asrContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            } else {
                Period restTime = new Period(localTime.getTimeInMillis(), dohrTime.getTimeInMillis());
                dohrRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                dohrRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
            }

            // asr
            if (localTime.after(asrTime)) {
                Period restTime = new Period(asrTime.getTimeInMillis(), localTime.getTimeInMillis());
                asrRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                asrRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color));

                if (localTime.before(maghribTime)) {
                    maghribContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            } else {
                Period restTime2 = new Period(localTime.getTimeInMillis(), asrTime.getTimeInMillis());
                asrRestText.setText(
                        String.format("%s:%s:%s", numberFormat.format(restTime2.getHours()), numberFormat.format(restTime2.getMinutes()), numberFormat.format(restTime2.getSeconds())));
                asrRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
            }

            // maghrib
            if (localTime.after(maghribTime)) {
                Period restTime = new Period(maghribTime.getTimeInMillis(), localTime.getTimeInMillis());
                maghribRestText.setText(
                        String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                maghribRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color));

                if (localTime.before(ishaTime)) {
                    ishaContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            } else {
                Period restTime2 = new Period(localTime.getTimeInMillis(), maghribTime.getTimeInMillis());
                maghribRestText
                        .setText(String.format("%s:%s:%s", numberFormat.format(restTime2.getHours()), numberFormat.format(restTime2.getMinutes()), numberFormat.format(restTime2.getSeconds())));
                maghribRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
            }

            // isha
            if (localTime.after(ishaTime)) {
                Period restTime = new Period(ishaTime.getTimeInMillis(), localTime.getTimeInMillis());
                ishaRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime.getHours()), numberFormat.format(restTime.getMinutes()), numberFormat.format(restTime.getSeconds())));
                ishaRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color));

                if (localTime.before(sameTimeTomorrow)) {
                    fajrTomorrowContainer.setBackgroundColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_row_bg_selected));
                }
            } else {
                Period restTime2 = new Period(localTime.getTimeInMillis(), ishaTime.getTimeInMillis());
                ishaRestText.setText(String.format("%s:%s:%s", numberFormat.format(restTime2.getHours()), numberFormat.format(restTime2.getMinutes()), numberFormat.format(restTime2.getSeconds())));
                ishaRestText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
            }
            // Tomorrow Fajr Prayer Time
            PrayerCalculator FajrPrayCalc = PrayerCalculator.getInstance();
            FajrPrayCalc.setDate(fajrTimeTomorrow.get(Calendar.YEAR), fajrTimeTomorrow.get(Calendar.MONTH) + 1, fajrTimeTomorrow.get(Calendar.DAY_OF_MONTH));
            FajrPrayCalc.setLocation(prefs.getLocationLatitude(), prefs.getLocationLongitude());
            FajrPrayCalc.setTimeZone(timezoneOffset);
            FajrPrayCalc.setCalculationMethod(prefs.getCalculPrayerTimesType());
            if (prefs.getCalculJuristicPrayerTimesType() == 1) {
                FajrPrayCalc.setAsrJuristic(1);
            } else {
                FajrPrayCalc.setAsrJuristic(0);
            }
            FajrPrayCalc.calculate();
            // Gets the same adjustments as today's fajr: the offset minutes for method 8, then the
            // user's fajr offset.
            fajrTimeTomorrow = setCalendarTime(fajrTimeTomorrow, FajrPrayCalc.getFajr().getHour(), FajrPrayCalc.getFajr().getMinute());
            if (prefs.getCalculPrayerTimesType() == 8) {
                fajrTimeTomorrow.add(Calendar.MINUTE, AppConstants.fajrOffsetMinutes);
            }
            fajrTimeTomorrow.add(Calendar.MINUTE, prefs.getAddToFajr());

            // Tomorrow's countdown shows four values, starting with a, and is updated only while
            // now is before tomorrow's fajr. Otherwise the previous text stays in place.
            if (localTime.before(fajrTimeTomorrow)) {
                Period restTime3 = new Period(localTime.getTimeInMillis(), fajrTimeTomorrow.getTimeInMillis());
                localTimeRestFajrTomorrowText.setText(String.format("%s:%s:%s:%s", numberFormat.format(restTime3.getDays()), numberFormat.format(restTime3.getHours()),
                        numberFormat.format(restTime3.getMinutes()), numberFormat.format(restTime3.getSeconds())));
                localTimeRestFajrTomorrowText.setTextColor(ContextCompat.getColor(PrayerActivity.this, R.color.prayer_card_color_accent));
            }

            // Displayed times come from the adjusted calendars, so they include the method-8
            // minutes and the user offsets. numberFormat pads them, for example 5:07 becomes
            // "05:07".
            fajrTimeText.setText(String.format("%s:%s", numberFormat.format(fajrTime.get(Calendar.HOUR_OF_DAY)), numberFormat.format(fajrTime.get(Calendar.MINUTE))));
            chorouqTimeText
                    .setText(String.format("%s:%s", numberFormat.format(chorouqTime.get(Calendar.HOUR_OF_DAY)), numberFormat.format(chorouqTime.get(Calendar.MINUTE))));
            dohrTimeText.setText(String.format("%s:%s", numberFormat.format(dohrTime.get(Calendar.HOUR_OF_DAY)), numberFormat.format(dohrTime.get(Calendar.MINUTE))));
            asrTimeText.setText(String.format("%s:%s", numberFormat.format(asrTime.get(Calendar.HOUR_OF_DAY)), numberFormat.format(asrTime.get(Calendar.MINUTE))));
            maghribTimeText.setText(String.format("%s:%s", numberFormat.format(maghribTime.get(Calendar.HOUR_OF_DAY)), numberFormat.format(maghribTime.get(Calendar.MINUTE))));
            ishaTimeText.setText(String.format("%s:%s", numberFormat.format(ishaTime.get(Calendar.HOUR_OF_DAY)), numberFormat.format(ishaTime.get(Calendar.MINUTE))));
            fajrTomorrowTimeText
                    .setText(String.format("%s:%s", numberFormat.format(fajrTimeTomorrow.get(Calendar.HOUR_OF_DAY)), numberFormat.format(fajrTimeTomorrow.get(Calendar.MINUTE))));
            // Reposting through the shared handler keeps the clock running; stopClock removes this
            // pending post.
            handler.postDelayed(this, 500L);
        }
    };

    /**
     * The first tick runs synchronously on the calling thread, so the texts are filled before the
     * first frame is drawn. Later ticks come from the handler.
     */
    private void startClock() {
        showTime.run();
    }

    private void stopClock() {
        // Removes only the pending post of showTime; a tick that is already running still
        // finishes.
        handler.removeCallbacks(showTime);
    }

    /**
     * Cancels the scheduled athan and schedules the next one when athan is enabled.
     */
    private void rescheduleAthan() {
        // Cancelling first means a change never leaves an old schedule next to a new one. When
        // athan is off, nothing is scheduled again.
        athanScheduler.cancelAthan(PrayerActivity.this);
        if (prefs.isUseAthan()) {
            athanScheduler.scheduleNextAthan(PrayerActivity.this);
        }
    }

    private void vibrateShort() {
        if (vibrator != null) {
            // A 50 ms pulse, skipped when the device gave no vibrator service.
            vibrator.vibrate(50);
        }
    }

    /**
     * Either precise or approximate location is enough. Both are checked on every call, so a
     * revocation is seen at the next check.
     */
    private boolean haveLocationPermission() {
        int isAccessFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int isAccessCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (isAccessFine == PackageManager.PERMISSION_GRANTED || isAccessCoarse == PackageManager.PERMISSION_GRANTED);
    }
}
