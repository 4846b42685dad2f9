package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the back-office object model: any content entry (asset, program, category, app...)
 * with its id, uri, title, description, rating, images and parental restriction. The common part
 * of an entry is read here; subclasses read the rest of the same JSON.
 *
 * <pre>
 * { "type": str, "id": str, "uri": str, "title": str, "description": str, "rating": str,
 *   "adult": bool,
 *   "images": { "image": [ { "id": str, "usage": "BROWSE|DETAILS|S_DESC|CH_LOGO|...", "url": str } ] } }
 * </pre>
 *
 * A parcel carries the type and the source JSON; the receiving side parses it again.
 */
public class ItvCommonObject implements com.vallenex.android.interfaces.CommonInfo {
    private static final String TAG = "ItvCommonObject";

    public static final String ID_TAG = "id";
    public static final String URI_TAG = "uri";
    public static final String TITLE_TAG = "title";
    public static final String DESCRIPTION_TAG = "description";
    public static final String RATING_TAG = "rating";
    public static final String ADULT_TAG = "adult";
    public static final String IMAGES_TAG = "images";
    public static final String IMAGE_TAG = "image";

    private ItvObjectType mType;
    private CommonInfoUnit mCommonInfo;
    private ParentallyRestrictedUnit mParentallyRestricted;
    /**
     * The entry this object was read from, kept for parcelling; not stored with offline assets.
     */
    private transient String mSourceJson;

    public static final Parcelable.Creator<ItvCommonObject> CREATOR = new Parcelable.Creator<ItvCommonObject>() {
        @Override
        public ItvCommonObject createFromParcel(Parcel in) {
            return new ItvCommonObject(in);
        }

        @Override
        public ItvCommonObject[] newArray(int size) {
            return new ItvCommonObject[size];
        }
    };

    public ItvCommonObject() {
        this(ItvObjectType.GENERIC);
    }

    public ItvCommonObject(ItvObjectType type) {
        mType = type;
        mCommonInfo = new CommonInfoImpl();
        mParentallyRestricted = new ParentallyRestrictedImpl();
    }

    /**
     * Reads the common members of an entry. A null json gives an empty object of the type.
     */
    public ItvCommonObject(ItvJSONParser<?> parser, JSONObject json, ItvObjectType type) {
        this(type);
        if (json != null) {
            mSourceJson = json.toString();
            readCommon(parser, json);
        }
    }

    /**
     * Same, for answers whose members sit at other places: the mapper's response map gives the
     * path of each logical key. Throws InstantiationException when json is null.
     */
    public ItvCommonObject(ItvJSONParser<?> parser, JSONObject json, ItvObjectType type, ResponseDataMapper mapper) throws InstantiationException {
        this(type);
        if (json == null) {
            throw new InstantiationException("No JSON for " + type);
        }
        mSourceJson = json.toString();
        readCommon(parser, json);
        // The mapper's paths win; a key it leaves unmapped, or a member missing at its path, keeps
        // the value read above.
        mCommonInfo.setContentId(mapped(parser, json, mapper, ID_TAG, mCommonInfo.getContentId()));
        mCommonInfo.setUri(mapped(parser, json, mapper, URI_TAG, mCommonInfo.getUri()));
        mCommonInfo.setTitle(mapped(parser, json, mapper, TITLE_TAG, mCommonInfo.getTitle()));
        mCommonInfo.setDescription(mapped(parser, json, mapper, DESCRIPTION_TAG, mCommonInfo.getDescription()));
    }

    private static String mapped(ItvJSONParser<?> parser, JSONObject json, ResponseDataMapper mapper, String key, String read) {
        Object value = mapper.valueFor(parser, json, key, null);
        return value == null || value == JSONObject.NULL ? read : String.valueOf(value);
    }

    /**
     * Copy constructor: shares nothing mutable with the source except its images.
     */
    public ItvCommonObject(ItvCommonObject other) {
        mType = other.mType;
        mCommonInfo = other.mCommonInfo != null ? new CommonInfoImpl(other.mCommonInfo) : null;
        mParentallyRestricted = other.mParentallyRestricted != null ? new ParentallyRestrictedImpl(other.mParentallyRestricted) : null;
        mSourceJson = other.mSourceJson;
    }

    protected ItvCommonObject(Parcel in) {
        this(ItvObjectType.valueOfOpt(in.readString()));
        mSourceJson = in.readString();
        JSONObject json = getSourceJSON();
        if (json != null) {
            readCommon(new ItvJSONParser<>(), json);
        }
        mCommonInfo.setUri(in.readString());
    }

