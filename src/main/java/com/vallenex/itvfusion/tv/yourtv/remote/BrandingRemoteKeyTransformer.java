package com.vallenex.itvfusion.tv.yourtv.remote;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Turns the key codes of an operator-branded remote into the keys the app acts on. A brand lists
 * its remote's codes in R.array.branding_remote_source_keycodes and, at the same positions, the
 * app key each one stands for in R.array.branding_remote_target_keycodes (e.g. a "Movies" button
 * to KEYCODE_F3, the app's VOD key). Keys not listed pass unchanged.
 */
public class BrandingRemoteKeyTransformer {
    private static final String TAG = "BrandingRemoteKeyTransformer";

    /**
     * The keys the app also answers from outside (as minerva://keycode/&lt;name&gt; links, see
     * IntentWithKeyCodeHelper): the shortcut keys of the remote and the keys that start
     * playback or recording.
     */
    public static final int[] SUPPORTED_KEYCODES = {
            KeyEvent.KEYCODE_MOVE_HOME,
            KeyEvent.KEYCODE_GUIDE,
            KeyEvent.KEYCODE_DVR,
            KeyEvent.KEYCODE_F3,
            KeyEvent.KEYCODE_SEARCH,
            KeyEvent.KEYCODE_TV,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_RECORD,
    };

    private static final SparseIntArray KEY_MAP = new SparseIntArray();

    private BrandingRemoteKeyTransformer() {
    }

    /**
     * Reads the brand's key table. Until this runs, every key passes unchanged.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();
        int[] sources = resources.getIntArray(R.array.branding_remote_source_keycodes);
        int[] targets = resources.getIntArray(R.array.branding_remote_target_keycodes);
        synchronized (KEY_MAP) {
            KEY_MAP.clear();
            // A source without a target at the same position is skipped.
            for (int i = 0; i < sources.length && i < targets.length; i++) {
                KEY_MAP.put(sources[i], targets[i]);
            }
        }
        ItvLog.d(TAG, "init(): %d branded keys", KEY_MAP.size());
    }

    /**
     * The event with the branded key code replaced by the app key; everything else of the event
     * (action, times, repeat, meta state, device, scan code, flags, source) is kept. Unlisted keys
     * and null return the event given.
     */
    public static KeyEvent transform(KeyEvent event) {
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
        ItvLog.d(TAG, "transform(): %s -> %s", KeyEvent.keyCodeToString(event.getKeyCode()), KeyEvent.keyCodeToString(mapped));
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), mapped, event.getRepeatCount(),
                event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
    }
}
