/*
 * Plain bean: the no-argument constructor leaves ints at 0 and strings null, and each setter
 * stores its value without checks.
 */
package com.teltaro.model;

/**
 * One adkar category: its id, its title in Arabic, English and French, its image and its order.
 */
public class AthanSettings {

    private int id;
    private String title;
    private String titleEng;
    private String titleFr;
    private String image;
    /**
     * order has a setter but no getter here, so it can be written but not read back through this
     * class.
     */
    private int order;
    public AthanSettings() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitleEng(String titleEng) {
        this.titleEng = titleEng;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public void setTitleFr(String titleFr) {
        this.titleFr = titleFr;
    }

    public String getTitleFr() {
        return titleFr;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
