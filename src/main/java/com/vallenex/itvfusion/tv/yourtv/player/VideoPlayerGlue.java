/*
 * Leanback transport-control glue for TV playback. It builds the primary and secondary action
 * rows, sends button clicks to PlaybackFragment or the CustomPlayerAdapter, and supplies a custom
 * row presenter. That presenter's view holder adds auto-stopping seek, pad-in/pad-out handling on
 * the seek bar and a floating seek-time label. The fragment calls setters such as setRecordable,
 * setStopVideoAction and setHasInfoBtn, which add, remove or re-index actions and then notify the
 * adapters. The view holder is created by the presenter and kept in the glue's mSeekViewHolder so
 * glue methods can drive it; most of them check it for null because it does not exist before the
 * row view is created.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.PlaybackTransportRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SeekBar;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.playback.ConfigSeekForwardRewind;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.OutlineSpan;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.GuidanceContainerFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SeekDataProvider;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.EmptyPresenter;
import com.vallenex.itvfusion.tv.yourtv.widget.SeekSpeedIndicatorView;
import com.vallenex.itvfusion.tv.yourtv.widget.ThumbSeekDirectionView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Primary actions are MultiActions whose index chooses the drawable and label. Secondary actions
 * are rebuilt from secondaryActionsMap, where a null value hides the entry. Seek input arrives
 * through onKey, which the row presenter registers on the row view holder.
 */
public class VideoPlayerGlue extends PlaybackTransportControlGlue<CustomPlayerAdapter> {
    /**
     * Play/pause index: the index names the operation the button would perform. While the player
     * is playing the index is INDEX_PAUSE, and while it is paused it is INDEX_PLAY.
     */
    private static final int INDEX_PLAY = 0;
    private static final int INDEX_PAUSE = 1;

    private static final String TAG = "VideoPlayerGlue";

    /**
     * Restart/live and record indexes. Adding 2 to either pair selects the copies of the drawables
     * drawn at alpha 130, which are used for the disabled or inactive state.
     */
    private static final int INDEX_RESTART = 0;
    private static final int INDEX_RESTART_LIVE = 1;
    private static final int INDEX_START_RECORD = 0;
    private static final int INDEX_STOP_RECORD = 1;

    private final PlaybackFragment playbackFragment;

    private final PipAction mPipAction;
    private final InappPipAction inappPipAction;
    private final RestartLiveAction mRestartLiveAction;
    private final PlayerAnalyticsAction playerAnalyticsAction;
    private final AudioAndSubtitlesAction audioAndSubtitlesAction;
    private final InfoAction mInfoAction;
    private final StartStopRecordingAction mRecordAction;
    private final PlayPauseAction mPlayPauseAction;
    private final StopVideoAction mStopVideoAction;
    private final ThirdPartyAppAction mThirdPartyAppAction;

    /**
     * Set by setRestartLiveActionState. While false, toggleRestartLiveAction ignores clicks.
     */
    private boolean mRestartLiveActionEnabled;
    /**
     * Delay in ms before a seek is stopped automatically after the last seek key is released. It
     * is read once in the constructor, and a value of 0 or less turns off the auto stop.
     */
    private final int mAutoSeekDelayMillis;
    /**
     * When true, onReappear moves focus back to the first control button instead of using the
     * default presenter behaviour.
     */
    private boolean focusPauseButton = true;

    /**
     * Cached reflective handle to the library's private mInSeek flag, shared by the view holder.
     * mInSeekFieldFailed records a failed lookup so it is not retried on every call.
     */
    private Field mInSeekField;
    private boolean mInSeekFieldFailed;


    /**
     * Fixed left-to-right order of the optional primary buttons.
     * findButtonIndexInPrimaryActionAdapter uses it to choose where a newly added button goes
     * among the buttons already shown.
     */
    private final List<PlaybackControlsRow.MultiAction> PRIMARI_BUTTONS_ORDER = new ArrayList<>();
    /**
     * Seek data provider handed to the library only while the player adapter reports that seeking
     * is enabled. See onSeekDataChanged.
     */
    private SeekDataProvider mSeekProviderOnSeekEnabled;

    /**
     * Action id to action (or null), in insertion order. The constructor seeds every key, so the
     * secondary row order is always analytics, audio/subtitles, info, pip, in-app pip, whatever
     * the order of later updates.
     */
    private final LinkedHashMap<Long, Action> secondaryActionsMap = new LinkedHashMap<>();

