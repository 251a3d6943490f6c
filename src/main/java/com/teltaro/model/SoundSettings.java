package com.teltaro.model;

/**
 * Sound choice described by id, name, path, url and label; id and volume are write-only here.
 */
public class SoundSettings {

    private int soundId;
    /**
     * No range enforced on volume.
     */
    private int volume;
    private String soundName;
    private String soundPath;
    private String soundUrl;
    private String soundLabel;
    public SoundSettings() {}

    public String getSoundName() {
        return soundName;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getSoundLabel() {
        return soundLabel;
    }

    public void setSoundLabel(String soundLabel) {
        this.soundLabel = soundLabel;
    }
}
