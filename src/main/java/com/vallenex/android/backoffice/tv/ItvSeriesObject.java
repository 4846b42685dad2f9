package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.VideoDetailsOfUnit;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.MultipleSources;
import com.vallenex.android.interfaces.VideoDetailsUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A TV series (type TV_SERIES), presented on the details page with the airings of the series on
 * the channels ("sources", the "other ways to watch").
 *
 * <pre>
 * { "type": "TV_SERIES", "id": str, "uri": str, "title": str, "description": str,
 *   "images": {...}, "year": str, "trailer": {...}?,
 *   "cc": bool, "hd": bool, "favorite": bool,
 *   "sources": { "source": [ { "type": "TV_SCHEDULE", ... } ] } }
 * </pre>
 */
public class ItvSeriesObject extends ItvCommonObject implements MultipleSources, VideoDetailsOfUnit {
    private static final String TAG = "ItvSeriesObject";

    private VideoDetailsUnit mDetails;
    private transient ItvSourcedProgramObject[] mSources;

    public static final Parcelable.Creator<ItvSeriesObject> CREATOR = new Parcelable.Creator<ItvSeriesObject>() {
        @Override
        public ItvSeriesObject createFromParcel(Parcel in) {
            return new ItvSeriesObject(in);
        }

        @Override
        public ItvSeriesObject[] newArray(int size) {
            return new ItvSeriesObject[size];
        }
    };

    public ItvSeriesObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.TV_SERIES);
        read(parser, json);
    }

    protected ItvSeriesObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mDetails = ItvVodAssetObject.readVideoDetails(parser, json);
        List<ItvSourcedProgramObject> sources = new ArrayList<>();
        ItvArray array = parser.getItvArray(json, "sources", "source");
        for (int i = 0; i < array.length(); i++) {
            JSONObject source = array.optJSONObject(i);
            if (source != null) {
                sources.add(new ItvSourcedProgramObject(parser, source));
            }
        }
        mSources = sources.toArray(new ItvSourcedProgramObject[0]);
    }

    @Override
    public ItvSourcedProgramObject[] getSources() {
        return mSources;
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mDetails;
    }
}