    /**
     * Reusable list that getAvailableSecondaryActions refills on each call, so callers must not
     * keep it across calls.
     */
    private final List<Action> secondaryActions = new ArrayList<>();
    /**
     * Actions are the same only when they are the same object. Because contents never compare
     * equal, every action that stays in the list is reported as changed on each setItems and its
     * view is rebound.
     */
    private DiffCallback actionsDuffCallbacks = new DiffCallback() {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return false;
        }
    };

    /**
     * Creates every action once, reads the auto-seek delay, fixes the primary order and seeds the
     * secondary map with null (hidden) entries. The actions are built before
     * initPrimaryButtonsOrderList because that list holds references to them.
     */
    VideoPlayerGlue(Activity context, CustomPlayerAdapter playerAdapter, PlaybackFragment playbackFragment) {
        super(context, playerAdapter);

        this.playbackFragment = playbackFragment;

        mPipAction = new PipAction(context);
        inappPipAction = new InappPipAction(context);
        mRestartLiveAction = new RestartLiveAction(context);
        playerAnalyticsAction = new PlayerAnalyticsAction(context);
        audioAndSubtitlesAction = new AudioAndSubtitlesAction(context);
        mInfoAction = new InfoAction(context);
        mRecordAction = new StartStopRecordingAction(context);
        mPlayPauseAction = new PlayPauseAction(context);
        mStopVideoAction = new StopVideoAction(context);
        mThirdPartyAppAction = new ThirdPartyAppAction(context);

        mAutoSeekDelayMillis = PreferenceSetting.AUTO_SEEK_DELAY_MILLIS.getValueAsInt(context);

        initPrimaryButtonsOrderList();

        secondaryActionsMap.put(playerAnalyticsAction.getId(), null);
        secondaryActionsMap.put(audioAndSubtitlesAction.getId(), null);
        secondaryActionsMap.put(mInfoAction.getId(), null);
        secondaryActionsMap.put(mPipAction.getId(), null);
        secondaryActionsMap.put(inappPipAction.getId(), null);
    }


    /**
     * Clears the shared list and copies only the non-null map values into it, in map order. With
     * only info and pip set, for example, the result is [info, pip].
     */
    private List<Action> getAvailableSecondaryActions() {
        secondaryActions.clear();
        for (Map.Entry<Long, Action> entry : secondaryActionsMap.entrySet()) {
            Action action = entry.getValue();
            if (action != null) {
                secondaryActions.add(action);
            }
        }
        return secondaryActions;
    }

    /**
     * Order: third-party app, play/pause, restart/live, stop, record. Buttons not in this list are
     * placed at position 0 when added through addPrimaryAction.
     */
    private void initPrimaryButtonsOrderList() {
        PRIMARI_BUTTONS_ORDER.add(mThirdPartyAppAction);
        PRIMARI_BUTTONS_ORDER.add(mPlayPauseAction);
        PRIMARI_BUTTONS_ORDER.add(mRestartLiveAction);
        PRIMARI_BUTTONS_ORDER.add(mStopVideoAction);
        PRIMARI_BUTTONS_ORDER.add(mRecordAction);
    }


    /**
     * Metadata and play-state changes can both change whether the stream is seekable, so both
     * recompute seek support.
     */
    @Override
    protected void onMetadataChanged() {
        super.onMetadataChanged();
        onSeekDataChanged();
    }

    @Override
    protected void onPlayStateChanged() {
        super.onPlayStateChanged();
        onSeekDataChanged();
    }

    /**
     * Turns seeking on or off to match the adapter and attaches the stored provider only when
     * seeking is enabled. A provider set through setSeekProviderOnSeekEnabled therefore only takes
     * effect at the next metadata or play-state change.
     */
    private void onSeekDataChanged() {
        boolean seekEnabled = getPlayerAdapter().isSeekEnabled();
        setSeekEnabled(seekEnabled);
        setSeekProvider(seekEnabled ? mSeekProviderOnSeekEnabled : null);
    }

    /**
     * Uses an EmptyPresenter for both details and description, so the row shows no description
     * area. The colours passed here are only stored, because no view holder exists yet;
     * createRowViewHolder applies them later.
     */
    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        EmptyPresenter emptyPresenter = new EmptyPresenter();

        AutoStopSeekPlaybackTransportRowPresenter mPlaybackTransportRowPresenter =
                new AutoStopSeekPlaybackTransportRowPresenter(emptyPresenter);
        mPlaybackTransportRowPresenter.setDescriptionPresenter(emptyPresenter);
        mPlaybackTransportRowPresenter.setSeekBarColors(
                ContextCompat.getColor(getContext(), R.color.seekbar_background),
                ContextCompat.getColor(getContext(), R.color.seekbar_progress),
                ContextCompat.getColor(getContext(), R.color.seekbar_progress_no_focus),
                ContextCompat.getColor(getContext(), R.color.seekbar_secondary_progress),
                ContextCompat.getColor(getContext(), R.color.seekbar_divider));

        return mPlaybackTransportRowPresenter;
    }

    /**
     * Pip is kept or hidden based on platform support each time the secondary actions are created.
     * The other entries keep whatever the setters last stored.
     */
    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        super.onCreateSecondaryActions(secondaryActionsAdapter);

        secondaryActionsMap.put(mPipAction.getId(), TvUtils.supportsPictureInPicture(getContext()) ? mPipAction : null);
        // the diff callback compares actions by reference
        secondaryActionsAdapter.setItems(getAvailableSecondaryActions(), actionsDuffCallbacks);
    }

    /**
     * The base class fills the primary adapter first, and position INDEX_PLAY (0) is then
     * overwritten with the custom play/pause action.
     */
    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);

        // replace the default play/pause action with the custom one
        primaryActionsAdapter.replace(INDEX_PLAY, mPlayPauseAction);
    }

    /**
     * Dispatch is decided by action id, and the first match wins. Restart/live, record, play/pause
     * and stop are ignored while the program is in free preview; the other actions still work. The
     * play/pause branch also accepts any library PlayPauseAction, not just the custom one.
     */
    @Override
    public void onActionClicked(Action action) {
        FragmentActivity activity = (FragmentActivity) getContext();
        boolean isPreview = playbackFragment.isProgramInFreePreview();

        if (action.getId() == inappPipAction.getId()) { //for inapp pip
            playbackFragment.activateDeactivateInappPip();

        } else if (action.getId() == mPipAction.getId()) { //if this is pip action
            activity.enterPictureInPictureMode();

        } else if (action.getId() == audioAndSubtitlesAction.getId()) { // support audio and subtitles
            playbackFragment.displayAudioAndSubtitleOptions();

        } else if (action.getId() == mRestartLiveAction.getId() && !isPreview) {
            toggleRestartLiveAction();

        } else if (action.getId() == mInfoAction.getId()) {
            playbackFragment.onInfoButtonClick();

        } else if (action.getId() == mRecordAction.getId() && !isPreview) {
            toggleRecordingState();

        } else if ((action.getId() == mPlayPauseAction.getId() || action instanceof PlaybackControlsRow.PlayPauseAction)
                && !isPreview) {
            togglePlayPause(action);

        } else if (action.getId() == mStopVideoAction.getId() && !isPreview) {
            toggleStopActionState();

        } else if (action.getId() == mThirdPartyAppAction.getId()) {
            playbackFragment.launchApplication();

        } else if (action.getId() == playerAnalyticsAction.getId()) {
            playbackFragment.onPlayerAnalyticsButtonClick();
        }
    }

    /**
     * Performs the action shown by the current index: index 0 restarts the program and index 1
     * jumps to live. Then it marks the button disabled, which moves the index into the dimmed 2..3
     * range until setRestartLiveActionState(true) is called again.
     */
    public void toggleRestartLiveAction() {
        if (!mRestartLiveActionEnabled) {
            return;
        }
        int index = mRestartLiveAction.getIndex();

        switch (index) {
            case INDEX_RESTART:
                getPlayerAdapter().playRestartTv();
                break;
            case INDEX_RESTART_LIVE:
                getPlayerAdapter().playLiveTv();
                break;
        }
        setRestartLiveActionState(false);
    }

    /**
     * Focuses the first button of the controls row (position 0), but only when the playback screen
     * is in front and no guidance fragment covers it. Returns false otherwise or when the row does
     * not exist yet.
     */
    public boolean focusOnPlayPauseButton() {
        if (mSeekViewHolder != null && !isPlaybackCovered(playbackFragment.getActivity())) {
            return mSeekViewHolder.focusAndSelectFirstButton();
        }

        return false;
    }
    /**
     * Key-code variant: toggles playback without an action and then tries to put focus on the
     * first control button.
     */
    public void togglePlayPauseFromKeyCode(FragmentActivity activity) {
        togglePlayPause(null);
        focusOnPlayPauseButton();
    }


    /**
     * Play and pause keys only toggle when the state differs, so pressing play while already
     * playing does nothing.
     */
    public void playFromKeyCode(FragmentActivity activity) {
        if (!isPlaying()) {
            togglePlayPauseFromKeyCode(activity);
        }
    }

    public void pauseFromKeyCode(FragmentActivity activity) {
        if (isPlaying()) {
            togglePlayPauseFromKeyCode(activity);
        }
    }

    /**
     * Switches the player state and then reads isPlaying again to pick the index, so the icon
     * follows the real state after play() or pause(). The adapter is then notified so the button
     * redraws.
     */
    private void togglePlayPause(Action action) {
        if (isPlaying()) {
            pause();

        } else {
            play();
        }

        mPlayPauseAction.setIndex(isPlaying() ? INDEX_PAUSE : INDEX_PLAY);

        notifyActionChanged(mPlayPauseAction, getPrimaryActionsAdapter());
    }

    private boolean isPlayingCatchupOrRestart() {
        return playbackFragment.isRestartTv() || playbackFragment.isCatchupTV();
    }

    private boolean isTrailer(){
        return playbackFragment.isTrailer();
    }

    /**
     * During catchup or restart playback, stop returns to live TV. Otherwise the info screen is
     * shown (unless playing a trailer) and playback stops.
     */
    private void toggleStopActionState() {
        if (isPlayingCatchupOrRestart()) {
            getPlayerAdapter().playLiveTv();

        } else {
            playbackFragment.showInfoIfNotTrailer();
            playbackFragment.stopPlayback();
        }
    }

    /**
     * Index 0 starts and index 1 stops recording. The dimmed indexes 2 and 3 set by setRecordable
     * match neither case, so a click then only redraws the button.
     */
    public void toggleRecordingState() {
        int index = mRecordAction.getIndex();

        switch (index) {
            case INDEX_START_RECORD:
                playbackFragment.startRecording();
                break;

            case INDEX_STOP_RECORD:
                playbackFragment.stopRecording();
                break;

        }

        notifyActionChanged(mRecordAction, getPrimaryActionsAdapter());
    }

    /**
     * Returns true when the stop key was handled. It checks, in order: a visible stop button; a
     * visible restart/live button during catchup or restart; a current playback that is a smart
     * highlight. If none applies it returns false so the caller can handle the key.
     */
    public boolean toggleStopFromKeyCode() {
        ArrayObjectAdapter adapter = getPrimaryActionsAdapter();
        int index = adapter != null ? adapter.indexOf(mStopVideoAction) : -1;
        if (index >= 0) {
            toggleStopActionState();
            return true;
        }
        index = adapter != null ? adapter.indexOf(mRestartLiveAction) : -1;
        if (index >= 0 && isPlayingCatchupOrRestart()) {
            toggleStopActionState();
            return true;
        }

        // a smart highlight playback can be stopped even without a stop or restart button
        CommonInfo programOrSmartHighlight = playbackFragment.getCurrentPlayback();
        if (programOrSmartHighlight != null) {
            if (programOrSmartHighlight instanceof ItvSmartHighlightObject) {
                toggleStopActionState();
                return true;
            }
        }

        return false;
    }

    /**
     * Example: on live TV getRestartLiveState gives 0 (restart). When disabled, 0 + 2 = 2 selects
     * the restart icon drawn at alpha 130; when enabled the full-opacity icon at 0 is used.
     */
    void setRestartLiveActionState(boolean enabled) {
        mRestartLiveActionEnabled = enabled;

        int index = getRestartLiveState();
        if (!enabled) {
            index +=2;
        }
        mRestartLiveAction.setIndex(index);
        notifyActionChanged(mRestartLiveAction, getPrimaryActionsAdapter());
    }

    /**
     * Both delegate to the row view holder; before the row exists, stopSeek does nothing and
     * isInSeek reports false.
     */
    public void stopSeek() {
        if (mSeekViewHolder != null) {
            mSeekViewHolder.stopSeek();
        }
    }

    public boolean isInSeek() {
        return mSeekViewHolder != null && mSeekViewHolder.isInSeek();
    }



    /**
     * Re-syncs the play/pause icon with the player when the state changed outside onActionClicked.
     */
    public void refreshPlayPauseActionState() {
        mPlayPauseAction.setIndex(getPlayPauseState());
        notifyActionChanged(mPlayPauseAction, getPrimaryActionsAdapter());
    }

    /**
     * Returns false when the record button is not currently in the primary row or the row view
     * does not exist.
     */
    public boolean focusOnRecordButton() {
        int position = getPrimaryActionsAdapter().indexOf(mRecordAction);
        if (position >= 0 && mSeekViewHolder != null) {
            return mSeekViewHolder.requestFocusInControlsRow(position);
        }
        return false;
    }

    /**
     * Pad-in and pad-out are given in seconds; the view holder converts them to milliseconds.
     */
    public void setPadinPadout(int padin, int padout) {
        if (mSeekViewHolder != null) {
            mSeekViewHolder.setPadinPadout(padin, padout);
        }
    }

    /**
     * An empty seek text means fast-forward/rewind ended: the seek-time label is hidden and the
     * seek is stopped. Any other text shows the floating seek time along with the speed indicator.
     */
    public void onFastForwardRewindStateChanged(String seekText, boolean isSeek) {
        if (mSeekViewHolder != null) {
            mSeekViewHolder.setSeekSpeedText(seekText, isSeek);

            if (TextUtils.isEmpty(seekText)) {
                mSeekViewHolder.exitShowSeekTimeMode();
                mSeekViewHolder.stopSeek();
            } else {
                mSeekViewHolder.enterShowSeekTimeMode();
            }
        }
    }

    /**
     * Default icon: the given glyph in white text on the common background colour.
     */
    private static TextDrawable createTextDrawable(Context context, String icoFont) {
        return createTextDrawable(context, icoFont, R.color.white_text, R.color.common_background);
    }

    private static TextDrawable createTextDrawable(Context context, String text, @ColorRes int foregroundColor,
                                                   @ColorRes int backgroundColor) {
        return new TextDrawable(context, text, foregroundColor, backgroundColor);
    }

    /**
     * Same as the four-argument form, then applies alpha (0..255). The actions use 130 for their
     * dimmed states.
     */
    private static TextDrawable createTextDrawable(Context context, String text, @ColorRes int foregroundColor,
                                                   @ColorRes int backgroundColor, int alpha) {
        TextDrawable textDrawable = createTextDrawable(context, text, foregroundColor, backgroundColor);
        textDrawable.setAlpha(alpha);
        return textDrawable;
    }

    /**
     * Live TV offers restart (index 0); any other playback offers a jump back to live (index 1).
     */
    private int getRestartLiveState() {
        return playbackFragment.isLiveTv() ? INDEX_RESTART : INDEX_RESTART_LIVE;
    }

    private int getPlayPauseState() {
        return isPlaying() ? INDEX_PAUSE : INDEX_PLAY;
    }

    /**
     * Playback counts as covered when the fragment is not in front or a GuidanceContainerFragment
     * is attached under its tag.
     */
    private boolean isPlaybackCovered(FragmentActivity activity) {
        return !playbackFragment.isPlaybackToFront() || activity.getSupportFragmentManager()
                .findFragmentByTag(GuidanceContainerFragment.TAG) != null;
    }

    /**
     * On removal, focus is moved to the first button before the restart button leaves the adapter
     * if that button had focus, so focus is not left on a removed view.
     */
    void setHasRestartLiveAction(boolean hasAction) {
        ArrayObjectAdapter adapter = getPrimaryActionsAdapter();
        if (hasAction) {
            mRestartLiveAction.setIndex(getRestartLiveState());

            addPrimaryAction(mRestartLiveAction);
        } else {
            if (mSeekViewHolder.isViewFocusedInControlsRow(adapter.indexOf(mRestartLiveAction))) {
                mSeekViewHolder.focusAndSelectFirstButton();
            }
            adapter.remove(mRestartLiveAction);
        }
    }

    /**
     * Each secondary setter stores the action or null under its fixed id and resets the whole
     * secondary list. Map order keeps the buttons in the same positions however the setters are
     * called.
     */
    void setHadAudioSubtitles(boolean hasAudioAndSubtitles)
    {
        ArrayObjectAdapter secondaryActionsAdapter = getSecondaryActionsAdapter();

        secondaryActionsMap.put(audioAndSubtitlesAction.getId(), hasAudioAndSubtitles ? audioAndSubtitlesAction : null);
        secondaryActionsAdapter.setItems(getAvailableSecondaryActions(), actionsDuffCallbacks);
    }

    void setShowPlayerAnalyticsButton(boolean hasPlayerAnalytics) {
        final ArrayObjectAdapter secondaryActionsAdapter = getSecondaryActionsAdapter();

        secondaryActionsMap.put(playerAnalyticsAction.getId(), hasPlayerAnalytics ? playerAnalyticsAction : null);
        secondaryActionsAdapter.setItems(getAvailableSecondaryActions(), actionsDuffCallbacks);
    }

    /**
     * The stop button is shown for recording, trailer and VOD playback. Under catchup it is shown
     * only when the current playback is a VodAsset or a smart highlight. A null or any other play
     * mode hides it.
     */
    void setStopVideoAction(PlayMode playMode) {
        boolean showStopVideo = false;
        if (playMode != null) {
            switch (playMode) {
                case RECORDING:
                case TRAILER:
                case VOD:
                    showStopVideo = true;
                    break;
                case CUTV:         //catchup shows the stop button only for a vod asset or a smart-highlight object
                    showStopVideo = playbackFragment.getCurrentPlayback() instanceof VodAsset ||
                            (playbackFragment.getCurrentPlayback() instanceof ItvSmartHighlightObject);
                    break;
            }
        }

        if (showStopVideo) {
            addPrimaryAction(mStopVideoAction);
        } else {
            removePrimaryAction(mStopVideoAction);
        }
    }

    /**
     * Example: recordable, recording and not inPadin gives INDEX_STOP_RECORD (1) + 2 = 3, the
     * dimmed stop-recording icon, so toggleRecordingState will not act on it. Inside the pad-in
     * window the index stays at 0 or 1.
     */
    void setRecordable(boolean recordable, boolean recording, boolean inPadin) {
        int index = recording ? INDEX_STOP_RECORD : INDEX_START_RECORD;
        if(recordable){
            if(!inPadin) {
                index+=2;
            }
            mRecordAction.setIndex(index);
            addPrimaryAction(mRecordAction);
        }
        else{
            removePrimaryAction(mRecordAction);
        }
    }

    /**
     * When recordable is true, the third-party app button gets the label and is inserted at its
     * ordered position; otherwise it is removed.
     */
    public void setHasThirdPartyAppBtn(boolean recordable, String label) {
        getPrimaryActionsAdapter();

        if (recordable) {
            mThirdPartyAppAction.setLabel1(label);
            addPrimaryAction(mThirdPartyAppAction);

        } else {
            removePrimaryAction(mThirdPartyAppAction);
        }
    }

    private ArrayObjectAdapter getPrimaryActionsAdapter() {
        return (ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter();
    }

    private ArrayObjectAdapter getSecondaryActionsAdapter() {
        return (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter();
    }

    /**
     * Inserts the action only if it is absent, at the position computed from
     * PRIMARI_BUTTONS_ORDER. It always notifies, so an index change on a button already shown is
     * redrawn.
     */
    private void addPrimaryAction(PlaybackControlsRow.MultiAction action) {
        ArrayObjectAdapter adapter = getPrimaryActionsAdapter();
        if (adapter.indexOf(action) == -1) {
            adapter.add(findButtonIndexInPrimaryActionAdapter(action), action);
        }
        notifyActionChanged(action, adapter);
    }

    private void removePrimaryAction(PlaybackControlsRow.MultiAction action) {
        getPrimaryActionsAdapter().remove(action);
    }

    /**
     * Rebinds only the single item for the action; it does nothing when the adapter is null or the
     * action is not in it.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action, ArrayObjectAdapter adapter) {
        if (adapter != null) {
            int index = adapter.indexOf(action);
            if (index >= 0) {
                adapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    /**
     * When recordable is true the info button is shown in the secondary row; otherwise it is
     * hidden.
     */
    void setHasInfoBtn(boolean recordable) {
        ArrayObjectAdapter secondaryActionsAdapter = getSecondaryActionsAdapter();
        secondaryActionsMap.put(mInfoAction.getId(), recordable ? mInfoAction : null);
        secondaryActionsAdapter.setItems(getAvailableSecondaryActions(), actionsDuffCallbacks);
    }

    /**
     * Row view holder created in createRowViewHolder; it is null until the playback row view is
     * built.
     */
    private AutoStopSeekPlaybackTransportRowPresenter.AutoCancelSeekViewHolder mSeekViewHolder;

    public void setSeekProviderOnSeekEnabled(SeekDataProvider seekProvider) {
        mSeekProviderOnSeekEnabled = seekProvider;
    }

    /**
     * A non-null icoFont takes precedence over drawable. A glyph that TextDrawable reports as
     * unsupported, or a null drawable, falls back to the default third-party glyph. The button is
     * then redrawn if it is shown.
     */
    public void setThirdPartyAppIcon(Context context, Drawable drawable, String icoFont) {
        if (mThirdPartyAppAction != null) {
            if (icoFont != null) {
                if (TextDrawable.isSupported(context, icoFont)) {
                    drawable = createTextDrawable(context, icoFont);
                } else {
                    drawable = createTextDrawable(context, IcoFont.THIRD_PARTY_APP);
                }
            }

            if (drawable == null) {
                drawable = createTextDrawable(context, IcoFont.THIRD_PARTY_APP);
            }

            mThirdPartyAppAction.setIcon(drawable);
        }

        ArrayObjectAdapter adapter = getPrimaryActionsAdapter();
        notifyActionChanged(mThirdPartyAppAction, adapter);
    }

    /**
     * Lets the base glue handle the key first. For horizontal D-pad, minus/plus and media
     * rewind/fast-forward keys, a press cancels any pending auto stop and a release schedules one.
     * Seeking therefore ends mAutoSeekDelayMillis after the last release, for example 2000 ms
     * after the final key-up.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = super.onKey(view, keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_PLUS ||
                keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    mSeekViewHolder.cancelStopSeek();
                    break;
                case KeyEvent.ACTION_UP:
                    mSeekViewHolder.scheduleStopSeek();
                    break;
            }
        }

        return result;
    }

    /**
     * rewind and fastForward go straight to the player; onForward and onBackward go through the
     * view holder's seek-bar handling and its limits.
     */
    public void rewind() {
        getPlayerAdapter().rewind();
    }

    public void fastForward() {
        getPlayerAdapter().fastForward();
    }

    public void onForward() {
        mSeekViewHolder.onForward();
    }

    public void onBackward() {
        mSeekViewHolder.onBackward();
    }

    /**
     * Simple actions below are built once, with a fixed id, label and TextDrawable glyph icon;
     * onActionClicked tells them apart by id.
     */
    private static class PipAction extends Action {
        PipAction(Context context) {
            super(R.id.pip_mode_action);

            setLabel1(context.getString(R.string.picture_in_picture));
            setIcon(createTextDrawable(context, IcoFont.PICTURE_IN_PICTURE));
        }
    }
    /**
     * Two states sharing the same icon; the second label is the first with a leading hyphen.
     */
    private static class InappPipAction extends PlaybackControlsRow.MultiAction{
        InappPipAction(Context context){
            super(R.id.inapp_pip_mode_action);

            Drawable drawable = createTextDrawable(context, IcoFont.PICTURE_IN_PICTURE);
            Drawable drawable2 = createTextDrawable(context, IcoFont.PICTURE_IN_PICTURE);

            String label1 = context.getString(R.string.inapp_button_label);
            String label2 = "-" + context.getString(R.string.inapp_button_label);

            setDrawables(new Drawable[]{drawable, drawable2});
            setLabels(new String[]{label1, label2});
        }
    }
    private static class AudioAndSubtitlesAction extends Action {
        AudioAndSubtitlesAction(Context context) {
            super(R.id.audio_subtitles_action);

            setLabel1(context.getString(R.string.audio_and_subtitles));
            setIcon(createTextDrawable(context, IcoFont.AUDIO_SUBTITLES));
        }
    }

    private static class PlayerAnalyticsAction extends Action {
        PlayerAnalyticsAction(Context context) {
            super(R.id.player_analytics_action);

            setLabel1(context.getString(R.string.playback_action_player_analytics));
            setIcon(createTextDrawable(context, IcoFont.ANALYTICS));
        }
    }

    private static class InfoAction extends Action {
        InfoAction(Context context) {
            super(R.id.info_action);

            setLabel1(context.getString(R.string.playback_action_info));
            setIcon(createTextDrawable(context, IcoFont.INFO));
        }
    }

    private static class ThirdPartyAppAction extends PlaybackControlsRow.MultiAction {
        ThirdPartyAppAction(Context context) {
            super(R.id.third_party_app_action);

            setIcon(createTextDrawable(context, IcoFont.THIRD_PARTY_APP));
        }
    }

    /**
     * Labels and drawables follow INDEX_PLAY (0) and INDEX_PAUSE (1). It starts at pause, the
     * state it shows while playing.
     */
    private static class PlayPauseAction extends PlaybackControlsRow.MultiAction {
        PlayPauseAction(Context context) {
            super(R.id.play_pause_action);

            setLabels(new String[] {context.getString(R.string.play), context.getString(R.string.pause)});
            Drawable play = createTextDrawable(context, IcoFont.PLAY);
            Drawable pause = createTextDrawable(context, IcoFont.PAUSE);
            setDrawables(new Drawable[] {play, pause});
            setIndex(INDEX_PAUSE);
        }
    }

    /**
     * Indexes 0 and 1 are restart and live at full opacity; 2 and 3 are the same pair at alpha
     * 130, matching the +2 offset in setRestartLiveActionState.
     */
    private static class RestartLiveAction extends PlaybackControlsRow.MultiAction {
        RestartLiveAction(Context context) {
            super(R.id.restart_live_action);

            String restart = context.getString(R.string.restart_btn);
            String live = context.getString(R.string.live_tv);
            setDrawables(new Drawable[] {
                    createTextDrawable(context, IcoFont.RESTART, R.color.white_text, R.color.common_background),
                    createTextDrawable(context, IcoFont.STOP, R.color.white_text, R.color.common_background),
                    createTextDrawable(context, IcoFont.RESTART, R.color.white_text, R.color.common_background, 130),
                    createTextDrawable(context, IcoFont.STOP, R.color.white_text, R.color.common_background, 130)
            });
            setLabels(new String[] {restart, live, restart, live});
        }
    }

    /**
     * Index 0 is start recording (white) and 1 is stop recording (error colour); 2 and 3 repeat
     * them at alpha 130 for the setRecordable +2 offset.
     */
    private static class StartStopRecordingAction extends PlaybackControlsRow.MultiAction {
        StartStopRecordingAction(Context context) {
            super(R.id.start_stop_recording_action);
            setDrawables(new Drawable[]{
                    createTextDrawable(context, IcoFont.RECORD, R.color.white_text, R.color.common_background),
                    createTextDrawable(context, IcoFont.RECORD, R.color.error_message_background_color, R.color.error_message_background_color),
                    createTextDrawable(context, IcoFont.RECORD, R.color.white_text, R.color.common_background, 130),
                    createTextDrawable(context, IcoFont.RECORD, R.color.error_message_background_color, R.color.error_message_background_color, 130)
            });
            String start = context.getString(R.string.record);
            String stop = context.getString(R.string.stop_recording);
            setLabels(new String[]{start, stop, start, stop});
        }
    }

    private static class StopVideoAction extends PlaybackControlsRow.MultiAction {
        StopVideoAction(Context context) {
            super(R.id.stop_video_action);

            setLabel1(context.getString(R.string.playback_action_stop));
            setIcon(createTextDrawable(context, IcoFont.STOP));

        }
    }

    /**
     * Inner (non-static) class, so its view holder can reach the glue's fields, player adapter and
     * key listener. It keeps the seek-bar colours so they can be applied to a holder created
     * later.
     */
    class AutoStopSeekPlaybackTransportRowPresenter extends PlaybackTransportRowPresenter {
        private int seekbarDividerColor;
        private int seekbarSecondaryProgressColor;
        private int seekbarProgressColorNoFocus;
        private int seekbarProgressColor;
        private int seekbarBackgroundColor;
        private final Presenter detailsPresenter;

        AutoStopSeekPlaybackTransportRowPresenter(Presenter detailsPresenter) {
            this.detailsPresenter = detailsPresenter;
        }

        /**
         * With the focusPauseButton flag set and the row focused, reappearing puts focus on the
         * first control button; otherwise the library default runs.
         */
        @Override
        public void onReappear(RowPresenter.ViewHolder holder) {
            if (isFocusPauseButton()) {
                if (((ViewHolder)holder).view.hasFocus()) {
                    if (mSeekViewHolder != null) {
                        mSeekViewHolder.focusAndSelectFirstButton();
                    }
                }
            } else {
                super.onReappear(holder);
            }
        }

        /**
         * Registers the glue as key listener while bound, which is how onKey receives seek keys;
         * unbinding removes it.
         */
        @Override
        protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
            super.onBindRowViewHolder(vh, item);
            vh.setOnKeyListener(VideoPlayerGlue.this);
        }

        @Override
        protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
            super.onUnbindRowViewHolder(vh);
            vh.setOnKeyListener(null);
        }

        /**
         * Inflates the library's transport row layout but wraps it in the custom holder, stores it
         * in the glue, initialises it through the presenter's private initRow, then applies the
         * stored colours.
         */
        @Override
        protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_playback_transport_controls_row, parent, false);

            mSeekViewHolder = new AutoCancelSeekViewHolder(v, detailsPresenter);
            initRowPrivate(mSeekViewHolder);
            setSeekBarColors(seekbarBackgroundColor, seekbarProgressColor, seekbarProgressColorNoFocus, seekbarSecondaryProgressColor, seekbarDividerColor);
            return mSeekViewHolder;
        }

        /**
         * Calls the library's private initRow by reflection, since the holder is created here
         * rather than by the superclass. On any failure it only logs, and the row is left without
         * that setup.
         */
        private void initRowPrivate(androidx.leanback.widget.PlaybackTransportRowPresenter.ViewHolder holder) {
            try {
                Method method = PlaybackTransportRowPresenter.class.getDeclaredMethod("initRow", androidx.leanback.widget.PlaybackTransportRowPresenter.ViewHolder.class);
                method.setAccessible(true);
                method.invoke(this, holder);
            } catch (Exception e) {
                ItvLog.d(TAG, "Can't invoke initRow()", e);
            }
        }

        /**
         * Stores the colours for holders created later and applies them at once if a holder
         * exists.
         */
        public void setSeekBarColors(int backgroundColor, int progressColor, int progressColorNoFocus, int secondaryProgressColor, int dividerColor) {
            seekbarBackgroundColor = backgroundColor;
            seekbarProgressColor = progressColor;
            seekbarProgressColorNoFocus = progressColorNoFocus;
            seekbarSecondaryProgressColor = secondaryProgressColor;
            seekbarDividerColor = dividerColor;

            if (mSeekViewHolder != null) {
                mSeekViewHolder.setSeekBarColors(backgroundColor, progressColor, progressColorNoFocus, secondaryProgressColor, dividerColor);
            }
        }

        /**
         * Tracks pad-in/pad-out through padHelper and formats labels relative to it. While
         * showingSeekTime is true it keeps the position label frozen and shows the live seek
         * position in a floating label above the seek bar.
         */
        class AutoCancelSeekViewHolder extends androidx.leanback.widget.PlaybackTransportViewHolder implements CustomPlaybackTransportRowView.Callbacks {
            private StringBuilder tempBuilder = new StringBuilder();
            private PadinPadoutHelper padHelper = new PadinPadoutHelper(0, 0, 0);
            private final OutlineSpan mOutlineSpan = new OutlineSpan();
            private final SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

            private CustomPlaybackTransportRowView customPlaybackTransportRowView;
            private View seekTimeParent;
            private TextView seekTime;
            private View mRootView;
            private ThumbSeekDirectionView thumbSeekDirectionIndication;


            private SeekBar seekBar;
            private SeekSpeedIndicatorView seekSpeedIndicatorView;

            private View controlsDock;
            private View secondaryControlsDock;

            private boolean durationHasHours;
            private boolean showingSeekTime;
            private String positionStringBeforeShowSeekTime;

            /**
             * Read once per holder; when false the thumbnail views are hidden and
             * fast-forward/rewind blocks manual seek steps.
             */
            private final boolean CONFIG_USE_THUMBS = ConfigSeekForwardRewind.useThumbnails();

            /**
             * Looks up optional views by id and sets the outline used for the floating time text.
             * Views missing from the layout stay null and are checked where used.
             */
            public AutoCancelSeekViewHolder(View rootView, Presenter detailsPresenter) {
                super(AutoStopSeekPlaybackTransportRowPresenter.this, rootView, detailsPresenter);

                mRootView = rootView;
                seekBar = rootView.findViewById(R.id.playback_progress);

                seekSpeedIndicatorView = mRootView.findViewById(R.id.seek_speed_indicator);

                seekTimeParent = mRootView.findViewById(R.id.seek_thumbnail_view_parent);
                seekTime = mRootView.findViewById(R.id.seek_time);

                thumbSeekDirectionIndication = mRootView.findViewById(R.id.thumb_seek_direction_indication);

                controlsDock = mRootView.findViewById(R.id.controls_dock);
                secondaryControlsDock = mRootView.findViewById(R.id.secondary_controls_dock);

                customPlaybackTransportRowView = mRootView.findViewById(R.id.transport_row);

                final Resources res = mRootView.getResources();

                mOutlineSpan.setOutlineColor(res.getColor(R.color.seekbar_thumbnail_time_text_outline_color));
                mOutlineSpan.setOutlineStrokeWidth(res.getDimension(R.dimen.seekbar_thumbnail_time_text_outline_stroke_width));

                if (customPlaybackTransportRowView != null) {
                    customPlaybackTransportRowView.setCallbacks(this);
                }

                initSeekTime(CONFIG_USE_THUMBS);
            }

            /**
             * Without thumbnails, the thumbnail view and its direction arrow are hidden and the
             * time label gets its own translucent background instead.
             */
            private void initSeekTime(boolean useThumbnails) {
                final View seekTimeThumbView = seekTimeParent != null ? seekTimeParent.findViewById(R.id.seek_thumbnail_view) : null;
                if (!useThumbnails) {
                    // thumbnail view disabled - use alternative layout
                    if (seekTimeThumbView != null) {
                        seekTimeThumbView.setVisibility(View.GONE);
                        seekTimeParent.setBackground(null);
                    }
                    if (thumbSeekDirectionIndication != null) {
                        thumbSeekDirectionIndication.setVisibility(View.GONE);
                    }
                    if (seekTime != null) {
                        seekTime.setBackgroundColor(seekTime.getContext().getResources().getColor(R.color.common_background_alpha_20));
                    }
                }
            }

            /**
             * Reads the library's private in-seek flag from this holder by reflection. The field
             * lookup runs at most once; after a failed lookup, or if the read fails, it reports
             * false.
             */
            public boolean isInSeek() {
                if (mInSeekField == null && !mInSeekFieldFailed) {
                    try {
                        mInSeekField = PlaybackTransportRowPresenter.ViewHolder.class.getDeclaredField("mInSeek");
                        mInSeekField.setAccessible(true);
                    } catch (NoSuchFieldException e) {
                        ItvLog.e(TAG, "Can't get mInSeekField", e);
                        mInSeekFieldFailed = true;
                    }
                }

                if (mInSeekField != null) {
                    try {
                        return (boolean) mInSeekField.get(this);
                    } catch (IllegalAccessException e) {
                        ItvLog.e(TAG, "Can't get mInSeekField value", e);
                    }
                }

                return false;
            }

            /**
             * Ends the seek without committing to the seek position (the false argument passed to
             * the library).
             */
            public void stopSeek() {
                ItvLog.d(TAG, "stopSeek()");
                super.stopSeek(false);
            }

            /**
             * Single Runnable instance, so removeCallbacks in cancelStopSeek can find and drop a
             * posted auto stop.
             */
            private Runnable stopSeekRunnable = this::stopSeek;

            void cancelStopSeek() {
                mRootView.removeCallbacks(stopSeekRunnable);
            }

            /**
             * Cancels first so only one auto stop is pending. With a delay of 0 or less nothing is
             * posted.
             */
            void scheduleStopSeek() {
                if (mAutoSeekDelayMillis > 0) {
                    cancelStopSeek();
                    mRootView.postDelayed(stopSeekRunnable, mAutoSeekDelayMillis);
                }
            }

            public boolean isViewFocusedInControlsRow(int position) {
                if (customPlaybackTransportRowView != null) {
                    return customPlaybackTransportRowView.isViewFocusedInControlsRow(position);
                }
                return false;
            }

            public boolean requestFocusInControlsRow(int position) {
                return customPlaybackTransportRowView != null &&
                        customPlaybackTransportRowView.requestFocusInControlsRow(position);
            }

            /**
             * Position 0 is the leftmost primary button; the row view's focus requests are also
             * redirected here.
             */
            public boolean focusAndSelectFirstButton() {
                return requestFocusInControlsRow(0);
            }

            @Override
            public boolean onRequestFocusInDescendants() {
                return focusAndSelectFirstButton();
            }

            /**
             * Example: 5,400,000 ms / 3,600,000 = 1 > 0, so position labels include hours. The
             * duration label shows padHelper's program duration rather than the raw value, and the
             * seek bar pad markers are recomputed for the new maximum.
             */
            @Override
            protected void onSetDurationLabel(long duration) {
                durationHasHours = ((duration / 3600000L) > 0L);
                padHelper.setMax(duration);

                if (getDurationView() != null) {
                    TvUtils.formatTime(padHelper.getProgramDuration(), tempBuilder, false);
                    getDurationView().setText(tempBuilder.toString());
                }

                updateSeekBarPadinPadout();
            }

            /**
             * The position is formatted relative to pad-in/pad-out with the sign from padHelper in
             * front. While seek-time mode is active the regular label keeps the text captured on
             * entry, and the outlined live text goes to the floating label. Its position is
             * updated after layout through post.
             */
            @Override
            protected void onSetCurrentPositionLabel(long position) {
                if ((getCurrentPositionView()) != null) {

                    // position relative to padin, padout
                    TvUtils.formatTime(padHelper.getCurrentTime(position), tempBuilder, durationHasHours);

                    tempBuilder.insert(0, padHelper.getCurrentTimeSign(position));

                    getCurrentPositionView().setText(showingSeekTime ? positionStringBeforeShowSeekTime : tempBuilder.toString());

                    if (showingSeekTime) {
                        mSpanBuilder.replace(0, mSpanBuilder.length(), tempBuilder.toString());
                        mSpanBuilder.setSpan(mOutlineSpan, 0, mSpanBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        seekTime.setText(mSpanBuilder, TextView.BufferType.SPANNABLE);
                        seekTimeParent.post(this::updateSeekTextPosition);
                    }
                }
            }

            public void setSeekBarColors(int backgroundColor, int progressColor, int progressColorNoFocus, int secondaryProgressColor, int dividerColor) {
                if (seekBar != null) {
                    androidx.leanback.widget.SeekBars.setColors(seekBar, backgroundColor, progressColor, progressColorNoFocus, secondaryProgressColor, dividerColor);
                }
            }

            /**
             * Example: padin 120 s becomes 120,000 ms. The duration label is then redrawn from the
             * current max so the shown program length includes the new pads.
             */
            public void setPadinPadout(int padin, int padout) {
                //convert to milliseconds
                padHelper.setPadin(padin * 1000L);
                padHelper.setPadout(padout * 1000L);

                onSetDurationLabel(padHelper.getMax());
                updateSeekBarPadinPadout();
            }

            public void setSeekSpeedText(String seekText, boolean isMoveForward){
                if (seekSpeedIndicatorView != null) {
                    seekSpeedIndicatorView.setData(seekText, isMoveForward);
                }
            }

            /**
             * Only called from onForward and onBackward; it assumes the direction view exists in
             * the layout.
             */
            public void updateThumbSeekDirectionIndication(boolean rightArrow){
                thumbSeekDirectionIndication.updateDirection(rightArrow);
            }

            /**
             * Converts pad-in and pad-out to fractions of Integer.MAX_VALUE. Example: max
             * 3,600,000 ms and padin 300,000 ms give 300000/3600000 × 2147483647 ≈ 178,956,970. If
             * max is 0 or the pads do not fit inside max, the markers are cleared to 0, 0.
             */
            private void updateSeekBarPadinPadout() {
                if (seekBar != null && padHelper.getMax() > 0L && padHelper.getPadin() + padHelper.getPadout() < padHelper.getMax()) {
                    int secProgPadin = (int) ((double)padHelper.getPadin() / padHelper.getMax() * Integer.MAX_VALUE);
                    int secProgPadout = (int) ((double)padHelper.getPadout() / padHelper.getMax() * Integer.MAX_VALUE);

                    androidx.leanback.widget.SeekBars.setPadinPadout(seekBar, secProgPadin, secProgPadout);
                } else if (seekBar != null) {
                    androidx.leanback.widget.SeekBars.setPadinPadout(seekBar, 0, 0);
                }
            }


            /**
             * Callback from the custom row view when seeking starts or stops; it switches the
             * floating seek-time display on or off.
             */
            @Override
            public void seekStateChanged(boolean state) {
                if (state) {
                    enterShowSeekTimeMode();
                } else {
                    exitShowSeekTimeMode();
                }
            }

            /**
             * Runs once per entry: it hides both control docks (INVISIBLE keeps their layout
             * space), shows the floating time and saves the current position text so the fixed
             * label does not change during the seek.
             */
            private void enterShowSeekTimeMode() {
                if (!showingSeekTime) {
                    showingSeekTime = true;

                    controlsDock.setVisibility(View.INVISIBLE);
                    secondaryControlsDock.setVisibility(View.INVISIBLE);

                    seekTime.setVisibility(View.VISIBLE);
                    seekTimeParent.setVisibility(View.VISIBLE);

                    positionStringBeforeShowSeekTime = getCurrentPositionView() != null ? getCurrentPositionView().getText().toString() : "";
                    updateSeekTextPosition();
                }
            }

            /**
             * Restores the docks, hides the floating time and redraws the position label from the
             * glue's current position, replacing the saved text.
             */
            private void exitShowSeekTimeMode() {
                if (showingSeekTime) {
                    showingSeekTime = false;

                    controlsDock.setVisibility(View.VISIBLE);
                    secondaryControlsDock.setVisibility(View.VISIBLE);

                    seekTime.setVisibility(View.INVISIBLE);
                    seekTimeParent.setVisibility(View.INVISIBLE);

                    onSetCurrentPositionLabel(VideoPlayerGlue.this.getCurrentPosition());
                }
            }

            /**
             * Centres the label over the thumb and clamps it to the bar. Example: bar width 1000,
             * progress 250 of 1000, label width 100 gives 250 − 50 = 200. At progress 0 it gives
             * −50, which is clamped to 0. A max of 0 is treated as full progress.
             */
            private void updateSeekTextPosition() {
                if (seekTimeParent != null && seekBar != null) {
                    int seekTextWidth = seekTimeParent.getWidth();
                    int seekBarWidth = seekBar.getWidth();
                    int seekProgress = seekBar.getProgress();
                    int seekBarMax = seekBar.getMax();

                    float x = seekBarWidth * (seekBarMax != 0 ? (float)seekProgress / (float)seekBarMax : 1.0f) - (float)seekTextWidth / 2.0f;
                    x = Math.max(0.0f, x);
                    x = Math.min(seekBarWidth - seekTextWidth, x);
                    seekTimeParent.setTranslationX(x);
                }
            }

            /**
             * Always updates the arrow direction. Moving forward is refused during
             * fast-forward/rewind without thumbnails, or once the current time has reached the
             * adapter's maximum seek position; otherwise the library step runs.
             */
            @Override
            public boolean onForward() {
                updateThumbSeekDirectionIndication(true);
                return !((getPlayerAdapter().isInFastForwardRewind() && !CONFIG_USE_THUMBS) ||
                    getPlayerAdapter().getCurrentMaxSeekPosition() <= getCurrentTimeInMs()) &&
                    super.onForward();
            }

            /**
             * Backward steps are only limited by fast-forward/rewind without thumbnails; there is
             * no lower bound check here.
             */
            @Override
            public boolean onBackward() {
                updateThumbSeekDirectionIndication(false);
                return !(getPlayerAdapter().isInFastForwardRewind() && !CONFIG_USE_THUMBS) &&
                        super.onBackward();
            }
        }
    }




    public void setFocusPauseButton(boolean focusPauseButton) {
        this.focusPauseButton = focusPauseButton;
    }

    public boolean isFocusPauseButton() {
        return focusPauseButton;
    }


    public AutoStopSeekPlaybackTransportRowPresenter.AutoCancelSeekViewHolder getSeekViewHolder() {
        return mSeekViewHolder;
    }



    public void onUpdateInappPipState(boolean mInappPipModeActive) {
    }

    /**
     * Walks backwards through PRIMARI_BUTTONS_ORDER from the action's slot and returns the adapter
     * position just after the nearest earlier button that is shown. Example: adding restart (slot
     * 2) with play/pause at adapter position 0 returns 1. If no earlier button is shown, or the
     * action is not in the order list, it returns 0.
     */
    public int findButtonIndexInPrimaryActionAdapter(PlaybackControlsRow.MultiAction action) {
        ArrayObjectAdapter adapter = getPrimaryActionsAdapter();

        int index = PRIMARI_BUTTONS_ORDER.indexOf(action);

        for (int i = index - 1; i >= 0; i--) {
            if (adapter.indexOf(PRIMARI_BUTTONS_ORDER.get(i)) > -1) {
                return adapter.indexOf(PRIMARI_BUTTONS_ORDER.get(i)) + 1;
            }
        }

        return 0;
    }
}
