/*
 * Singleton that reports where downloads are stored and how much space is free there, using the
 * app's external Downloads directories.
 */
package com.vallenex.android.offline;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;

public class DownloadSettingsStore {

    private static DownloadSettingsStore sInstance;

    private DownloadSettingsStore() {
    }

    public static DownloadSettingsStore getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadSettingsStore();
        }
        return sInstance;
    }

    public File[] getExternalStorageDirs(Context context) {
        // One entry per storage volume, primary first; an entry can be null when that volume is
        // unavailable.
        return ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS);
    }

    public File getPreferredDownloadsRootDir(Context context) {
        // Primary external volume only; the result can be null when external storage is
        // unavailable.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public long getFreeSpaceBytes(File file) {
        long freeSpace = file.getFreeSpace();
        // When getFreeSpace gives 0, StatFs's available bytes are used instead on API 18 and
        // later; on older versions the 0 is returned.
        if (freeSpace == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatFs stat = new StatFs(file.getPath());
            freeSpace = stat.getAvailableBytes();
        }
        return freeSpace;
    }

    public long getPreferredStorageFreeSpace(Context context) {
        // Stays 0 when there is no external directory.
        long freeSpace = 0;
        File externalDir = getPreferredDownloadsRootDir(context);
        if (externalDir != null) {
            freeSpace = getFreeSpaceBytes(externalDir);
        }
        return freeSpace;
    }

    public long getPreferredBitrate() {
        // Fixed at 1,000,000 whatever the device or storage.
        return 1_000_000;
    }
}
