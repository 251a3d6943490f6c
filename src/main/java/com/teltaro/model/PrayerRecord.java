package com.teltaro.model;

/**
 * One day's prayer times kept as strings, plus flags; all booleans start false and all strings
 * null.
 */
public class PrayerRecord {

    private String name;
    private String fajr;
    private String dhuhr;
    private String asr;
    private String maghrib;
    private String isha;
    private String sunrise;
    /**
     * Stored as given; this class does not fix its unit or time base.
     */
    private long timestamp;
    /**
     * Carries no ordering rule of its own; callers decide what it counts.
     */
    private int sequence;
    private boolean notified;
    private boolean active;
    private boolean completed;
    private String note;
    public PrayerRecord() {}

    public String getName() {
        return name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getFajr() {
        return fajr;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public void setDhuhr(String dhuhr) {
        this.dhuhr = dhuhr;
    }

    public String getAsr() {
        return asr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public String getIsha() {
        return isha;
    }

    public void setIsha(String isha) {
        this.isha = isha;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isNotified() {
        return notified;
    }

    public boolean isActive() {
        return active;
    }

    public String getSunrise() {
        return sunrise;
    }

    public boolean isCompleted() {
        return completed;
    }
}
