/*
 * Two text views from an inflated layout show the date and the time, and a single tick Runnable
 * rewrites them. Attaching cancels any queued tick and runs one at once. Each tick updates the
 * text and reposts itself for the next whole minute. Detaching removes the queued tick, so nothing
 * runs while the view is off screen.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vallenex.itvfusion.tv.yourtv.databinding.ViewEpgClockBinding;

import java.util.Date;

/**
 * The date and the time shown over the programme guide, kept current while the view is
 * attached (refreshed at each minute change).
 */
public class EpgClockView extends LinearLayout {

    private static final long MINUTE_MS = 60 * 1000L;

    private ViewEpgClockBinding binding;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            long now = System.currentTimeMillis();
            // The delay runs to the next whole minute. At now = 125 000 ms, 125000 % 60000 = 5000,
            // so the tick comes back after 55 000 ms, at 180 000.
            postDelayed(this, MINUTE_MS - now % MINUTE_MS);
        }
    };

    public EpgClockView(Context context) {
        super(context);
        init();
    }

    public EpgClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        binding = ViewEpgClockBinding.inflate(android.view.LayoutInflater.from(getContext()), this);
        update();
    }

    private void update() {
        Date now = new Date();
        // The date uses the locale's best pattern for weekday, month and day. The time follows the
        // device's 12/24-hour setting through getTimeFormat.
        binding.date.setText(DateFormat.format(DateFormat.getBestDateTimePattern(
                getResources().getConfiguration().locale, "EEEMMMd"), now));
        binding.time.setText(DateFormat.getTimeFormat(getContext()).format(now));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tick still queued from an earlier attach is dropped first, so a reattach leaves only
        // one tick reposting itself.
        removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
