/*
 * Mutable bean: ints start at 0, strings null and selected false, and every setter stores its
 * value unchecked. Every field except type and revelationOrder has a getter.
 */
package com.teltaro.model;

/**
 * One sura: its names, bismillah, type, verse count and revelation order; selected starts false.
 */
public class NotificationItem {

    private int id;
    private String bismillah;
    private String name;
    private String transliteratedName;
    private String englishName;
    private String frenchName;
    /**
     * type has a setter but no getter here, so it can be written but not read back.
     */
    private String type;
    /**
     * ayaCount is not checked against anything; a zero or negative count is stored as given.
     */
    private int ayaCount;
    /**
     * Write-only here: revelationOrder has a setter but no getter.
     */
    private int revelationOrder;
    /**
     * selected is a plain flag the caller may flip any number of times; nothing here resets it.
     */
    private boolean selected;
    public NotificationItem() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBismillah(String bismillah) {
        this.bismillah = bismillah;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBismillah() {
        return bismillah;
    }

    public void setAyaCount(int ayaCount) {
        this.ayaCount = ayaCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRevelationOrder(int revelationOrder) {
        this.revelationOrder = revelationOrder;
    }

    public void setTransliteratedName(String transliteratedName) {
        this.transliteratedName = transliteratedName;
    }

    public String getTransliteratedName() {
        return transliteratedName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAyaCount() {
        return ayaCount;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setFrenchName(String frenchName) {
        this.frenchName = frenchName;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getFrenchName() {
        return frenchName;
    }
}
