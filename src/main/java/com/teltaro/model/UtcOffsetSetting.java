package com.teltaro.model;

/**
 * One shahada: its language and text; id and order have no getters here, so they can only be
 * written.
 */
public class UtcOffsetSetting {

    private int id;
    private int order;
    private String language;
    private String text;
    public UtcOffsetSetting() {}

    public String getLanguage() {
        return language;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setText(String text) {
        this.text = text;
    }
}
