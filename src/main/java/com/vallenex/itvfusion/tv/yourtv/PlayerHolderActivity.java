package com.vallenex.itvfusion.tv.yourtv;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.utils.ItvLog;

/**
 * An activity that takes over the player the application holds while it is in front, and gives
 * it back to the application when it pauses. By default the video is shown in the container
 * named by getVideoContainerId(); a subclass may hide it instead.
 */
public abstract class PlayerHolderActivity extends FragmentActivity {

    private static final String TAG = "PlayerHolderActivity";

    private MinervaPlayer player;
    private SurfaceView videoView;

    /**
     * The view group that shows the video.
     */
    protected abstract int getVideoContainerId();

    @Override
    protected void onResume() {
        super.onResume();
        player = AndroidTvApp.getInstance().takePlayer(this);
        if (player != null) {
            ItvLog.d(TAG, "Took the held player");
            onTakePlayer();
        }
    }

    @Override
    protected void onPause() {
        if (player != null) {
            hidePlayback();
            AndroidTvApp.getInstance().holdPlayer(player, this);
            player = null;
        }
        super.onPause();
    }

    /**
     * Called once the player was taken over: shows its video.
     */
    protected void onTakePlayer() {
        showPlayback();
    }

    protected MinervaPlayer getPlayer() {
        return player;
    }

    /**
     * Shows the player's video in the video container.
     */
    protected void showPlayback() {
        if (player == null || videoView != null) {
            return;
        }
        ViewGroup container = findViewById(getVideoContainerId());
        if (container == null) {
            return;
        }
        videoView = new SurfaceView(this);
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurface(null);
                }
            }
        });
        container.addView(videoView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Stops drawing the player's video here; the player itself keeps its state.
     */
    public void hidePlayback() {
        if (player != null) {
            player.setVideoSurface(null);
        }
        if (videoView != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            videoView = null;
        }
    }
}
