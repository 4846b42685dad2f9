package com.vallenex.itvfusion.tv.yourtv.player;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ItvLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * A Handler that schedules parental rechecks of the played content.
 */
public class PlaybackHandler extends Handler {
    private static final String TAG = "PlaybackHandler";

    /**
     * Held weakly, so a pending recheck does not keep the checker alive. A message that arrives
     * after the checker is gone is dropped.
     */
    private WeakReference<ParentalChecker> checker;
    
    public PlaybackHandler(ParentalChecker checker) {
        this.checker = new WeakReference<ParentalChecker>(checker);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_OBJECT_HOLDER) {
            ParentalChecker checker = this.checker.get();
            if (checker != null)
                checker.onParentalCheck((CommonInfo)msg.obj);
        }
    }

    /**
     * Starts/cancels the parental recheck timer.
     * @param info object whose parental rating needs to be checked periodically
     * @param playMode playback mode
     */
    public void startParentalRecheck(CommonInfo info, PlayMode playMode) {
        ItvSession session = ItvSession.getInstance();
        // Returns without cancelling, so an already scheduled recheck stays pending.
        if (session.getParental() == null || session.getEpg() == null || info == null) {
            return;
        }

        // This is an absolute time in ms. It stays 0 for other object types or non-live modes,
        // which cancels any pending recheck.
        long end = 0;
        if (info.getType() == ItvObjectType.TV_SCHEDULE && playMode == PlayMode.LIVE) {
            // A live program is rechecked when its parental permission expires.
            end = session.getParental().getPermissions(info).getExpireTime();

            // A running program with restart enabled and no playback url yet is rechecked more often.
            boolean isStartOverMode = info instanceof TvProgram &&
                    ((TvProgram)info).isCurrentlyRunning() &&
                    ((TvProgram)info).isRestartEnabled();
            if (isStartOverMode && info instanceof ItvTvAssetObject) {
                ItvTvAssetObject tvAsset = (ItvTvAssetObject)info;
                if (tvAsset.getDefaultPlayableResource() == null ||
                        TextUtils.isEmpty(tvAsset.getDefaultPlayableResource().getPlaybackUrl())) {
                    end = getRefreshInterval((TvProgram) info);
                } // ..if
            } // ..if
        }
        else if (info.getType() == ItvObjectType.TV_CHANNEL) {
            EpgDataManager epg = session.getEpg();
            TvChannel      ch  = epg.getChannelByUri(info.getUri());

            // this could be a channel that is currently on air
            end = epg.getNextProgramStartTime(ch);

            long now = System.currentTimeMillis();

            // Polls every 10 s, and only when there is no next program start and collectEpg
            // returns true.
            if (end <= 0 && epg.collectEpg(ch, now)) {
                end = now + TimeUnit.SECONDS.toMillis(10); // will poll again in 10 seconds if next program start time is unavailable
            } // ..if
        } // ..if..else

        // This is the delay until end. A value of zero or less cancels rather than schedules.
        long elapsed = end - System.currentTimeMillis();
        if (elapsed > 0) {
            scheduleParentalRecheck(elapsed, info);
        } else {
            cancelParentalCheck();
        }
    }

    /**
     * Returns the absolute time in milliseconds of the next parental check for a restarted program:
     * the program start if it has not started yet, 10 seconds from now during its first minute,
     * 30 seconds from now until its fifth minute, and the program end afterwards.
     */
    private long getRefreshInterval(TvProgram program) {
        long now = System.currentTimeMillis();
        // For example, a program that started 30 s ago gives now+10s, one that started 3 min ago
        // gives now+30s, and one that started 6 min ago gives its end time.
        long elapsed = now - program.getStartDateTime();
        long interval = 0;
        if (elapsed < 0) {
            interval = program.getStartDateTime();
        } else if (elapsed < TimeUnit.MINUTES.toMillis(1)) {
            interval = now + TimeUnit.SECONDS.toMillis(10);
        } else if (elapsed < TimeUnit.MINUTES.toMillis(5)) {
            interval = now + TimeUnit.SECONDS.toMillis(30);
        } else {
            interval = program.getEndDateTime();
        } // ..if..else
        return interval;
    }

    /**
     * Schedules parental recheck with specified delay
     * @param time delay in milliseconds
     * @param info object whose parent rating needs to be checked
     */
    private void scheduleParentalRecheck(long time, CommonInfo info) {
        // cancel already scheduled parental refresh
        cancelParentalCheck();

        // Integer division, so 9500 ms is logged as 9 seconds.
        ItvLog.i(TAG, "Scheduling parental recheck after " + time/1000 + " seconds.");
        // The object to check travels as msg.obj. Cancelling first keeps only one pending recheck.
        sendMessageDelayed(obtainMessage(MESSAGE_OBJECT_HOLDER, info), time);
    }

    /**
     * Cancels scheduled parental recheck.
     */
    public void cancelParentalCheck() {
        ItvLog.i(TAG, "cancelParentalCheck()");
        // Removes every pending recheck, whatever object it carries.
        removeMessages(MESSAGE_OBJECT_HOLDER);
    }

    public interface ParentalChecker {
        void onParentalCheck(CommonInfo info);
    }

    /**
     * The only message code this handler sends or handles.
     */
    private static final int MESSAGE_OBJECT_HOLDER = 9;
}
