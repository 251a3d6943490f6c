package com.teltaro.model;

/**
 * Descriptive record for one chapter; type is write-only here.
 */
public class ChapterInfo {

    /**
     * Setter only; no getter reads this back.
     */
    private int type;
    private String name;
    private String arabicName;
    private String englishName;
    private String transliteration;
    private String description;
    private String url;
    public ChapterInfo() {}

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArabicName() {
        return arabicName;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
