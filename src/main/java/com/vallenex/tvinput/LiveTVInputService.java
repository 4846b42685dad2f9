/*
 * Plays the channels stored in the TV provider and the previews of launcher recommendations
 * through the Android TV input framework. The system calls onCreateSession, then drives each
 * LiveTvSession with onTune, onSetSurface, onSetStreamVolume and onRelease. onTune reports tuning
 * and drops the previous player first. It then takes one of three paths: a preview URI from the
 * query parameter, a block when the current programme is restricted, or the channel's video URL
 * from its provider data. play prepares a MediaPlayer asynchronously, and onPrepared or onError
 * turn the result into the available or unavailable notifications.
 */
package com.vallenex.tvinput;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.recommendation.RecommendationService;

import java.io.IOException;

/**
 * The app's TV input: plays the channels ChannelSyncService wrote into the TV provider (the video
 * URL kept in each channel's provider data) and the previews of the launcher recommendations
 * (a recommendation channel URI carrying the preview source in its preview_info_uri parameter).
 * A programme that the parental settings restricted (its "is_restricted" provider data) is
 * blocked instead of played.
 */
public class LiveTVInputService extends TvInputService {

    private static final String TAG = "LiveTVInputService";

    /**
     * Each session gets its own LiveTvSession with the service as context; inputId is only logged,
     * so the same session type serves every input id.
     */
    @Override
    public Session onCreateSession(String inputId) {
        ItvLog.d(TAG, "Session for input " + inputId);
        return new LiveTvSession(this);
    }

    /**
     * Plays one channel or preview at a time on the surface the system gives.
     */
    private static class LiveTvSession extends Session implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

        private final Context mContext;
        /**
         * The player of the latest tune; it is null before the first tune and after a failure or
         * release. Callbacks compare against it so that a player which has been replaced is
         * ignored.
         */
        private MediaPlayer mPlayer;
        /**
         * The last surface the system gave, which may be null; play attaches it to any player
         * created later.
         */
        private Surface mSurface;
        /**
         * The last stream volume, 1 until the system sets one; each new player gets it for both
         * channels.
         */
        private float mVolume = 1f;

        LiveTvSession(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public boolean onTune(Uri channelUri) {
            ItvLog.d(TAG, "Tune " + channelUri);
            // Video stays marked as tuning until onPrepared reports it available or a failure
            // reports the unknown reason.
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);
            // The old player is released before any branch, so a blocked or missing channel never
            // keeps playing the previous stream.
            releasePlayer();

            // A recommendation preview carries its source in this parameter and is played
            // directly, without reading provider data or checking restriction.
            String previewUri = channelUri.getQueryParameter(RecommendationService.PREVIEW_INFO_URI_QUERY_PARAM);
            if (!TextUtils.isEmpty(previewUri)) {
                return play(previewUri);
            }
            // Restriction is checked before the video URL is read, so a blocked programme never
            // creates a player; returning true reports the tune as handled although nothing plays.
            if (isCurrentProgramRestricted(channelUri)) {
                ItvLog.d(TAG, "Current programme of %s is restricted", channelUri);
                notifyContentBlocked(TvContentRating.UNRATED);
                return true;
            }
            InternalProviderData data = readProviderData(channelUri);
            // A missing row, a null column or unparsable data all give null here, and an empty URL
            // is treated the same as no data.
            String videoUrl = data != null ? data.getVideoUrl() : null;
            if (TextUtils.isEmpty(videoUrl)) {
                ItvLog.w(TAG, "No video for " + channelUri);
                notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
                return false;
            }
            return play(videoUrl);
        }

        /**
         * Builds a fresh player for url. If setDataSource fails, the player is released and false
         * is returned. Otherwise the player gets the current surface and volume and is prepared
         * with prepareAsync, so true is returned before playback starts.
         */
        private boolean play(String url) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(mContext, Uri.parse(url));
            } catch (IOException e) {
                ItvLog.w(TAG, "Can't play " + url, e);
                releasePlayer();
                notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
                return false;
            }
            mPlayer.setSurface(mSurface);
            mPlayer.setVolume(mVolume, mVolume);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepareAsync();
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // A player released by a later tune may still report prepared; the comparison drops
            // that stale callback so it cannot start or announce video.
            if (mp != mPlayer) {
                return;
            }
            mp.start();
            notifyContentAllowed();
            notifyVideoAvailable();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            ItvLog.w(TAG, "Playback error %d/%d", what, extra);
            // Only the current player's error tears it down. Returning true in every case marks
            // the error as handled, so MediaPlayer does not go on to call a completion listener.
            if (mp == mPlayer) {
                releasePlayer();
                notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
            }
            return true;
        }

        /**
         * The provider data of the channel's row, or null when it has none.
         */
        private InternalProviderData readProviderData(Uri channelUri) {
            String[] projection = {TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA};
            // The query asks for the internal provider data column only; try-with-resources closes
            // the cursor, and a null cursor gives null like an empty one.
            try (Cursor cursor = mContext.getContentResolver().query(channelUri, projection, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                    return null;
                }
                // Parsing the blob may throw ParseException, which is logged and turned into null.
                return new InternalProviderData(cursor.getBlob(0));
            } catch (InternalProviderData.ParseException e) {
                ItvLog.w(TAG, "Unreadable provider data of " + channelUri, e);
                return null;
            }
        }

        /**
         * True when the programme airing now on the channel is marked restricted.
         */
        private boolean isCurrentProgramRestricted(Uri channelUri) {
            long now = System.currentTimeMillis();
            // A one-millisecond window starting now selects the programme airing at this instant;
            // only the first row is read.
            Uri programs = TvContract.buildProgramsUriForChannel(channelUri, now, now + 1);
            String[] projection = {TvContract.Programs.COLUMN_INTERNAL_PROVIDER_DATA};
            try (Cursor cursor = mContext.getContentResolver().query(programs, projection, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                    return false;
                }
                Object restricted = new InternalProviderData(cursor.getBlob(0)).get("is_restricted");
                // Only a Boolean TRUE counts. A missing key, a value of another type or unreadable
                // data all count as not restricted, so playback goes ahead.
                return Boolean.TRUE.equals(restricted);
            } catch (InternalProviderData.ParseException e) {
                ItvLog.w(TAG, "Unreadable programme data on " + channelUri, e);
                return false;
            }
        }

        @Override
        public boolean onSetSurface(Surface surface) {
            // The surface is kept even when no player exists yet, null included, so the next play
            // attaches it.
            mSurface = surface;
            if (mPlayer != null) {
                mPlayer.setSurface(surface);
            }
            return true;
        }

        @Override
        public void onSetStreamVolume(float volume) {
            mVolume = volume;
            if (mPlayer != null) {
                mPlayer.setVolume(volume, volume);
            }
        }

        @Override
        public void onSetCaptionEnabled(boolean enabled) {
            // The streams carry no captions the session could show.
        }

        @Override
        public void onRelease() {
            // After release mPlayer is null, so any callback the old player still delivers fails
            // the mp == mPlayer checks.
            releasePlayer();
        }

        private void releasePlayer() {
            if (mPlayer != null) {
                mPlayer.release();
                // Clearing the field is what the stale-callback checks and the null checks in
                // onSetSurface and onSetStreamVolume rely on; the method does nothing when there
                // is no player.
                mPlayer = null;
            }
        }
    }
}