    private void readCommon(ItvJSONParser<?> parser, JSONObject json) {
        mCommonInfo.setContentId(parser.getString(json, ID_TAG));
        mCommonInfo.setUri(parser.getString(json, URI_TAG));
        mCommonInfo.setTitle(parser.getString(json, TITLE_TAG));
        mCommonInfo.setDescription(parser.getString(json, DESCRIPTION_TAG));
        mParentallyRestricted.setRating(parser.getString(json, RATING_TAG));
        mParentallyRestricted.setAdult(parser.getBoolean(json, ADULT_TAG, false));
        mCommonInfo.setImages(Image.parseList(parser, json));
    }

    /**
     * The JSON this object was read from, or null when it was built in code.
     */
    public JSONObject getSourceJSON() {
        if (mSourceJson == null) {
            return null;
        }
        try {
            return new JSONObject(mSourceJson);
        } catch (JSONException e) {
            ItvLog.w(TAG, "Bad source JSON for " + getTitle(), e);
            return null;
        }
    }

    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    public void setCommonInfo(CommonInfoUnit commonInfo) {
        mCommonInfo = commonInfo;
    }

    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParentallyRestricted;
    }

    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit unit) {
        mParentallyRestricted = unit;
    }

    @Override
    public ItvObjectType getType() {
        return mType;
    }

    protected void setType(ItvObjectType type) {
        mType = type;
    }

    @Override
    public String getContentId() {
        return mCommonInfo.getContentId();
    }

    @Override
    public String getUri() {
        return mCommonInfo.getUri();
    }

    @Override
    public void setUri(String uri) {
        mCommonInfo.setUri(uri);
    }

    @Override
    public String getTitle() {
        return mCommonInfo.getTitle();
    }

    public void setTitle(String title) {
        mCommonInfo.setTitle(title);
    }

    @Override
    public String getDescription() {
        return mCommonInfo.getDescription();
    }

    @Override
    public String getRating() {
        return mParentallyRestricted != null ? mParentallyRestricted.getRating() : "";
    }

    /**
     * Restricted while the parental lock is on and the entry is adult.
     */
    @Override
    public boolean isRestricted() {
        return isAdultOrRatingIsAdult() && ItvSession.getInstance().getParental().isLocked();
    }

    @Override
    public boolean isAdultOrRatingIsAdult() {
        return mParentallyRestricted != null && mParentallyRestricted.isAdult();
    }

    /**
     * Plain entries carry no stream; playable subclasses say otherwise.
     */
    @Override
    public boolean isTechnicallyPlayable() {
        return false;
    }

    public List<Image> getImages() {
        List<Image> images = mCommonInfo.getImages();
        return images != null ? images : new ArrayList<>();
    }

    @Override
    public boolean hasImage(ImageUsage usage) {
        return getImage(usage) != null;
    }

    /**
     * The first image of that usage, or null.
     */
    @Override
    public Image getImage(ImageUsage usage) {
        for (Image image : getImages()) {
            if (image.usage == usage) {
                return image;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType != null ? mType.name() : null);
        dest.writeString(mSourceJson);
        dest.writeString(getUri());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItvCommonObject) || o.getClass() != getClass()) {
            return false;
        }
        ItvCommonObject other = (ItvCommonObject) o;
        return mType == other.mType && java.util.Objects.equals(getContentId(), other.getContentId())
                && java.util.Objects.equals(getUri(), other.getUri());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mType, getContentId(), getUri());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mType + " '" + getTitle() + "' id=" + getContentId() + "}";
    }

    /**
     * One image of an entry: its usage (where it is shown), its image-service id and its url.
     */
    public static class Image {
        public final ImageUsage usage;
        public final String id;
        public final String url;

        public Image(ImageUsage usage, String id, String url) {
            this.usage = usage;
            this.id = id;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }

        /**
         * Reads "images"/"image"; entries with an unknown usage are left out.
         */
        static List<Image> parseList(ItvJSONParser<?> parser, JSONObject json) {
            List<Image> images = new ArrayList<>();
            ItvArray array = parser.getItvArray(json, IMAGES_TAG, IMAGE_TAG);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry == null) {
                    continue;
                }
                ImageUsage usage = usageOf(entry.optString("usage"));
                if (usage != null) {
                    images.add(new Image(usage, entry.optString("id"), entry.optString("url")));
                }
            }
            return images;
        }

        static ImageUsage usageOf(String name) {
            for (ImageUsage usage : ImageUsage.values()) {
                if (usage.name().equalsIgnoreCase(name)) {
                    return usage;
                }
            }
            return null;
        }
    }
}
