package com.vallenex.itvfusion.tv.yourtv;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.vallenex.android.utils.ItvLog;

/**
 * First stop of every key the activity receives: remotes and keyboards that send their own codes
 * for a key the app knows under another code are brought to the app's code here, before the
 * branded-remote table (BrandingRemoteKeyTransformer) and the screens see the key. Channel
 * buttons that arrive as page up / page down become the channel keys.
 */
public class RemoteControllerKeyHandler {
    private static final String TAG = "RemoteControllerKeyHandler";

    private static final SparseIntArray KEY_MAP = new SparseIntArray();

    private RemoteControllerKeyHandler() {
    }

    /**
     * Fills the key table; until then every key passes unchanged.
     */
    public static void init() {
        synchronized (KEY_MAP) {
            KEY_MAP.clear();
            KEY_MAP.put(KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_UP);
            KEY_MAP.put(KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN);
        }
        ItvLog.d(TAG, "init()");
    }

    /**
     * The event with its code brought to the app's code, all else of the event kept; a key the
     * table does not list (and null) comes back as given.
     */
    public static KeyEvent getKey(KeyEvent event) {
        if (event == null) {
            return null;
        }
        int mapped;
        synchronized (KEY_MAP) {
            mapped = KEY_MAP.get(event.getKeyCode(), event.getKeyCode());
        }
        if (mapped == event.getKeyCode()) {
            return event;
        }
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), mapped, event.getRepeatCount(),
                event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
    }
}
