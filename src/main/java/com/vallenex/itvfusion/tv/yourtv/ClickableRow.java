package com.vallenex.itvfusion.tv.yourtv;

import android.view.View;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;

/**
 * A menu row that acts on a click of its header instead of showing a page. Without a click
 * listener the row is shown disabled and is skipped by navigation.
 */
public class ClickableRow extends Row {

    private View.OnClickListener clickListener;

    public ClickableRow(HeaderItem headerItem) {
        super(headerItem);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }
}
