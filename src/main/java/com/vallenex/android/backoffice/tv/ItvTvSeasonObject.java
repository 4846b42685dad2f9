package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.VideoDetailsOfUnit;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.interfaces.VideoDetailsUnit;

import org.json.JSONObject;

/**
 * A season of a TV series (type SEASON): a category whose children (read page by page from
 * "children") are the programmes of the season. Its details name the series it belongs to.
 *
 * <pre>
 * { "type": "SEASON", "id": str, "uri": str, "title": str, "description": str, "images": {...},
 *   "children": str (uri of the programmes), "seriesId": str, "seasonNumber": int,
 *   "year": str, "trailer": {...}?, "cc": bool, "hd": bool, "favorite": bool }
 * </pre>
 */
public class ItvTvSeasonObject extends ItvParentObject implements TvSeason, Seasoned, VideoDetailsOfUnit {
    private static final String TAG = "ItvTvSeasonObject";

    private String mSeriesId;
    private int mSeasonNumber;
    private VideoDetailsUnit mDetails;

    public static final Parcelable.Creator<ItvTvSeasonObject> CREATOR = new Parcelable.Creator<ItvTvSeasonObject>() {
        @Override
        public ItvTvSeasonObject createFromParcel(Parcel in) {
            return new ItvTvSeasonObject(in);
        }

        @Override
        public ItvTvSeasonObject[] newArray(int size) {
            return new ItvTvSeasonObject[size];
        }
    };

    public ItvTvSeasonObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
        setType(ItvObjectType.SEASON);
        read(parser, json);
    }

    protected ItvTvSeasonObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mDetails = ItvVodAssetObject.readVideoDetails(parser, json);
        if (json != null) {
            mSeriesId = parser.getString(json, "seriesId");
            mSeasonNumber = parser.getInt(json, "seasonNumber", 0);
        }
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mDetails;
    }
}
