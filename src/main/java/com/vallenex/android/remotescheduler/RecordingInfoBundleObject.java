package com.vallenex.android.remotescheduler;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.R;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * What the recordings know of one content shown on the details screen (a programme, a recording
 * or a series): its recording, the single and series schedules that cover it, the recorded
 * seasons of its series, the record parameters the options menu edits, and the recording options
 * that follow from all of these.
 */
public class RecordingInfoBundleObject {
    private static final String TAG = "RecordingInfoBundleObject";

    private final CommonInfo mProgram;
    private final RecordingsDataManager_v3.RecordChunk mRecordingAsset;
    private final ScheduleBrowse mRecordingTask;
    private final ScheduleBrowse mSeriesRecordingSchedule;
    private final List<SeasonRecording> mSeasonRecordings;
    private RecordingsDataManager_v3.RecordParameters mRecordParameters;
    private final ArrayList<ChoiceDefinition> mChoices = new ArrayList<>();

    RecordingInfoBundleObject(CommonInfo program, RecordingsDataManager_v3.RecordChunk recordingAsset,
                              ScheduleBrowse recordingTask, ScheduleBrowse seriesRecordingSchedule,
                              List<SeasonRecording> seasonRecordings, RecordingsDataManager_v3.RecordParameters recordParameters) {
        mProgram = program;
        mRecordingAsset = recordingAsset;
        mRecordingTask = recordingTask;
        mSeriesRecordingSchedule = seriesRecordingSchedule;
        mSeasonRecordings = seasonRecordings;
        mRecordParameters = recordParameters;
    }

    /**
     * The content the bundle is about.
     */
    public CommonInfo getProgram() {
        return mProgram;
    }

    /**
     * The recording of the programme (scheduled, being recorded or recorded), or null.
     */
    public RecordingsDataManager_v3.RecordChunk getRecordingAsset() {
        return mRecordingAsset;
    }

    /**
     * The single schedule of the programme while it is not recorded yet, or null.
     */
    public ScheduleBrowse getRecordingTask() {
        return mRecordingTask;
    }

    /**
     * The series schedule of the programme's series, or null.
     */
    public ScheduleBrowse getSeriesRecordingSchedule() {
        return mSeriesRecordingSchedule;
    }

    /**
     * The schedule that covers the programme: its single schedule, else its series schedule.
     */
    public ScheduleBrowse getRecordingSchedule() {
        return mRecordingTask != null ? mRecordingTask : mSeriesRecordingSchedule;
    }

    /**
     * The recorded seasons of the programme's series, in ascending order.
     */
    public List<SeasonRecording> getSeasonRecordings() {
        return mSeasonRecordings;
    }

    public RecordingsDataManager_v3.RecordParameters getRecordParameters() {
        return mRecordParameters;
    }

    public void setRecordParameters(RecordingsDataManager_v3.RecordParameters recordParameters) {
        mRecordParameters = recordParameters;
    }

    /**
     * The programme's season number; 0 when it is no episode.
     */
    public int getSeasonNumber() {
        return mProgram instanceof Episodic ? ((Episodic) mProgram).getSeasonNumber() : 0;
    }

    // ---- options ----

    /**
     * Builds the recording options for the state at the given time (0: now): record (the
     * programme, its episode, its series), cancel, stop or delete its recording, edit or cancel
     * the series schedule with its option rows, and delete the recorded season or series.
     */
    public void generateRecordingOptions(EpgDataManager epg, long time, Context context) {
        long now = time != 0 ? time : System.currentTimeMillis();
        boolean series = !TextUtils.isEmpty(RecordingsDataManager_v3.getSeriesId(mProgram));
        boolean ended = mProgram instanceof TimedUnit && ((TimedUnit) mProgram).getEndDateTime() <= now;
        mChoices.clear();

        if (mRecordingAsset != null) {
            if (mRecordingAsset.startTime > now) {
                if (mRecordingAsset.isSeries()) {
                    mChoices.add(new ChoiceDefinition(RecordingsDataManager_v3.DISABLE_EPISODE_RECORDING)
                            .titleId(R.string.cancel_episode_recording));
                } else {
                    mChoices.add(new ChoiceDefinition(series ? R.string.cancel_episode_recording : R.string.cancel_single_recording));
                }
            } else if (mRecordingAsset.endTime > now) {
                mChoices.add(new ChoiceDefinition(R.string.stop_recording));
            } else {
                mChoices.add(new ChoiceDefinition(R.string.delete_recording));
            }
        } else if (!ended && RecordingsDataManager_v3.isRecordable(mProgram)) {
            if (series && mSeriesRecordingSchedule != null) {
                mChoices.add(new ChoiceDefinition(RecordingsDataManager_v3.ENABLE_EPISODE_RECORDING)
                        .titleId(R.string.record_episode));
            } else {
                mChoices.add(new ChoiceDefinition(series ? R.string.record_episode : R.string.record));
            }
        }

        if (series) {
            if (mSeriesRecordingSchedule != null) {
                mChoices.add(new ChoiceDefinition(R.string.edit_series_recording));
                addSeriesOptionRows(epg, context);
                mChoices.add(new ChoiceDefinition(R.string.cancel_series_recording));
            } else if (!ended && RecordingsDataManager_v3.isRecordable(mProgram)) {
                mChoices.add(new ChoiceDefinition(R.string.record_series));
                addSeriesOptionRows(epg, context);
            }
            SeasonRecording season = mProgram instanceof Episodic
                    ? getSeasonRecording((Episodic) mProgram, mSeasonRecordings) : null;
            if (season != null && !season.getRecordings().isEmpty()) {
                mChoices.add(new ChoiceDefinition(R.string.delete_season_recording));
            }
            if (!mSeasonRecordings.isEmpty()) {
                mChoices.add(new ChoiceDefinition(R.string.delete_series_recording));
            }
        }
    }

