package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A preset of a storefront stripe: a category that stands for a whole ready-made selection (its
 * children), so a click on it opens the selection instead of the details of an item.
 */
public class ItvPresetObject extends ItvParentObject {
    private static final String TAG = "ItvPresetObject";

    public static final Parcelable.Creator<ItvPresetObject> CREATOR = new Parcelable.Creator<ItvPresetObject>() {
        @Override
        public ItvPresetObject createFromParcel(Parcel in) {
            return new ItvPresetObject(in);
        }

        @Override
        public ItvPresetObject[] newArray(int size) {
            return new ItvPresetObject[size];
        }
    };

    public ItvPresetObject() {
    }

    public ItvPresetObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
    }

    protected ItvPresetObject(Parcel in) {
        super(in);
    }
}
