/*
 * Callback contract reporting a header fragment transition through one boolean flag.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

public interface HeaderFragmentListener {
    void onHeaderFragmentTransitionStart(boolean start);
}
