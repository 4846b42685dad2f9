package com.vallenex.android.backoffice.tv;

import android.graphics.Rect;
import android.util.SparseArray;

import com.vallenex.android.ItvList;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ListUtils;

/**
 * A page of guide data: the programmes of a range of channels of a lineup within a time window,
 * each channel's list ordered by start time. Channels are addressed by their index in the lineup
 * the page was made for; a channel outside the page (or without programmes) has an empty list.
 */
public class EpgPage {
    private static final String TAG = "EpgPage";

    private final SparseArray<ItvList<TvProgram>> mChannels = new SparseArray<>();
    private final long mStartTime;
    private final long mEndTime;

    public EpgPage(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    void putChannel(int channelIndex, ItvList<TvProgram> programs) {
        mChannels.put(channelIndex, programs);
    }

    /** Start of the page's window, epoch milliseconds. */
    public long getStartTime() {
        return mStartTime;
    }

    /** End of the page's window, epoch milliseconds. */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * @return the programmes of the channel at this lineup index, ordered by start time; never null.
     */
    public ItvList<TvProgram> getChannelWithIndex(int channelIndex) {
        ItvList<TvProgram> programs = mChannels.get(channelIndex);
        return programs != null ? programs : new ItvList<TvProgram>();
    }

    /**
     * @return the programme of the channel whose start time has the given hash
     * ({@link ListUtils#getLongHash(long)}), or null.
     */
    public TvProgram getProgramByTimeHash(int channelIndex, int timeHash) {
        for (TvProgram program : getChannelWithIndex(channelIndex)) {
            if (ListUtils.getLongHash(program.getStartDateTime()) == timeHash) {
                return program;
            }
        }
        return null;
    }

    /**
     * A page together with the rectangle of the guide it was requested for (channel rows left to
     * right, seconds from the guide start top to bottom), as the guide view receives it.
     */
    public static class EpgData {
        private final Rect mContainer;
        private final EpgPage mData;

        public EpgData(Rect container, EpgPage data) {
            // The view reuses its rectangle, so the page keeps its own copy.
            mContainer = new Rect(container);
            mData = data;
        }

        public Rect getContainer() {
            return mContainer;
        }

        public EpgPage getData() {
            return mData;
        }
    }
}
