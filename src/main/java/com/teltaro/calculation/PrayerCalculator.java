package com.teltaro.calculation;

/**
 * Computes the day's six times (fajr, sunrise, dohr, asr, maghrib, isha) from the sun's position:
 * its declination and the equation of time for the date, dohr at solar noon, sunrise and maghrib
 * when the sun's upper limb touches the horizon (0.833 degrees), fajr and isha at the method's
 * twilight angles and asr by the school's shadow factor.
 * Set every value, then call calculate() and read the times.
 */
public class PrayerCalculator {
    private static final double RISE_SET_ANGLE = 0.833;

    private int year = 2000, month = 1, day = 1;
    private double latitude, longitude, timeZone;
    private int calculationMethod = 3;
    private int asrShadowFactor = 1;
    private Time fajr, chorouq, dohr, asr, maghrib, isha;

    public static PrayerCalculator getInstance() {
        return new PrayerCalculator();
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @param hours the offset from UTC, daylight saving included (5.5 for +5:30)
     */
    public void setTimeZone(double hours) {
        this.timeZone = hours;
    }

    public void setCalculationMethod(int method) {
        this.calculationMethod = method;
    }

    /**
     * @param juristic 0 Shafi'i (shadow factor 1), 1 Hanafi (shadow factor 2)
     */
    public void setAsrJuristic(int juristic) {
        this.asrShadowFactor = juristic == 1 ? 2 : 1;
    }

    /**
     * @return {fajr angle, isha angle or 0, isha minutes after maghrib or 0, maghrib angle or 0}
     */
    private double[] methodParameters() {
        switch (calculationMethod) {
            case 1: return new double[]{18, 18, 0, 0};      // University of Islamic Sciences, Karachi
            case 2: return new double[]{15, 15, 0, 0};      // ISNA
            case 4: return new double[]{18.5, 0, 90, 0};    // Umm al-Qura, Makkah
            case 5: return new double[]{19.5, 17.5, 0, 0};  // Egyptian General Authority of Survey
            case 51: return new double[]{20, 18, 0, 0};     // Egypt, 20 degrees
            case 6: return new double[]{17.7, 14, 0, 4.5};  // Institute of Geophysics, Tehran
            case 8: return new double[]{19, 17, 0, 0};      // Morocco
            case 9: return new double[]{18, 18, 0, 0};      // Tunisia
            case 10: return new double[]{12, 12, 0, 0};     // France (UOIF)
            case 101: return new double[]{15, 15, 0, 0};    // France, 15 degrees
            case 102: return new double[]{18, 18, 0, 0};    // France, 18 degrees
            case 11: return new double[]{18, 17, 0, 0};     // Algeria
            case 12: return new double[]{18, 18, 0, 0};     // London
            case 13: return new double[]{18.2, 18.2, 0, 0}; // UAE
            default: return new double[]{18, 17, 0, 0};     // Muslim World League
        }
    }

    public void calculate() {
        double[] method = methodParameters();
        double julianDate = julianDate(year, month, day) - longitude / (15 * 24);

        // Day fractions first guessed, then refined twice with the sun's position at each time
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < 2; i++) {
            double noon = midDay(julianDate, t[2] / 24);
            t = new double[]{
                    sunAngleTime(julianDate, method[0], t[0] / 24, true),
                    sunAngleTime(julianDate, RISE_SET_ANGLE, t[1] / 24, true),
                    noon,
                    asrTime(julianDate, t[3] / 24),
                    sunAngleTime(julianDate, RISE_SET_ANGLE, t[4] / 24, false),
                    sunAngleTime(julianDate, method[3] > 0 ? method[3] : RISE_SET_ANGLE, t[5] / 24, false),
                    sunAngleTime(julianDate, method[1], t[6] / 24, false)};
        }

        double sunrise = t[1], sunset = t[4];
        // Where the sun never gets as low as the twilight angle (high latitudes in summer), fajr
        // and isha are a seventh of the night from sunrise and sunset.
        double seventhOfNight = fixHour(sunrise - sunset) / 7;
        double fajrTime = Double.isNaN(t[0]) ? sunrise - seventhOfNight : t[0];
        double ishaTime;
        if (method[2] > 0) {
            ishaTime = t[5] + method[2] / 60;
        } else {
            ishaTime = Double.isNaN(t[6]) ? sunset + seventhOfNight : t[6];
        }

        double shift = timeZone - longitude / 15;
        fajr = new Time(fajrTime + shift);
        chorouq = new Time(sunrise + shift);
        dohr = new Time(t[2] + shift);
        asr = new Time(t[3] + shift);
        maghrib = new Time(t[5] + shift);
        isha = new Time(ishaTime + shift);
    }

    public Time getFajr() {
        return fajr;
    }

    public Time getChorouq() {
        return chorouq;
    }

    public Time getDohr() {
        return dohr;
    }

    public Time getAsr() {
        return asr;
    }

    public Time getMaghrib() {
        return maghrib;
    }

    public Time getIsha() {
        return isha;
    }

    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * @return {declination in degrees, equation of time in hours}
     */
    private static double[] sunPosition(double julianDate) {
        double d = julianDate - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * sin(g) + 0.020 * sin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double rightAscension = fixHour(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15);
        double declination = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double equationOfTime = q / 15 - rightAscension;
        return new double[]{declination, equationOfTime};
    }

    private static double midDay(double julianDate, double dayFraction) {
        return fixHour(12 - sunPosition(julianDate + dayFraction)[1]);
    }

    /**
     * The time the sun is the given angle below the horizon, before noon or after it; NaN when the
     * sun never gets that low.
     */
    private double sunAngleTime(double julianDate, double angle, double dayFraction, boolean beforeNoon) {
        double declination = sunPosition(julianDate + dayFraction)[0];
        double noon = midDay(julianDate, dayFraction);
        double cosHourAngle = (-sin(angle) - sin(declination) * sin(latitude)) / (cos(declination) * cos(latitude));
        double hours = Math.toDegrees(Math.acos(cosHourAngle)) / 15;
        return noon + (beforeNoon ? -hours : hours);
    }

    private double asrTime(double julianDate, double dayFraction) {
        double declination = sunPosition(julianDate + dayFraction)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (asrShadowFactor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        return sunAngleTime(julianDate, -altitude, dayFraction, false);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double fixAngle(double angle) {
        angle = angle % 360;
        return angle < 0 ? angle + 360 : angle;
    }

    private static double fixHour(double hour) {
        hour = hour % 24;
        return hour < 0 ? hour + 24 : hour;
    }

    /**
     * A time of day to the minute.
     */
    public static class Time {
        private final int minutesOfDay;

        Time(double hours) {
            this((int) Math.round(hours * 60));
        }

        private Time(int minutes) {
            this.minutesOfDay = ((minutes % 1440) + 1440) % 1440;
        }

        public int getHour() {
            return minutesOfDay / 60;
        }

        public int getMinute() {
            return minutesOfDay % 60;
        }

        /**
         * @return a new time, the given minutes (negative ones too) later, around midnight
         */
        public Time addMinutes(int minutes) {
            return new Time(minutesOfDay + minutes);
        }
    }
}
