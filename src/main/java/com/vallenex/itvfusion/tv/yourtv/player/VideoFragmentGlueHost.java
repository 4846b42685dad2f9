package com.vallenex.itvfusion.tv.yourtv.player;

import androidx.leanback.app.VideoSupportFragmentGlueHost;

/**
 * Connects the player glue to a VideoFragment: the glue drives the fragment's transport controls
 * and seek bar, and the player adapter gets the fragment's video surface.
 */
public class VideoFragmentGlueHost extends VideoSupportFragmentGlueHost {
    private static final String TAG = VideoFragmentGlueHost.class.getSimpleName();

    public VideoFragmentGlueHost(VideoFragment fragment) {
        super(fragment);
    }
}
