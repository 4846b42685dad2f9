/*
 * Turns the timed ticks of a FastForwardRewindHelper into actions on the CustomPlayerAdapter and
 * MinervaPlayer. fastForward and rewind first update the helper's direction and multiplier, then
 * put the adapter into the play or pause state the chosen strategy needs. On each tick the
 * callbacks use one of three strategies: thumbnail stepping through adapter.onForward/onBackward
 * when thumbnails are configured, raising the player's speed (forward only), or seeking one step
 * per tick while paused. Every forward or backward tick ends by notifying the listener, and
 * stopFastForwardRewind resets the helper and restores normal speed and sound.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.playback.ConfigSeekForwardRewind;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.utils.ItvLog;

import java.util.concurrent.TimeUnit;

/**
 * Helper class that drives FF/REWIND on the player adapter, either through playback speed or through repeated seeks.
 */
public class FastForwardRewindAdapterHelper {

    private static final String TAG = "FastForwardRewindAdapterHelper";
    /**
     * Read once when the class loads, so switching strategies needs a new process.
     */
    private static final boolean CONFIG_USE_THUMBS = ConfigSeekForwardRewind.useThumbnails();

    private final CustomPlayerAdapter adapter;

    /**
     * This initializer runs before the constructor body, but the callbacks read adapter, player
     * and listener only when a tick fires, after construction has assigned them.
     */
    private FastForwardRewindHelper fastForwardRewindHelper = new FastForwardRewindHelper(new FastForwardRewindHelper.Callbacks() {
        @Override
        public void onSeekForward(long stepSize, int speedMultiplier) {
            if (CONFIG_USE_THUMBS) {
                onSeekForwardWithThumb(stepSize, speedMultiplier);
            } else {
                onSeekForwardDefault(stepSize, speedMultiplier);
            }
            listener.onFastForwardRewindTick();
        }

        private void onSeekForwardWithThumb(long stepSize, int speedMultiplier) {
            // Thumbnail stepping stops at once if the duration is below zero or seeking is
            // disabled.
            if (adapter.getDuration() > -1 && adapter.isSeekEnabled()) {
                adapter.onForward();
                // The && binds tighter than ||, so it stops at the adapter's duration, or, in
                // restart/NPLT mode, at the player's duration.
                if (adapter.getLastUserPosition() >= adapter.getDuration()
                        || adapter.isRestartOrNPLT(player.getMode()) && adapter.getLastUserPosition() >= player.getPlayerDuration()) {
                    stopFastForwardRewind();
                }
            } else {
                stopFastForwardRewind();
            }
            adapter.getCallback().onPlayStateChanged(adapter);
        }

        private void onSeekForwardDefault(final long stepSize, final int speedMultiplier) {
            if (supportsPlaybackSpecificSpeed()) {
                // The speed path ignores stepSize and only looks 4000 ms ahead to leave
                // restart/NPLT mode; e.g. at 58000 with player duration 60000, 62000 >= 60000, so
                // it seeks to 122000 and stops.
                long newPosition = adapter.getCurrentPosition() + 4000; // When using player speed, use 4000L as stepSize
                if (adapter.isRestartOrNPLT(player.getMode()) && newPosition >= player.getPlayerDuration()) {
                    adapter.seekTo(newPosition + TimeUnit.MINUTES.toMillis(1));
                    stopFastForwardRewind();
                } else {
                    // Muted while sped up; stopFastForwardRewind unmutes and resets the speed to
                    // 1.0.
                    player.mute();
                    // Set again on every tick, so a higher multiplier from a repeated button press
                    // applies on the next tick.
                    player.setPlaybackSpeed(speedMultiplier);
                }
            } else {
                if (adapter.getDuration() > -1 && adapter.isSeekEnabled()) {
                    // stepSize is multiplier × 3000 ms here, e.g. 4 → 12000 ms per 3-second tick.
                    long newPosition = adapter.getCurrentPosition() + stepSize;
                    if (adapter.isRestartOrNPLT(player.getMode()) && newPosition >= player.getPlayerDuration()) {
                        adapter.seekTo(newPosition + TimeUnit.MINUTES.toMillis(1));
                        stopFastForwardRewind();
                    } else {
                        // Clamped to the duration; if the adapter then reports the end, fast
                        // forward stops and normal playback resumes.
                        if (newPosition > adapter.getDuration()) {
                            newPosition = adapter.getDuration();
                        }
                        adapter.seekTo(newPosition);
                        if (adapter.getCurrentPosition() == adapter.getDuration()) {
                            stopFastForwardRewind();
                            adapter.play();
                        }
                    }
                } else {
                    stopFastForwardRewind();
                }
                // Only the seek path reports a play-state change; the speed path leaves the
                // adapter's play state unchanged.
                adapter.getCallback().onPlayStateChanged(adapter);
            }
        }

        @Override
        public void onSeekBackward(long stepSize, int speedMultiplier) {
            if (CONFIG_USE_THUMBS) {
                onSeekBackwardWithThumb(stepSize, speedMultiplier);
            } else {
                onSeekBackwardDefault(stepSize, speedMultiplier);
            }
            listener.onFastForwardRewindTick();
        }

        private void onSeekBackwardWithThumb(long stepSize, int speedMultiplier) {
            // With seeking disabled this tick does nothing and ticking goes on.
            if (adapter.isSeekEnabled()) {
                if (adapter.getDuration() > -1) {
                    adapter.onBackward();
                    if (adapter.getLastUserPosition() <= 0) {
                        stopFastForwardRewind();
                    }
                } else {
                    stopFastForwardRewind();
                }
                adapter.getCallback().onPlayStateChanged(adapter);
            }
        }

        private void onSeekBackwardDefault(long stepSize, int speedMultiplier) {
            if (adapter.isSeekEnabled()) {
                if (adapter.getDuration() > -1) {
                    // Clamped at 0; e.g. position 5000, step 6000 gives -1000 → 0, then it stops
                    // and resumes playback.
                    long newPosition = adapter.getCurrentPosition() - stepSize;
                    if (newPosition < 0) {
                        newPosition = 0;
                    }
                    adapter.seekTo(newPosition);
                    if (adapter.getCurrentPosition() == 0L) {
                        stopFastForwardRewind();
                        adapter.play();
                    }
                } else {
                    stopFastForwardRewind();
                }
                adapter.getCallback().onPlayStateChanged(adapter);
            }
        }

        @Override
        public void onFastForwardRewindStateChanged(String infoText, boolean forward) {
            // infoText is e.g. "4x" while active and empty after stop.
            listener.onFastForwardRewindStateChanged(infoText, forward);
        }
    });

