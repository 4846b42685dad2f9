package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * A category: a content entry whose children (assets, channels, sub-categories) are loaded page
 * by page from the uri in "children". Subclasses change where the pages come from by overriding
 * {@link #makePagerFactory()}.
 *
 * <pre>
 * { "type": "CATEGORY", "id": str, "title": str, "children": str (uri of the children list),
 *   "images": {...} }
 * </pre>
 */
public class ItvParentObject extends ItvCommonObject {
    private static final String TAG = "ItvParentObject";

    public static final String CHILDREN_TAG = "children";

    /**
     * A parent with no children, used where only navigation matters (e.g. a stripe that just
     * points somewhere).
     */
    public static final ItvParentObject DUMMY = new ItvParentObject();

    private String mChildren;
    private transient PagerPromise<List<CommonInfo>> mPagingPromise;
    private transient long mPagingCreatedAt;

    public static final Parcelable.Creator<ItvParentObject> CREATOR = new Parcelable.Creator<ItvParentObject>() {
        @Override
        public ItvParentObject createFromParcel(Parcel in) {
            return new ItvParentObject(in);
        }

        @Override
        public ItvParentObject[] newArray(int size) {
            return new ItvParentObject[size];
        }
    };

    public ItvParentObject() {
        super(ItvObjectType.CATEGORY);
        mChildren = "";
    }

    public ItvParentObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.CATEGORY);
        mChildren = json != null ? parser.getString(json, CHILDREN_TAG, getUri()) : "";
    }

    protected ItvParentObject(Parcel in) {
        super(in);
        mChildren = in.readString();
    }

    /**
     * The uri the children are read from.
     */
    public String getChildren() {
        return mChildren;
    }

    public void setChildren(String children) {
        mChildren = children;
    }

    /**
     * Builds the source of the pages; by default the category list of the children uri.
     */
    protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        return new PagerPromise.CategoryPageFactory(ItvSession.getInstance(), this);
    }

    /**
     * The pager of the children, made on first use and kept until {@link #invalidateChildren()}.
     */
    public synchronized PagerPromise<List<CommonInfo>> getPagingPromise() {
        if (mPagingPromise == null) {
            mPagingPromise = new PagerPromise<>(ItvSession.getInstance(), makePagerFactory());
            mPagingCreatedAt = System.currentTimeMillis();
        }
        return mPagingPromise;
    }

    /**
     * True when the loaded children are older than ttlMillis (or none were loaded).
     */
    public synchronized boolean isExpired(long ttlMillis) {
        return mPagingPromise == null || System.currentTimeMillis() - mPagingCreatedAt > ttlMillis;
    }

    /**
     * Drops the loaded children; the next {@link #getPagingPromise()} loads them again.
     */
    public synchronized void invalidateChildren() {
        mPagingPromise = null;
    }

    /**
     * True while the parental lock is on: restricted children are then left out.
     */
    public boolean getFilterRestricted() {
        return ItvSession.getInstance().getParental().isLocked();
    }

    /**
     * A category has its own image only when the back office sent one.
     */
    public boolean hasOwnImage() {
        return !getImages().isEmpty();
    }

    /**
     * Whether the children may be offered as launcher recommendations.
     */
    public boolean showContentInRecommendations() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mChildren);
    }
}
