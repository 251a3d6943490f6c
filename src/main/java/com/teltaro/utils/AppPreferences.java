/*
 * Persists the app's user settings and reading state as typed key-value pairs in one private
 * SharedPreferences file. The settings cover location, per-prayer sound choices and notification
 * modes, minute offsets, calculation types, language, Quran bookmark and reader position, and
 * counters. Each property is a getter and setter pair on one fixed key. The getter reads through
 * prefs with a hard-coded default that applies while the key has never been written. The setter
 * puts the value on the single editor created in the constructor and commits it at once. The keys
 * are the stored names, so renaming one leaves values saved under the old name unreachable, and
 * its getter falls back to the default.
 */
package com.teltaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltaro.config.AppConstants;

/**
 * Wraps the "com.teltaro" preferences file; each setter writes its value at once with a
 * synchronous commit.
 */
public class AppPreferences {
    /**
     * Handle on the file named "com.teltaro", opened with MODE_PRIVATE so only this app can read
     * it. Android returns the same SharedPreferences for the same name within a process, so a
     * value committed through one AppPreferences instance is seen by any other instance created
     * later.
     */
    private SharedPreferences prefs;
    /**
     * One editor is shared by every setter for the life of this object. Each setter puts its
     * single value and commits straight away, so no pending change is left on the editor for the
     * next call to pick up.
     */
    private SharedPreferences.Editor editor;

