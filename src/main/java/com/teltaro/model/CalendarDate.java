package com.teltaro.model;

/**
 * Plain date fields; month is stored as given, with no 0- or 1-based rule enforced.
 */
public class CalendarDate {

    /**
     * Write-only here: year has a setter but no getter.
     */
    private int year;
    private int month;
    private int day;
    private String weekday;
    private String hijriDate;
    public CalendarDate() {}

    public int getMonth() {
        return month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public int getDay() {
        return day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setHijriDate(String hijriDate) {
        this.hijriDate = hijriDate;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
