package com.vallenex.android.multiscreen;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;

/**
 * What the screen showed before an emergency alert took it over (playback, mode, mute, subtitles
 * and the view in front), so it can be put back once the alert ends.
 */
public class UIState {
    private static final String TAG = UIState.class.getSimpleName();

    public boolean isSubtitlesEnabled;
    public boolean isPlayerMuted;
    public CommonInfo lastPlayable;
    public PlayMode lastPlayMode;
    public int lastDisplayedChild = -1;
}
