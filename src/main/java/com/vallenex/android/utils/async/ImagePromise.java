/*
 * Loads an image through an ImageCacher and resolves a Promise with a Result holding a bitmap or a
 * default drawable. doRequest may first resolve with the default drawable, then hands the promise
 * to the single static ImageHandler. That handler runs on the main looper and gives each request a
 * new id. It stores the promise under that id and attaches a Message carrying the id to the
 * ImageRequest. Handling a message with that id removes the entry and passes msg.obj to
 * onBitmapFinished as the bitmap.
 */
package com.vallenex.android.utils.async;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.vallenex.android.ItvSession;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.UIUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class ImagePromise extends Promise<ImagePromise.Result> {
    private static final String TAG = ImagePromise.class.getSimpleName();

    final ImageCacher imageCacher;
    final ImageRequest.Builder builder;

    private static ImageHandler imageHandler = new ImageHandler();

    public static class Result {
        public final Bitmap bitmap;
        public final Drawable drawable;
        public final ImageRequest.Builder builder;
        public final boolean isDefault;

        public Result(Bitmap bitmap, Drawable drawable, boolean isDefault, ImageRequest.Builder builder) {
            this.bitmap = bitmap;
            this.drawable = drawable;
            this.builder = builder;
            this.isDefault = isDefault;
        }
    }


    public static class ImageHandler extends Handler {
        public ImageHandler() {
            super(Looper.getMainLooper());
        }

        final AtomicInteger sequenceGenerator = new AtomicInteger();
        /**
         * Entries are removed in handleMessage when the first message with their id arrives, so a
         * later message with the same id finds nothing and is ignored.
         */
        final SparseArray<ImagePromise> promiseMap = new SparseArray<>();

        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            ImagePromise imagePromise = promiseMap.get(id);
            if (imagePromise != null) {
                promiseMap.remove(id);
                Bitmap bitmap = (Bitmap) msg.obj;
                imagePromise.onBitmapFinished(bitmap, null, false);
            }
        }

        /**
         * Resolves only when a default drawable exists. mutate is called so that changes to this
         * copy do not alter other users of the same drawable.
         */
        public static void setBitmap(ImagePromise imagePromise) {
            Drawable defaultDrawable = imagePromise.getDefaultImage();
            if (defaultDrawable != null) {
                imagePromise.onBitmapFinished(null, defaultDrawable.mutate(), true);
            }
        }

        public void request(ImagePromise imagePromise) {
            Message msg = obtainMessage();
            ImageRequest imageRequest = imagePromise.builder.setMessage(msg).build();
            // The builder's hash is replaced by the built request's hash, so a URL set as the hash
            // by forURL does not survive past this point.
            imagePromise.builder.setHash(imageRequest.getHash());
            int imageId = sequenceGenerator.incrementAndGet();
            promiseMap.put(imageId, imagePromise);
            msg.what = imageId;

            imagePromise.imageCacher.displayImage(imageRequest);
        }
    }

    /**
     * When both are null the load failed, and this is an error unless a default image is in use
     * and available. In that case doRequest has already passed the default to resolve. Otherwise
     * the result keeps the builder so that blur can copy it.
     */
    void onBitmapFinished(Bitmap bitmap, Drawable drawable, boolean isDefault) {
        if (bitmap == null && drawable == null) {
            if (!builder.isUseDefaultImage() || getDefaultImage() == null) {
                resolve(Promise.forError(new RuntimeException("Unable to download image : " + toString())));
            }

        } else {
            resolve(Promise.forValue(new ImagePromise.Result(bitmap, drawable, isDefault, this.builder)));
        }
    }

    /**
     * The URL becomes the builder's hash, and the session's image manager serves as the cacher.
     */
    public static ImagePromise forURL(String url) {
        return new ImagePromise(new ImageRequest.Builder(
                ItvSession.getInstance().getEdgeManager(),
                1,
                1
        ).setHash(url));
    }

    /**
     * Blurs on the session bus's cpu pipeline; the result keeps no drawable, is never default, and
     * copies the builder with blur flagged. A default image, which has no bitmap, is drawn into
     * one first.
     */
    public static Promise<Result> blur(Promise<Result> src) {
        return src.then(
                ItvSession.getInstance().getBus().cpu,
                new Functions.F1<Result, Result>() {
                    @Override
                    public Result apply(Result result) {
                        return new Result(
                                UIUtils.blurImage(result.bitmap != null ? result.bitmap : UIUtils.convertToBitmap(result.drawable)),
                                null,
                                false,
                                new ImageRequest.Builder(result.builder).blurImage(true));
                    }
                });
    }

    public ImagePromise(ImageRequest.Builder builder) {
        this(builder, ItvSession.getInstance().getImageManager());
    }

    public ImagePromise(ImageRequest.Builder builder, ImageCacher imageCacher) {
        super(null);
        this.builder = builder;
        this.imageCacher = imageCacher;
    }

    @Override
    protected void doRequest(Pipeline.Priority priority) {
        if (ItvSession.getInstance().getEdgeManager() == null) {
            resolve(Promise.forError(new RuntimeException("EdgeManager not found!")));
        } else {
            // The default drawable resolves first, and the downloaded bitmap arrives later through
            // handleMessage.
            if (builder.isUseDefaultImage()) {
                ImageHandler.setBitmap(this);
            }
            imageHandler.request(this);
        }
    }

    @Override
    protected void scheduleFinish(boolean success) {
        // Ignore success value
        super.scheduleFinish(true);
    }

    /**
     * Queried fresh on each call from the session's image manager, using the builder's object,
     * usage, blur flag and size. It may return null, which both onBitmapFinished and setBitmap
     * check.
     */
    Drawable getDefaultImage() {
        return ItvSession.getInstance().getImageManager().getDefaultDrawable(
                builder.getItvObject(),
                builder.getUsage(),
                builder.isBlurImageRequested(),
                builder.getWidth(), builder.getHeight()
        );
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Left empty, so errors from this promise are not logged here.
     */
    @Override
    protected void log(Exception e) {
    }
}
