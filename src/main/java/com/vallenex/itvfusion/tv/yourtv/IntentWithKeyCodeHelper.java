/*
 * Maps supported remote key codes to keycode URIs in both directions. A key press can then become
 * an Intent for SingleActivity, and such an Intent can be turned back into a KeyEvent. init must
 * run first to fill the two static maps; handleKeyEvent and getKeyEventFromIntent only read them.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;

import com.vallenex.android.vendors.VendorInfo;
import com.vallenex.itvfusion.tv.yourtv.remote.BrandingRemoteKeyTransformer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IntentWithKeyCodeHelper {

    private static final String TAG = "IntentWithKeyCodeHelper";

    /**
     * Holds one URI per key code, because the package-scheme URI, registered second in connect,
     * overwrites the minerva one.
     */
    private static final SparseArray<Uri> KEYCODE_TO_URI = new SparseArray<>();
    /**
     * Holds both URIs of each key, so either scheme resolves back to the key code.
     */
    private static final Map<Uri, Integer> URI_TO_KEYCODE = new HashMap<>();

    private static final VendorInfo.KeyRegistry KEY_REGISTRY = IntentWithKeyCodeHelper::connect;

    public static void init(Context context) {
        final String packageName = context.getPackageName();
        int[] keyCodes = BrandingRemoteKeyTransformer.SUPPORTED_KEYCODES;
        for (int j = 0; j < keyCodes.length; ++j) {
            final int keyCode = keyCodes[j];
            // The name is the key's constant name without its prefix, in lower case; for example,
            // KEYCODE_PROG_RED becomes prog_red.
            connect(context, keyCode, KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "").toLowerCase(Locale.ROOT), packageName);
        }
    }

    public static boolean handleKeyEvent(KeyEvent event, Context context, int eventAction) {
        if (event.getAction() == eventAction) {
            final Uri uri = KEYCODE_TO_URI.get(event.getKeyCode());
            if (uri != null) {
                final Intent intent = new Intent(context, SingleActivity.class);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (context instanceof SingleActivity) {
                    SingleActivity activity = (SingleActivity) context;
                    // A resumed SingleActivity handles the intent directly instead of having it
                    // delivered through startActivity.
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        activity.handleIntentWithKeyCode(intent);
                        return true;
                    }
                }
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static KeyEvent getKeyEventFromIntent(Intent intent, int eventAction) {
        if (intent != null) {
            // A missing or unknown data URI finds no entry in the map, so the method returns null.
            final Integer keyCode = URI_TO_KEYCODE.get(intent.getData());
            if (keyCode != null) {
                return new KeyEvent(eventAction, keyCode);
            }
        }
        return null;
    }

    private static void connect(int keyCode, Uri uri) {
        KEYCODE_TO_URI.put(keyCode, uri);
        URI_TO_KEYCODE.put(uri, keyCode);
    }

    private static void connect(Context context, int keyCode, String name, String packageName) {
        connect(keyCode, Uri.parse("minerva://keycode/" + name));
        connect(keyCode, Uri.parse(packageName + "://keycode/" + name));
        VendorInfo.registerKeyHandler(context, keyCode, name, KEY_REGISTRY);
    }
}
