/*
 * Tracks each batch's state in an array indexed by batch number and counts the requests still
 * under way. request() arms the requester and fills the free request slots, onProgressChanged()
 * moves the current batch so the nearest pending batches go next, and each finish event records
 * the batch's outcome, frees its slot and asks for more. cancel() stops further requests and puts
 * batches still under way back to pending, so a later request() asks for them again.
 */
package com.vallenex.android.playback;

import com.vallenex.android.utils.ItvLog;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Fetches the thumbnails of the seek positions from the VisualOn player in batches: each request
 * covers the stream range of BATCH_SIZE consecutive positions, at most maxParallelRequests are
 * under way, and the batch nearest to where the user seeks goes first. A batch that fails is not
 * asked again.
 */
public class BatchRangedThumbnailRequester implements ThumbnailRequester, ThumbnailRequestResultListener {
    private static final String TAG = "BatchRangedThumbnailRequester";

    private static final int BATCH_SIZE = 10;

    /**
     * Each batch goes from PENDING to REQUESTED, then to DONE or FAILED; only cancel() moves one
     * back to PENDING.
     */
    private static final int PENDING = 0;
    private static final int REQUESTED = 1;
    private static final int DONE = 2;
    private static final int FAILED = 3;

    private final VOCommonPlayer mPlayer;
    private final MinervaPlayer mMinervaPlayer;
    private final int mMaxParallelRequests;
    private final long[] mPositions;
    private final int[] mBatchStates;

    private int mRequestsUnderWay;
    private int mCurrentBatch;
    private boolean mRequested;
    private boolean mCancelled;

    public BatchRangedThumbnailRequester(VOCommonPlayer player, MinervaPlayer minervaPlayer, int maxParallelRequests, SeekData seekData) {
        mPlayer = player;
        mMinervaPlayer = minervaPlayer;
        mMaxParallelRequests = Math.max(1, maxParallelRequests);
        mPositions = seekData.positions;
        // Rounds up so a short last batch is kept: 25 positions give (25 + 9) / 10 = 3 batches,
        // the last covering 5 positions.
        mBatchStates = new int[(mPositions.length + BATCH_SIZE - 1) / BATCH_SIZE];
    }

    @Override
    public void request() {
        mRequested = true;
        mCancelled = false;
        requestNext();
    }

    @Override
    public void cancel() {
        mCancelled = true;
        mRequested = false;
        mRequestsUnderWay = 0;
        for (int i = 0; i < mBatchStates.length; i++) {
            if (mBatchStates[i] == REQUESTED) {
                mBatchStates[i] = PENDING;
            }
        }
    }

    @Override
    public void onProgressChanged(long progress) {
        if (mPositions.length == 0) {
            return;
        }
        // The batch holding the thumbnail index found for the progress, e.g. index 23 is in batch
        // 2.
        mCurrentBatch = ThumbnailHandler.getThumbnailIndex(mPositions, progress) / BATCH_SIZE;
        requestNext();
    }

    @Override
    public long getSearchRange() {
        if (mPositions.length == 0) {
            return 0;
        }
        // The span of the first batch's positions; with fewer than BATCH_SIZE positions, first to
        // last.
        return mPositions[Math.min(BATCH_SIZE, mPositions.length) - 1] - mPositions[0];
    }

    @Override
    public void onThumbnailRequestResultUpdated(int index, byte[] thumbnail) {
        // Batches are tracked by their finish events; the thumbnails themselves go to the handler.
    }

    @Override
    public void onThumbnailRequestResultFinished(boolean success, long requestId) {
        // Events after cancel(), ids outside the batch range, and batches not REQUESTED are
        // ignored, so a late or repeated event cannot lower the under-way count twice.
        if (mCancelled || requestId < 0 || requestId >= mBatchStates.length || mBatchStates[(int) requestId] != REQUESTED) {
            return;
        }
        mBatchStates[(int) requestId] = success ? DONE : FAILED;
        mRequestsUnderWay--;
        requestNext();
    }

    private void requestNext() {
        if (!mRequested || mCancelled || !mMinervaPlayer.isActive()) {
            return;
        }
        while (mRequestsUnderWay < mMaxParallelRequests) {
            int batch = nextPendingBatch();
            if (batch < 0) {
                return;
            }
            int first = batch * BATCH_SIZE;
            int last = Math.min(first + BATCH_SIZE, mPositions.length) - 1;
            // The batch number is the request id, which the finish event maps back to its batch.
            VO_OSMP_RETURN_CODE code = mPlayer.requestThumbnails(mPositions[first], mPositions[last], last - first + 1, batch);
            if (code == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                mBatchStates[batch] = REQUESTED;
                mRequestsUnderWay++;
            } else {
                ItvLog.w(TAG, "Thumbnail request of batch " + batch + " failed with " + code);
                // A refused request takes no slot, so the loop goes on to the next pending batch.
                mBatchStates[batch] = FAILED;
            }
        }
    }

    /**
     * The pending batch nearest to the current one, looking ahead first; -1 when none is left.
     */
    private int nextPendingBatch() {
        // From current batch 2 the order is 2, 3, 1, 4, 0 and so on, ahead before behind at each
        // distance.
        for (int distance = 0; distance < mBatchStates.length; distance++) {
            int ahead = mCurrentBatch + distance;
            if (ahead < mBatchStates.length && mBatchStates[ahead] == PENDING) {
                return ahead;
            }
            int behind = mCurrentBatch - distance;
            if (behind >= 0 && mBatchStates[behind] == PENDING) {
                return behind;
            }
        }
        return -1;
    }
}
