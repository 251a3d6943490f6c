package com.teltaro.model;

/**
 * One lyrics row: its content, its type, and where it starts and stops.
 */
public class CalendarDate {

    /**
     * Write-only here: id has a setter but no getter.
     */
    private int id;
    private int start;
    private int stop;
    private String content;
    private String type;
    public CalendarDate() {}

    public int getStart() {
        return start;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStop() {
        return stop;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
