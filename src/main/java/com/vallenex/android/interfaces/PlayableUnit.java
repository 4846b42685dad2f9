package com.vallenex.android.interfaces;

import java.util.List;

/**
 * Data block behind {@link Playable}: the streams of an object, its length, bookmark and watched
 * state. Lengths and positions are in seconds.
 */
public interface PlayableUnit {

    String getPlayableId();

    void setPlayableId(String playableId);

    List<PlayableResource> getPlayableResources();

    void setPlayableResources(List<PlayableResource> playableResources);

    /**
     * The first resource this device can play, taking the protocol preference and the
     * multicast/encryption support into account; null when none fits.
     */
    PlayableResource getDefaultPlayableResource();

    int getPosition();

    void setPosition(int position);

    boolean isWatched();

    void setIsWatched(boolean watched);

    int getDuration();

    void setDuration(int duration);

    /**
     * Pads of the default resource; 0 without one.
     */
    int getPadin();

    int getPadout();

    int getDurationWithPads();

    int getEndCreditsDuration();

    void setEndCreditsDuration(int endCreditsDuration);
}
