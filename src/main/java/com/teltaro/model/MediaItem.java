/*
 * Plain bean for one media entry: title, description, image and video URLs, link, source and an
 * enabled flag, each with a getter and setter. Strings start null and enabled starts false, and no
 * setter checks or derives anything.
 */
package com.teltaro.model;

public class MediaItem {

    private String title;
    private String description;
    private String imageUrl;
    private String videoUrl;
    private String link;
    private String source;
    /**
     * enabled is independent of the other fields; nothing here clears it when the URLs are null.
     */
    private boolean enabled;
    public MediaItem() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
