package com.vallenex.android.interfaces;

/**
 * Content the player can start: it has streams (playable resources), a length and a bookmark.
 * Lengths and positions are in seconds.
 */
public interface Playable extends CommonInfo {

    /**
     * The id the back office tracks bookmarks and watched state by.
     */
    String getPlayableId();

    /**
     * The id analytics and the watch list report the object by.
     */
    String getAnalyticsObjectId();

    /**
     * The stream picked for this device among the object's resources, or null when none fits.
     */
    PlayableResource getDefaultPlayableResource();

    /**
     * Bookmark position in seconds.
     */
    int getPosition();

    boolean isWatched();

    void setIsWatched(boolean watched);

    int getDuration();

    int getPadin();

    int getPadout();

    /**
     * getDuration() plus the pads of the stream.
     */
    int getDurationWithPads();

    /**
     * Length of the end credits in seconds; 0 when unknown.
     */
    int getEndCreditsDuration();
}
