package com.vallenex.itvfusion.tv.yourtv;

import android.content.Context;

import androidx.leanback.widget.PlaybackSeekDataProvider;

import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.playback.SeekData;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.player.CustomPlayerAdapter;

/**
 * The seek steps of the playback bar: one position every R.integer.seek_step_seconds over the
 * duration the bar shows (its last step is the end). The same positions, with the stream's pad-in,
 * go to the player as its SeekData, so the player fetches one preview thumbnail per step. The
 * steps are built when seeking starts and kept while duration and pad-in stay the same.
 */
public class SeekDataProvider extends PlaybackSeekDataProvider {
    private static final String TAG = SeekDataProvider.class.getSimpleName();

    private final Context mContext;
    private final CustomPlayerAdapter mPlayerAdapter;
    private MinervaPlayer mPlayer;

    private long[] mPositions;
    private long mPositionsDuration;
    private long mPositionsPadIn;

    public SeekDataProvider(Context context, MinervaPlayer player, CustomPlayerAdapter playerAdapter) {
        mContext = context;
        mPlayer = player;
        mPlayerAdapter = playerAdapter;
    }

    /**
     * The player changed: the new one gets the steps when seeking starts again.
     */
    public void setPlayer(MinervaPlayer player) {
        mPlayer = player;
        mPositions = null;
    }

    /**
     * A new playback starts: the steps of the previous one are dropped, also from the player.
     */
    public void onResetPlayback() {
        mPositions = null;
        mPositionsDuration = 0;
        mPositionsPadIn = 0;
        if (mPlayer != null) {
            mPlayer.setSeekData(null);
        }
    }

    /**
     * The steps, in ms; null while the duration is not known.
     */
    @Override
    public long[] getSeekPositions() {
        long duration = mPlayerAdapter.getDuration();
        if (duration <= 0) {
            return null;
        }
        long padIn = mPlayerAdapter.getFakeProgressHelper().getPadin();
        if (mPositions == null || duration != mPositionsDuration || padIn != mPositionsPadIn) {
            mPositions = buildPositions(duration, mContext.getResources().getInteger(R.integer.seek_step_seconds) * 1000L);
            mPositionsDuration = duration;
            mPositionsPadIn = padIn;
            ItvLog.d(TAG, "%d seek steps over %d ms, pad-in %d ms", mPositions.length, duration, padIn);
            if (mPlayer != null) {
                mPlayer.setSeekData(new SeekData(mPositions, padIn));
            }
        }
        return mPositions;
    }

    /**
     * 0, step, 2 * step, ... and the duration itself as the last position.
     */
    private static long[] buildPositions(long duration, long step) {
        int count = (int) ((duration + step - 1) / step) + 1;
        long[] positions = new long[count];
        for (int i = 0; i < count - 1; i++) {
            positions[i] = i * step;
        }
        positions[count - 1] = duration;
        return positions;
    }
}
