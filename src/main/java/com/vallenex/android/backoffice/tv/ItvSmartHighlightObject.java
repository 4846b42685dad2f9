package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

/**
 * One smart highlight: a short clip cut out of a programme that has aired, played like catch-up
 * of the programme's channel (its stream is the clip). Same JSON as {@link ItvTvAssetObject}; start
 * and end delimit the clip.
 */
public class ItvSmartHighlightObject extends ItvTvAssetObject {
    private static final String TAG = "ItvSmartHighlightObject";

    public static final Parcelable.Creator<ItvSmartHighlightObject> CREATOR = new Parcelable.Creator<ItvSmartHighlightObject>() {
        @Override
        public ItvSmartHighlightObject createFromParcel(Parcel in) {
            return new ItvSmartHighlightObject(in);
        }

        @Override
        public ItvSmartHighlightObject[] newArray(int size) {
            return new ItvSmartHighlightObject[size];
        }
    };

    public ItvSmartHighlightObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
    }

    protected ItvSmartHighlightObject(Parcel in) {
        super(in);
    }
}
