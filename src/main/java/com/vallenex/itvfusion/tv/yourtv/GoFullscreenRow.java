package com.vallenex.itvfusion.tv.yourtv;

import androidx.leanback.widget.HeaderItem;

/**
 * The menu row that brings the playing video to full screen; it is enabled only while there is
 * something to show.
 */
public class GoFullscreenRow extends ClickableRow {

    public GoFullscreenRow(HeaderItem headerItem) {
        super(headerItem);
    }
}
