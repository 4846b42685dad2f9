/*
 * Stores downloaded VOD assets and their series as JSON files under a root directory and reads
 * them back. A standalone asset is saved as vod_asset_<id>.json in the root. An episode goes to
 * vod_series_<seriesId>/vod_asset_<id>.json beside a vod_series_<seriesId>.json file holding its
 * series. Saving writes the series file once, then the asset file, then asks the image cacher on
 * the main thread to show the image; deleting removes the asset file and its cached image. Loading
 * reattaches each series to its episodes and removes series whose directory has no assets, and the
 * async variants run the same work on the shared Pipeline.
 */
package com.vallenex.android.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.VodAssetUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.interfaces.impl.VodAssetImpl;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DownloadAssetStore {
    private static final String TAG = "DownloadAssetStore";

    private static final String VOD_SERIES_PREFIX = "vod_series_";
    private static final String VOD_ASSET_PREFIX = "vod_asset_";

    private Context context;
    private File rootDir;
    /**
     * loadAsync, saveAsync and deleteAsync submit their work here instead of running it on the
     * calling thread.
     */
    private Pipeline pipeline;
    private ImageCacher imageCacher;
    private Gson gson;
    /**
     * Image cacher calls from save and saveSeries are posted here so they run on the main thread
     * even when save runs on a pipeline thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadAssetStore(Context context, File rootDir, Pipeline pipeline, ImageCacher imageCacher) {
        this.context = context;
        this.rootDir = rootDir;
        this.pipeline = pipeline;
        this.imageCacher = imageCacher;

        initGson();
    }

    private void initGson() {

        // keep back-references and protocol specific data out of the stored json
        ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // These fields are skipped only when writing; an episode's mSeries is not stored,
                // so load restores it with setSeries from the series file.
                if (f.getDeclaringClass() == ItvVodAssetObject.class &&
                        (f.getName().equals("mSeason") || f.getName().equals("mSeries")))
                    return true;

                // Series are written without their seasons list, so a loaded series has no
                // seasons.
                if (f.getDeclaringClass() == ItvVodSeriesObject.class && f.getName().equals("mSeasonsList"))
                    return true;

                if (f.getDeclaringClass() == PlayableResourceImpl.class &&
                        (f.getName().equals("mHeaderParams") || f.getName().equals("mProtocolData")))
                    return true;

                // Every field declared in this class is skipped, wherever such an object appears.
                if (f.getDeclaringClass() == PRMManager.PRMContentSource.class)
                    return true;

                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };

        // Each interface type is registered with an adapter built by GsonInterfaceSerializer from
        // its Impl class, for fields declared with these interface types.
        gson = new GsonBuilder()
                .addSerializationExclusionStrategy(exclusionStrategy)
                .registerTypeAdapter(CommonInfoUnit.class, GsonInterfaceSerializer.interfaceSerializer(CommonInfoImpl.class))
                .registerTypeAdapter(EpisodicUnit.class, GsonInterfaceSerializer.interfaceSerializer(EpisodicImpl.class))
                .registerTypeAdapter(GenreUnit.class, GsonInterfaceSerializer.interfaceSerializer(GenreImpl.class))
                .registerTypeAdapter(VodAssetUnit.class, GsonInterfaceSerializer.interfaceSerializer(VodAssetImpl.class))
                .registerTypeAdapter(VideoDetailsUnit.class, GsonInterfaceSerializer.interfaceSerializer(VideoDetailsImpl.class))
                .registerTypeAdapter(ParentallyRestrictedUnit.class, GsonInterfaceSerializer.interfaceSerializer(ParentallyRestrictedImpl.class))
                .registerTypeAdapter(PlayableUnit.class, GsonInterfaceSerializer.interfaceSerializer(PlayableImpl.class))
                .registerTypeAdapter(PlayableResource.class, GsonInterfaceSerializer.interfaceSerializer(PlayableResourceImpl.class))
                .registerTypeAdapter(PurchasableUnit.class, GsonInterfaceSerializer.interfaceSerializer(PurchasableImpl.class))
                .create();
    }

    public Promise<List<OfflineAssetObject>> loadAsync() {
        return pipeline.makePromise(new Callable<Promise<List<OfflineAssetObject>>>() {
            @Override
            public Promise<List<OfflineAssetObject>> call() throws Exception {
                // load runs inside the pipeline task, and its list is wrapped with
                // Promise.forValue.
                return Promise.forValue(load());
            }
        });
    }

    private List<OfflineAssetObject> load() {
        List<OfflineAssetObject> list = new ArrayList<>();
        // Standalone assets in the root come first, then episodes grouped by series in listFiles
        // order, which is unsorted.
        List<OfflineAssetObject> assetList = readVodAssets(rootDir);
        list.addAll(assetList);

        // The prefix matches both the series JSON files and the series directories; the
        // isDirectory check below keeps only the files.
        File[] series = rootDir.listFiles((dir, name) -> name.startsWith(VOD_SERIES_PREFIX));
        if (series != null) {
            for (File f : series) {
                if (!f.isDirectory()) {
                    // A file that cannot be opened or parsed is logged and skipped without
                    // stopping the rest of the load.
                    try (JsonReader jsonReader = new JsonReader(new FileReader(f))) {
                        ItvVodSeriesObject vodSeriesObject = gson.fromJson(jsonReader, ItvVodSeriesObject.class);
                        // A null result, such as from an empty file, skips this series and leaves
                        // it on disk.
                        if (vodSeriesObject == null) {
                            continue;
                        }

                        // file name must correspond to series directory name
                        File seriesDir = new File(f.getParentFile(), VOD_SERIES_PREFIX + vodSeriesObject.getContentId());

                        // A series file whose directory is missing is left alone and adds nothing
                        // to the list.
                        if (seriesDir.exists()) {
                            List<OfflineAssetObject> vodAssets = readVodAssets(seriesDir);

                            // This is reached after the last episode is deleted: deleting the only
                            // asset of series 42 leaves vod_series_42.json and an empty
                            // vod_series_42 directory, and this load removes both plus the series
                            // image.
                            if (vodAssets.isEmpty()) {
                                // cleanup
                                seriesDir.delete();
                                f.delete();
                                imageCacher.deleteFile(DownloadManager.getImageRequestNoCallback(context, vodSeriesObject));
                            } else {
                                for (OfflineAssetObject asset : vodAssets) {
                                    // Episode files do not hold their series, so every loaded
                                    // episode gets this shared series object here.
                                    asset.setSeries(vodSeriesObject);
                                }
                                list.addAll(vodAssets);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return list;
    }

    private List<OfflineAssetObject> readVodAssets(File dir) {
        List<OfflineAssetObject> assets = new ArrayList<>();
        // Only non-directory entries with the asset prefix are read; a missing or unreadable
        // directory makes listFiles return null, giving an empty list.
        File[] dirAssets = dir.listFiles((dir1, name) -> name.startsWith(VOD_ASSET_PREFIX));
        if (dirAssets != null) {
            for (File f : dirAssets) {
                if (!f.isDirectory()) {
                    try (JsonReader jsonReader = new JsonReader(new FileReader(f))) {
                        OfflineAssetObject offlineAsset = gson.fromJson(jsonReader, OfflineAssetObject.class);
                        if (offlineAsset != null) {
                            assets.add(offlineAsset);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return assets;
    }

    public void save(OfflineAssetObject offlineAssetObject) throws IOException {
        ItvLog.d(TAG, "save offlineAssetObject=" + offlineAssetObject);

        // The series is written first; if that write throws, the exception propagates and the
        // episode file is not written.
        ItvVodSeriesObject series = offlineAssetObject.getSeries();
        if (series != null) {
            saveSeries(series);
        }

        File json = new File(rootDir, getVodAssetFilename(offlineAssetObject));
        // For an episode this creates the vod_series_<id> directory; for a standalone asset the
        // parent is the root itself.
        json.getParentFile().mkdirs();
        writeJson(json, offlineAssetObject);

        // load the image into the cache
        handler.post(() -> imageCacher.displayImage(DownloadManager.getImageRequestNoCallback(context, offlineAssetObject)));
    }

    private void saveSeries(ItvVodSeriesObject series) throws IOException {
        File json = new File(rootDir, getVodSeriesFilename(series));
        // Written only when absent, so a later save with changed series data keeps the first
        // version on disk.
        if (!json.exists()) {
            json.getParentFile().mkdirs();
            writeJson(json, series);

            handler.post(() -> imageCacher.displayImage(DownloadManager.getImageRequestNoCallback(context, series)));
        }
    }

    /** Writes the object as JSON; a file that fails part way is deleted, so it is written again later. */
    private void writeJson(File json, Object object) throws IOException {
        try (FileWriter writer = new FileWriter(json)) {
            gson.toJson(object, writer);
            writer.flush();
        } catch (IOException | RuntimeException e) {
            json.delete();
            throw e;
        }
    }

    public void saveAsync(final OfflineAssetObject offlineAssetObject) {
        ItvLog.d(TAG, "saveAsync offlineAssetObject=" + offlineAssetObject);

        // Runs save at medium priority on the pipeline; an IOException from save is not thrown to
        // the caller of saveAsync.
        pipeline.submit(new Pipeline.Task(new Callable() {
            @Override
            public Object call() throws Exception {
                save(offlineAssetObject);
                return null;
            }
        }, Pipeline.Priority.MEDIUM));
    }

    public void delete(final OfflineAssetObject asset) {
        // Only the asset file is removed; its series file and directory stay until a later load
        // finds the directory empty.
        new File(rootDir, getVodAssetFilename(asset)).delete();

        imageCacher.deleteFile(DownloadManager.getImageRequestNoCallback(context, asset));
    }

    public void deleteAsync(final OfflineAssetObject asset) {
        pipeline.submit(new Pipeline.Task(new Callable() {
            @Override
            public Object call() throws Exception {
                delete(asset);
                return null;
            }
        }, Pipeline.Priority.MEDIUM));
    }

    /**
     * Example: asset a7 in series s1 maps to vod_series_s1/vod_asset_a7.json, and with no series
     * to vod_asset_a7.json; delete finds the file save wrote only if getSeries gives the same
     * series id.
     */
    private String getVodAssetFilename(OfflineAssetObject offlineAssetObject) {
        ItvVodSeriesObject series = offlineAssetObject.getSeries();
        if (series != null) {
            return VOD_SERIES_PREFIX + series.getContentId() + "/" + VOD_ASSET_PREFIX + offlineAssetObject.getContentId() + ".json";
        } else {
            return VOD_ASSET_PREFIX + offlineAssetObject.getContentId() + ".json";
        }
    }

    private String getVodSeriesFilename(ItvVodSeriesObject series) {
        // Sits in the root beside the directory of the same name without .json, which load finds
        // by the series content id.
        return VOD_SERIES_PREFIX + series.getContentId() + ".json";
    }
}
