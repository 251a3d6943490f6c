package com.teltaro.model;

/**
 * One rabana: its content in Arabic, English and French and its note; id and order are write-only
 * here.
 */
public class SoundSettings {

    private int id;
    /**
     * No range enforced on order.
     */
    private int order;
    private String content;
    private String contentEng;
    private String contentFr;
    private String note;
    public SoundSettings() {}

    public String getContent() {
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEng() {
        return contentEng;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setContentEng(String contentEng) {
        this.contentEng = contentEng;
    }

    public String getContentFr() {
        return contentFr;
    }

    public void setContentFr(String contentFr) {
        this.contentFr = contentFr;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
