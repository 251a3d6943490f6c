/*
 * Plain bean with paired getters and setters for every field except id. Each string stays null
 * until its setter runs, and nothing links the name forms, so setting name leaves englishName and
 * the others as they were.
 */
package com.teltaro.model;

/**
 * One of the names: the name, its English, transliterated and French forms, and its reference in
 * Arabic and English; id is write-only here.
 */
public class ChapterInfo {

    private int id;
    private String name;
    private String englishName;
    private String transliteration;
    private String frenchName;
    /**
     * reference and englishReference are stored separately; neither falls back to the other when
     * null.
     */
    private String reference;
    private String englishReference;
    public ChapterInfo() {}

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getFrenchName() {
        return frenchName;
    }

    public void setFrenchName(String frenchName) {
        this.frenchName = frenchName;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getEnglishReference() {
        return englishReference;
    }

    public void setEnglishReference(String englishReference) {
        this.englishReference = englishReference;
    }
}
