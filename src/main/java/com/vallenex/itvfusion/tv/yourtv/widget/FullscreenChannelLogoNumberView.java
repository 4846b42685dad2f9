/*
 * A vertical channel badge that inflates its own layout and shows a channel number, an optional
 * lineup label and a channel logo. setData fills all three from a TvChannel, or hides the whole
 * view when there is no channel. The lineup label shows a check-list icon and a translucent
 * background only when it has text. Callers can fade the label and read its measured height, for
 * example to animate it separately from the rest of the badge.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.R;

public class FullscreenChannelLogoNumberView extends LinearLayout {

    private TextView channelNumber;
    private TextView channelLineup;
    private ImageView channelLogo;
    private Drawable checkListDrawable;
    private int logoWidth;
    private int logoHeight;

    public FullscreenChannelLogoNumberView(Context context) {
        super(context);
        init();
    }

    public FullscreenChannelLogoNumberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenChannelLogoNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the lookups below find them.
        View view = inflate(getContext(), R.layout.view_fullscreen_channel_logo_number, this);
        setOrientation(VERTICAL);
        channelNumber = view.findViewById(R.id.fullscreen_channel_number);
        channelLineup = view.findViewById(R.id.fullscreen_channel_lineup);
        channelLogo = view.findViewById(R.id.fullscreen_channel_logo);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        checkListDrawable = new TextDrawable(getContext(), IcoFont.CHECK_LIST, R.color.white_text, R.color.white_text);
        // Compound drawables set with setCompoundDrawablesRelative keep their own bounds, so the
        // icon is given a 16 dp square here once and reused for every channel.
        checkListDrawable.setBounds(0, 0, size, size);
        // The logo size comes from shared dimension resources and is passed to the loader so the
        // image is requested at the size it is shown.
        logoWidth = getResources().getDimensionPixelSize(R.dimen.common_channel_logo_width);
        logoHeight = getResources().getDimensionPixelSize(R.dimen.common_channel_logo_height);
    }

    public void setData(TvChannel tvChannel, String lineup, ItvEdgeManager itvEdgeManager) {
        if (tvChannel != null) {
            // Visibility is reset on each call, so a badge hidden by an earlier null channel
            // reappears when a channel is set again.
            setVisibility(VISIBLE);
            channelNumber.setText(tvChannel.getChannelNumber());
            setChannelLineupName(lineup);
            ImageUtils.loadChannelLogo(channelLogo, logoWidth, logoHeight, tvChannel, itvEdgeManager);
        } else {
            setVisibility(GONE);
        }
    }

    private void setChannelLineupName(String lineupName) {
        // A null or empty name clears the icon and removes the background, so an empty label takes
        // no visible space beyond its text view.
        boolean has = !TextUtils.isEmpty(lineupName);
        channelLineup.setCompoundDrawablesRelative(has ? checkListDrawable : null, null, null, null);
        if (has) {
            channelLineup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background_alpha_20));
        } else {
            channelLineup.setBackgroundResource(0);
        }
        channelLineup.setText(lineupName);
    }

    public void setChannelLineupViewAlpha(float alpha) {
        channelLineup.setAlpha(alpha);
    }

    public int getChannelLineupViewHeight() {
        // This returns the height from the last layout pass, so it is 0 until the view has been
        // measured.
        return channelLineup.getMeasuredHeight();
    }
}
