/*
 * Builds a channel from back-office JSON, or rebuilds it from a parcel by parsing again the source
 * JSON the superclass keeps, so both constructors end in the same read. read sets the default kind
 * first and then fills every field from the JSON. The getters return those fields as read.
 * getChannelIntNumber derives a whole number from the number string, and toJSON hands back the
 * kept source JSON. Programmes use getCatchupHours to decide how long after their start catch-up
 * stays open.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel of the lineup (type TV_CHANNEL or LIVE_CHANNEL): the live stream with its number,
 * call sign, kind and catch-up/recording options. The programmes airing on it are
 * {@link ItvTvAssetObject}s that name it by "channelId".
 *
 * <pre>
 * { "type": "TV_CHANNEL", "id": str, "uri": str, "title": str, "images": {...},
 *   "channelId": int, "channelNumber": "5" | "5.1", "callSign": str,
 *   "channelType": "LIVE|LIVE_LINK|PPV|EAS" (default LIVE),
 *   "catchupEnabled": bool, "catchupHours": int (0: no limit), "ndvrEnabled": bool,
 *   "thumbnail": str (logo url)?, "resources": { "resource": [ ... ] } }
 * </pre>
 */
public class ItvTvChannelObject extends ItvPlayableObject implements TvChannel {
    private static final String TAG = "ItvTvChannelObject";

    private int mChannelId;
    private String mChannelNumber;
    private String mCallSign;
    private TvChannelUnit.ChannelType mChannelType;
    private boolean mCatchupEnabled;
    private int mCatchupHours;
    private boolean mNDVREnabled;
    private String mThumbnail;

    public static final Parcelable.Creator<ItvTvChannelObject> CREATOR = new Parcelable.Creator<ItvTvChannelObject>() {
        @Override
        public ItvTvChannelObject createFromParcel(Parcel in) {
            return new ItvTvChannelObject(in);
        }

        @Override
        public ItvTvChannelObject[] newArray(int size) {
            return new ItvTvChannelObject[size];
        }
    };

    public ItvTvChannelObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.TV_CHANNEL);
        read(parser, json);
    }

    /**
     * No channel field is written to the parcel separately. The superclass restores the source
     * JSON and read parses it with a fresh parser, so a new field only needs parsing in read.
     */
    protected ItvTvChannelObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        // This is set before the null check so that a channel without JSON still reports LIVE
        // instead of null.
        mChannelType = TvChannelUnit.ChannelType.LIVE;
        if (json == null) {
            return;
        }
        // "channelId" wins. When it is absent, the member under ID_TAG is used, and 0 when neither
        // is there.
        mChannelId = parser.getInt(json, "channelId", parser.getInt(json, ID_TAG, 0));
        mChannelNumber = parser.getString(json, "channelNumber");
        mCallSign = parser.getString(json, "callSign");
        String type = parser.getString(json, "channelType", null);
        if (type != null) {
            try {
                // Upper-casing with the root locale lets "ppv" match PPV on any device language.
                // An unknown name is logged and the channel stays LIVE.
                mChannelType = TvChannelUnit.ChannelType.valueOf(type.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                ItvLog.w(TAG, "Unknown channel type " + type + " of channel " + mChannelNumber);
            }
        }
        mCatchupEnabled = parser.getBoolean(json, "catchupEnabled", false);
        // 0 means no limit. ItvTvAssetObject.isCatchupEnabled also treats a negative value as no
        // limit. For example, 24 allows catch-up up to 24 hours after a programme's start.
        mCatchupHours = parser.getInt(json, "catchupHours", 0);
        mNDVREnabled = parser.getBoolean(json, "ndvrEnabled", false);
        mThumbnail = parser.getString(json, "thumbnail", null);
    }

    @Override
    public int getChannelId() {
        return mChannelId;
    }

    @Override
    public String getChannelNumber() {
        return mChannelNumber;
    }

    @Override
    public int getChannelIntNumber() {
        // Only the part before the first dot counts, trimmed: "5.1" gives 5 and " 12 " gives 12. A
        // null, non-numeric or empty part, such as "A5" or ".1", gives 0.
        if (mChannelNumber == null) {
            return 0;
        }
        int dot = mChannelNumber.indexOf('.');
        try {
            return Integer.parseInt((dot >= 0 ? mChannelNumber.substring(0, dot) : mChannelNumber).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getCallSign() {
        return mCallSign;
    }

    @Override
    public TvChannelUnit.ChannelType getChannelType() {
        return mChannelType;
    }

    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    @Override
    public boolean isCatchupEnabled() {
        return mCatchupEnabled;
    }

    /**
     * How many hours back programmes of this channel can be watched again; 0 means no limit.
     */
    public int getCatchupHours() {
        return mCatchupHours;
    }

    @Override
    public boolean isNDVREnabled() {
        return mNDVREnabled;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = getSourceJSON();
        // A channel that was not built from JSON has nothing to return, so this throws rather than
        // handing back null.
        if (json == null) {
            throw new JSONException("Channel " + mChannelNumber + " was not read from JSON");
        }
        return json;
    }
}
