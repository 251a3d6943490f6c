/*
 * Mutable bean in which every field has both a getter and a setter, and no field is derived from
 * another. Setting baseName or extension leaves fileName untouched, and setting localPath does not
 * change downloaded.
 */
package com.teltaro.model;

/**
 * One audio track: its titles, URL, local file and category, its position in the category, the id
 * of a pending download, and flags; all booleans start false and all strings null.
 */
public class PrayerRecord {

    private String fileName;
    private String categoryId;
    private String title;
    private String baseName;
    private String url;
    private String extension;
    private String localPath;
    /**
     * downloadId is 0 until setDownloadId runs, so 0 is what a record shows before any download id
     * is stored.
     */
    private long downloadId;
    /**
     * position is stored as given, with no range check against the category size.
     */
    private int position;
    /**
     * playing, preparing and downloaded are independent flags; nothing here stops playing and
     * preparing from being true together.
     */
    private boolean playing;
    private boolean downloaded;
    private boolean preparing;
    /**
     * altTitle is kept beside title; neither falls back to the other.
     */
    private String altTitle;
    public PrayerRecord() {}

    public String getFileName() {
        return fileName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isPreparing() {
        return preparing;
    }
}
