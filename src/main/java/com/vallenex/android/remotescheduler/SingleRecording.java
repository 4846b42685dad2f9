package com.vallenex.android.remotescheduler;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A network recording of one programme (type SINGLE_RECORDING): the recorded stream with the
 * programme it records (primary asset), its series, season and episode, the series schedule that
 * made it (none for a single recording), its protection and its time. The members are read
 * through a ResponseDataMapper, so subclasses may find them at other places of the answer.
 *
 * <pre>
 * { "type": "SINGLE_RECORDING", "id": str, "uri": str, "title": str, "description": str,
 *   "images": {...}, "resources": {...}, "position": int s, "primaryAssetId": str,
 *   "seriesId": str?, "seasonNumber": int, "episodeNumber": int, "scheduleId": str?,
 *   "channelId": int, "startDateTime": long ms, "endDateTime": long ms, "protected": bool }
 * </pre>
 */
public class SingleRecording extends RecAsset implements TvRecording, VideoDetails, Episodic {
    private static final String TAG = "SingleRecording";

    protected static final String PRIMARY_ASSET_ID = "SingleRecording.primaryAssetId";
    protected static final String SERIES_ID = "SingleRecording.seriesId";
    protected static final String SCHEDULE_ID = "SingleRecording.scheduleId";
    protected static final String SEASON_NUMBER = "SingleRecording.seasonNumber";
    protected static final String EPISODE_NUMBER = "SingleRecording.episodeNumber";
    protected static final String CHANNEL_ID = "SingleRecording.channelId";
    protected static final String START = "SingleRecording.startDateTime";
    protected static final String END = "SingleRecording.endDateTime";
    protected static final String PROTECTED = "SingleRecording.protected";

    private static final ResponseDataMapper RESP_MAPPER = new SingleRecordingResponseMapper();

    private String mPrimaryAssetId;
    private String mSeriesId;
    private String mScheduleId;
    private int mSeasonNumber;
    private int mEpisodeNumber;
    private int mChannelId;
    private boolean mProtected;
    private TvProgram mSchedule;
    private transient SeasonRecording mParentSeason;

    public static final Parcelable.Creator<SingleRecording> CREATOR = new Parcelable.Creator<SingleRecording>() {
        @Override
        public SingleRecording createFromParcel(Parcel in) {
            return new SingleRecording(in);
        }

        @Override
        public SingleRecording[] newArray(int size) {
            return new SingleRecording[size];
        }
    };

