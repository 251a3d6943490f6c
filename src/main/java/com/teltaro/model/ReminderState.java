/*
 * Holds a name and a selected flag, both readable and writable; name is null and selected false
 * until set.
 */
package com.teltaro.model;

public class ReminderState {

    private String name;
    private boolean selected;
    public ReminderState() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
