/*
 * Stand-in (not the androidx.tvprovider source; the artifact androidx.tvprovider:tvprovider:1.0.0
 * can't be had): a program of a preview channel, with the members RecommendationService calls.
 */
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;

/**
 * A program of a preview channel on the home screen.
 */
public final class PreviewProgram extends BasePreviewProgram {

    private PreviewProgram(Builder builder) {
        super(builder);
    }

    /**
     * Builds a preview program.
     */
    public static final class Builder extends BasePreviewProgram.Builder<Builder> {

        public Builder setChannelId(long channelId) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(this);
        }
    }
}
