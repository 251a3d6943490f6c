package com.teltaro.model;

/**
 * Pairs one key with its English and Arabic text; no check that any field is set.
 */
public class TranslationEntry {

    private String key;
    private String english;
    private String arabic;
    public TranslationEntry() {}

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getArabic() {
        return arabic;
    }

    public void setArabic(String arabic) {
        this.arabic = arabic;
    }
}
