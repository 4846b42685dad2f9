package com.vallenex.android.playback;

import android.os.Handler;
import android.os.Looper;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

import java.util.Locale;

/**
 * Exports the VisualOn player's playback figures to the player analytics overlay: while enabled it
 * samples the player once a second and hands each sample to its export listener; as a listener
 * itself it writes the figures into the AnalyticsEntriesContainer.
 */
public class AppAnalyticsExport implements AnalyticsExportListener {
    private static final String TAG = "AppAnalyticsExport";

    private static final long SAMPLE_PERIOD_MILLIS = 1000;

    /**
     * One sample of the player.
     */
    public static class AnalyticsSample {
        public final VO_OSMP_STATE state;
        public final long position;
        public final long maxPosition;

        AnalyticsSample(VO_OSMP_STATE state, long position, long maxPosition) {
            this.state = state;
            this.position = position;
            this.maxPosition = maxPosition;
        }
    }

    private final AnalyticsEntriesContainer mEntries;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VOCommonPlayer mPlayer;
    private AnalyticsExportListener mListener;
    private boolean mEnabled;

    private final Runnable mSampler = new Runnable() {
        @Override
        public void run() {
            VOCommonPlayer player = mPlayer;
            AnalyticsExportListener listener = mListener;
            if (!mEnabled || player == null) {
                return;
            }
            if (listener != null) {
                listener.onAnalyticsExport(new AnalyticsSample(player.getPlayerState(), player.getPosition(), player.getMaxPosition()));
            }
            mHandler.postDelayed(this, SAMPLE_PERIOD_MILLIS);
        }
    };

    public AppAnalyticsExport(AnalyticsEntriesContainer entries) {
        mEntries = entries;
    }

    public void setPlayer(VOCommonPlayer player) {
        mPlayer = player;
        restartSampling();
    }

    public void enableAnalyticsExport(boolean enable) {
        mEnabled = enable;
        restartSampling();
    }

    public void setAnalyticsExportListener(AnalyticsExportListener listener) {
        mListener = listener;
    }

    /**
     * Stops sampling and lets go of the player.
     */
    public void destroy() {
        mEnabled = false;
        mHandler.removeCallbacks(mSampler);
        mPlayer = null;
        mListener = null;
    }

    private void restartSampling() {
        mHandler.removeCallbacks(mSampler);
        if (mEnabled && mPlayer != null) {
            mHandler.post(mSampler);
        }
    }

    /**
     * The distance to the stream's end (the live point of live streams) is shown as latency while
     * the player plays.
     */
    @Override
    public void onAnalyticsExport(AnalyticsSample sample) {
        if (sample.state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING && sample.maxPosition > 0) {
            long latency = Math.max(0, sample.maxPosition - sample.position);
            mEntries.setLatency(String.format(Locale.ROOT, "%d ms", latency));
        } else {
            mEntries.setLatency("");
        }
    }
}

/**
 * Receives the samples of an AppAnalyticsExport.
 */
interface AnalyticsExportListener {
    void onAnalyticsExport(AppAnalyticsExport.AnalyticsSample sample);
}
