package com.vallenex.itvfusion.tv.yourtv.tv;

import com.vallenex.android.interfaces.PlayMode;

/**
 * Told which way the user chose to play the selected guide item (live, from the start, ...), so
 * the guide can start playback in that mode.
 */
public interface OnPlayModeSelectedListener {

    void onPlayModeSelected(PlayMode playMode);
}
