/*
 * Plain bean in which every field has a getter and a setter. fileName is stored as given, with no
 * path or resource lookup here.
 */
package com.teltaro.model;

/**
 * One athan sound: its label and raw file name; playing and selected both start false.
 */
public class ToggleSettings {

    private String label;
    private String fileName;
    /**
     * playing and selected are independent; setting one never changes the other.
     */
    private boolean playing;
    private boolean selected;
    public ToggleSettings() {}

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }
}
