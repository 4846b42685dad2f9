/*
 * Messages report whether a display attempt succeeded and whether they are showing.
 */
package com.vallenex.itvfusion.tv.yourtv.inactivity;

public interface DisplayableMessage {
    boolean display();
    boolean isDisplaying();
}
