package com.vallenex.android.remotescheduler;

import android.os.Parcel;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.DetailsPromised;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONObject;

/**
 * A recorded asset as the recordings page lists it (type SINGLE_RECORDING): a playable entry with
 * the time of the programme it records. Its details (the full recording) are read from the
 * remote scheduler on demand and kept until forgotten.
 */
public class RecAsset extends ItvPlayableObject implements TimedUnit, DetailsPromised {
    private static final String TAG = "RecAsset";

    protected long mStartDateTime;
    protected long mEndDateTime;
    private transient Promise<VideoDetails> mDetailsPromise;

    public RecAsset(ItvJSONParser<?> parser, JSONObject json, ItvObjectType type) {
        super(parser, json, type);
    }

    protected RecAsset(Parcel in) {
        super(in);
        mStartDateTime = in.readLong();
        mEndDateTime = in.readLong();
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
     * The recording with its details, read once from the recordings manager and kept.
     */
    @Override
    public synchronized Promise<VideoDetails> getDetailsPromise(ManagerHolder managers) {
        if (mDetailsPromise == null) {
            mDetailsPromise = managers.recordings_v3.promiseRecordingDetails(getContentId())
                    .then(new com.vallenex.android.utils.Functions.F1<VideoDetails, SingleRecording>() {
                        @Override
                        public VideoDetails apply(SingleRecording recording) {
                            return recording;
                        }
                    });
        }
        return mDetailsPromise;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mStartDateTime);
        dest.writeLong(mEndDateTime);
    }
}
