package com.vallenex.itvfusion.tv.yourtv;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ImageUsage;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * The guide's programme on the TV: a guide programme (ItvTvAssetObject, the guide reads its
 * programmes as this class, see EpgDataManager.setDefaultScheduleBrowseClass) that also keeps
 * the posters the guide grid has fetched for it, one per image usage, so the grid draws them
 * again without asking. {@link #NULL} stands in the grid for a channel with no programme.
 */
public class AndroidTvSchedule extends ItvTvAssetObject {
    private static final String TAG = "AndroidTvSchedule";

    /**
     * The "no programme" placeholder of the guide: an empty programme, compared by identity.
     */
    public static final AndroidTvSchedule NULL = new AndroidTvSchedule(new ItvJSONParser<>(), null);

    public static final Parcelable.Creator<AndroidTvSchedule> CREATOR = new Parcelable.Creator<AndroidTvSchedule>() {
        @Override
        public AndroidTvSchedule createFromParcel(Parcel in) {
            return new AndroidTvSchedule(in);
        }

        @Override
        public AndroidTvSchedule[] newArray(int size) {
            return new AndroidTvSchedule[size];
        }
    };

    /**
     * Fetched posters; not parcelled (a copy fetches them again).
     */
    private final transient Map<ImageUsage, Bitmap> mPosters = new EnumMap<>(ImageUsage.class);

    /**
     * The constructor the guide reads programmes with (same JSON as ItvTvAssetObject).
     */
    public AndroidTvSchedule(ItvJSONParser parser, JSONObject json) {
        super(parser, json);
    }

    protected AndroidTvSchedule(Parcel in) {
        super(in);
    }

    /**
     * The poster fetched for this usage, or null when none was set yet.
     */
    public Bitmap getPoster(ImageUsage usage) {
        synchronized (mPosters) {
            return mPosters.get(usage);
        }
    }

    /**
     * Keeps the poster fetched for this usage; null forgets it.
     */
    public void setPoster(ImageUsage usage, Bitmap poster) {
        synchronized (mPosters) {
            if (poster == null) {
                mPosters.remove(usage);
            } else {
                mPosters.put(usage, poster);
            }
        }
    }
}