    /**
     * The lint warning is suppressed because edit() is called here without a commit; the commits
     * happen afterwards, inside each setter.
     */
    @SuppressLint("CommitPrefEdits")
    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("com.teltaro", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Returns an empty string until setLocationCountry has stored a value, so callers can check
     * for "" to tell that no country was ever saved; the city works the same way.
     */
    public String getLocationCountry() {
        return prefs.getString("TAG_LOCATION_COUNTRY", "");
    }

    public void setLocationCountry(String countryName) {
        editor.putString("TAG_LOCATION_COUNTRY", countryName);
        editor.commit();
    }


    public String getLocationCity() {
        return prefs.getString("TAG_LOCATION_CITY", "");
    }

    public void setLocationCity(String cityName) {
        editor.putString("TAG_LOCATION_CITY", cityName);
        editor.commit();
    }

    /**
     * Coordinates are stored as float with 0 as the unset default, so a saved 0.0 reads back the
     * same as a value that was never written.
     */
    public float getLocationLatitude() {
        return prefs.getFloat("TAG_LOCATION_LATITUDE", 0);
    }

    public void setLocationLatitude(float locationLatitude) {
        editor.putFloat("TAG_LOCATION_LATITUDE", locationLatitude);
        editor.commit();
    }

    public float getLocationLongitude() {
        return prefs.getFloat("TAG_LOCATION_LONGITUDE", 0);
    }

    public void setLocationLongitude(float locationLongitude) {
        editor.putFloat("TAG_LOCATION_LONGITUDE", locationLongitude);
        editor.commit();
    }

    /**
     * When no sound file name has been saved, the default comes from AppConstants. Fajr and
     * Chorouq each use their own constant, while Dohr, Asr, Maghrib and Isha all share
     * athanReciterSaadSound.
     */
    public String getAthanFajr() {
        return prefs.getString("TAG_ATHAN_FAJR", AppConstants.athanFajrSound);
    }

    public void setAthanFajr(String fileName) {
        editor.putString("TAG_ATHAN_FAJR", fileName);
        editor.commit();
    }

    public String getAthanChorouq() {
        return prefs.getString("TAG_ATHAN_CHOROUQ", AppConstants.athanTakbirSound);
    }

    public void setAthanChorouq(String fileName) {
        editor.putString("TAG_ATHAN_CHOROUQ", fileName);
        editor.commit();
    }

    public String getAthanDohr() {
        return prefs.getString("TAG_ATHAN_DOHR", AppConstants.athanReciterSaadSound);
    }

    public void setAthanDohr(String fileName) {
        editor.putString("TAG_ATHAN_DOHR", fileName);
        editor.commit();
    }

    public String getAthanAsr() {
        return prefs.getString("TAG_ATHAN_ASR", AppConstants.athanReciterSaadSound);
    }

    public void setAthanAsr(String fileName) {
        editor.putString("TAG_ATHAN_ASR", fileName);
        editor.commit();
    }

    public String getAthanMaghrib() {
        return prefs.getString("TAG_ATHAN_MAGHRIB", AppConstants.athanReciterSaadSound);
    }

    public void setAthanMaghrib(String fileName) {
        editor.putString("TAG_ATHAN_MAGHRIB", fileName);
        editor.commit();
    }

    public String getAthanIsha() {
        return prefs.getString("TAG_ATHAN_ISHA", AppConstants.athanReciterSaadSound);
    }

    public void setAthanIsha(String fileName) {
        editor.putString("TAG_ATHAN_ISHA", fileName);
        editor.commit();
    }

    /**
     * Defaults to false, unlike the Jomoa variant below, which defaults to true.
     */
    public boolean isUseAthanBeforeXMinutes() {
        return prefs.getBoolean("TAG_USE_ATHAN_BEFORE_X_MINUTES", false);
    }

    public void setUseAthanBeforeXMinutes(boolean on) {
        editor.putBoolean("TAG_USE_ATHAN_BEFORE_X_MINUTES", on);
        editor.commit();
    }

    public boolean isUseAthanJomoaBeforeXMinutes() {
        return prefs.getBoolean("TAG_USE_ATHAN_JOMOA_BEFORE_X_MINUTES", true);
    }

    public void setUseAthanJomoaBeforeXMinutes(boolean on) {
        editor.putBoolean("TAG_USE_ATHAN_JOMOA_BEFORE_X_MINUTES", on);
        editor.commit();
    }

    /**
     * The master athan switch is on by default, while the force-sound flag below is off by
     * default.
     */
    public boolean isUseAthan() {
        return prefs.getBoolean("TAG_USE_ATHAN", true);
    }

    public void setUseAthan(boolean on) {
        editor.putBoolean("TAG_USE_ATHAN", on);
        editor.commit();
    }

    public boolean isUseAthanSoundForce() {
        return prefs.getBoolean("TAG_USE_ATHAN_SOUND_FORCE", false);
    }

    public void setUseAthanSoundForce(boolean on) {
        editor.putBoolean("TAG_USE_ATHAN_SOUND_FORCE", on);
        editor.commit();
    }

    /**
     * Per-prayer notification setting stored as a plain int. The unset default is 1 for Fajr,
     * Dohr, Asr, Maghrib and Isha, and 0 for Chorouq.
     */
    public int getNotificationFajr() {
        return prefs.getInt("NOTIFICATION_FAJR", 1);
    }

    public void setNotificationFajr(int value) {
        editor.putInt("NOTIFICATION_FAJR", value);
        editor.commit();
    }

    public int getNotificationChorouq() {
        return prefs.getInt("NOTIFICATION_CHOROUQ", 0);
    }

    public void setNotificationChorouq(int value) {
        editor.putInt("NOTIFICATION_CHOROUQ", value);
        editor.commit();
    }

    public int getNotificationDohr() {
        return prefs.getInt("NOTIFICATION_DOHR", 1);
    }

    public void setNotificationDohr(int value) {
        editor.putInt("NOTIFICATION_DOHR", value);
        editor.commit();
    }

    public int getNotificationAsr() {
        return prefs.getInt("NOTIFICATION_ASR", 1);
    }

    public void setNotificationAsr(int value) {
        editor.putInt("NOTIFICATION_ASR", value);
        editor.commit();
    }

    public int getNotificationMaghrib() {
        return prefs.getInt("NOTIFICATION_MAGHRIB", 1);
    }

    public void setNotificationMaghrib(int value) {
        editor.putInt("NOTIFICATION_MAGHRIB", value);
        editor.commit();
    }

    public int getNotificationIsha() {
        return prefs.getInt("NOTIFICATION_ISHA", 1);
    }

    public void setNotificationIsha(int value) {
        editor.putInt("NOTIFICATION_ISHA", value);
        editor.commit();
    }

    /**
     * Per-prayer int values that read 0 until set. The last pair uses the key TAG_ADD_TO_ISHAA,
     * spelled differently from the TAG_ATHAN_ISHA and NOTIFICATION_ISHA keys, so it must be kept
     * exactly as written.
     */
    public int getAddToFajr() {
        return prefs.getInt("TAG_ADD_TO_FAJR", 0);
    }

    public void setAddToFajr(int value) {
        editor.putInt("TAG_ADD_TO_FAJR", value);
        editor.commit();
    }

    public int getAddToChorouq() {
        return prefs.getInt("TAG_ADD_TO_CHOROUQ", 0);
    }

    public void setAddToChorouq(int value) {
        editor.putInt("TAG_ADD_TO_CHOROUQ", value);
        editor.commit();
    }

    public int getAddToDohr() {
        return prefs.getInt("TAG_ADD_TO_DOHR", 0);
    }

    public void setAddToDohr(int value) {
        editor.putInt("TAG_ADD_TO_DOHR", value);
        editor.commit();
    }

    public int getAddToAsr() {
        return prefs.getInt("TAG_ADD_TO_ASR", 0);
    }

    public void setAddToAsr(int value) {
        editor.putInt("TAG_ADD_TO_ASR", value);
        editor.commit();
    }

    public int getAddToMaghrib() {
        return prefs.getInt("TAG_ADD_TO_MAGHRIB", 0);
    }

    public void setAddToMaghrib(int value) {
        editor.putInt("TAG_ADD_TO_MAGHRIB", value);
        editor.commit();
    }

    public int getAddToIshaa() {
        return prefs.getInt("TAG_ADD_TO_ISHAA", 0);
    }

    public void setAddToIshaa(int value) {
        editor.putInt("TAG_ADD_TO_ISHAA", value);
        editor.commit();
    }

    /**
     * Stored as a long, with 0 returned while no value has been saved.
     */
    public long getLastPrayerTime() {
        return prefs.getLong("TAG_LAST_PRAYER_TIME", 0);
    }

    public void setLastPrayerTime(long l) {
        editor.putLong("TAG_LAST_PRAYER_TIME", l);
        editor.commit();
    }


    public boolean isUseVibrate() {
        return prefs.getBoolean("TAG_USE_VIBRATE", true);
    }

    public void setUseVibrate(boolean on) {
        editor.putBoolean("TAG_USE_VIBRATE", on);
        editor.commit();
    }

    /**
     * The key spelling differs from the method name. It is the stored name, so changing it would
     * drop every saved choice back to the default of true.
     */
    public boolean isUseShakeToStopAthan() {
        return prefs.getBoolean("TAG_USE_SHAKE_DECTORE_TO_STOP_ATHAN", true);
    }

    public void setUseShakeToStopAthan(boolean on) {
        editor.putBoolean("TAG_USE_SHAKE_DECTORE_TO_STOP_ATHAN", on);
        editor.commit();
    }

    public String getSelectedLanguage() {
        // Defaults to "en". LocaleHelper reads this value on every wrap and writes it back through
        // setSelectedLanguage.
        return prefs.getString("TAG_SELECTED_LANGUAGE", "en");
    }

    public void setSelectedLanguage(String selectedLanguage) {
        editor.putString("TAG_SELECTED_LANGUAGE", selectedLanguage);
        editor.commit();
    }


    /**
     * Signed int that defaults to 0. This class applies no range check, so any int the caller
     * passes is stored as given.
     */
    public int getAdjustHijri() {
        return prefs.getInt("TAG_ADJUST_HIJRI", 0);
    }

    public void setAdjustHijri(int value) {
        editor.putInt("TAG_ADJUST_HIJRI", value);
        editor.commit();
    }

    /**
     * Stored as an int code with a default of 3. The juristic type below defaults to 0, and what
     * each code selects is decided by the callers.
     */
    public int getCalculPrayerTimesType() {
        return prefs.getInt("TYPE_CALCUL_PRAYER_TIMES", 3);
    }

    public void setCalculPrayerTimesType(int value) {
        editor.putInt("TYPE_CALCUL_PRAYER_TIMES", value);
        editor.commit();
    }

    public int getCalculJuristicPrayerTimesType() {
        return prefs.getInt("TYPE_CALCUL_JURISTIC_PRAYER_TIMES", 0);
    }

    public void setCalculJuristicPrayerTimesType(int value) {
        editor.putInt("TYPE_CALCUL_JURISTIC_PRAYER_TIMES", value);
        editor.commit();
    }

    public boolean isUseArabicNumberFormat() {
        return prefs.getBoolean("TAG_USE_NUMBER_FORMAT_ARABIC", false);
    }

    public void setUseArabicNumberFormat(boolean on) {
        editor.putBoolean("TAG_USE_NUMBER_FORMAT_ARABIC", on);
        editor.commit();
    }

    /**
     * Defaults to true, so the reminder stays enabled until a caller stores false.
     */
    public boolean isRemindRateMe() {
        return prefs.getBoolean("TAG_REMIND_RATEME", true);
    }

    public void setRemindRateMe(boolean on) {
        editor.putBoolean("TAG_REMIND_RATEME", on);
        editor.commit();
    }

    /**
     * Stored under a key whose spelling differs from the method name; 0 is returned until a value
     * is saved.
     */
    public long getLastInterstitialLoadedTime() {
        return prefs.getLong("TAG_LAST_TIME_INTERSTISTIEL_IS_LOADED", 0);
    }

    public void setLastInterstitialLoadedTime(long l) {
        editor.putLong("TAG_LAST_TIME_INTERSTISTIEL_IS_LOADED", l);
        editor.commit();
    }
    /**
     * The key TAG_LAST_QURQN is the stored name for this category index, which defaults to 0. Keep
     * it exactly as written so earlier saved values are still found.
     */
    public int getLastAudioCategory() {
        return prefs.getInt("TAG_LAST_QURQN", 0);
    }

    public void setLastAudioCategory(int i) {
        editor.putInt("TAG_LAST_QURQN", i);
        editor.commit();
    }

    public int getLastAudio() {
        return prefs.getInt("TAG_LAST_AUDIO", 0);
    }

    public void setLastAudio(int i) {
        editor.putInt("TAG_LAST_AUDIO", i);
        editor.commit();
    }

    /**
     * Bookmark sura and aya each default to 1. These _ALT keys are separate from the
     * TAG_QURAN_TEXT_LAST_* pair further down, so the bookmark and the last text position are
     * stored independently.
     */
    public int getQuranBookmarkSura() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_SURA_ALT", 1);
    }

