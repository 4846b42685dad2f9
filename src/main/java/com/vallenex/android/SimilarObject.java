package com.vallenex.android;

import android.net.Uri;

import com.vallenex.android.constants.ItvObjectType;

/**
 * The "similar titles" of one content entry: a category whose children are the content list the
 * back office picks as similar to the entry of that type and id
 * (api/content/list/similar?type=&id=).
 */
public class SimilarObject extends ItvParentObject {
    private static final String TAG = "SimilarObject";

    public static final String SIMILAR_LIST_PATH = "api/content/list/similar";

    public SimilarObject(ItvObjectType type, String contentId) {
        super();
        setChildren(SIMILAR_LIST_PATH + "?type=" + (type != null ? type.name() : "")
                + "&id=" + Uri.encode(contentId != null ? contentId : ""));
    }
}
