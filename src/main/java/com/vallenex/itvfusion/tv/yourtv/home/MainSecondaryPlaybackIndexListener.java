/*
 * Callback contract notified with an int index when the shown view changes.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

public interface MainSecondaryPlaybackIndexListener {
    void onIndexViewChanged(int index);
}
