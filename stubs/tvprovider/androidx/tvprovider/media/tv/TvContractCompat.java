/*
 * Stand-in (not the androidx.tvprovider source; the artifact androidx.tvprovider:tvprovider:1.0.0
 * can't be had): the constants and URI builders of the TV provider contract that
 * RecommendationService uses, on top of the platform's android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * The TV provider's contract: where channels, preview programs and Watch Next programs live,
 * and the values of their columns.
 */
public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static Uri buildChannelUri(long channelId) {
        return ContentUris.withAppendedId(Channels.CONTENT_URI, channelId);
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return ContentUris.withAppendedId(PreviewPrograms.CONTENT_URI, previewProgramId);
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, watchNextProgramId);
    }

    /**
     * The channels table.
     */
    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        /** A channel of preview programs shown on the home screen. */
        public static final String TYPE_PREVIEW = "TYPE_PREVIEW";

        private Channels() {
        }
    }

    /**
     * The preview programs table (programs of a preview channel).
     */
    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int ASPECT_RATIO_16_9 = 0;
        public static final int ASPECT_RATIO_2_3 = 4;
        public static final int AVAILABILITY_AVAILABLE = 0;
        public static final int AVAILABILITY_PAID_CONTENT = 2;

        private PreviewPrograms() {
        }
    }

    /**
     * The Watch Next table.
     */
    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final int WATCH_NEXT_TYPE_CONTINUE = 0;
        public static final int WATCH_NEXT_TYPE_NEXT = 1;

        private WatchNextPrograms() {
        }
    }
}
