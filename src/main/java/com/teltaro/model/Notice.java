package com.teltaro.model;

/**
 * Short notice with an id and an active flag that starts false.
 */
public class Notice {

    private int id;
    private String text;
    private boolean active;
    public Notice() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getText() {
        return text;
    }

    public boolean isActive() {
        return active;
    }
}
