package com.teltaro.model;

/**
 * Slot start is split into hour and minute, both write-only here; no range is checked.
 */
public class ScheduleSlot {

    private int index;
    private String label;
    /**
     * Setter only; nothing here stops values outside 0-23.
     */
    private int startHour;
    private int startMinute;
    private boolean enabled;
    public ScheduleSlot() {}

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
