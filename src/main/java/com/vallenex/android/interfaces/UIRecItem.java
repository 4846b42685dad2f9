package com.vallenex.android.interfaces;

import java.util.List;

/**
 * An entry of the recordings screen: one recording, or a series grouping several.
 */
public interface UIRecItem {

    List<? extends CommonInfo> getRecChildren();
}
