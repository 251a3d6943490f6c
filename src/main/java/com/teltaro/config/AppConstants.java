/*
 * Holds app-wide settings as static fields: ad switches, timing values in minutes and
 * milliseconds, the database name, remote JSON addresses, dialog trigger counts, HTML markup
 * fragments and sound resource names. Most fields are not final, so any code can change them while
 * the app runs.
 */
package com.teltaro.config;

public class AppConstants {
    public static boolean interstitialAdsEnabled = true;
    public static boolean bannerAdsEnabled = true;
    public static int splashDurationMs = 2000;
    public static String appId = "teltaro";
    public static String databaseName = "db_baf_teltaro_latest.db";
    public static int adkarGridSpanCount = 3;
    /**
     * Fields without an initializer start at 0 by Java default.
     */
    public static int maghribOffsetMinutes;
    public static int ishaOffsetMinutes;
    public static int newCategoryMaxIndex = 9;
    public static int fajrOffsetMinutes;
    public static int asrOffsetMinutes;
    public static int chorouqOffsetMinutes = -3;
    public static int dohrOffsetMinutes = 5;
    /**
     * Values here are minutes; negative ones mean a time before the reference point, such as 15 or
     * 90 minutes earlier.
     */
    public static int maxTimeAdjustMinutes = 59;
    public static int athanBeforeMinutes = -15;
    public static int jomoaAthanBeforeMinutes = -90;

    // Remote JSON URLs
    public static String liveJsonUrl = "https://meta.appserver.example/android/json/live.json";
    public static String quranJsonUrl = "https://meta.appserver.example/android/json/quran.json";
    public static String helpArJsonUrl = "https://meta.appserver.example/android/json/help_ar.json";
    public static String helpEnJsonUrl = "https://meta.appserver.example/android/json/help_en.json";
    public static String infoJsonUrl = "https://meta.appserver.example/android/json/info.json";

    /**
     * Launch counts at which the rating dialog is due, in rising order.
     */
    public static final Integer[] rateDialogLaunchCounts = {2, 40, 90, 120, 200, 350};
    public static final String[] placeholderLabels = new String[]{"", "", "", "", "", "", "", ""};
    /**
     * Tags come in opening/closing pairs: indices 0 and 1, 2 and 3, 4 and 5, and 6 and 7, the last
     * closing with a line break.
     */
    public static final String[] htmlStyleTags = new String[]{"<FONT COLOR='#ca9b13'>", "</FONT>", "<strong><font color='#000'>", "</font></strong>", "", "", "<FONT color='#CF9E9E'>", "</FONT><br/>"};

    // Athan sound resource names
    public static String athanReciterSaadSound = "athan_saad_alghamdi";
    public static String athanFajrSound = "athan_fajr_mchari_laafassi";
    public static String athanTakbirSound = "athan_takbir";

    public static String[] feedbackEmails = new String[]{""};

}
