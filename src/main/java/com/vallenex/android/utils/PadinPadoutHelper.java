package com.vallenex.android.utils;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;

/**
 * Pad-in and pad-out are the extra minutes a recording or catch-up stream holds before the
 * programme starts and after it ends. This helper maps stream positions to programme positions:
 * as an instance it keeps the pads and full stream length (all in ms) of the seek bar; its static
 * methods read the pads (in seconds) of a content object or a playable resource.
 */
public class PadinPadoutHelper {

    private static final String TAG = "PadinPadoutHelper";

    private long padin;
    private long padout;
    private long max;

    public PadinPadoutHelper(long padin, long padout, long max) {
        this.padin = padin;
        this.padout = padout;
        this.max = max;
    }

    public long getPadin() {
        return padin;
    }

    public void setPadin(long padin) {
        this.padin = padin;
    }

    public long getPadout() {
        return padout;
    }

    public void setPadout(long padout) {
        this.padout = padout;
    }

    /** Full stream length, pads included. */
    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    /** The programme's own length: the stream less both pads, never below 0. */
    public long getProgramDuration() {
        return Math.max(0L, max - padin - padout);
    }

    /**
     * Distance of a stream position from the programme start, always positive; see
     * {@link #getCurrentTimeSign(long)} for the side.
     */
    public long getCurrentTime(long position) {
        return Math.abs(position - padin);
    }

    /** "-" while the position is still in the pad-in, else "". */
    public String getCurrentTimeSign(long position) {
        return position < padin ? "-" : "";
    }

    /**
     * Turns a stream position in seconds into a programme position for a progress bar by taking
     * off the content's pad-in. Content without pads keeps the position.
     */
    public static int getPositionForProgress(CommonInfo info, int position) {
        if (info instanceof Playable) {
            return position - ((Playable) info).getPadin();
        }
        return position;
    }

    /** Pad-in of a programme in ms, 0 when it has none. */
    public static long getPadinMs(CommonInfo program) {
        if (program instanceof Playable) {
            return ((Playable) program).getPadin() * 1000L;
        }
        return 0L;
    }

    /**
     * Where in the stream playback starts, in seconds: a position inside the programme is moved
     * past the resource's pad-in; a start of 0 begins at the programme start (after the pad-in)
     * too. A position given for content without pads is kept.
     */
    public static int getPlaybackStartPosition(CommonInfo content, PlayableResource resource, int position) {
        int defaultStart = getDefaultStartTime(resource);
        if (defaultStart <= 0) {
            return position;
        }
        ItvLog.d(TAG, "getPlaybackStartPosition: %s pad-in %d s, position %d s", content != null ? content.getContentId() : null, defaultStart, position);
        return position + defaultStart;
    }

    /** The stream position (seconds) where the programme itself starts: the resource's pad-in. */
    public static int getDefaultStartTime(PlayableResource resource) {
        return resource != null ? resource.getPadin() : 0;
    }
}
