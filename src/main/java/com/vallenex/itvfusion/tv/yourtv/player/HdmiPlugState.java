package com.vallenex.itvfusion.tv.yourtv.player;

/**
 * What the player did when the HDMI output was unplugged: live TV is stopped (and the last channel
 * played again on re-plug), other content is paused (and resumed on re-plug). Plugging in again
 * brings the state back to none.
 */
public class HdmiPlugState {
    private static final String TAG = HdmiPlugState.class.getSimpleName();

    private enum State {
        NONE,
        PAUSED_BY_HDMI,
        STOPPED_BY_HDMI
    }

    private State state = State.NONE;

    public void stoppedByHdmi() {
        state = State.STOPPED_BY_HDMI;
    }

    public void setPausedByHdmi() {
        state = State.PAUSED_BY_HDMI;
    }

    public boolean isStoppedByHdmi() {
        return state == State.STOPPED_BY_HDMI;
    }

    public boolean isPausedByHdmi() {
        return state == State.PAUSED_BY_HDMI;
    }

    /**
     * The output is plugged in again; whatever the unplug did has been handled.
     */
    public void onPlugged() {
        state = State.NONE;
    }
}
