package com.vallenex.itvfusion.tv.yourtv.player;

import androidx.fragment.app.Fragment;

import com.vallenex.android.playback.Track;

/**
 * Base of the player's track selection panels (audio, subtitles): the user picks one track of a
 * list and the listener hears it.
 */
public abstract class BaseSelectionFragment extends Fragment {

    /**
     * Hears the track the user picked.
     */
    public interface TrackSelectedListener {
        /**
         * @param trackType 1 for audio, 2 for subtitles
         */
        void onTrackSelected(Track track, int trackType);
    }
}
