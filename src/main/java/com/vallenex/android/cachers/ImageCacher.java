package com.vallenex.android.cachers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.utils.ItvLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP from the image service and keeps them in two caches: an in-memory LRU of
 * decoded bitmaps and, when a directory is given, a "hard" cache of the downloaded files. Each
 * request is answered by sending its message with the bitmap (null on failure) as obj and/or by
 * showing the bitmap in its image view, on the main thread.
 */
public class ImageCacher {
    private static final String TAG = "ImageCacher";

    private static final int DEFAULT_IMAGE_COLOR = Color.rgb(0x30, 0x30, 0x30);

    private final Communicator http;
    private final File directory;
    private final boolean persistent;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;

    /**
     * @param http       the communicator the images are fetched with
     * @param directory  where downloaded files are kept; null for no hard cache
     * @param persistent true when files stay in the hard cache until deleted (offline images);
     *                   otherwise {@link #clearHardCache()} removes them
     * @param threads    how many images load at once
     */
    public ImageCacher(Context context, Communicator http, File directory, boolean persistent, int threads) {
        this.http = http;
        this.directory = directory;
        this.persistent = persistent;
        this.executor = Executors.newFixedThreadPool(Math.max(1, threads));
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        this.memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            ItvLog.w(TAG, "Can't create image directory " + directory);
        }
    }

    /**
     * Loads the image of the request: from memory, the hard cache, or the image service, in that
     * order. A request without a URL is answered at once with no bitmap.
     */
    public void displayImage(final ImageRequest request) {
        final String url = request.getHash();
        if (url == null) {
            deliver(request, null);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            deliver(request, cached);
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = load(url);
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
            } catch (Exception e) {
                ItvLog.d(TAG, "Can't load image " + url, e);
            }
            deliver(request, bitmap);
        });
    }

    private Bitmap load(String url) throws IOException {
        File file = fileFor(url);
        if (file != null && file.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        Communicator.HttpResponse response = http.get(new URL(url), null);
        if (!response.isSuccessful() || response.body == null) {
            ItvLog.d(TAG, "Image %s answered %d", url, response.code);
            return null;
        }
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body);
            }
        }
        return BitmapFactory.decodeByteArray(response.body, 0, response.body.length);
    }

    private void deliver(ImageRequest request, Bitmap bitmap) {
        Message message = request.getMessage();
        if (message != null) {
            message.obj = bitmap;
            message.sendToTarget();
        }
        if (bitmap != null && request.getImageView() != null) {
            mainHandler.post(() -> {
                ImageView view = request.getImageView();
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Removes the request's image from both caches.
     */
    public void deleteFile(ImageRequest request) {
        String url = request.getHash();
        if (url == null) {
            return;
        }
        memoryCache.remove(url);
        File file = fileFor(url);
        if (file != null && file.exists() && !file.delete()) {
            ItvLog.w(TAG, "Can't delete " + file);
        }
    }

    /**
     * Drops the in-memory bitmaps.
     */
    public void purgeCache() {
        memoryCache.evictAll();
    }

    /**
     * Drops the in-memory bitmaps and, unless this cacher is persistent, the downloaded files.
     */
    public void clearHardCache() {
        purgeCache();
        if (directory == null || persistent) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    ItvLog.w(TAG, "Can't delete " + file);
                }
            }
        }
    }

    /**
     * The placeholder shown for an item while (or when) its image can't be loaded: a plain dark
     * tile.
     */
    public Drawable getDefaultDrawable(CommonInfo item, ImageUsage usage, boolean blur, int width, int height) {
        return new ColorDrawable(DEFAULT_IMAGE_COLOR);
    }

    private File fileFor(String url) {
        if (directory == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder name = new StringBuilder();
            for (byte b : md5.digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(directory, name.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
