package com.vallenex.android.interfaces;

/**
 * A detached copy of a {@link Playable} (for analytics reports) whose position can be changed
 * without touching the original object.
 */
public interface PlayableCopy {

    /**
     * Position in seconds.
     */
    void setPosition(int position);
}
