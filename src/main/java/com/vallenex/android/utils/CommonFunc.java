package com.vallenex.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File locations the native player uses: the app's native library folder and its private files
 * folder, and copying an asset into the latter.
 */
public class CommonFunc {

    private static final String TAG = "CommonFunc";

    private CommonFunc() {
    }

    /**
     * The folder holding the app's native libraries (lib*.so).
     */
    public static String getUserNativeLibPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The app's private files folder, where copied assets and DRM files live.
     */
    public static String getUserPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Copies the asset {@code assetName} to {@code destName} inside {@link #getUserPath(Context)},
     * replacing an older copy. A missing asset is logged and leaves nothing behind.
     */
    public static void copyFile(Context context, String assetName, String destName) {
        File dest = new File(getUserPath(context), destName);
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            ItvLog.e(TAG, "copyFile(" + assetName + ") failed", e);
            if (dest.exists() && !dest.delete()) {
                ItvLog.w(TAG, "could not remove partial copy " + dest);
            }
        }
    }
}
