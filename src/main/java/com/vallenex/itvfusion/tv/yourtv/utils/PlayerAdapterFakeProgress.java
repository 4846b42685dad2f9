package com.vallenex.itvfusion.tv.yourtv.utils;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.utils.ItvLog;

/**
 * Maps the player's timeline to the one the playback controls show. A live stream has no
 * progress of its own, so for a live programme the progress is made up from the clock: the bar
 * covers the programme with its pad-in and pad-out, and the position is where "now" is on it.
 * Other streams (restart, network pause, catch-up, recordings, VOD) already hold their pads and
 * keep the player's own positions. Pads come from the stream resource, or from the schedule when
 * the resource has none. All values are in milliseconds.
 */
public class PlayerAdapterFakeProgress {

    private static final String TAG = "PlayerAdapterFakeProgress";

    private CommonInfo content;
    private PlayMode mode;
    private long resourcePadinMs;
    private long resourcePadoutMs;
    private long schedulePadinMs;
    private long schedulePadoutMs;

    /**
     * Starts a new playback of content in mode, from resource.
     */
    public void init(CommonInfo content, PlayableResource resource, PlayMode mode) {
        this.mode = mode;
        resourcePadinMs = resource != null ? resource.getPadin() * 1000L : 0L;
        resourcePadoutMs = resource != null ? resource.getPadout() * 1000L : 0L;
        setCommonInfo(content);
    }

    /**
     * The programme now playing changed (for example the next one on a live channel).
     */
    public void setCommonInfo(CommonInfo content) {
        this.content = content;
        if (content instanceof Playable) {
            schedulePadinMs = ((Playable) content).getPadin() * 1000L;
            schedulePadoutMs = ((Playable) content).getPadout() * 1000L;
        } else {
            schedulePadinMs = 0L;
            schedulePadoutMs = 0L;
        }
        ItvLog.d(TAG, "setCommonInfo: pads %d/%d ms", getPadin(), getPadout());
    }

    public void reset() {
        content = null;
        mode = null;
        resourcePadinMs = 0L;
        resourcePadoutMs = 0L;
        schedulePadinMs = 0L;
        schedulePadoutMs = 0L;
    }

    public long getSchedulePadinMs() {
        return schedulePadinMs;
    }

    public long getSchedulePadoutMs() {
        return schedulePadoutMs;
    }

    public void setScheduledPadinPadout(long padinMs, long padoutMs) {
        schedulePadinMs = padinMs;
        schedulePadoutMs = padoutMs;
    }

    public long getPadin() {
        return resourcePadinMs > 0 ? resourcePadinMs : schedulePadinMs;
    }

    public long getPadout() {
        return resourcePadoutMs > 0 ? resourcePadoutMs : schedulePadoutMs;
    }

    public long getFakeProgressDuration(long playerDuration) {
        if (!isMadeUp()) {
            return playerDuration;
        }
        EpgProgram program = (EpgProgram) content;
        return program.getEndDateTime() - program.getStartDateTime() + getPadin() + getPadout();
    }

    public long getFakeProgressPosition(long playerPosition) {
        if (!isMadeUp()) {
            return playerPosition;
        }
        EpgProgram program = (EpgProgram) content;
        long position = System.currentTimeMillis() - program.getStartDateTime() + getPadin();
        return Math.max(0L, Math.min(position, getFakeProgressDuration(playerPosition)));
    }

    /**
     * Turns a position on the shown timeline into one on the programme: for a live programme the
     * pad-in is taken off, so 0 is the programme start.
     */
    public long getRealSeekPosition(long fakePosition) {
        if (!isMadeUp()) {
            return fakePosition;
        }
        return fakePosition - getPadin();
    }

    private boolean isMadeUp() {
        return mode == PlayMode.LIVE && content instanceof EpgProgram
                && ((EpgProgram) content).getEndDateTime() > ((EpgProgram) content).getStartDateTime();
    }
}
