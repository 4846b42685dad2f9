package com.vallenex.android.models;

/**
 * One line of the player analytics overlay: a fixed label and its current value (empty until the
 * player reports one).
 */
public class PlayerAnalyticsEntry {
    private final String label;
    private String value;

    public PlayerAnalyticsEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label + " " + value;
    }
}
