package com.teltaro.model;

/**
 * Hijri and Gregorian day/month side by side with display labels; no conversion or check between
 * them happens here.
 */
public class HijriDate {

    private int hijriDay;
    private int hijriMonth;
    private int hijriYear;
    /**
     * Gregorian year is not kept, only day and month.
     */
    private int gregDay;
    private int gregMonth;
    private String hijriLabel;
    private String gregLabel;
    private String weekdayName;
    private String monthName;
    /**
     * Null when unset; callers should not assume a holiday text exists.
     */
    private String holiday;
    private String note;
    public HijriDate() {}

    public int getHijriDay() {
        return hijriDay;
    }

    public void setHijriDay(int hijriDay) {
        this.hijriDay = hijriDay;
    }

    public void setHijriLabel(String hijriLabel) {
        this.hijriLabel = hijriLabel;
    }

    public int getHijriYear() {
        return hijriYear;
    }

    public void setHijriYear(int hijriYear) {
        this.hijriYear = hijriYear;
    }

    public void setGregLabel(String gregLabel) {
        this.gregLabel = gregLabel;
    }

    public int getHijriMonth() {
        return hijriMonth;
    }

    public void setHijriMonth(int hijriMonth) {
        this.hijriMonth = hijriMonth;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public String getHijriLabel() {
        return hijriLabel;
    }

    public void setGregDay(int gregDay) {
        this.gregDay = gregDay;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getGregLabel() {
        return gregLabel;
    }

    public void setGregMonth(int gregMonth) {
        this.gregMonth = gregMonth;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWeekdayName() {
        return weekdayName;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getMonthName() {
        return monthName;
    }

    public int getGregDay() {
        return gregDay;
    }

    public String getNote() {
        return note;
    }

    public String getHoliday() {
        return holiday;
    }
}
