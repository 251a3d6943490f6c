package com.teltaro.model;

/**
 * Holder for one on/off option; enabled and vibrate both start false.
 */
public class ToggleSettings {

    private String label;
    private String iconName;
    private boolean enabled;
    private boolean vibrate;
    public ToggleSettings() {}

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVibrate() {
        return vibrate;
    }
}
