package com.vallenex.android.playback;

/**
 * An audio or subtitle track, or a known audio language. A track the player offers has its
 * position in the player's option list (arr index) and the label the stream gives it; a known
 * language (ItvFusionApp.languageStreamsMap) has its code and a string resource naming it.
 * name is a string resource id, -1 when the track has none and its language name is shown
 * instead.
 */
public class Track {
    private final String languageCode;
    private final String languageName;
    private int name;
    private final byte priority;
    private final int arrIndex;

    /**
     * A known language: code, name, string resource of its display name and its rank (higher
     * comes first).
     */
    public Track(String languageCode, String languageName, int name, byte priority) {
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.name = name;
        this.priority = priority;
        this.arrIndex = -1;
    }

    /**
     * A track offered by the player, at arrIndex in its option list.
     */
    public Track(int arrIndex, String languageName, int name) {
        this.languageCode = languageName;
        this.languageName = languageName;
        this.name = name;
        this.priority = 0;
        this.arrIndex = arrIndex;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    /**
     * @return string resource id of the display name, or -1
     */
    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public byte getPriority() {
        return priority;
    }

    public int getArrIndex() {
        return arrIndex;
    }

    @Override
    public String toString() {
        return "Track{" + arrIndex + ", " + languageName + "}";
    }
}
