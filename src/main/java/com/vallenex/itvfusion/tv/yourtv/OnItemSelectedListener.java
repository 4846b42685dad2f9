package com.vallenex.itvfusion.tv.yourtv;

/**
 * Told when an item of a list gains focus.
 */
public interface OnItemSelectedListener {

    void onItemSelected();
}
