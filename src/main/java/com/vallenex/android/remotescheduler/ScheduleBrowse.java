package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recording schedule of the remote scheduler as the scheduled-recordings list shows it: a
 * single programme not recorded yet, or a series (type TV_SERIES) with its options. It carries
 * the programme it was made for, shown as its details.
 *
 * <pre>
 * { "id": str, "scheduleType": "SINGLE|SERIES", "title": str, "images": {...},
 *   "programId": str, "seriesId": str?, "startDateTime": long ms, "endDateTime": long ms,
 *   "matchingChannelId": int, "newEpisodesOnly": bool, "keepEpisodes": int (-1: all),
 *   "contents": { "content": [ programme ] } }
 * </pre>
 */
public class ScheduleBrowse extends ItvCommonObject {
    private static final String TAG = "ScheduleBrowse";

    private boolean mSeries;
    private String mProgramId;
    private String mSeriesId;
    private long mStartDateTime;
    private long mEndDateTime;
    private RecordingsDataManager_v3.RecordParameters mRecordParameters;
    private CommonInfo mDetails;

    public static final Parcelable.Creator<ScheduleBrowse> CREATOR = new Parcelable.Creator<ScheduleBrowse>() {
        @Override
        public ScheduleBrowse createFromParcel(Parcel in) {
            return new ScheduleBrowse(in);
        }

        @Override
        public ScheduleBrowse[] newArray(int size) {
            return new ScheduleBrowse[size];
        }
    };

    public ScheduleBrowse(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, typeOf(json));
        read(parser, json);
    }

    protected ScheduleBrowse(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private static ItvObjectType typeOf(JSONObject json) {
        return json != null && "SERIES".equalsIgnoreCase(json.optString("scheduleType"))
                ? ItvObjectType.TV_SERIES : ItvObjectType.TV_SCHEDULE;
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mRecordParameters = new RecordingsDataManager_v3.RecordParameters();
        if (json == null) {
            return;
        }
        mSeries = typeOf(json) == ItvObjectType.TV_SERIES;
        mProgramId = parser.getString(json, "programId", null);
        mSeriesId = parser.getString(json, "seriesId", null);
        mStartDateTime = parser.getLong(json, "startDateTime", 0);
        mEndDateTime = parser.getLong(json, "endDateTime", 0);
        mRecordParameters = RecordingsDataManager_v3.RecordParameters.fromJSON(json);
        JSONObject contents = parser.getJSONObject(json, ItvJSONParser.CONTENTS_TAG);
        JSONArray programs = contents != null ? contents.optJSONArray(ItvJSONParser.CONTENT_TAG) : null;
        if (programs != null && programs.length() > 0 && programs.optJSONObject(0) != null) {
            mDetails = new ItvTvAssetObject(parser, programs.optJSONObject(0));
        }
    }

    /**
     * The schedule id.
     */
    public String getId() {
        return getContentId();
    }

    public boolean isSeries() {
        return mSeries;
    }

    /**
     * The programme the schedule was made for.
     */
    public String getProgramId() {
        return mProgramId;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    /**
     * Start of the scheduled programme (for a series, of the programme it was made for).
     */
    public long getStartDateTime() {
        return mStartDateTime;
    }

    public long getEndDateTime() {
        return mEndDateTime;
    }

    /**
     * The options of the schedule (series, channels, new episodes only, episodes kept).
     */
    public RecordingsDataManager_v3.RecordParameters getRecordParameters() {
        return mRecordParameters;
    }

    /**
     * What the details screen shows for the schedule: its programme, or the schedule itself when
     * it came without one.
     */
    public CommonInfo getDetails() {
        return mDetails != null ? mDetails : this;
    }

    /**
     * Takes the options and programme of the same schedule read again.
     */
    void updateFrom(ScheduleBrowse loaded) {
        RecordingsDataManager_v3.RecordParameters params = loaded.getRecordParameters();
        mRecordParameters.isSeries = params.isSeries;
        mRecordParameters.recordNewEpisodesOnly = params.recordNewEpisodesOnly;
        mRecordParameters.episodesCount = params.episodesCount;
        mRecordParameters.matchingChannelId = params.matchingChannelId;
        if (loaded.mDetails != null) {
            mDetails = loaded.mDetails;
        }
        ItvLog.d(TAG, "updated " + getId() + " " + mRecordParameters);
    }
}
