/*
 * Callback interface that delivers a single untyped data object.
 */
package com.vallenex.itvfusion.tv.yourtv;

public interface DataReceivedListener {
    void onDataReceived(Object data);
}
