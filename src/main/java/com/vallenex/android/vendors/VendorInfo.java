package com.vallenex.android.vendors;

import android.content.Context;
import android.net.Uri;

import com.vallenex.android.R;
import com.vallenex.android.utils.ItvLog;

/**
 * What differs on the device vendor's side. A vendor's launcher or remote service may send the
 * remote's keys to the app as deep links of its own URI schemes (R.array.vendor_key_uri_schemes,
 * one scheme per entry, none by default); each such link is registered for its key as
 * "&lt;scheme&gt;://keycode/&lt;name&gt;".
 */
public class VendorInfo {
    private static final String TAG = VendorInfo.class.getSimpleName();

    /**
     * Takes a key-to-URI mapping for the app's key deep links.
     */
    public interface KeyRegistry {
        void connect(int keyCode, Uri uri);
    }

    private VendorInfo() {
    }

    /**
     * Registers the vendor's deep links of one key.
     *
     * @param name the key's name in links, e.g. "media_play"
     */
    public static void registerKeyHandler(Context context, int keyCode, String name, KeyRegistry registry) {
        for (String scheme : context.getResources().getStringArray(R.array.vendor_key_uri_schemes)) {
            Uri uri = Uri.parse(scheme + "://keycode/" + name);
            ItvLog.v(TAG, "vendor key %d as %s", keyCode, uri);
            registry.connect(keyCode, uri);
        }
    }
}
