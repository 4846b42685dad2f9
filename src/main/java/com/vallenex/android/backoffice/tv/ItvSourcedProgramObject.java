package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

/**
 * Another airing of the same content ("other ways to watch"): a programme on some channel, listed
 * under "sources" of a programme or series. Same JSON as {@link ItvTvAssetObject}.
 */
public class ItvSourcedProgramObject extends ItvTvAssetObject {
    private static final String TAG = "ItvSourcedProgramObject";

    public static final Parcelable.Creator<ItvSourcedProgramObject> CREATOR = new Parcelable.Creator<ItvSourcedProgramObject>() {
        @Override
        public ItvSourcedProgramObject createFromParcel(Parcel in) {
            return new ItvSourcedProgramObject(in);
        }

        @Override
        public ItvSourcedProgramObject[] newArray(int size) {
            return new ItvSourcedProgramObject[size];
        }
    };

    public ItvSourcedProgramObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
    }

    protected ItvSourcedProgramObject(Parcel in) {
        super(in);
    }
}
