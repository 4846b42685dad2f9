/*
 * Shows seek-preview thumbnails while the user drags a seek bar. Each seek-bar position is mapped
 * through ThumbnailHandler.getThumbnailIndex to a slot in the seek-position array, and the bytes
 * stored in that slot (or the next one) of the shared thumbnail table are decoded into the image
 * view. As a request-result listener it redraws when the thumbnail for the current slot arrives. A
 * view must be set and a touch must be in progress before anything is drawn.
 */
package com.vallenex.android.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenex.android.R;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.widget.OutlineSpan;

public final class ThumbnailDisplayController implements ThumbnailRequestResultListener {
    private final static String TAG = "ThumbnailDisplayController";
    private ImageView m_imageView;
    private ImageView mImageView2;
    private final ThumbnailRequester m_thumbnailRequester;
    /**
     * Long.MAX_VALUE marks that the range has not yet been read from the requester; the first
     * result callback replaces it.
     */
    private long m_searchRange = Long.MAX_VALUE;
    private boolean m_isSeekBarTouched;
    private long m_currentPosition = 0;

    private final SeekData mSeekData;
    private final long[] mSeekPositions;
    private int mCurrentIndex;
    private final byte[][] mThumbnails;
    private final OutlineSpan mOutlineSpan = new OutlineSpan();
    private final SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
    private final StringBuilder mStringBuilder = new StringBuilder();
    private static final int AUTO_SEEK_INTERVAL_SHOW_LOADING_PREVIEW = -1;
    private TextView mTextView;
    /**
     * Fixed to false in the constructor, so setThumbnailView skips the second preview view and its
     * time label, and both stay null.
     */
    private final boolean showLoadingThumnailPreview;

    public ThumbnailDisplayController(final Context context, final SeekData _seekData,
                                      final byte[][] thumbnails, final ThumbnailRequester thumbnailRequester) {
        m_thumbnailRequester = thumbnailRequester;
        mSeekData = _seekData;
        mSeekPositions = mSeekData.positions;
        mThumbnails = thumbnails;
        mOutlineSpan.setOutlineColor(0xff000000);
        mOutlineSpan.setOutlineStrokeWidth(4.f);

        showLoadingThumnailPreview = false;
    }

    public void setThumbnailView(final ImageView imageView) {
        m_imageView = imageView;
        if (showLoadingThumnailPreview) {
            final Activity activity = (Activity) imageView.getContext();
            mTextView = (TextView) activity.findViewById(R.id.seek_time_2);
            mImageView2 = (ImageView) activity.findViewById(R.id.seek_thumbnail_view_2);
        }
    }

