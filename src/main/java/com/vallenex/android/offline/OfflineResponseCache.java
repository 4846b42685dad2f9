/*
 * Stores HTTP responses for a fixed set of API paths in the app's external cache directory so they
 * can be served again later. shouldCache decides whether a URL qualifies, put writes the header
 * map with Java serialization followed by the body bytes into one file per derived name, and get
 * reopens that file as an OfflineCache. File names come from getFileName, so put and get on the
 * same URL meet at the same file. When no cache directory is available, put writes nothing.
 */
package com.vallenex.android.offline;

import android.content.Context;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OfflineResponseCache {
    private static final String TAG = "OfflineResponseCache";
    private static final String OFFLINE_DIR_NAME = "offline_response";
    private static final Pattern PATTERN_PAGE_ITEM = Pattern.compile("/page_item/0");
    private static final Pattern PATTERN_NAV_PANEL = Pattern.compile("/nav_panel_all/0");
    private static final Pattern PATTER_VOD_FILTERS = Pattern.compile("/api/content/vod/filter");
    private static final Pattern PATER_EXTRA_APPS = Pattern.compile("/api/config/extapps/");
    private static final Pattern PATTERN_QUALITY_LEVELS = Pattern.compile("/api/config/quality_levels");
    private File cacheDir;
    /**
     * Order matters: shouldCache returns on the first pattern found anywhere in the URL string,
     * and only the VOD filter pattern gets an extra query check.
     */
    private static final List<Pattern> OFFLINE_CACHE_URL_PATTERNS = new ArrayList<>(Arrays.asList(
            Pattern.compile("/api/v1/session"),
            Pattern.compile("/api/v1/customer"),
            Pattern.compile("/api/v1/account"),
            Pattern.compile("/api/content/list$"),
            Pattern.compile("/api/login/cache/token/"),
            PATTERN_PAGE_ITEM,
            PATTERN_NAV_PANEL,
            Pattern.compile("/api/content/list/live_tv/"),
            PATTER_VOD_FILTERS,
            PATER_EXTRA_APPS,
            PATTERN_QUALITY_LEVELS
    ));

    private static class PredefinedCacheFileNames {
        public final Pattern pattern;
        public final String fileName;

        public PredefinedCacheFileNames(Pattern pattern, String fileName) {
            this.pattern = pattern;
            this.fileName = fileName;
        }
    }

    public OfflineResponseCache(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable; that, or a failed
        // mkdirs, leaves cacheDir null.
        this.cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            cacheDir = new File(cacheDir, OFFLINE_DIR_NAME);
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    ItvLog.d(TAG, "Cannot create cache directory !!!");
                    cacheDir = null;
                }
            }
        }
    }

    public void put(URL url, String httpMethod, Map<String, List<String>> headers, byte[] data) throws IOException {
        if (cacheDir != null) {
            FileOutputStream fos = null;
            try {
                // An existing file with the same name is overwritten.
                File file = new File(cacheDir, getFileName(url));
                fos = new FileOutputStream(file);
                // Serialized headers first, raw body bytes after them
                ObjectOutputStream objectStream = new ObjectOutputStream(fos);
                // The copy holds only HashMap, ArrayList and String objects, which are the classes
                // that OfflineCache's reader accepts.
                objectStream.writeObject(cloneMap(headers));
                fos.write(data);
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    public OfflineCache get(URL url, String httpHttpMethod, Map<String, List<String>> headers) {
        File file = new File(cacheDir, getFileName(url));
        if (file.exists()) {
            return new OfflineCache(file);
        }
        return null;
    }

    public void clearCache() {
        try {
            ItvLog.d(TAG, "clearCache - will delete all cached response files");
            if (cacheDir != null) {
                // Each entry directly in the cache directory is deleted once; a failed delete is
                // ignored, and exceptions are printed rather than rethrown.
                final File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCacheAsync(Pipeline pipeline) {
        // Returns at once; clearCache runs later on the pipeline at MEDIUM priority.
        pipeline.submit(new Pipeline.Task(() -> {
            clearCache();
            return null;
        }, Pipeline.Priority.MEDIUM));
    }

    private String getFileName(URL url) {
        final String urlString = url.toString();
        // The fixed names are checked in this order, so each of these endpoints keeps one file
        // whatever else the URL holds. Other URLs use the path with slashes turned into
        // underscores and drop the query, so /api/v1/customer?x=1 becomes _api_v1_customer, while
        // VOD filter URLs keep the query, so /api/content/vod/filter?a=1 becomes
        // _api_content_vod_filter_a=1.
        if (PATTERN_PAGE_ITEM.matcher(urlString).find()) {
            return "page_item";
        } else if (PATTERN_NAV_PANEL.matcher(urlString).find()) {
            return "nav_panel_all";
        } else if (PATER_EXTRA_APPS.matcher(urlString).find()) {
            return "extapps";
        } else if (PATTERN_QUALITY_LEVELS.matcher(urlString).find()) {
            return "quality_levels";
        } else if (PATTER_VOD_FILTERS.matcher(urlString).find()) {
            return url.getPath().replace("/", "_") + getEscapedQueryString(url);
        }
        return url.getPath().replace("/", "_");
    }

    private static String getEscapedQueryString(URL url) {
        String query = url.getQuery();
        // Without a query nothing is appended.
        return query != null ? "_" + query.replace("/", "_") : "";
    }

    private Map<String, List<String>> cloneMap(Map<String, List<String>> headers) {
        final Map<String, List<String>> map = new HashMap<>();
        for (final Map.Entry<String, List<String>> entry : headers.entrySet()) {
            map.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return map;
    }

    /**
     * Filter URLs are cached only when there is no query or the query has no filters= parameter.
     */
    private static boolean shouldCacheVodFiltersUrl(URL url) {
        String query = url.getQuery();
        if (query != null) {
            return !query.contains("filters=");
        }
        return true;
    }

    public static boolean shouldCache(URL url) {
        if (url != null) {
            for (final Pattern pattern : OFFLINE_CACHE_URL_PATTERNS) {
                if (pattern.matcher(url.toString()).find()) {
                    // The comparison is by identity, which works because the list holds this same
                    // Pattern instance.
                    if (PATTER_VOD_FILTERS == pattern) {
                        return shouldCacheVodFiltersUrl(url);
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static class OfflineCache {
        public Map<String, List<String>> headers;
        public InputStream body;

        public OfflineCache(File file) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Class resolution is limited to HashMap, ArrayList and String; any other class in
                // the stream raises InvalidClassException, which the catch below turns into null
                // headers and body.
                ObjectInputStream objectStream = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        final String name = desc.getName();
                        if (!HashMap.class.getName().equals(name)
                                && !ArrayList.class.getName().equals(name)
                                && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected class in cached headers");
                        }
                        return super.resolveClass(desc);
                    }
                };
                headers = (Map<String, List<String>>) objectStream.readObject();
                // The body is the same file stream, still open after the header object was read
                // from it; the caller must close it.
                body = fis;
            } catch (IOException | ClassNotFoundException e) {
                // headers and body stay null
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        public InputStream getBody() {
            return body;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }
}
