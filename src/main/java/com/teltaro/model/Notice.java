package com.teltaro.model;

/**
 * One hizb: its id, its name and a selected flag that starts false.
 */
public class Notice {

    private int id;
    private String name;
    private boolean selected;
    public Notice() {}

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

    public boolean isSelected() {
        return selected;
    }
}
