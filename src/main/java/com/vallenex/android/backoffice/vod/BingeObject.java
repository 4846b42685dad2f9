package com.vallenex.android.backoffice.vod;

import com.vallenex.android.interfaces.CommonInfo;

/**
 * What the binge overlay offers at the end of a video: the content to play next (the next
 * episode, or a suggestion).
 */
public class BingeObject {
    private static final String TAG = "BingeObject";

    private final CommonInfo mNext;

    public BingeObject(CommonInfo next) {
        mNext = next;
    }

    /**
     * The content played when the countdown ends or the user picks it.
     */
    public CommonInfo getNext() {
        return mNext;
    }
}
