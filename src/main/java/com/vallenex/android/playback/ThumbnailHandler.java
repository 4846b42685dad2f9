/*
 * Base for components that collect seek-preview thumbnails. It keeps one byte-array slot per seek
 * position, stores bytes in the slot that a progress value maps to, and forwards per-slot updates
 * and request completion to every registered listener in registration order.
 */
package com.vallenex.android.playback;

import android.content.Context;

import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ThumbnailHandler {
    private static final String TAG = "ThumbnailHandler";

    protected final Context m_context;
    protected final byte[][] m_thumbnails;
    protected final SeekData mSeekData;
    protected final MinervaPlayer mnvPlayer;

    private final ArrayList<ThumbnailRequestResultListener> m_listener = new ArrayList<>();

    public ThumbnailHandler(final Context context, final SeekData _seekData, final MinervaPlayer _mnvPlayer) {
        // Null or empty positions are rejected because getThumbnailIndex needs at least one entry;
        // the table gets exactly one slot per position.
        if (_seekData == null || _seekData.positions == null) {
            throw new IllegalArgumentException("SeekData positions can not be null!");
        }
        if (_seekData.positions.length == 0) {
            throw new IllegalArgumentException("positions size can not be zero!");
        }
        m_context = context;
        mSeekData = _seekData;
        mnvPlayer = _mnvPlayer;
        m_thumbnails = new byte[_seekData.positions.length][];
    }

    public void addRequestFinishListener(final ThumbnailRequestResultListener listener) {
        m_listener.add(listener);
    }

    /**
     * Returns the live table, so slots filled later are visible to anyone holding it.
     */
    public byte[][] getThumbnailsData() { return m_thumbnails; }

    public void onThumbnailRequestFinished(final boolean success, final int timestamp) {
        ItvLog.i(TAG, "timestamp: %d, request success: %s", timestamp, success);
        for (ThumbnailRequestResultListener listener : m_listener) {
            listener.onThumbnailRequestResultFinished(success, timestamp);
        }
    }

    public void onUpdated(final int index, final byte[] thumbnail) {
        for (ThumbnailRequestResultListener listener : m_listener) {
            listener.onThumbnailRequestResultUpdated(index, thumbnail);
        }
    }

    /**
     * Needs sorted positions. For {0, 10000, 20000}, progress 15000 misses with -3, giving -(-3)-2
     * = 1; progress -5 gives -1, clamped to 0; progress 25000 gives 2.
     */
    public static int getThumbnailIndex(final long[] positions, final long progress) {
        int index = Arrays.binarySearch(positions, 0, positions.length, progress);
        return index < 0 ? Math.min(Math.max(-index - 2, 0), positions.length - 1) : index;
    }

    protected abstract int addThumbnail(final Object o);

    protected int addThumbnail(final long progress, final byte[] bytes) {
        final int index = getThumbnailIndex(mSeekData.positions, progress);
        // Only the first bytes stored for a slot are kept; later ones for the same slot are
        // dropped, though the index is still returned.
        if (m_thumbnails[index] == null) {
            m_thumbnails[index] = bytes;
        }
        return index;
    }
}
