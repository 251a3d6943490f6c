package com.teltaro.model;

/**
 * One help entry: its title, content and category; no check that any field is set.
 */
public class TranslationEntry {

    private String title;
    private String content;
    private String category;
    public TranslationEntry() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