    /**
     * Not final, so setPlayer can swap it; callbacks and methods read whichever player is current.
     */
    private MinervaPlayer player;
    private final CustomPlayerAdapter.CustomPlayerAdapterCallback listener;

    public FastForwardRewindAdapterHelper(CustomPlayerAdapter adapter, MinervaPlayer player, CustomPlayerAdapter.CustomPlayerAdapterCallback listener) {
        this.adapter = adapter;
        this.player = player;
        this.listener = listener;
    }

    public void setPlayer(MinervaPlayer player) {
        this.player = player;
    }

    /**
     * Speed is used only without thumbnails, with a player that supports it, and while the
     * multiplier is below 10; e.g. 8 uses speed, 16 falls back to seeking, so one session can
     * switch paths as the multiplier climbs.
     */
    private boolean supportsPlaybackSpecificSpeed() {
        if (CONFIG_USE_THUMBS) {
            return false;
        }
        int currentMultiplier = fastForwardRewindHelper.getSpeedMultiplier();
        return player != null && player.supportsPlaybackSpeed() && (currentMultiplier < 10);
    }

    /**
     * Ignored when seeking is disabled or in LIVE mode. The helper is pressed first so the
     * multiplier checked below is the updated one; the speed path needs the adapter playing, the
     * seek path needs it paused.
     */
    public void fastForward() {
        if (!adapter.isSeekEnabled()) return;
        if (player != null && player.getMode() == PlayMode.LIVE) {
            return; // don't do FF on LIVE
        }
        fastForwardRewindHelper.onFastForwardButton();
        if (!CONFIG_USE_THUMBS) {
            if (supportsPlaybackSpecificSpeed()) {
                if (!adapter.isPlaying()) adapter.play();
            } else {
                if (adapter.isPlaying()) adapter.pause();
            }
        }
    }

    public void rewind() {
        if (!adapter.isSeekEnabled()) return;
        // Rewind never uses playback speed: it resets the speed to 1.0 and pauses so the backward
        // seek ticks move the position.
        fastForwardRewindHelper.onRewindButton();
        if (!CONFIG_USE_THUMBS) {
            if (adapter.isPlaying()) {
                player.setPlaybackSpeed(1.0F);
                adapter.pause();
            }
        }
    }

    public boolean isInFastForwardRewind() {
        return fastForwardRewindHelper.isEnabled();
    }

    /**
     * Uses the last direction and does not check whether ticking is active.
     */
    public boolean isDoingFFWPlaybackSpeed() {
        return fastForwardRewindHelper.isDirectionForward() && supportsPlaybackSpecificSpeed();
    }

    public void stopFastForwardRewind() {
        ItvLog.d(TAG, "stopFastForwardRewind()");
        // The helper is stopped before the speed and mute are restored; stop also reports an empty
        // infoText to the listener.
        fastForwardRewindHelper.stop();
        player.setPlaybackSpeed(1.0F);
        player.unmute();
    }

    public void onSeekCompleted() {
        fastForwardRewindHelper.onSeekCompleted();
    }
}
