/*
 * Mutable bean: every field except category has a getter and a setter, and each setter stores its
 * value as given.
 */
package com.teltaro.model;

/**
 * One adkar: its topic, content and note in Arabic, English and French, its category and its
 * counter; every field starts at 0 or null until its setter runs, and nothing here validates the
 * values.
 */
public class PrayerSettings {

    private int id;
    /**
     * counter is a plain int with no bounds; any increment or reset is up to the caller, and it
     * may be set negative.
     */
    private int counter;
    /**
     * category has a setter but no getter here, so it can be written but not read back.
     */
    private int category;
    /**
     * The Arabic, English and French variants of topic, content and note are stored separately
     * with no fallback, so getTopicEng returns null when only topic was set.
     */
    private String topic;
    private String topicEng;
    private String topicFr;
    private String content;
    private String contentEng;
    private String contentFr;
    private String note;
    private String noteEng;
    private String noteFr;
    public PrayerSettings() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setTopicEng(String topicEng) {
        this.topicEng = topicEng;
    }

    public String getTopic() {
        return topic;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTopicFr(String topicFr) {
        this.topicFr = topicFr;
    }

    public String getTopicEng() {
        return topicEng;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopicFr() {
        return topicFr;
    }

    public void setContentEng(String contentEng) {
        this.contentEng = contentEng;
    }

    public String getContent() {
        return content;
    }

    public void setContentFr(String contentFr) {
        this.contentFr = contentFr;
    }

    public String getContentEng() {
        return contentEng;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContentFr() {
        return contentFr;
    }

    public void setNoteEng(String noteEng) {
        this.noteEng = noteEng;
    }

    public String getNote() {
        return note;
    }

    public void setNoteFr(String noteFr) {
        this.noteFr = noteFr;
    }

    public String getNoteEng() {
        return noteEng;
    }

    public String getNoteFr() {
        return noteFr;
    }
}
