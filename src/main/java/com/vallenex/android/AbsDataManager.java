package com.vallenex.android;

import android.widget.ImageView;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;

import java.lang.ref.WeakReference;

/**
 * Base of the session's data managers (guide, recordings, ...): they hold the session and its edge
 * manager, draw content images, and tell the one registered DataUpdateListener (the screen on
 * top) when their data changes.
 */
public abstract class AbsDataManager {
    private static final String TAG = AbsDataManager.class.getSimpleName();

    private static WeakReference<DataUpdateListener> sListener = new WeakReference<>(null);

    protected final ItvSession mSession;
    protected final ItvEdgeManager mEdge;

    protected AbsDataManager(ItvSession session, ItvEdgeManager edge) {
        mSession = session;
        mEdge = edge;
    }

    /**
     * Sets the screen told about data changes; null clears it. Only one is kept, weakly.
     */
    public static void setDataUpdateListener(DataUpdateListener listener) {
        sListener = new WeakReference<>(listener);
    }

    /**
     * Tells the listener, on the main thread, that this manager's data changed: type is the
     * content concerned (null for all of it) and error the failure, if the update failed.
     */
    protected void notifyDataUpdate(final CommonInfo type, final Exception error) {
        mSession.postOnUIThread(() -> {
            DataUpdateListener listener = sListener.get();
            if (listener != null) {
                ItvLog.d(TAG, "notify " + getClass().getSimpleName() + " update to " + listener);
                listener.onDataManagerUpdate(AbsDataManager.this, type, error);
            }
        });
    }

    /**
     * Loads the image of info for the given use and size into view; stack draws a collection
     * (series, season) as a stack of posters.
     */
    public void putThumbnail(CommonInfo info, ImageUsage usage, int width, int height, boolean stack, ImageView view) {
        ImageRequest request = new ImageRequest.Builder(mEdge, width, height)
                .setCommonInfo(info)
                .setImageUsage(usage)
                .createStack(stack && info.getType().isStackOfPosters())
                .setImageView(view)
                .build();
        mSession.getImageManager().displayImage(request);
    }

    public ItvSession getSession() {
        return mSession;
    }

    public ItvEdgeManager getEdgeManager() {
        return mEdge;
    }
}
