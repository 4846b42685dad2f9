package com.vallenex.android.models;

import android.content.Context;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * How the video is fitted to the screen, chosen in the device settings and applied by the players
 * (setVideoSizing): 1 keeps the video's aspect ratio (letterbox), 2 fills the screen. The choice
 * is kept in the VIDEO_SIZING_TYPE preference.
 */
public class VideoSizingOption {
    public static final int ID_KEEP_ASPECT_RATIO = 1;
    public static final int ID_FILL_SCREEN = 2;

    private final int id;
    private final String title;

    private VideoSizingOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public static boolean isVideoSizingSupported(Context context) {
        return PreferenceSetting.VIDEO_SIZING_TYPE.isEnabled
                && context.getResources().getBoolean(R.bool.video_sizing_supported);
    }

    public static List<VideoSizingOption> getAvailableOptions(Context context) {
        List<VideoSizingOption> options = new ArrayList<>();
        options.add(new VideoSizingOption(ID_KEEP_ASPECT_RATIO, context.getString(R.string.video_sizing_keep_aspect_ratio)));
        options.add(new VideoSizingOption(ID_FILL_SCREEN, context.getString(R.string.video_sizing_fill_screen)));
        return options;
    }

    /**
     * The saved choice, or the configured default when none is saved.
     */
    public static int getSavedVideoSizingId(Context context) {
        int id = PreferenceSetting.VIDEO_SIZING_TYPE.getValueAsInt(context);
        return id > 0 ? id : context.getResources().getInteger(R.integer.default_video_sizing_id);
    }

    public static void savedVideoSizingId(Context context, int videoSizingId) {
        PreferenceSetting.VIDEO_SIZING_TYPE.setValue(context, String.valueOf(videoSizingId));
    }
}
