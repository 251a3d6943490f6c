package com.teltaro.model;

/**
 * Holder for athan playback settings with no defaults beyond Java's 0 and null.
 */
public class AthanSettings {

    private int volumeLevel;
    private String athanSound;
    private String reminderSound;
    private String title;
    private String message;
    /**
     * Write-only here: there is a setter but no getter.
     */
    private int snoozeMinutes;
    public AthanSettings() {}

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public void setAthanSound(String athanSound) {
        this.athanSound = athanSound;
    }

    public String getAthanSound() {
        return athanSound;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public void setReminderSound(String reminderSound) {
        this.reminderSound = reminderSound;
    }

    public String getReminderSound() {
        return reminderSound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
