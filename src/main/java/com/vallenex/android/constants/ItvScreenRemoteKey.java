package com.vallenex.android.constants;

import android.view.KeyEvent;

/**
 * Remote-control keys another screen (phone remote, multiscreen server) can press on this device,
 * with the Android key code each one is played as. A key with code 0 has no Android equivalent and
 * is not played.
 */
public enum ItvScreenRemoteKey {
    UP(KeyEvent.KEYCODE_DPAD_UP),
    DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
    LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
    RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
    OK(KeyEvent.KEYCODE_DPAD_CENTER),
    BACK(KeyEvent.KEYCODE_BACK),
    MENU(KeyEvent.KEYCODE_MENU),
    INFO(KeyEvent.KEYCODE_INFO),
    GUIDE(KeyEvent.KEYCODE_GUIDE),
    PLAY_PAUSE(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE),
    STOP(KeyEvent.KEYCODE_MEDIA_STOP),
    REWIND(KeyEvent.KEYCODE_MEDIA_REWIND),
    FAST_FORWARD(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),
    RECORD(KeyEvent.KEYCODE_MEDIA_RECORD),
    CHANNEL_UP(KeyEvent.KEYCODE_CHANNEL_UP),
    CHANNEL_DOWN(KeyEvent.KEYCODE_CHANNEL_DOWN),
    LAST_CHANNEL(KeyEvent.KEYCODE_LAST_CHANNEL),
    DIGIT_0(KeyEvent.KEYCODE_0),
    DIGIT_1(KeyEvent.KEYCODE_1),
    DIGIT_2(KeyEvent.KEYCODE_2),
    DIGIT_3(KeyEvent.KEYCODE_3),
    DIGIT_4(KeyEvent.KEYCODE_4),
    DIGIT_5(KeyEvent.KEYCODE_5),
    DIGIT_6(KeyEvent.KEYCODE_6),
    DIGIT_7(KeyEvent.KEYCODE_7),
    DIGIT_8(KeyEvent.KEYCODE_8),
    DIGIT_9(KeyEvent.KEYCODE_9),
    POWER(0);

    private final int androidKeycode;

    ItvScreenRemoteKey(int androidKeycode) {
        this.androidKeycode = androidKeycode;
    }

    public int getAndroidKeycode() {
        return androidKeycode;
    }
}
