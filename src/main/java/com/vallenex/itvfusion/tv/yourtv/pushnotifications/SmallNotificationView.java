/*
 * setData fills title and text, loads one icon, shows the view and schedules hideRunnable after
 * R.integer.small_notification_duration_ms. The large icon is used when the payload has one, and
 * the small icon otherwise. The iconRequest counter lets only the icon of the latest setData reach
 * the view. A pending hide is removed before each new schedule, and again when the view leaves the
 * window.
 */
package com.vallenex.itvfusion.tv.yourtv.pushnotifications;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.databinding.ViewSmallNotificationBinding;

/**
 * The small push notification shown at the edge of the main screen (inflated from the stub of
 * SingleActivity): icon, title and text of the payload. It shows for a while and then hides
 * itself; a new payload replaces the one shown and starts the time again.
 */
public class SmallNotificationView extends LinearLayout {

    private static final String TAG = "SmallNotificationView";

    private ViewSmallNotificationBinding binding;
    /**
     * Each setData increments this counter and captures the new value; an arriving icon is applied
     * only if the counter still equals that value. For example, payload A gets 1 and payload B
     * gets 2; if A's icon arrives after B was set, 1 != 2 and it is dropped.
     */
    private int iconRequest;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public SmallNotificationView(Context context) {
        this(context, null);
    }

    public SmallNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the parent attaches the layout's views as children of this LinearLayout.
        binding = ViewSmallNotificationBinding.inflate(LayoutInflater.from(context), this);
    }

    public void setData(PushNotificationPayload payload) {
        ItvLog.d(TAG, "Showing " + payload);
        binding.notificationTitle.setText(payload.getTitle());
        binding.notificationText.setText(payload.getBody());
        // Hidden until the new icon arrives, so the previous payload's icon never appears beside
        // the new text; it stays hidden without an icon or on failure.
        binding.notificationIcon.setVisibility(View.GONE);
        String icon = !TextUtils.isEmpty(payload.getLargeIcon()) ? payload.getLargeIcon() : payload.getSmallIcon();
        // The counter goes up even when there is no icon, so a load still pending from an earlier
        // payload is invalidated.
        final int request = ++iconRequest;
        if (!TextUtils.isEmpty(icon)) {
            ImagePromise.forURL(icon).subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    if (request != iconRequest) {
                        return;
                    }
                    if (result.drawable != null) {
                        binding.notificationIcon.setImageDrawable(result.drawable);
                    } else {
                        binding.notificationIcon.setImageBitmap(result.bitmap);
                    }
                    binding.notificationIcon.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.d(TAG, "Icon failed: " + e);
                }
            });
        }
        setVisibility(View.VISIBLE);
        // Removing before posting keeps a single hide pending, so a second payload arriving 2 s
        // into the first one is shown for the full duration again.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, getResources().getInteger(R.integer.small_notification_duration_ms));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide so it doesn't run after the view has left the window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
