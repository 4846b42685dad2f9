package com.vallenex.itvfusion.tv.yourtv.utils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.UserManager;

import com.vallenex.android.utils.ItvLog;

import java.io.File;

/**
 * Job that wipes the user data the app keeps on the device (files, cache, databases and
 * preferences, in both the credential and the device protected storage), on a locked boot
 * (BootReceiver) or after the app stayed idle long enough (SingleActivity). The time of the last
 * cleanup is kept in the device protected storage, in a preferences file the cleanup spares, so
 * it can be read while the device is still locked and after the wipe.
 */
public class DataCleanupService extends JobService {

    private static final String TAG = "DataCleanupService";
    private static final int JOB_ID = 0x0DA7AC1E;
    private static final String EXTRA_REASON = "reason";
    private static final String PREFS_NAME = "data_cleanup";
    private static final String PREF_TIMESTAMP = "data_cleanup_timestamp";

    private Thread worker;

    /**
     * Schedules a cleanup to run at once; a pending one is replaced.
     *
     * @param reason why the data is wiped, for the log
     */
    public static void scheduleDataCleanup(Context context, String reason) {
        ItvLog.i(TAG, "Scheduling data cleanup: " + reason);
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_REASON, reason);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, DataCleanupService.class))
                .setOverrideDeadline(0)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(job);
        if (result != JobScheduler.RESULT_SUCCESS) {
            ItvLog.w(TAG, "Data cleanup could not be scheduled");
        }
    }

    /**
     * The time of the last cleanup in milliseconds since the epoch; 0 when none ran yet.
     */
    public static long getDataCleanupTimestamp(Context context) {
        return getPreferences(context).getLong(PREF_TIMESTAMP, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return deviceStorage(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The device protected storage (readable before the user unlocks); before Android N there is
     * only the one storage.
     */
    private static Context deviceStorage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.createDeviceProtectedStorageContext() : context;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String reason = params.getExtras().getString(EXTRA_REASON);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                cleanup(reason);
                jobFinished(params, false);
            }
        }, TAG);
        worker.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ItvLog.w(TAG, "Data cleanup stopped");
        if (worker != null) {
            worker.interrupt();
        }
        return false;
    }

    private void cleanup(String reason) {
        ItvLog.i(TAG, "clearApplicationUserData(): " + reason);
        Context deviceContext = deviceStorage(this);
        wipe(deviceContext);
        // The credential protected storage can be reached only once the user unlocked the device.
        if (deviceContext != this && ((UserManager) getSystemService(Context.USER_SERVICE)).isUserUnlocked()) {
            wipe(this);
        }
        getPreferences(this).edit().putLong(PREF_TIMESTAMP, System.currentTimeMillis()).commit();
        ItvLog.i(TAG, "Data cleanup done");
    }

    /**
     * Deletes the files, cache, databases and preferences of one storage, sparing the file that
     * holds the cleanup time.
     */
    private static void wipe(Context context) {
        File dataDir = context.getFilesDir().getParentFile();
        deleteContents(context.getFilesDir());
        deleteContents(context.getCacheDir());
        deleteContents(context.getCodeCacheDir());
        deleteContents(new File(dataDir, "databases"));
        File[] prefs = new File(dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                if (!file.getName().startsWith(PREFS_NAME + ".")) {
                    deleteRecursively(file);
                }
            }
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            deleteContents(file);
        }
        if (!file.delete()) {
            ItvLog.w(TAG, "Can't delete " + file);
        }
    }
}