    /**
     * Maps the members of a recording answer to their logical keys.
     */
    public static class SingleRecordingResponseMapper extends ResponseDataMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> responseMap) {
            responseMap.put(PRIMARY_ASSET_ID, new String[]{"primaryAssetId"});
            responseMap.put(SERIES_ID, new String[]{"seriesId"});
            responseMap.put(SCHEDULE_ID, new String[]{"scheduleId"});
            responseMap.put(SEASON_NUMBER, new String[]{"seasonNumber"});
            responseMap.put(EPISODE_NUMBER, new String[]{"episodeNumber"});
            responseMap.put(CHANNEL_ID, new String[]{"channelId"});
            responseMap.put(START, new String[]{"startDateTime"});
            responseMap.put(END, new String[]{"endDateTime"});
            responseMap.put(PROTECTED, new String[]{"protected"});
        }
    }

    protected SingleRecording(Parcel in) {
        super(in);
        JSONObject json = getSourceJSON();
        if (json != null) {
            read(new ItvJSONParser<>(), json, RESP_MAPPER);
        }
        mProtected = in.readInt() != 0;
        mSchedule = in.readParcelable(SingleRecording.class.getClassLoader());
    }

    public SingleRecording(ItvJSONParser<?> parser, JSONObject jObj) throws InstantiationException {
        this(parser, jObj, ItvObjectType.SINGLE_RECORDING, RESP_MAPPER);
    }

    /**
     * Throws InstantiationException when there is no JSON.
     */
    public SingleRecording(ItvJSONParser<?> parser, JSONObject jObj, ItvObjectType type, ResponseDataMapper mapper) throws InstantiationException {
        super(parser, requireJson(jObj, type), type);
        read(parser, jObj, mapper);
    }

    private static JSONObject requireJson(JSONObject json, ItvObjectType type) throws InstantiationException {
        if (json == null) {
            throw new InstantiationException("No JSON for " + type);
        }
        return json;
    }

    private void read(ItvJSONParser<?> parser, JSONObject json, ResponseDataMapper mapper) {
        mPrimaryAssetId = string(mapper.valueFor(parser, json, PRIMARY_ASSET_ID, null));
        mSeriesId = string(mapper.valueFor(parser, json, SERIES_ID, null));
        mScheduleId = string(mapper.valueFor(parser, json, SCHEDULE_ID, null));
        mSeasonNumber = (int) number(mapper.valueFor(parser, json, SEASON_NUMBER, null));
        mEpisodeNumber = (int) number(mapper.valueFor(parser, json, EPISODE_NUMBER, null));
        mChannelId = (int) number(mapper.valueFor(parser, json, CHANNEL_ID, null));
        mStartDateTime = number(mapper.valueFor(parser, json, START, null));
        mEndDateTime = number(mapper.valueFor(parser, json, END, null));
        mProtected = Boolean.TRUE.equals(mapper.valueFor(parser, json, PROTECTED, null));
    }

    private static String string(Object value) {
        return value == null || value == JSONObject.NULL || "".equals(value) ? null : String.valueOf(value);
    }

    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // ---- recording ----

    /**
     * The recording id (the task id stop, delete and protect requests use).
     */
    public String getId() {
        return getContentId();
    }

    /**
     * The programme id of the recorded programme.
     */
    public String getPrimaryAssetId() {
        return mPrimaryAssetId != null ? mPrimaryAssetId : "";
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    /**
     * The series schedule that made this recording; null for a single recording.
     */
    public String getScheduleId() {
        return mScheduleId;
    }

    /**
     * The recorded programme, when the recording came with it.
     */
    public TvProgram getSchedule() {
        return mSchedule;
    }

    public void setSchedule(TvProgram schedule) {
        mSchedule = schedule;
    }

    /**
     * When the recorded programme starts.
     */
    public long getScheduleStartDateTime() {
        return getStartDateTime();
    }

    public ExternalSourceType getExternalSourceType() {
        return ExternalSourceType.NETWORK_RECORDING;
    }

    /**
     * The recorded season this recording was opened from (for the episodes button), or null.
     */
    public SeasonRecording getParentSeason() {
        return mParentSeason;
    }

    public void setParentSeason(SeasonRecording parentSeason) {
        mParentSeason = parentSeason;
    }

    public RecordingsDataManager_v3.RecordChunk toRecordChunk() {
        return new RecordingsDataManager_v3.RecordChunk(getId(), mPrimaryAssetId, mScheduleId, mProtected,
                mStartDateTime, mEndDateTime);
    }

    @Override
    public boolean isProtected() {
        return mProtected;
    }

    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Override
    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }

    /**
     * "S2 E5", "S2" or "E5"; empty when neither number is known.
     */
    @Override
    public String getSeasonEpisodeString(Context context) {
        StringBuilder text = new StringBuilder();
        if (mSeasonNumber > 0) {
            text.append('S').append(mSeasonNumber);
        }
        if (mEpisodeNumber > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append('E').append(mEpisodeNumber);
        }
        return text.toString();
    }

    // ---- programme ----

    @Override
    public TvChannel getChannel() {
        if (mSchedule != null) {
            return mSchedule.getChannel();
        }
        EpgDataManager epg = ItvSession.getInstance().getEpg();
        return epg != null ? epg.getChannelWithId(mChannelId) : null;
    }

    @Override
    public int getChannelId() {
        return mSchedule != null ? mSchedule.getChannelId() : mChannelId;
    }

    @Override
    public TvChannelUnit.ChannelType getChannelType() {
        TvChannel channel = getChannel();
        return channel != null ? channel.getChannelType() : TvChannelUnit.ChannelType.LIVE;
    }

    @Override
    public String getYear() {
        return mSchedule != null ? mSchedule.getYear() : null;
    }

    @Override
    public boolean isHD() {
        return mSchedule != null && mSchedule.isHD();
    }

    @Override
    public boolean isRepeat() {
        return mSchedule != null && mSchedule.isRepeat();
    }

    /**
     * True while the programme is being recorded.
     */
    @Override
    public boolean isCurrentlyRunning() {
        long now = System.currentTimeMillis();
        return mStartDateTime <= now && now < mEndDateTime;
    }

    /**
     * A recording plays as a recording, never as catch-up or restart.
     */
    @Override
    public boolean isCatchupEnabled(long time) {
        return false;
    }

    @Override
    public boolean isRestartEnabled() {
        return false;
    }

    @Override
    public boolean isCatchupTrickplayEnabled() {
        return mSchedule != null && mSchedule.isCatchupTrickplayEnabled();
    }

    @Override
    public boolean isRestartTrickplayEnabled() {
        return mSchedule != null && mSchedule.isRestartTrickplayEnabled();
    }

    @Override
    public boolean isNetworkPauseLtvTrickplayEnabled() {
        return mSchedule != null && mSchedule.isNetworkPauseLtvTrickplayEnabled();
    }

    /**
     * A recording of a series schedule or a single one; an asset once recorded, a recording while
     * scheduled or being recorded.
     */
    @Override
    public Task getRecordingTask() {
        boolean recorded = mEndDateTime <= System.currentTimeMillis();
        if (mScheduleId != null) {
            return recorded ? Task.SERIES_ASSET : Task.SERIES_RECORDING;
        }
        return recorded ? Task.SINGLE_ASSET : Task.SINGLE_RECORDING;
    }

    /**
     * This recording while it has not ended; null once recorded.
     */
    @Override
    public Promise<RecordingsDataManager_v3.RecordChunk> getFutureTaskPromise() {
        return Promise.forValue(mEndDateTime > System.currentTimeMillis() ? toRecordChunk() : null);
    }

    // ---- details ----

    @Override
    public boolean hasTrailer() {
        return false;
    }

    @Override
    public String getTrailer() {
        return null;
    }

    @Override
    public boolean isCC() {
        return false;
    }

    /**
     * Recordings are not on the watch list.
     */
    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mProtected ? 1 : 0);
        dest.writeParcelable(mSchedule, flags);
    }
}
