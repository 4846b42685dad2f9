package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

/**
 * A TV season as it comes in content lists, search results and programme details (type SEASON):
 * the same JSON as {@link ItvTvSeasonObject}; opening it shows the seasons page of its series.
 */
public class ItvTvSeasonItemObject extends ItvTvSeasonObject {
    private static final String TAG = "ItvTvSeasonItemObject";

    public static final Parcelable.Creator<ItvTvSeasonItemObject> CREATOR = new Parcelable.Creator<ItvTvSeasonItemObject>() {
        @Override
        public ItvTvSeasonItemObject createFromParcel(Parcel in) {
            return new ItvTvSeasonItemObject(in);
        }

        @Override
        public ItvTvSeasonItemObject[] newArray(int size) {
            return new ItvTvSeasonItemObject[size];
        }
    };

    public ItvTvSeasonItemObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
    }

    protected ItvTvSeasonItemObject(Parcel in) {
        super(in);
    }
}