    /**
     * Clearing the bitmap only when a view exists makes this callable before setThumbnailView.
     */
    public void resignActive() {
        final ImageView imageView = m_imageView;
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Besides answering, this clears the image once the touch has ended, so every caller that
     * checks it also hides a stale preview.
     */
    private boolean shouldDisplay() {
        if (m_imageView == null) {
            //Activity is not ready yet
            return false;
        }
        if (!m_isSeekBarTouched) {
            //SeekBar is already left behind
            resignActive();
            return false;
        }
        return true;
    }

    private boolean display() {
        if (shouldDisplay()) {
            // Tries the current slot and the one after it, within the table bounds; for index 4 it
            // tries 4, then 5, and decodes the first non-null entry.
            for (int i = mCurrentIndex; i >= 0 && i < mCurrentIndex + 2 && i < mThumbnails.length; i++) {
                byte[] thumbnail = mThumbnails[i];
                if (thumbnail != null) {
                    display(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
                    return true;
                }
            }
            // Neither slot is filled yet, so the preview is cleared and the call reports that
            // nothing was shown.
            display(null);
            return false;
        }
        return false;
    }

    /**
     * The visibility check is repeated here because this overload can be reached with a bitmap
     * that decodeByteArray could not produce (null).
     */
    private void display(final Bitmap bitmap) {
        if (!shouldDisplay()) {
            return;
        }
        if (bitmap == null) {
            //keep it as "preview not available"-image
            m_imageView.setImageBitmap(null);
        } else {
            m_imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns true only when a stored thumbnail was decoded and shown for the new position.
     */
    public boolean onUserSeekPositionChanged(final long progress) {
        ItvLog.d(TAG, "onProgressChanged, " + progress);
        m_currentPosition = progress;
        // The index is the last seek position at or before the progress, clamped into the array.
        mCurrentIndex = ThumbnailHandler.getThumbnailIndex(mSeekPositions, m_currentPosition);
        return display();
    }

    public void onStartTrackingTouch() {
        // The flag must be set before display(), or shouldDisplay would clear the view instead of
        // drawing.
        m_isSeekBarTouched = true;
        display();
    }

    public void onStopTrackingTouch() {
        m_isSeekBarTouched = false;
        resignActive();
    }

    @Override
    public void onThumbnailRequestResultUpdated(final int index, final byte[] thumbnail) {
        // The requester's search range is read lazily, on the first arriving thumbnail.
        if (m_searchRange == Long.MAX_VALUE) {
            //not fully initialized yet, update search range
            m_searchRange = m_thumbnailRequester.getSearchRange();
            ItvLog.i(TAG, "update actual search range to " + m_searchRange);
        }
        // A thumbnail for the slot under the thumb is drawn at once; others only go to the second
        // view when it exists.
        if (index == mCurrentIndex) {
            display();
        } else if (mImageView2 != null) {
            final byte[] bytes = mThumbnails[index];
            if (bytes != null) {
                mImageView2.setImageBitmap(
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            //not current position, thumbnail arrived later.
            long offset = mSeekPositions[index] - mSeekData.padIn;
            // One hour is 3,600,000 ms; an offset of 3,725,000 ms yields a true flag and the label
            // 1:02:05.
            final boolean hours = offset / 3600000 > 0;
            formatTime(offset, mStringBuilder, hours);
            // This is done to prevent span from spilling out of the visible area
            mStringBuilder.insert(0, ' ');
            mStringBuilder.append(' ');
            mSpanBuilder.replace(0, mSpanBuilder.length(), mStringBuilder.toString());
            // The span starts at index 1, so the leading pad space is left unoutlined while the
            // trailing one is included.
            mSpanBuilder.setSpan(mOutlineSpan, 1, mSpanBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mTextView.setText(mSpanBuilder);
            ((View) mTextView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request completion needs no handling here; drawing reacts only to per-slot updates.
     */
    @Override
    public void onThumbnailRequestResultFinished(final boolean success, final long timestamp) {

    }

    /**
     * Formats a time into a string, writing the formatted string to the {@code destination} builder
     */
    public static void formatTime(final long durationMillis, final StringBuilder destination, final boolean includeHours) {
        // The builder is emptied first so one instance can be reused; a negative duration gives
        // "--".
        destination.setLength(0);
        if (durationMillis < 0) {
            destination.append("--");
            return;
        }
        // Splits into whole units: 65,000 ms gives totalSeconds 65, totalMinutes 1, so seconds 5
        // and minutes 1, written "1:05".
        long totalSeconds = durationMillis / 1000;
        long totalMinutes = totalSeconds / 60;
        long totalHours = totalMinutes / 60;
        final long seconds = totalSeconds - totalMinutes * 60;
        final long minutes = totalMinutes - totalHours * 60;
        // Hours appear when nonzero or forced; forcing 65,000 ms gives "0:01:05", with minutes
        // padded to two digits only after an hour field.
        if (totalHours > 0 || includeHours) {
            destination.append(totalHours);
            destination.append(':');
            if (minutes < 10) {
                destination.append('0');
            }
        }
        destination.append(minutes);
        destination.append(':');
        if (seconds < 10) {
            destination.append('0');
        }
        destination.append(seconds);
    }
}
