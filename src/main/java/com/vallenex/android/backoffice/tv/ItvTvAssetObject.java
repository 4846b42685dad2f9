package com.vallenex.android.backoffice.tv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.MultipleSources;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A programme of the guide (type TV_SCHEDULE): it airs on one channel from a start to an end time,
 * may belong to a series and season, and carries the catch-up, restart and trick-play options the
 * back office allows for it. Its channel is looked up in the guide by "channelId".
 *
 * <pre>
 * { "type": "TV_SCHEDULE", "id": str, "programId": str (default: id), "uri": str, "title": str,
 *   "description": str, "rating": str, "images": {...}, "resources": {...} (catch-up stream),
 *   "channelId": int, "startDateTime": long ms, "endDateTime": long ms, "duration": int s,
 *   "seriesId": str, "seasonNumber": int, "episodeNumber": int, "genre": "Drama, Comedy",
 *   "year": str, "hd": bool, "repeat": bool, "catchupEnabled": bool, "restartEnabled": bool,
 *   "catchupTrickplayEnabled": bool (default true), "restartTrickplayEnabled": bool (default true),
 *   "npltTrickplayEnabled": bool (default false),
 *   "recordingTask": "UNSCHEDULED|SINGLE_ASSET|SINGLE_RECORDING|SERIES_ASSET|SERIES_RECORDING",
 *   "season": { "type": "SEASON", ... }?, "metadata": { content entry }?,
 *   "sources": { "source": [ { "type": "TV_SCHEDULE", ... } ] }? }
 * </pre>
 */
public class ItvTvAssetObject extends ItvPlayableObject implements TvAsset, Genre, Episodic, MultipleSources {
    private static final String TAG = "ItvTvAssetObject";

    private String mProgramId;
    private String mSeriesId;
    private int mChannelId;
    private long mStartDateTime;
    private long mEndDateTime;
    private String mYear;
    private boolean mHD;
    private boolean mRepeat;
    private boolean mCatchupEnabled;
    private boolean mRestartEnabled;
    private boolean mCatchupTrickplayEnabled;
    private boolean mRestartTrickplayEnabled;
    private boolean mNetworkPauseLtvTrickplayEnabled;
    private volatile Task mTask;
    private GenreUnit mGenre;
    private EpisodicUnit mEpisodic;
    private transient CommonInfo mSeason;
    private transient CommonInfo mMetadata;
    private transient ItvSourcedProgramObject[] mSources;

    public static final Parcelable.Creator<ItvTvAssetObject> CREATOR = new Parcelable.Creator<ItvTvAssetObject>() {
        @Override
        public ItvTvAssetObject createFromParcel(Parcel in) {
            return new ItvTvAssetObject(in);
        }

        @Override
        public ItvTvAssetObject[] newArray(int size) {
            return new ItvTvAssetObject[size];
        }
    };

    public ItvTvAssetObject(ItvJSONParser<?> parser, JSONObject json) {
        this(parser, json, ItvObjectType.TV_SCHEDULE);
    }

    protected ItvTvAssetObject(ItvJSONParser<?> parser, JSONObject json, ItvObjectType type) {
        super(parser, json, type);
        read(parser, json);
    }

