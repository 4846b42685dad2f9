/*
 * Builds the audio and subtitle menu for the playback fragment and applies the user's track
 * choice. displayAudioAndSubtitleOptions shows a choices list with up to two entries, from
 * choicesProvider. Confirming an entry opens a track list for that type through
 * confirmationListener, and picking a track in trackSelectedListener applies it to the player
 * adapter and records it. The recorded tracks take priority over the adapter's reported indexes
 * when the menus are built, until onNewPlaybackStart clears them.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.playback.Track;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.purchase.ChoicesListFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.OnChoiceConfirmationListener;

import java.util.ArrayList;

/**
 * Helper class that groups all the things handled by PlaybackFragment related to audio and subtitles.
 * Track types: 1 is audio, 2 is subtitles.
 */
public class PlaybackFragmentAudioSubtitlesHelper {
    private PlaybackFragment   playbackFragment;
    /**
     * Null until the user picks a subtitle track in the current playback; while null, the
     * adapter's current index is used instead.
     */
    private Track              lastSelectedSubTrack = null;
    private Track              lastSelectedAudioTrack = null;

    private ChoicesListFragment.ChoicesProvider choicesProvider = new ChoicesListFragment.ChoicesProvider() {
        @Override
        public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> choices) {
            CustomPlayerAdapter adapter = playbackFragment.getPlayerAdapter();
            MinervaPlayer       player  = playbackFragment.getPlayer();
            ArrayList<ChoiceDefinition> entries = new ArrayList<>();

            if (player != null && player.hasAudioTracks()) {
                String       title = getString(R.string.audio);
                // Whichever index is chosen here is also used as the highlighted row by onSuccess,
                // so the summary and the list agree.
                int          currentSelectedIndex = lastSelectedAudioTrack != null ? lastSelectedAudioTrack.getArrIndex() : adapter.getCurrentSelectedAudioIndex();
                String       desc = getSelectedTrackString(adapter.getAudioOptions(), currentSelectedIndex, 1);
                // The entry ID is the string resource ID, which onSuccess compares against to
                // decide which track list to open.
                entries.add(new ChoiceDefinition(R.string.audio).title(title).subtitle(desc));
            } // ..if

            if (player != null && player.hasSubtitleTracks()) {
                String                      title   = getString(R.string.subtitles);
                int                         currentSelectedIndex = lastSelectedSubTrack != null ? lastSelectedSubTrack.getArrIndex() : adapter.getCurrentSelectedSubtitleIndex();
                String                      desc    = getSelectedTrackString(adapter.getSubtitleOptions(), currentSelectedIndex, 2);
                entries.add(new ChoiceDefinition(R.string.subtitles).title(title).subtitle(desc));
            } // ..if

            return entries;
        }
    };

    private OnChoiceConfirmationListener confirmationListener = new OnChoiceConfirmationListener() {
        @Override
        public void onSuccess(ChoiceDefinition entry) {
            CustomPlayerAdapter adapter = playbackFragment.getPlayerAdapter();

            // Selects the track list by the entry's ID; any other ID opens nothing.
            if (entry.getChoiceId() == R.string.audio)
                displayAudioOrSubtitleTracks(adapter.getAudioOptions(), R.string.audio, 1, lastSelectedAudioTrack != null ? lastSelectedAudioTrack.getArrIndex() : adapter.getCurrentSelectedAudioIndex());
            else if (entry.getChoiceId() == R.string.subtitles)
                displayAudioOrSubtitleTracks(adapter.getSubtitleOptions(), R.string.subtitles, 2, lastSelectedSubTrack != null ? lastSelectedSubTrack.getArrIndex() : adapter.getCurrentSelectedSubtitleIndex());
        }

        @Override
        public void onError(ChoiceDefinition entry) {
            // A failed confirmation simply backs out of the menu.
            playbackFragment.onBackPressed();
        }
    };

    // called when user selects audio or subtitles from overlay
    private BaseSelectionFragment.TrackSelectedListener trackSelectedListener = new BaseSelectionFragment.TrackSelectedListener() {
        @Override
        public void onTrackSelected(Track track, int trackType) {
            CustomPlayerAdapter adapter = playbackFragment.getPlayerAdapter();

            if (trackType == 2) {
                lastSelectedSubTrack = track;
                adapter.setSelectedSubTrack(track);
                // The unchanged audio index is read back from the adapter, so both indexes are
                // updated together.
                playbackFragment.updatePlaybackData(adapter.getCurrentSelectedAudioIndex(), track.getArrIndex());
            }
            else if (trackType == 1) {
                lastSelectedAudioTrack = track;
                adapter.setSelectedAudioTrack(track);
                playbackFragment.updatePlaybackData(track.getArrIndex(),adapter.getCurrentSelectedSubtitleIndex());
            } // ..if..else

            playbackFragment.onBackPressed(); // go back to previous controls overlay
            playbackFragment.hideControlsOverlay(false); // hide the controls overlay
        }
    };

    public PlaybackFragmentAudioSubtitlesHelper(PlaybackFragment pbf) {
        playbackFragment = pbf;
    }

    public void onNewPlaybackStart() {
        lastSelectedSubTrack = null;
        lastSelectedAudioTrack = null;
    }

    private String getSelectedTrackString(Track[] tracks, int arrIndex, int trackType) {
        // Audio tracks may be renamed through the language-stream map before the name is read;
        // subtitle tracks are left as they are.
        if (trackType == 1)
            PlaybackUtils.renameTracksIfRequired(ItvFusionApp.languageStreamsMap, tracks);
        // Returns an empty summary when there are no tracks or the index is past the end; for
        // example, with 2 tracks and index 2 the summary is "".
        if (tracks == null || tracks.length <= arrIndex)
            return "";

        Track selectedTrack = tracks[arrIndex];
        // A name of -1 means there is no string resource, so the track's language name is shown
        // instead.
        if (selectedTrack.getName() != -1)
            return getString(selectedTrack.getName());
        else
            return selectedTrack.getLanguageName();
    }

    public void displayAudioAndSubtitleOptions() {
        ManagerHolder holder = this.playbackFragment.getManagersHolder();
        // Does nothing without a manager holder or when a guidance fragment is already shown, so
        // menus are not stacked.
        if (holder != null && !playbackFragment.isPlaybackGuidanceFragmentShown()) {
            ChoicesListFragment choicesListFragment = ChoicesListFragment.newInstance(holder, choicesProvider, confirmationListener);
            playbackFragment.displayPlaybackGuidanceFragment(R.string.audio_and_subtitles_long, choicesListFragment);
        } // ..if
    }

    // display overlay with audio or subtitle tracks
    private void displayAudioOrSubtitleTracks(Track[] tracks, int title, int trackType, int selected) {
        // selected is the array index highlighted in the list; the listener receives the chosen
        // track together with trackType.
        SubtitleSelectFragment subsFrag = SubtitleSelectFragment.newInstance(tracks, selected, trackSelectedListener, trackType);
        playbackFragment.displayPlaybackGuidanceFragment(title, subsFrag);
    }

    private String getString(int resId) {
        return playbackFragment.getString(resId);
    }
}
