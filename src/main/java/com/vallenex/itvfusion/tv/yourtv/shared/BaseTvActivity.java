package com.vallenex.itvfusion.tv.yourtv.shared;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BackgroundManager;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

/**
 * Base of the TV app's activities. It owns the window background that screens set to the
 * artwork of the item in focus (details, series episodes) and clear when they leave, and it
 * answers the remote's shortcut keys.
 */
public class BaseTvActivity extends FragmentActivity {

    private static final String TAG = "BaseTvActivity";

    /** The display size in pixels, read when the activity is created. */
    protected int mScrenWidth;
    protected int mScreenHeight;

    private BackgroundManager backgroundManager;
    /** The item whose background was asked for last; older answers are dropped. */
    private CommonInfo backgroundItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScrenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    /**
     * Shows the full-screen background artwork of info, loaded at the display size. The current
     * background stays until the new one arrives, and stays if it cannot be loaded.
     */
    public void updateBackground(final CommonInfo info, ManagerHolder managers) {
        if (info == null || managers == null) {
            return;
        }
        if (info.equals(backgroundItem)) {
            return;
        }
        backgroundItem = info;
        Promise<ImagePromise.Result> promise = ImageUtils.getBgPromise(managers, info, getResources().getDisplayMetrics());
        promise.subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                if (info != backgroundItem || isFinishing()) {
                    return;
                }
                BackgroundManager manager = getBackgroundManager();
                if (result.drawable != null) {
                    manager.setDrawable(result.drawable);
                } else {
                    manager.setBitmap(result.bitmap);
                }
            }

            @Override
            protected void onError(Exception exception) {
                ItvLog.d(TAG, "Failed to load background", exception);
            }
        });
    }

    /**
     * The remote's shortcut keys (guide, home, VOD, recordings) that nothing on screen took open
     * their section: in SingleActivity itself, from another activity through a content/ link.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (TvUtils.handleGuideKey(this, keyCode) || TvUtils.handleHomeKey(this, keyCode)
                || TvUtils.handleVodKey(this, keyCode) || TvUtils.handleDvrKey(this, keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Removes the background artwork; a background still loading is not shown.
     */
    public void clearBackground() {
        backgroundItem = null;
        if (backgroundManager != null) {
            backgroundManager.clearDrawable();
        }
    }

    private BackgroundManager getBackgroundManager() {
        if (backgroundManager == null) {
            backgroundManager = BackgroundManager.getInstance(this);
        }
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(getWindow());
        }
        return backgroundManager;
    }
}
