package com.vallenex.android.backoffice;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.constants.ItvObjectType;

import org.json.JSONObject;

/**
 * A person of the cast or crew (type PERSON), as listed in an asset's credits and in search
 * results; its name is what the details page shows and searches for.
 *
 * <pre>
 * { "type": "PERSON", "id": str, "name": str (default: the title), "images": {...} }
 * </pre>
 */
public class ItvPersonObject extends ItvCommonObject {
    private static final String TAG = "ItvPersonObject";

    public final String name;

    public static final Parcelable.Creator<ItvPersonObject> CREATOR = new Parcelable.Creator<ItvPersonObject>() {
        @Override
        public ItvPersonObject createFromParcel(Parcel in) {
            return new ItvPersonObject(in);
        }

        @Override
        public ItvPersonObject[] newArray(int size) {
            return new ItvPersonObject[size];
        }
    };

    public ItvPersonObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.PERSON);
        name = parser.getString(json, "name", getTitle());
    }

    protected ItvPersonObject(Parcel in) {
        super(in);
        name = new ItvJSONParser<>().getString(getSourceJSON(), "name", getTitle());
    }
}
