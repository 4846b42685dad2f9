package com.vallenex.itvfusion.tv.yourtv.purchase.page.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Size;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.Collections;

/**
 * Helpers shared by the purchase page templates: the size of the window the page fills and the
 * download of a page image from the image service at that size.
 */
public class PurchaseCommon {

    private static final String TAG = "PurchaseCommon";

    /**
     * The size of the activity's window in pixels.
     */
    public Size getWindowSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Downloads the image-service image of the given id at the given size and hands the result to
     * the callback. An id of -1 (no image), or no image service, fails the callback.
     */
    public void downloadImage(ItvEdgeManager edge, long imageId, Size size, Promise.UICallback<ImagePromise.Result> callback) {
        String url = imageId == -1 ? null : ItvEdgeManager.makeNewImageResizerUrl(size.getWidth(), size.getHeight(), 0, 0,
                edge.getImagesUrl(), null, String.valueOf(imageId), Collections.<String>emptyList(),
                Collections.<String>emptyList(), null);
        if (url == null) {
            ItvLog.d(TAG, "No image to download for id %d", imageId);
            Promise.<ImagePromise.Result>forError(new IllegalArgumentException("No image for id " + imageId)).subscribe(callback);
            return;
        }
        ItvLog.d(TAG, "Downloading purchase page image " + url);
        new ImagePromise(new ImageRequest.Builder(edge, size.getWidth(), size.getHeight()).setHash(url)).subscribe(callback);
    }
}
