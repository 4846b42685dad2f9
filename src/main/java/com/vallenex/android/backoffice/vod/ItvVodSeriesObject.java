package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.VideoDetailsUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A VOD series (type VOD_SERIES): a category whose children are its seasons. The seasons come
 * with the series, each with its episodes.
 *
 * <pre>
 * { "type": "VOD_SERIES", "id": str, "uri": str, "title": str, "description": str,
 *   "images": {...}, "children": str, "year": str, "trailer": {...}?, "cc": bool, "hd": bool,
 *   "favorite": bool, "seasons": { "content": [ { "type": "VOD_SEASON", ... } ] } }
 * </pre>
 */
public class ItvVodSeriesObject extends ItvParentObject implements VideoDetailsOfUnit {
    private static final String TAG = "ItvVodSeriesObject";

    private VideoDetailsUnit mDetails;
    /**
     * The seasons in series order; not stored with offline assets.
     */
    private List<ItvVodSeasonObject> mSeasonsList;

    public static final Parcelable.Creator<ItvVodSeriesObject> CREATOR = new Parcelable.Creator<ItvVodSeriesObject>() {
        @Override
        public ItvVodSeriesObject createFromParcel(Parcel in) {
            return new ItvVodSeriesObject(in);
        }

        @Override
        public ItvVodSeriesObject[] newArray(int size) {
            return new ItvVodSeriesObject[size];
        }
    };

    public ItvVodSeriesObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
        setType(ItvObjectType.VOD_SERIES);
        read(parser, json);
    }

    protected ItvVodSeriesObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mDetails = ItvVodAssetObject.readVideoDetails(parser, json);
        mSeasonsList = new ArrayList<>();
        ItvArray seasons = parser.getItvArray(json, "seasons", ItvJSONParser.CONTENT_TAG);
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject season = seasons.optJSONObject(i);
            if (season != null) {
                mSeasonsList.add(new ItvVodSeasonObject(parser, season));
            }
        }
    }

    /**
     * The seasons of the series; an offline copy may have none.
     */
    public List<ItvVodSeasonObject> getSeasonsList() {
        return mSeasonsList;
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mDetails;
    }
}
