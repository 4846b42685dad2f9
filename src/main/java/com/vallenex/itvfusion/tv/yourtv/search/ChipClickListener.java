package com.vallenex.itvfusion.tv.yourtv.search;

/**
 * Told when a chip (a cast member or another search term shown as a chip) is clicked: the
 * chip's title and the search filter the chips were made with.
 */
public interface ChipClickListener {

    void onChipClick(String title, String searchFilter);
}
