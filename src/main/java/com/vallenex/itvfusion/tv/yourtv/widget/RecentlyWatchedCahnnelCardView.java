package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * The card of a recently watched channel: logo, number and name of the channel, the programme
 * on now (or a "restricted" text when parental control hides it) and how far it has run.
 */
public class RecentlyWatchedCahnnelCardView extends LinearLayout {

    private final ImageView logo;
    private final TextView number;
    private final TextView name;
    private final TextView schedule;
    private final ProgressBar progress;

    public RecentlyWatchedCahnnelCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.recently_watched_channel_card, this);
        logo = findViewById(R.id.recently_watched_channel_logo);
        number = findViewById(R.id.recently_watched_channel_number);
        name = findViewById(R.id.recently_watched_channel_name);
        schedule = findViewById(R.id.recently_watched_schedule);
        progress = findViewById(R.id.recently_watched_progress);
    }

    public void setChanelName(String channelName) {
        name.setText(channelName);
    }

    /**
     * @param channelNumber 0 shows no number.
     */
    public void setChanelNumber(int channelNumber) {
        number.setText(channelNumber > 0 ? String.valueOf(channelNumber) : null);
    }

    /**
     * @param restricted true to hide the title behind the restricted text.
     */
    public void setTvSchedule(String title, boolean restricted) {
        schedule.setText(restricted ? getContext().getString(R.string.recently_watched_restricted) : title);
    }

    public void setMax(int max) {
        progress.setMax(max);
    }

    public void setProgress(int value) {
        progress.setProgress(value);
    }

    public void updateChannelLogo(TvChannel channel, ItvEdgeManager edge) {
        ImageUtils.loadChannelLogo(logo,
                getResources().getDimensionPixelSize(R.dimen.recently_watched_logo_width),
                getResources().getDimensionPixelSize(R.dimen.recently_watched_logo_height),
                channel, edge);
    }
}
