/*
 * Groups the recordings of one season of a series into one parcelable object. create builds a JSON
 * description holding each recording's source JSON and passes it to the parser constructor, where
 * read rebuilds the episode list as new SingleRecordingDetails objects. The parcel constructor
 * reads the list again from getSourceJSON and then reads the suggested index that writeToParcel
 * appends after the base data. getDetailsPromise fetches the season's episodes through
 * recordings_v3, replaces the held list with them and resolves to the suggested episode.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.DetailsPromised;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded episodes of one season of a series (type SEASON), put together from the
 * recordings. Its details are its suggested episode, read again with the season's episodes.
 *
 * <pre>
 * { "id": "seriesId/season", "title": series title, "seriesId": str, "seasonNumber": int,
 *   "recordings": [ recording... ] }
 * </pre>
 */
public class SeasonRecording extends ItvCommonObject implements Seasoned, DetailsPromised {
    private static final String TAG = "SeasonRecording";

    private String mSeriesId;
    private int mSeasonNumber;
    private final List<SingleRecording> mRecordings = new ArrayList<>();
    /**
     * Index into mRecordings of the episode the details show; it falls back to 0 when a fetched
     * list is too short for it.
     */
    private int mSuggestedEpisodeIdx;
    /**
     * Created by the first getDetailsPromise call and returned to every later caller. The parcel
     * constructor never sets it, so a restored season fetches its episodes again.
     */
    private transient Promise<VideoDetails> mDetailsPromise;

    public static final Parcelable.Creator<SeasonRecording> CREATOR = new Parcelable.Creator<SeasonRecording>() {
        @Override
        public SeasonRecording createFromParcel(Parcel in) {
            return new SeasonRecording(in);
        }

        @Override
        public SeasonRecording[] newArray(int size) {
            return new SeasonRecording[size];
        }
    };

    SeasonRecording(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.SEASON);
        read(parser, json);
    }

    protected SeasonRecording(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
        // Must follow super(in), because writeToParcel writes the index after the base data.
        mSuggestedEpisodeIdx = in.readInt();
    }

    /**
     * The season of the series holding the given recordings.
     */
    static SeasonRecording create(String seriesId, String seriesTitle, int seasonNumber, List<SingleRecording> recordings) {
        JSONObject json = new JSONObject();
        try {
            // The id joins series and season, e.g. seriesId "abc" and season 2 give "abc/2".
            json.put(ID_TAG, seriesId + "/" + seasonNumber);
            json.put(TITLE_TAG, seriesTitle != null ? seriesTitle : "");
            json.put("seriesId", seriesId);
            json.put("seasonNumber", seasonNumber);
            JSONArray array = new JSONArray();
            for (SingleRecording recording : recordings) {
                // The source JSON is stored rather than the objects, so the season holds new
                // copies built by read, not the recordings passed in.
                array.put(recording.getSourceJSON());
            }
            json.put("recordings", array);
        } catch (JSONException e) {
            // A failed put still builds the season, from whatever members were added before the
            // failure.
            ItvLog.w(TAG, "Can't describe season " + seasonNumber + " of " + seriesId, e);
        }
        return new SeasonRecording(new ItvJSONParser<>(), json);
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        // Clearing first means a null JSON leaves an empty list, with the series id null and the
        // season number 0.
        mRecordings.clear();
        if (json == null) {
            return;
        }
        mSeriesId = parser.getString(json, "seriesId", null);
        mSeasonNumber = parser.getInt(json, "seasonNumber", 0);
        JSONArray array = json.optJSONArray("recordings");
        // A missing array yields no recordings. An entry whose construction throws
        // InstantiationException is logged and skipped, so the list can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                mRecordings.add(new SingleRecordingDetails(parser, array.optJSONObject(i)));
            } catch (InstantiationException e) {
                ItvLog.w(TAG, "Skip recording " + i + " of " + getContentId(), e);
            }
        }
    }

    public String getId() {
        return getContentId();
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    /**
     * The recorded episodes; the list may be changed by the caller.
     */
    public List<SingleRecording> getRecordings() {
        return mRecordings;
    }

    public int getSuggestedEpisodeIdx() {
        return mSuggestedEpisodeIdx;
    }

    public void setSuggestedEpisodeIdx(int suggestedEpisodeIdx) {
        mSuggestedEpisodeIdx = suggestedEpisodeIdx;
    }

    /**
     * Reads the season's episodes again (they replace the ones held) and promises the suggested
     * episode, or null when none is left. Kept until forgotten.
     */
    @Override
    public synchronized Promise<VideoDetails> getDetailsPromise(ManagerHolder managers) {
        // The method is synchronized, so concurrent first calls share one fetch instead of
        // starting two.
        if (mDetailsPromise == null) {
            mDetailsPromise = managers.recordings_v3.promiseSeasonEpisodes(mSeriesId, mSeasonNumber)
                    .then(new Functions.F1<VideoDetails, List<SingleRecording>>() {
                        @Override
                        public VideoDetails apply(List<SingleRecording> episodes) {
                            // Locks the same monitor as getDetailsPromise, so the list replacement
                            // and the index check happen as one step.
                            synchronized (SeasonRecording.this) {
                                mRecordings.clear();
                                mRecordings.addAll(episodes);
                                if (mSuggestedEpisodeIdx >= mRecordings.size()) {
                                    // For example, with the index at 3 and only 2 episodes
                                    // fetched, the first episode is shown.
                                    mSuggestedEpisodeIdx = 0;
                                }
                                // An empty season resolves to null instead of throwing on get(0).
                                return mRecordings.isEmpty() ? null : mRecordings.get(mSuggestedEpisodeIdx);
                            }
                        }
                    });
        }
        return mDetailsPromise;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base data, matching the order the parcel constructor reads it back.
        dest.writeInt(mSuggestedEpisodeIdx);
    }
}
