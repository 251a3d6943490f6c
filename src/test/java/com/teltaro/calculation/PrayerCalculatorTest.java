/*
 * Checks PrayerCalculator against published timetables and against properties that must hold
 * whatever the place or date. The calculate helper sets date, location, time zone, method and Asr
 * rule on the instance from getInstance, then computes; results are read back as Time values and
 * compared as minutes after midnight. assertTimes allows two minutes either way for rounding,
 * while the tests on time zones, Isha and addMinutes use exact equalities.
 */
package com.teltaro.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrayerCalculatorTest {

    private static PrayerCalculator calculate(int year, int month, int day, double latitude, double longitude,
                                              double timeZone, int method, int juristic) {
        PrayerCalculator calculator = PrayerCalculator.getInstance();
        // Every input is set before calculate runs, since calculate reads them all.
        calculator.setDate(year, month, day);
        calculator.setLocation(latitude, longitude);
        calculator.setTimeZone(timeZone);
        calculator.setCalculationMethod(method);
        calculator.setAsrJuristic(juristic);
        calculator.calculate();
        return calculator;
    }

    private static int minutes(PrayerCalculator.Time time) {
        // Minutes after midnight, so 20:07 gives 1207.
        return time.getHour() * 60 + time.getMinute();
    }

    /** Each time within two minutes of "HH:MM", in the order fajr, sunrise, dohr, asr, maghrib, isha. */
    private static void assertTimes(PrayerCalculator calculator, String... expected) {
        PrayerCalculator.Time[] times = {calculator.getFajr(), calculator.getChorouq(), calculator.getDohr(),
                calculator.getAsr(), calculator.getMaghrib(), calculator.getIsha()};
        for (int i = 0; i < times.length; i++) {
            String[] hm = expected[i].split(":");
            // For example 04:55 gives 295, so anything from 293 to 297 passes.
            int want = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            assertTrue("time " + i + " was " + times[i].getHour() + ":" + times[i].getMinute() + ", published " + expected[i],
                    Math.abs(minutes(times[i]) - want) <= 2);
        }
    }

    @Test
    public void ummAlQuraMakkahMatchesTheOfficialTimetableWithIshaNinetyMinutesAfterMaghrib() {
        // Umm al-Qura calendar, Makkah, 3 April 2016
        PrayerCalculator makkah = calculate(2016, 4, 3, 21.427009, 39.828685, 3, 4, 0);
        assertTimes(makkah, "04:55", "06:11", "12:24", "15:50", "18:37", "20:07");
        // With the timetable's values, 20:07 is 1207 and 18:37 is 1117: exactly 90 minutes apart.
        assertEquals(90, minutes(makkah.getIsha()) - minutes(makkah.getMaghrib()));
    }

    @Test
    public void isnaAnglesAndHanafiAsrInRaleigh() {
        // Raleigh, 12 July 2015, ISNA, Hanafi, UTC-4 (published with the Adhan library)
        PrayerCalculator hanafi = calculate(2015, 7, 12, 35.7750, -78.6336, -4, 2, 1);
        assertTimes(hanafi, "04:42", "06:08", "13:21", "18:22", "20:32", "21:57");

        // Same place and day with only the Asr value changed.
        PrayerCalculator shafii = calculate(2015, 7, 12, 35.7750, -78.6336, -4, 2, 0);
        int shafiiAsr = minutes(shafii.getAsr());
        // The shafii Asr comes after noon and more than an hour before the hanafi one, as the rule
        // with the shorter shadow length should give.
        assertTrue(shafiiAsr > minutes(shafii.getDohr()) && shafiiAsr < minutes(hanafi.getAsr()) - 60);
        // Fajr does not depend on the Asr rule.
        assertEquals(minutes(hanafi.getFajr()), minutes(shafii.getFajr()));
    }

    @Test
    public void halfHourTimeZoneShiftsEveryTimeByThirtyMinutes() {
        PrayerCalculator whole = calculate(2016, 4, 3, 21.427009, 39.828685, 3, 4, 0);
        PrayerCalculator half = calculate(2016, 4, 3, 21.427009, 39.828685, 3.5, 4, 0);
        // Only the time zone differs, by half an hour, so each time moves by exactly 30 minutes.
        assertEquals(minutes(whole.getFajr()) + 30, minutes(half.getFajr()));
        assertEquals(minutes(whole.getDohr()) + 30, minutes(half.getDohr()));
        assertEquals(minutes(whole.getIsha()) + 30, minutes(half.getIsha()));
    }

    @Test
    public void highLatitudeSummerStillGivesOrderedTimes() {
        // Oslo at the summer solstice: the sun never gets 18 degrees below the horizon
        PrayerCalculator oslo = calculate(2016, 6, 21, 59.9139, 10.7522, 2, 3, 0);
        int[] times = {minutes(oslo.getFajr()), minutes(oslo.getChorouq()), minutes(oslo.getDohr()),
                minutes(oslo.getAsr()), minutes(oslo.getMaghrib()), minutes(oslo.getIsha())};
        // Strictly increasing, so even where the sun stays above the Isha and Fajr angles the
        // times neither collapse nor swap.
        for (int i = 1; i < times.length; i++) {
            assertTrue("times out of order at " + i, times[i - 1] < times[i]);
        }
    }

    @Test
    public void addMinutesWrapsAroundMidnightAndLeavesTheTimeAlone() {
        PrayerCalculator.Time isha = calculate(2016, 4, 3, 21.427009, 39.828685, 3, 4, 0).getIsha();
        // Five hours after a 20-hour Isha lands at 1 o'clock, which the modulo 24 check expects.
        PrayerCalculator.Time later = isha.addMinutes(5 * 60);
        assertEquals((isha.getHour() + 5) % 24, later.getHour());
        assertEquals(isha.getMinute(), later.getMinute());
        // Going back five hours restores the hour, and isha itself was not changed by either call.
        PrayerCalculator.Time back = later.addMinutes(-5 * 60);
        assertEquals(isha.getHour(), back.getHour());
        // Pins Isha at hour 20, so the five hours added above really do cross midnight.
        assertEquals(20, isha.getHour());
    }
}