    protected ItvTvAssetObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mTask = Task.UNSCHEDULED;
        mGenre = new GenreImpl();
        mEpisodic = new EpisodicImpl();
        mSources = new ItvSourcedProgramObject[0];
        if (json == null) {
            return;
        }
        mProgramId = parser.getString(json, "programId", getContentId());
        mSeriesId = parser.getString(json, "seriesId");
        mChannelId = parser.getInt(json, "channelId", 0);
        mStartDateTime = parser.getLong(json, "startDateTime", 0);
        mEndDateTime = parser.getLong(json, "endDateTime", 0);
        mYear = parser.getString(json, "year");
        mHD = parser.getBoolean(json, "hd", false);
        mRepeat = parser.getBoolean(json, "repeat", false);
        mCatchupEnabled = parser.getBoolean(json, "catchupEnabled", false);
        mRestartEnabled = parser.getBoolean(json, "restartEnabled", false);
        mCatchupTrickplayEnabled = parser.getBoolean(json, "catchupTrickplayEnabled", true);
        mRestartTrickplayEnabled = parser.getBoolean(json, "restartTrickplayEnabled", true);
        mNetworkPauseLtvTrickplayEnabled = parser.getBoolean(json, "npltTrickplayEnabled", false);
        String task = parser.getString(json, "recordingTask", null);
        if (task != null) {
            try {
                mTask = Task.valueOf(task);
            } catch (IllegalArgumentException e) {
                ItvLog.w(TAG, "Unknown recording task " + task + " of " + mProgramId);
            }
        }
        mGenre.setGenre(parser.getString(json, "genre"));
        mEpisodic.setSeasonNumber(parser.getInt(json, "seasonNumber", 0));
        mEpisodic.setEpisodeNumber(parser.getInt(json, "episodeNumber", 0));
        JSONObject season = parser.getJSONObject(json, "season");
        if (season != null) {
            mSeason = new ItvTvSeasonItemObject(parser, season);
        }
        JSONObject metadata = parser.getJSONObject(json, "metadata");
        if (metadata != null) {
            mMetadata = (CommonInfo) new ItvJSONParser<CommonInfo>().parse(metadata);
        }
        ItvArray sources = parser.getItvArray(json, "sources", "source");
        List<ItvSourcedProgramObject> list = new ArrayList<>();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null) {
                list.add(new ItvSourcedProgramObject(parser, source));
            }
        }
        mSources = list.toArray(new ItvSourcedProgramObject[0]);
    }

    @Override
    public String getProgramId() {
        return mProgramId;
    }

    @Override
    public String getSeriesId() {
        return mSeriesId;
    }

    /**
     * The season entry of this programme, or null when it belongs to none.
     */
    @Override
    public CommonInfo getSeasonObject() {
        return mSeason;
    }

    /**
     * The entry the details page describes this programme by (e.g. its series); the programme
     * itself when the back office sends none.
     */
    public CommonInfo getMetadataObject() {
        return mMetadata != null ? mMetadata : this;
    }

    @Override
    public ItvSourcedProgramObject[] getSources() {
        return mSources;
    }

    @Override
    public int getChannelId() {
        return mChannelId;
    }

    /**
     * The channel of the current guide with this programme's channel id, or null.
     */
    @Override
    public TvChannel getChannel() {
        EpgDataManager epg = ItvSession.getInstance().getEpg();
        return epg != null ? epg.getChannelWithId(mChannelId) : null;
    }

    /**
     * The kind of the programme's channel; LIVE when the channel is not in the guide.
     */
    @Override
    public TvChannelUnit.ChannelType getChannelType() {
        TvChannel channel = getChannel();
        return channel != null ? channel.getChannelType() : TvChannelUnit.ChannelType.LIVE;
    }

    @Override
    public long getStartDateTime() {
        return mStartDateTime;
    }

    @Override
    public long getEndDateTime() {
        return mEndDateTime;
    }

    /**
     * Length in seconds: as sent, or else the time between start and end.
     */
    @Override
    public int getDuration() {
        int duration = super.getDuration();
        if (duration <= 0 && mEndDateTime > mStartDateTime) {
            duration = (int) TimeUnit.MILLISECONDS.toSeconds(mEndDateTime - mStartDateTime);
        }
        return duration;
    }

    @Override
    public String getYear() {
        return mYear;
    }

    @Override
    public boolean isHD() {
        return mHD;
    }

    @Override
    public boolean isRepeat() {
        return mRepeat;
    }

    @Override
    public boolean isCurrentlyRunning() {
        long now = System.currentTimeMillis();
        return mStartDateTime <= now && now < mEndDateTime;
    }

    /**
     * Catch-up is possible once the programme has started, for as many hours after its start as
     * the channel keeps (no limit when the channel sets none).
     */
    @Override
    public boolean isCatchupEnabled(long time) {
        if (!mCatchupEnabled || time < mStartDateTime) {
            return false;
        }
        TvChannel channel = getChannel();
        int hours = channel instanceof ItvTvChannelObject ? ((ItvTvChannelObject) channel).getCatchupHours() : 0;
        return hours <= 0 || time - mStartDateTime <= TimeUnit.HOURS.toMillis(hours);
    }

    @Override
    public boolean isRestartEnabled() {
        return mRestartEnabled;
    }

    @Override
    public boolean isCatchupTrickplayEnabled() {
        return mCatchupTrickplayEnabled;
    }

    @Override
    public boolean isRestartTrickplayEnabled() {
        return mRestartTrickplayEnabled;
    }

    @Override
    public boolean isNetworkPauseLtvTrickplayEnabled() {
        return mNetworkPauseLtvTrickplayEnabled;
    }

    /**
     * The recording task of this programme, as sent with it or as last set by the recordings.
     */
    @Override
    public Task getRecordingTask() {
        return mTask;
    }

    /**
     * Marks the programme with its recording task (after a record or stop request, or when the
     * recordings are read).
     */
    public void setScheduled(Task task) {
        mTask = task != null ? task : Task.UNSCHEDULED;
    }

    /**
     * Asks the recordings for the future recording task that covers this programme.
     */
    @Override
    public Promise<RecordingsDataManager_v3.RecordChunk> getFutureTaskPromise() {
        return ItvSession.getInstance().home().also(managers -> managers.recordings_v3.promiseFutureTask(this));
    }

    @Override
    public String getGenre() {
        return mGenre.getGenre();
    }

    @Override
    public int getSeasonNumber() {
        return mEpisodic.getSeasonNumber();
    }

    @Override
    public int getEpisodeNumber() {
        return mEpisodic.getEpisodeNumber();
    }

    @Override
    public String getSeasonEpisodeString(Context context) {
        return mEpisodic.getSeasonEpisodeString(context);
    }
}
