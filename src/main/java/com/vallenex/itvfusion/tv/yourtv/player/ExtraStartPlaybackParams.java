package com.vallenex.itvfusion.tv.yourtv.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra options of one playback request, carried with the request (also inside the activity's
 * intent, so it is Parcelable): where the request comes from, whether the stream must restart even
 * when the same content already plays, whether the bookmark is ignored, whether playback stays
 * behind the current screen, and whether the fullscreen schedule info is forced shown or hidden.
 */
public class ExtraStartPlaybackParams implements Parcelable {
    private static final String TAG = ExtraStartPlaybackParams.class.getSimpleName();

    /** The request comes from the details screen. */
    public static final int PLAYBACK_REQUEST_SOURCE_DETAILS = 1;
    /** The player itself goes on with the next programme. */
    public static final int PLAYBACK_REQUEST_SOURCE_NEXT_PROGRAM = 2;

    private int playbackRequestSource;
    private boolean forcePlaybackRestart;
    private boolean ignoreBookmark;
    private boolean dontBringPlaybackToFront;
    /** Null: the schedule info shows by the player's own rule. */
    private Boolean fullScreenInfoForcedVisibility;

    public ExtraStartPlaybackParams() {
    }

    protected ExtraStartPlaybackParams(Parcel in) {
        playbackRequestSource = in.readInt();
        forcePlaybackRestart = in.readByte() != 0;
        ignoreBookmark = in.readByte() != 0;
        dontBringPlaybackToFront = in.readByte() != 0;
        byte visibility = in.readByte();
        fullScreenInfoForcedVisibility = visibility == -1 ? null : visibility != 0;
    }

    public ExtraStartPlaybackParams setPlaybackRequestSource(int playbackRequestSource) {
        this.playbackRequestSource = playbackRequestSource;
        return this;
    }

    /**
     * With true the stream starts again even when the same content already plays.
     */
    public ExtraStartPlaybackParams setForcePlaybackRestart(boolean forcePlaybackRestart) {
        this.forcePlaybackRestart = forcePlaybackRestart;
        return this;
    }

    public boolean isForcePlaybackRestart() {
        return forcePlaybackRestart;
    }

    /**
     * With true playback starts at the asked position, not at the bookmark.
     */
    public ExtraStartPlaybackParams setIgnoreBookmark(boolean ignoreBookmark) {
        this.ignoreBookmark = ignoreBookmark;
        return this;
    }

    public boolean isIgnoreBookmark() {
        return ignoreBookmark;
    }

    /**
     * With true the playback starts behind the screen now shown instead of coming to the front.
     */
    public ExtraStartPlaybackParams setDontBringPlaybackToFront(boolean dontBringPlaybackToFront) {
        this.dontBringPlaybackToFront = dontBringPlaybackToFront;
        return this;
    }

    public boolean isDontBringPlaybackToFront() {
        return dontBringPlaybackToFront;
    }

    /**
     * True or false forces the schedule info shown or hidden; null leaves it to the player.
     */
    public Boolean getFullScreenInfoForcedVisibility() {
        return fullScreenInfoForcedVisibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playbackRequestSource);
        dest.writeByte((byte) (forcePlaybackRestart ? 1 : 0));
        dest.writeByte((byte) (ignoreBookmark ? 1 : 0));
        dest.writeByte((byte) (dontBringPlaybackToFront ? 1 : 0));
        dest.writeByte((byte) (fullScreenInfoForcedVisibility == null ? -1 : fullScreenInfoForcedVisibility ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExtraStartPlaybackParams> CREATOR = new Parcelable.Creator<ExtraStartPlaybackParams>() {
        @Override
        public ExtraStartPlaybackParams createFromParcel(Parcel in) {
            return new ExtraStartPlaybackParams(in);
        }

        @Override
        public ExtraStartPlaybackParams[] newArray(int size) {
            return new ExtraStartPlaybackParams[size];
        }
    };

    @Override
    public String toString() {
        return "ExtraStartPlaybackParams{source=" + playbackRequestSource + ", forceRestart=" + forcePlaybackRestart
                + ", ignoreBookmark=" + ignoreBookmark + ", dontBringToFront=" + dontBringPlaybackToFront
                + ", infoVisibility=" + fullScreenInfoForcedVisibility + "}";
    }
}
