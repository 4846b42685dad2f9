package com.vallenex.android.analytics;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableCopy;

/**
 * What one playback report is about, as the player hands it to
 * AnalyticsEventListenerImpl.ANALYTICS_HANDLER: the reported playable (a detached copy with the
 * position of the moment), the content on screen and the play mode (by ordinal).
 */
public class AnalyticsBundle {
    private static final String TAG = AnalyticsBundle.class.getSimpleName();

    private final PlayableCopy playable;
    private final CommonInfo content;
    private final int mode;

    public AnalyticsBundle(PlayableCopy playable, CommonInfo content, int mode) {
        this.playable = playable;
        this.content = content;
        this.mode = mode;
    }

    public PlayableCopy getPlayable() {
        return playable;
    }

    public CommonInfo getContent() {
        return content;
    }

    /** The play mode, or null for an ordinal out of range. */
    public PlayMode getMode() {
        return mode >= 0 && mode < PlayMode.values().length ? PlayMode.values()[mode] : null;
    }
}
