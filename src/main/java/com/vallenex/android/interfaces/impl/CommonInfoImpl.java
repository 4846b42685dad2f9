package com.vallenex.android.interfaces.impl;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.interfaces.CommonInfoUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of a {@link CommonInfoUnit}; also the form the unit is stored in offline.
 */
public class CommonInfoImpl implements CommonInfoUnit {
    private static final String TAG = "CommonInfoImpl";

    private String mContentId;
    private String mUri;
    private String mTitle;
    private String mDescription;
    private List<ItvCommonObject.Image> mImages = new ArrayList<>();

    public CommonInfoImpl() {
    }

    /**
     * Copies the values of another unit; the image list is a new list of the same images. A null
     * source gives an empty unit.
     */
    public CommonInfoImpl(CommonInfoUnit other) {
        if (other != null) {
            mContentId = other.getContentId();
            mUri = other.getUri();
            mTitle = other.getTitle();
            mDescription = other.getDescription();
            if (other.getImages() != null) {
                mImages = new ArrayList<>(other.getImages());
            }
        }
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    @Override
    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public List<ItvCommonObject.Image> getImages() {
        return mImages;
    }

    @Override
    public void setImages(List<ItvCommonObject.Image> images) {
        mImages = images;
    }
}
