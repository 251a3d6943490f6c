/*
 * Holds a key, value and label set through setters. Only the key has a getter, so value and label
 * can be written but not read back through this class.
 */
package com.teltaro.model;

public class KeyValueEntry {

    private String key;
    private String value;
    private String label;
    public KeyValueEntry() {}

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
