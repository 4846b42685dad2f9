/*
 * Stand-in (not the TV input companion library source; com.google.android.libraries.tv:
 * companionlibrary:0.4.1 can't be had): a program of a channel of the TV input, with the members
 * ChannelSyncService calls.
 */
package com.google.android.media.tv.companionlibrary.model;

import android.content.ContentValues;
import android.media.tv.TvContract;

/**
 * A program of a channel: title, time span, description, genres, artwork and the app's provider
 * data.
 */
public final class Program {

    private String mTitle;
    private long mStartTimeUtcMillis;
    private long mEndTimeUtcMillis;
    private String mDescription;
    private String[] mCanonicalGenres;
    private String mPosterArtUri;
    private String mThumbnailUri;
    private InternalProviderData mInternalProviderData;

    private Program() {
    }

    /**
     * The values of the program's row on the given channel row.
     */
    public ContentValues toContentValues(long channelId) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Programs.COLUMN_CHANNEL_ID, channelId);
        values.put(TvContract.Programs.COLUMN_TITLE, mTitle);
        values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, mStartTimeUtcMillis);
        values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, mEndTimeUtcMillis);
        values.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, mDescription);
        values.put(TvContract.Programs.COLUMN_CANONICAL_GENRE,
                mCanonicalGenres == null ? null : TvContract.Programs.Genres.encode(mCanonicalGenres));
        values.put(TvContract.Programs.COLUMN_POSTER_ART_URI, mPosterArtUri);
        values.put(TvContract.Programs.COLUMN_THUMBNAIL_URI, mThumbnailUri);
        values.put(TvContract.Programs.COLUMN_INTERNAL_PROVIDER_DATA,
                mInternalProviderData == null ? null : mInternalProviderData.toBytes());
        return values;
    }

    /**
     * Builds a program.
     */
    public static final class Builder {
        private final Program mProgram = new Program();

        public Builder setTitle(String title) {
            mProgram.mTitle = title;
            return this;
        }

        public Builder setStartTimeUtcMillis(long startTimeUtcMillis) {
            mProgram.mStartTimeUtcMillis = startTimeUtcMillis;
            return this;
        }

        public Builder setEndTimeUtcMillis(long endTimeUtcMillis) {
            mProgram.mEndTimeUtcMillis = endTimeUtcMillis;
            return this;
        }

        public Builder setDescription(String description) {
            mProgram.mDescription = description;
            return this;
        }

        public Builder setCanonicalGenres(String[] genres) {
            mProgram.mCanonicalGenres = genres;
            return this;
        }

        public Builder setPosterArtUri(String posterArtUri) {
            mProgram.mPosterArtUri = posterArtUri;
            return this;
        }

        public Builder setThumbnailUri(String thumbnailUri) {
            mProgram.mThumbnailUri = thumbnailUri;
            return this;
        }

        public Builder setInternalProviderData(InternalProviderData internalProviderData) {
            mProgram.mInternalProviderData = internalProviderData;
            return this;
        }

        public Program build() {
            Program program = new Program();
            program.mTitle = mProgram.mTitle;
            program.mStartTimeUtcMillis = mProgram.mStartTimeUtcMillis;
            program.mEndTimeUtcMillis = mProgram.mEndTimeUtcMillis;
            program.mDescription = mProgram.mDescription;
            program.mCanonicalGenres = mProgram.mCanonicalGenres;
            program.mPosterArtUri = mProgram.mPosterArtUri;
            program.mThumbnailUri = mProgram.mThumbnailUri;
            program.mInternalProviderData = mProgram.mInternalProviderData;
            return program;
        }
    }
}
