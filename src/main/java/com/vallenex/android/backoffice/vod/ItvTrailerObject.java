package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.constants.ItvObjectType;

import org.json.JSONObject;

/**
 * The trailer of a VOD asset or series (type TRAILER): a playable entry, always played from the
 * start in trailer mode.
 *
 * <pre>
 * { "type": "TRAILER", "id": str, "uri": str, "title": str, "images": {...},
 *   "duration": int s, "resources": { "resource": [ ... ] } }
 * </pre>
 */
public class ItvTrailerObject extends ItvPlayableObject {
    private static final String TAG = "ItvTrailerObject";

    public static final Parcelable.Creator<ItvTrailerObject> CREATOR = new Parcelable.Creator<ItvTrailerObject>() {
        @Override
        public ItvTrailerObject createFromParcel(Parcel in) {
            return new ItvTrailerObject(in);
        }

        @Override
        public ItvTrailerObject[] newArray(int size) {
            return new ItvTrailerObject[size];
        }
    };

    public ItvTrailerObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.TRAILER);
    }

    protected ItvTrailerObject(Parcel in) {
        super(in);
    }
}
