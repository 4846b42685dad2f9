/*
 * Stand-in (not the androidx.tvprovider source; the artifact androidx.tvprovider:tvprovider:1.0.0
 * can't be had): the common part of a preview program and a Watch Next program, with the setters
 * RecommendationService calls.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * A program row for the home screen: the builder puts each value set into its column, so the
 * content values hold only what was set (an update leaves the other columns as they are).
 */
public abstract class BasePreviewProgram {

    /** The column of the logo's content description (not in the platform contract's constants). */
    static final String COLUMN_LOGO_CONTENT_DESCRIPTION = "logo_content_description";

    final ContentValues mValues;

    BasePreviewProgram(Builder<?> builder) {
        mValues = new ContentValues(builder.mValues);
    }

    /**
     * The values to insert into or update the provider with.
     */
    public ContentValues toContentValues() {
        return new ContentValues(mValues);
    }

    /**
     * Builds a program; each setter returns the builder of the concrete type.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final ContentValues mValues = new ContentValues();

        private T self() {
            return (T) this;
        }

        public T setType(int type) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return self();
        }

        public T setLive(boolean live) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_LIVE, live ? 1 : 0);
            return self();
        }

        public T setLogoUri(Uri logoUri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_LOGO_URI, logoUri == null ? null : logoUri.toString());
            return self();
        }

        public T setLogoContentDescription(String description) {
            mValues.put(COLUMN_LOGO_CONTENT_DESCRIPTION, description);
            return self();
        }

        public T setStartTimeUtcMillis(long startTimeUtcMillis) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_START_TIME_UTC_MILLIS, startTimeUtcMillis);
            return self();
        }

        public T setEndTimeUtcMillis(long endTimeUtcMillis) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS, endTimeUtcMillis);
            return self();
        }

        public T setDurationMillis(int durationMillis) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
            return self();
        }

        public T setLastPlaybackPositionMillis(int positionMillis) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, positionMillis);
            return self();
        }

        public T setReleaseDate(String releaseDate) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE, releaseDate);
            return self();
        }

        public T setPreviewVideoUri(Uri previewVideoUri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI,
                    previewVideoUri == null ? null : previewVideoUri.toString());
            return self();
        }

        public T setAvailability(int availability) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_AVAILABILITY, availability);
            return self();
        }

        public T setOfferPrice(String offerPrice) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_OFFER_PRICE, offerPrice);
            return self();
        }

        /**
         * The intent the home screen starts when the program is chosen, stored as its intent URI.
         */
        public T setIntent(Intent intent) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI,
                    intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME));
            return self();
        }

        public T setInternalProviderId(String internalProviderId) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return self();
        }

        public T setInternalProviderFlag1(long flag) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_FLAG1, flag);
            return self();
        }

        public T setPosterArtUri(Uri posterArtUri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
                    posterArtUri == null ? null : posterArtUri.toString());
            return self();
        }

        public T setPosterArtAspectRatio(int ratio) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return self();
        }

        public T setEpisodeTitle(String episodeTitle) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE, episodeTitle);
            return self();
        }

        /**
         * The canonical genres (TvContract.Programs.Genres), stored encoded in one column.
         */
        public T setCanonicalGenres(String[] genres) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_CANONICAL_GENRE,
                    genres == null ? null : TvContract.Programs.Genres.encode(genres));
            return self();
        }

        public T setTitle(String title) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return self();
        }

        public T setDescription(String description) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return self();
        }

        public T setSearchable(boolean searchable) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_SEARCHABLE, searchable ? 1 : 0);
            return self();
        }
    }
}
