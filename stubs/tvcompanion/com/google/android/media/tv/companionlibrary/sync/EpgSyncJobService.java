/*
 * Stand-in (not the TV input companion library source; com.google.android.libraries.tv:
 * companionlibrary:0.4.1 can't be had): the job that copies a TV input's channels and programs
 * into the TV provider, with the members ChannelSyncService and the TV input setup use.
 */
package com.google.android.media.tv.companionlibrary.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Syncs the channels of a TV input (getChannels) into the TV provider, matched across syncs by
 * their original network id: new ones are inserted, known ones updated, gone ones deleted, and
 * each logo is stored. Then the programs of each channel for the next day
 * (getProgramsForChannel) replace the ones the provider held for that time.
 */
public abstract class EpgSyncJobService extends JobService {

    private static final String TAG = "EpgSyncJobService";

    /** The job extra naming the TV input whose channels are synced. */
    public static final String BUNDLE_KEY_INPUT_ID = "com.google.android.media.tv.companionlibrary.bundle_key_input_id";
    /** How far ahead programs are synced. */
    static final long SYNC_DURATION_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final int REQUEST_SYNC_JOB_ID = 1;

    private Thread mWorker;

    /**
     * The channels of the TV input. Runs off the main thread.
     */
    public abstract List<Channel> getChannels();

    /**
     * The programs of the channel between the two times. Runs off the main thread.
     *
     * @param channelUri the channel's row in the TV provider
     */
    public abstract List<Program> getProgramsForChannel(Uri channelUri, Channel channel, long startMs, long endMs);

    /**
     * Asks for a sync of the input's channels and programs now, by the given job service.
     */
    public static void requestImmediateSync(Context context, String inputId, ComponentName jobServiceComponent) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(BUNDLE_KEY_INPUT_ID, inputId);
        JobInfo job = new JobInfo.Builder(REQUEST_SYNC_JOB_ID, jobServiceComponent)
                .setExtras(extras)
                .setOverrideDeadline(0)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            Log.w(TAG, "Sync of " + inputId + " could not be scheduled");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String inputId = params.getExtras().getString(BUNDLE_KEY_INPUT_ID);
        if (inputId == null) {
            return false;
        }
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = sync(inputId);
                jobFinished(params, !done);
            }
        }, TAG);
        mWorker.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mWorker != null) {
            mWorker.interrupt();
        }
        return true;
    }

    /**
     * @return false when the sync was interrupted
     */
    private boolean sync(String inputId) {
        ContentResolver resolver = getContentResolver();
        List<Channel> channels = getChannels();
        Map<Integer, Long> channelRows = updateChannels(resolver, inputId, channels);

        long start = System.currentTimeMillis();
        long end = start + SYNC_DURATION_MILLIS;
        for (Channel channel : channels) {
            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
            Long rowId = channelRows.get(channel.getOriginalNetworkId());
            if (rowId == null) {
                continue;
            }
            Uri channelUri = TvContract.buildChannelUri(rowId);
            List<Program> programs = getProgramsForChannel(channelUri, channel, start, end);
            updatePrograms(resolver, rowId, programs, start, end);
        }
        Log.d(TAG, "Synced " + channels.size() + " channels of " + inputId);
        return true;
    }

    /**
     * Writes the channels and deletes the input's channels that are gone.
     *
     * @return the row id of each channel, by original network id
     */
    private Map<Integer, Long> updateChannels(ContentResolver resolver, String inputId, List<Channel> channels) {
        Map<Integer, Long> existing = new HashMap<>();
        Uri inputChannels = TvContract.buildChannelsUriForInput(inputId);
        String[] projection = {TvContract.Channels._ID, TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID};
        try (Cursor cursor = resolver.query(inputChannels, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                existing.put(cursor.getInt(1), cursor.getLong(0));
            }
        }

        Map<Integer, Long> rows = new HashMap<>();
        for (Channel channel : channels) {
            ContentValues values = channel.toContentValues(inputId);
            Long rowId = existing.remove(channel.getOriginalNetworkId());
            if (rowId != null) {
                resolver.update(TvContract.buildChannelUri(rowId), values, null, null);
            } else {
                Uri inserted = resolver.insert(TvContract.Channels.CONTENT_URI, values);
                if (inserted == null) {
                    Log.w(TAG, "Channel " + channel.getOriginalNetworkId() + " not inserted");
                    continue;
                }
                rowId = ContentUris.parseId(inserted);
            }
            rows.put(channel.getOriginalNetworkId(), rowId);
            storeLogo(resolver, rowId, channel.getChannelLogo());
        }
        for (Long goneId : existing.values()) {
            resolver.delete(TvContract.buildChannelUri(goneId), null, null);
        }
        return rows;
    }

    /**
     * Replaces the channel's programs that overlap the time span with the given ones.
     */
    private void updatePrograms(ContentResolver resolver, long channelId, List<Program> programs, long start, long end) {
        resolver.delete(TvContract.Programs.CONTENT_URI,
                TvContract.Programs.COLUMN_CHANNEL_ID + "=? AND "
                        + TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS + ">? AND "
                        + TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS + "<?",
                new String[]{String.valueOf(channelId), String.valueOf(start), String.valueOf(end)});
        List<ContentValues> rows = new ArrayList<>(programs.size());
        for (Program program : programs) {
            rows.add(program.toContentValues(channelId));
        }
        if (!rows.isEmpty()) {
            resolver.bulkInsert(TvContract.Programs.CONTENT_URI, rows.toArray(new ContentValues[0]));
        }
    }

    /**
     * Downloads the logo and stores it as the channel's logo.
     */
    private void storeLogo(ContentResolver resolver, long channelId, String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(logoUrl).openConnection();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = resolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
                if (out == null) {
                    return;
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Logo of channel " + channelId + " not stored: " + logoUrl, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