    public void setQuranBookmarkSura(int i) {
        editor.putInt("TAG_QURAN_BOOKMARK_SURA_ALT", i);
        editor.commit();
    }

    public int getQuranBookmarkAya() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_AYA_ALT", 1);
    }

    public void setQuranBookmarkAya(int i) {
        editor.putInt("TAG_QURAN_BOOKMARK_AYA_ALT", i);
        editor.commit();
    }
    /**
     * The bookmark font defaults to 2, while the fullscreen and large flags default to false and
     * the filter and position default to 0.
     */
    public int getQuranBookmarkFont() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_FONT", 2);
    }

    public void setQuranBookmarkFont(int i) {
        editor.putInt("TAG_QURAN_BOOKMARK_FONT", i);
        editor.commit();
    }

    public boolean isQuranBookmarkFullscreen() {
        return prefs.getBoolean("TAG_QURAN_BOOKMARK_IS_FULLSCREEN", false);
    }

    public void setQuranBookmarkFullscreen(boolean bln) {
        editor.putBoolean("TAG_QURAN_BOOKMARK_IS_FULLSCREEN", bln);
        editor.commit();
    }

    public boolean isQuranBookmarkLarge() {
        return prefs.getBoolean("TAG_QURAN_BOOKMARK_IS_LARGE", false);
    }

    public void setQuranBookmarkLarge(boolean bln) {
        editor.putBoolean("TAG_QURAN_BOOKMARK_IS_LARGE", bln);
        editor.commit();
    }

    public int getQuranBookmarkFilter() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_FILTER", 0);
    }

    public void setQuranBookmarkFilter(int en) {
        editor.putInt("TAG_QURAN_BOOKMARK_FILTER", en);
        editor.commit();
    }

    public int getQuranBookmarkPosition() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_POSITION", 0);
    }

    public void setQuranBookmarkPosition(int en) {
        editor.putInt("TAG_QURAN_BOOKMARK_POSITION", en);
        editor.commit();
    }
    /**
     * Juz and hizb both default to 1, matching the 1-based defaults of sura and aya.
     */
    public int getQuranBookmarkJuz() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_JUZ", 1);
    }

    public void setQuranBookmarkJuz(int i) {
        editor.putInt("TAG_QURAN_BOOKMARK_JUZ", i);
        editor.commit();
    }
    public int getQuranBookmarkHizb() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_HIZB", 1);
    }

    public void setQuranBookmarkHizb(int i) {
        editor.putInt("TAG_QURAN_BOOKMARK_HIZB", i);
        editor.commit();
    }
    /**
     * The counter is stored exactly as given and defaults to 0. Any increment must be done by the
     * caller as a read, add and write sequence through getMisbahaClicks and this setter.
     */
    public void setMisbahaClicks(int i) {
        editor.putInt("TAG_MISBAHA_CLICKS", i);
        editor.commit();
    }

    public int getMisbahaClicks() {
        return prefs.getInt("TAG_MISBAHA_CLICKS", 0);
    }

    /**
     * Launch count defaults to 0 and, like the misbaha counter, is only changed by whatever the
     * caller writes back.
     */
    public int getLaunchApp() {
        return prefs.getInt("TAG_LAUNCH_APP", 0);
    }

    public void setLaunchApp(int i) {
        editor.putInt("TAG_LAUNCH_APP", i);
        editor.commit();
    }

    /**
     * Last text position, separate from the bookmark keys; sura and aya each default to 1.
     */
    public int getQuranTextLastSura() {
        return prefs.getInt("TAG_QURAN_TEXT_LAST_SURA", 1);
    }

    public void setQuranTextLastSura(int i) {
        editor.putInt("TAG_QURAN_TEXT_LAST_SURA", i);
        editor.commit();
    }

    public int getQuranTextLastAya() {
        return prefs.getInt("TAG_QURAN_TEXT_LAST_AYA", 1);
    }

    public void setQuranTextLastAya(int i) {
        editor.putInt("TAG_QURAN_TEXT_LAST_AYA", i);
        editor.commit();
    }
    /**
     * Reader theme as an int code that defaults to 2, the same default as the bookmark font.
     */
    public int getQuranTheme() {
        return prefs.getInt("TAG_QURAN_THEME", 2);
    }

    public void setQuranTheme(int i) {
        editor.putInt("TAG_QURAN_THEME", i);
        editor.commit();
    }
 }
