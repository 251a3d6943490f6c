package com.teltaro.model;

/**
 * One juz: its id, its name and the sura and verse it starts at, both write-only here.
 */
public class ScheduleSlot {

    private int id;
    private String name;
    private int suraStart;
    private int ayaStart;
    private boolean selected;
    public ScheduleSlot() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setSuraStart(int suraStart) {
        this.suraStart = suraStart;
    }

    public void setAyaStart(int ayaStart) {
        this.ayaStart = ayaStart;
    }

    public boolean isSelected() {
        return selected;
    }
}
