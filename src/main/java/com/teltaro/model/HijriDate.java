/*
 * Mutable bean with a no-argument constructor: ints start at 0 and strings null, and setters store
 * values without checks. Every field except roboa has a getter.
 */
package com.teltaro.model;

/**
 * One verse: its id, its sura, juz, hizb and quarter, and its text; verses of the alternative table
 * also carry a transliteration, translations and their tafsir.
 */
public class HijriDate {

    private int id;
    private int sura;
    private int juz;
    private int hizb;
    /**
     * roboa has a setter but no getter here, so the quarter is write-only.
     */
    private int roboa;
    private String content;
    /**
     * Transliteration, both translations and tafsir stay null for rows that never set them, just
     * as trContent does.
     */
    private String transliteration;
    private String englishContent;
    private String frenchContent;
    /**
     * Null when unset; callers should not assume a tr text exists.
     */
    private String trContent;
    private String tafsir;
    public HijriDate() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getJuz() {
        return juz;
    }

    public void setJuz(int juz) {
        this.juz = juz;
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    public int getSura() {
        return sura;
    }

    public void setSura(int sura) {
        this.sura = sura;
    }

    public void setEnglishContent(String englishContent) {
        this.englishContent = englishContent;
    }

    public String getContent() {
        return content;
    }

    public void setHizb(int hizb) {
        this.hizb = hizb;
    }

    public void setFrenchContent(String frenchContent) {
        this.frenchContent = frenchContent;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public void setRoboa(int roboa) {
        this.roboa = roboa;
    }

    public void setTafsir(String tafsir) {
        this.tafsir = tafsir;
    }

    public String getEnglishContent() {
        return englishContent;
    }

    public void setTrContent(String trContent) {
        this.trContent = trContent;
    }

    public String getFrenchContent() {
        return frenchContent;
    }

    public int getHizb() {
        return hizb;
    }

    public String getTafsir() {
        return tafsir;
    }

    public String getTrContent() {
        return trContent;
    }
}
