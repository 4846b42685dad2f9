package com.vallenex.android.models;

import android.content.Context;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.utils.ItvLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player analytics settings of the device: whether the player shows its analytics button
 * (a device setting, kept in preferences) and whether the analytics overlay is shown now (toggled
 * by that button, for the running app). Listeners hear of every change.
 */
public class PlayerAnalyticsSettingsStore {
    private static final String TAG = "PlayerAnalyticsSettingsStore";

    public interface Callbacks {
        void onSettingsChanged();
    }

    private final Context mContext;
    private final List<Callbacks> mCallbacks = new CopyOnWriteArrayList<>();
    private boolean mShowPlayerAnalytics;

    public PlayerAnalyticsSettingsStore(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Whether this build offers player analytics at all.
     */
    public static boolean arePlayerAnalyticsSupported(Context context) {
        return context.getResources().getBoolean(R.bool.player_analytics_supported);
    }

    public void addCallbacks(Callbacks callbacks) {
        if (callbacks != null && !mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }

    public void removeCallbacks(Callbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    public boolean isShowPlayerAnalyticsButton() {
        return arePlayerAnalyticsSupported(mContext)
                && PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.getValueAsBoolean(mContext);
    }

    /**
     * Turning the button off also hides the overlay, which can then no longer be closed.
     */
    public void setShowPlayerAnalyticsButton(boolean show) {
        PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.setValue(mContext, show ? "1" : "0");
        if (!show) {
            mShowPlayerAnalytics = false;
        }
        notifyChanged();
    }

    public boolean isShowPlayerAnalytics() {
        return mShowPlayerAnalytics;
    }

    public void setShowPlayerAnalytics(boolean show) {
        mShowPlayerAnalytics = show;
        notifyChanged();
    }

    /**
     * The overlay shows when analytics are supported, the button is enabled and the user turned
     * the overlay on.
     */
    public boolean shouldShowPlayerAnalyticsView() {
        return isShowPlayerAnalyticsButton() && mShowPlayerAnalytics;
    }

    private void notifyChanged() {
        ItvLog.d(TAG, "settings changed: button=%s, show=%s", isShowPlayerAnalyticsButton(), mShowPlayerAnalytics);
        for (Callbacks callbacks : mCallbacks) {
            callbacks.onSettingsChanged();
        }
    }
}
