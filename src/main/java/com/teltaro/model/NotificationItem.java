package com.teltaro.model;

/**
 * Display item with text parts and ordering fields; visible starts false.
 */
public class NotificationItem {

    private int id;
    private String title;
    private String subtitle;
    private String body;
    private String footer;
    private String link;
    private String imageUrl;
    /**
     * Priority and sortOrder are separate; this class does not define which wins.
     */
    private int priority;
    /**
     * Write-only here: sortOrder has a setter but no getter.
     */
    private int sortOrder;
    private boolean visible;
    public NotificationItem() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getFooter() {
        return footer;
    }

    public String getLink() {
        return link;
    }
}
