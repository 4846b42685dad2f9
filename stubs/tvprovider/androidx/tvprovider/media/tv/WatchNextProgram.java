/*
 * Stand-in (not the androidx.tvprovider source; the artifact androidx.tvprovider:tvprovider:1.0.0
 * can't be had): a program of the home screen's Watch Next row, with the members
 * RecommendationService calls.
 */
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;

/**
 * A program of the Watch Next row: something to continue or the next episode.
 */
public final class WatchNextProgram extends BasePreviewProgram {

    private WatchNextProgram(Builder builder) {
        super(builder);
    }

    /**
     * Builds a Watch Next program.
     */
    public static final class Builder extends BasePreviewProgram.Builder<Builder> {

        /**
         * TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE or WATCH_NEXT_TYPE_NEXT.
         */
        public Builder setWatchNextType(int watchNextType) {
            mValues.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, watchNextType);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long lastEngagementTimeUtcMillis) {
            mValues.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, lastEngagementTimeUtcMillis);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(this);
        }
    }
}