    private void addSeriesOptionRows(EpgDataManager epg, Context context) {
        ChoiceDefinition source = new ChoiceDefinition(RecordingsDataManager_v3.RECORD_SERIES_SOURCE);
        if (mRecordParameters.shouldRecordFromCurrentChannel()) {
            source.title(context.getString(R.string.record_from_current_channel, getChannelCallsign(epg)));
        } else {
            source.titleId(R.string.record_from_all_channels);
        }
        mChoices.add(source);
        mChoices.add(new ChoiceDefinition(RecordingsDataManager_v3.RECORD_SERIES_EPISODES_TYPE)
                .titleId(mRecordParameters.recordNewEpisodesOnly
                        ? R.string.record_new_episodes_only : R.string.record_all_available_episodes));
        int keep;
        switch (mRecordParameters.episodesCount) {
            case 5:
                keep = R.string.record_keep_5_episodes;
                break;
            case 10:
                keep = R.string.record_keep_10_episodes;
                break;
            default:
                keep = R.string.record_keep_all_episodes;
                break;
        }
        mChoices.add(new ChoiceDefinition(RecordingsDataManager_v3.RECORD_SERIES_KEEP_TYPE).titleId(keep));
    }

    /**
     * The options built by the last generateRecordingOptions.
     */
    public ArrayList<ChoiceDefinition> getAtvChoice() {
        return mChoices;
    }

    // ---- texts ----

    /**
     * The call sign of the programme's channel; "" when the channel is not known.
     */
    public String getChannelCallsign(EpgDataManager epg) {
        TvChannel channel = null;
        if (mProgram instanceof TvProgram) {
            channel = ((TvProgram) mProgram).getChannel();
            if (channel == null && epg != null) {
                channel = epg.getChannelWithId(((TvProgram) mProgram).getChannelId());
            }
        }
        return channel != null && channel.getCallSign() != null ? channel.getCallSign() : "";
    }

    /**
     * The id of the programme's channel, for recording a series from that channel only.
     */
    public int getMatchingChannelId() {
        return mProgram instanceof TvProgram ? ((TvProgram) mProgram).getChannelId() : 0;
    }

    /**
     * How confirmations name the recording: "episode" for an episode of a series, else the title.
     */
    public String getSingleRecordingDisplayTitle(Context context) {
        if (!TextUtils.isEmpty(RecordingsDataManager_v3.getSeriesId(mProgram)) || mProgram == null
                || TextUtils.isEmpty(mProgram.getTitle())) {
            return context.getString(R.string.episode);
        }
        return mProgram.getTitle();
    }

    /**
     * The title of the series the programme's season belongs to.
     */
    public String getSeasonTitle() {
        SeasonRecording season = mProgram instanceof Episodic
                ? getSeasonRecording((Episodic) mProgram, mSeasonRecordings) : null;
        if (season != null && !TextUtils.isEmpty(season.getTitle())) {
            return season.getTitle();
        }
        return mProgram != null ? mProgram.getTitle() : "";
    }

    public boolean seasonHasProtectedEpisodes() {
        SeasonRecording season = mProgram instanceof Episodic
                ? getSeasonRecording((Episodic) mProgram, mSeasonRecordings) : null;
        return season != null && hasProtected(season);
    }

    public boolean seriesHasProtectedEpisodes() {
        for (SeasonRecording season : mSeasonRecordings) {
            if (hasProtected(season)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProtected(SeasonRecording season) {
        for (SingleRecording recording : season.getRecordings()) {
            if (recording.isProtected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text in bold for an HTML message.
     */
    public String addBoldHTMLtags(String text) {
        return "<b>" + text + "</b>";
    }

    /**
     * The season of the list with the episode's season number, or null.
     */
    public static SeasonRecording getSeasonRecording(Episodic episode, List<SeasonRecording> seasons) {
        if (episode == null || seasons == null) {
            return null;
        }
        for (SeasonRecording season : seasons) {
            if (season.getSeasonNumber() == episode.getSeasonNumber()) {
                return season;
            }
        }
        return null;
    }
}
