/*
 * Keeps a per-user queue of offline video downloads and drives them one at a time through a
 * player-side downloader. Stored items are loaded asynchronously and sorted oldest first.
 * tryDownloadNext then picks the next item: an auto-paused one first, then any paused one, then
 * the first pending one. For each item, processItem runs the needed server calls: a purchase for
 * free, unowned assets, and a playback-source request that supplies PRM keys. It then waits for
 * the downloader to initialize offline options before starting or resuming the transfer.
 * Downloader callbacks write status back onto the items, persist them and advance the queue, and a
 * single Callbacks listener hears of adds, removals, purchases and status changes.
 */
package com.vallenex.android.offline;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.util.Pair;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PRMManager;
import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.analytics.AnalyticsEventListener;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodDataManager;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.playback.DownloadContentInfo;
import com.vallenex.android.playback.PlayerContentDownloader;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The constructor registers this class as the downloader's callback receiver, so onInitialized,
 * onStatusUpdate, onDownloaded and onError below are the only paths by which transfer progress
 * flows back into the queue state.
 */
public class DownloadManager implements PlayerContentDownloader.PlayerContentDownloaderCallbacks {
    private static final boolean CALL_PRM_BEFORE_DOWNLOAD = true;
    private static final String TAG = "DownloadManager";

    private Context context;
    private String loggedUserId;

    private SessionDataManager sessionDataManager;

    /**
     * Persists OfflineAssetObject records under the assets directory. Every status change that
     * must survive a restart goes through saveAsync, and removals go through deleteAsync.
     */
    private DownloadAssetStore assetStore;

    private PlayerContentDownloader playerContentDownloader;

    private PRMManager prmManager;
    private VodDataManager vodDataManager;
    private AnalyticsEventListener analyticsEventListener;

    /**
     * Holds a single listener. addCallback replaces any previous one, and every notify helper
     * drops the event while this is null.
     */
    private Callbacks callbacks;

    /**
     * The shared asynchronous load of stored items. getLoadListPromise creates it once and release
     * clears it.
     */
    Promise<List<OfflineAssetObject>> loadListPromise;

    /**
     * Directory layout: mainDir/<loggedUserId>/images holds cached images and
     * mainDir/<loggedUserId>/assets holds stored records. The player directory is <preferred root
     * or mainDir>/<loggedUserId>/player. All stay null when the external downloads directory is
     * unavailable.
     */
    private File mainDir;
    private File downloadRootDir;
    private File downloadRootDirAssets;
    private File downloadRootDirPlayer;
    private File downloadRootDirImages;

    private ImageCacher imageCacher;

    /**
     * Computed once in the constructor from the session and the last selected tracks, and copied
     * onto each newly added item.
     */
    private String[] preferredAudioLangs;
    private String[] preferredSubtitleLangs;
    private PlayerType playerType;

    /**
     * applyDownloadSettingsFromStore reads this again on construction and before each add. A
     * changed setting therefore applies to items added afterwards, not to items already queued.
     */
    private long preferredBitrate = DownloadSettingsStore.getInstance().getPreferredBitrate();

    /**
     * Holds the queue, sorted oldest first after loading. add appends new items at the end, so
     * list order is also the start order for pending items. The list is empty until the stored
     * list arrives.
     */
    private List<OfflineAssetObject> downloadList = Collections.emptyList();

    /**
     * The item whose processing or transfer currently owns the downloader. tryDownloadNext starts
     * nothing while it is set. A finish, failure, removal or retry of that item clears it.
     */
    private OfflineAssetObject currentDownloading = null;

    /**
     * Main-thread handler used only to schedule the delayed queue restart. release clears anything
     * still posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs when the stored list has loaded. It sorts the list, replaces downloadList wholesale and
     * starts the queue if anything was stored. A load failure is only logged, so the queue stays
     * empty and idle.
     */
    private Promise.AbstractCallback<List<OfflineAssetObject>> loadListPromiseCallback = new Promise.AbstractCallback<List<OfflineAssetObject>>() {
        @Override
        protected void onArrival(List<OfflineAssetObject> offlineAssetObjects) {
            ItvLog.v(TAG, "Download List loaded!!! size=" + offlineAssetObjects.size());
            sortList(offlineAssetObjects);

            downloadList = offlineAssetObjects;
            if (downloadList.size() > 0) {
                tryDownloadNext();
            }
        }

        @Override
        protected void onError(Exception exc) {
            ItvLog.e(TAG, "Error loading Download List from storage !!! cause=" + exc);
        }
    };

    /**
     * Promises that wait for the downloader's onInitialized or onError for an item, keyed by the
     * asset object as its equals and hashCode define. addLaterPromise keeps at most one waiting
     * promise per item.
     */
    private Map<OfflineAssetObject, Promise<OfflineAssetObject>> laterPromiseMap = new HashMap<>();

    /**
     * Last connection state reported via onConnectionChanged(), assumed connected at start-up.
     */
    private boolean isConnected = true;

    /**
     * Created once so that removeCallbacks can find and drop an earlier scheduled run of the same
     * instance.
     */
    private Runnable tryDownloadNextRunnable = new Runnable() {
        @Override
        public void run() {
            tryDownloadNext();
        }
    };

    public DownloadManager(Context context, String loggedUserId,
                           PlayerContentDownloader playerContentDownloader,
                           SessionDataManager sessionDataManager,
                           PRMManager prmManager,
                           VodDataManager vodDataManager,
                           AnalyticsEventListener analyticsEventListener,
                           PlayerType playerType) {

        this.context = context;
        this.loggedUserId = loggedUserId;

        this.playerContentDownloader = playerContentDownloader;
        this.sessionDataManager = sessionDataManager;
        this.prmManager = prmManager;
        this.vodDataManager = vodDataManager;
        this.analyticsEventListener = analyticsEventListener;
        this.playerType = playerType;

        // Registered before the stored list loads, so downloader events for restored items already
        // reach this instance.
        this.playerContentDownloader.setCallbacks(this);

        mainDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // Without an external downloads directory, the image cacher, the asset store and the
        // directories stay null, and no stored downloads are loaded.
        if (mainDir != null) {

            downloadRootDir = new File(mainDir, loggedUserId);

            downloadRootDirImages = new File(downloadRootDir, "/images");
            imageCacher = new ImageCacher(context, ItvSession.getInstance().getBus().http, downloadRootDirImages, true, 2);

            // Resolves preferred bitrate and player download directory
            applyDownloadSettingsFromStore();

            downloadRootDirAssets = new File(downloadRootDir, "/assets");

            assetStore = new DownloadAssetStore(context, downloadRootDirAssets, ItvSession.getInstance().getBus().cpu, imageCacher);

            preferredAudioLangs = TrackUtils.getPreferredAudioLanguages(sessionDataManager, TrackUtils.getLastSelectedAudioLanguage(context));
            preferredSubtitleLangs = TrackUtils.getPreferredSubtitleLanguages(sessionDataManager, TrackUtils.getLastSelectedSubtitleLanguage(context));

            // This should be executed at last !!!!!!!!!
            loadStoredDownloads();

        } else {
            ItvLog.e(TAG, "DownloadManager - Error, Downloads directory is null!!!");
        }
    }

    /**
     * Resolves the player directory from the preferred root and falls back to mainDir when no root
     * is set. For example, root R and user id U give R/U/player.
     */
    private void applyDownloadSettingsFromStore() {
        preferredBitrate = DownloadSettingsStore.getInstance().getPreferredBitrate();

        File preferredDownloadsRootDir = DownloadSettingsStore.getInstance().getPreferredDownloadsRootDir(context);
        if (preferredDownloadsRootDir == null) {
            preferredDownloadsRootDir = mainDir;
        }
        downloadRootDirPlayer = new File(preferredDownloadsRootDir, loggedUserId + "/player");
    }

    /**
     * The order matters. Delayed runs are dropped first, so none fires after release. The current
     * download is then auto-paused while the downloader can still suspend it. Only after that is
     * the downloader released and the list load cancelled, with its callback detached.
     */
    public void release() {
        ItvLog.d(TAG, "release()");

        handler.removeCallbacksAndMessages(null);

        autoPauseDownload();

        playerContentDownloader.release();

        if (loadListPromise != null) {
            loadListPromise.unsubscribe(loadListPromiseCallback);
            loadListPromise.cancel();
            loadListPromise = null;
        }
    }

    private void loadStoredDownloads() {
        loadListPromise = getLoadListPromise();
        loadListPromise.subscribe(loadListPromiseCallback);
    }

    /**
     * Starts the store load lazily and returns the same promise to every caller until release
     * clears it. Outside callers can subscribe to it to learn when the list is ready.
     */
    public Promise<List<OfflineAssetObject>> getLoadListPromise() {
        if (loadListPromise == null) {
            loadListPromise = assetStore.loadAsync();
        }

        return loadListPromise;
    }

    public List<OfflineAssetObject> getDownloadList() {
        return downloadList;
    }

    /**
     * Leaves a null list untouched. Otherwise it sorts in place by creation timestamp, ascending:
     * timestamps 300, 100 and 200 become 100, 200 and 300, so the oldest pending item is found
     * first.
     */
    private void sortList(List<OfflineAssetObject> offlineAssetObjects) {
        if (offlineAssetObjects != null) {
            Collections.sort(offlineAssetObjects, new Comparator<OfflineAssetObject>() {
                @Override
                public int compare(OfflineAssetObject o1, OfflineAssetObject o2) {
                    return Long.compare(o1.getDownloadCreateTs(), o2.getDownloadCreateTs());
                }
            });
        }
    }

    /**
     * Replaces rather than adds, so only the last registered listener receives notifications.
     */
    public void addCallback(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void removeCallback() {
        this.callbacks = null;
    }

    /**
     * Picks the next item in a fixed priority and hands it to processItem: an auto-paused item,
     * then any paused item, then the first pending one. It does nothing while an item is current
     * or the device reports no connectivity. The local isConnected reads live connectivity, not
     * the field kept by onConnectionChanged.
     */
    private void tryDownloadNext() {
        boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
        // The RuntimeException is passed to the log only to record the calling stack; it is never
        // thrown.
        ItvLog.d(TAG, "tryDownloadNext currentDownloading=" + currentDownloading + ", isConnected=" + isConnected, new RuntimeException("--------------tryDownloadNext"));

        if (currentDownloading == null && isConnected) {
            // Always try to resume 'auto-paused' download items first
            OfflineAssetObject offlineAssetObject = findAutoPaused();
            if (offlineAssetObject != null) {
                ItvLog.d(TAG, "tryDownload - resuming auto paused item=" + offlineAssetObject);
                processItem(offlineAssetObject);
                return;
            }

            // If we have an item that is marked 'paused' let it finish...
            offlineAssetObject = find(DownloadInfoStatus.Paused);
            if (offlineAssetObject != null) {
                processItem(offlineAssetObject);
                ItvLog.d(TAG, "tryDownload - waiting for paused item=" + offlineAssetObject);
                return;
            }

            // Try to find first item that is in PENDING state
            offlineAssetObject = findFirstPendingItem();
            if (offlineAssetObject != null) {
                ItvLog.d(TAG, "tryDownload - trying to download currentDownloading=" + offlineAssetObject);
                processItem(offlineAssetObject);
                return;
            }
        }

        ItvLog.d(TAG, "tryDownloadNext - NOTHING FOUND");
    }

    /**
     * Claims the downloader for the item and runs the pre-download server calls. It copies their
     * results onto the item, then waits for offline options before starting or resuming. The item
     * stays current through the whole chain, so the queue cannot start a second item in the
     * meantime.
     */
    private void processItem(final OfflineAssetObject offlineAssetObject) {
        this.currentDownloading = offlineAssetObject;

        serverCallsBeforeDownloadsPromise(offlineAssetObject)
                .also(groupPromiseResult -> {
                    ItvLog.d(TAG, "processItem serverCallsBeforeDownloadsPromise.also()");
                    // When a free item is purchased on the way, the listener is told and the item
                    // takes the purchasable unit of the asset the server returned.
                    if (groupPromiseResult.freeVodPurchaseResult != null) {
                        notifyCallbacksItemPurchased(groupPromiseResult.freeVodPurchaseResult);
                        // Update offline asset with received purchasable unit
                        if (groupPromiseResult.freeVodPurchaseResult.second instanceof ItvVodAssetObject) {
                            offlineAssetObject.setPurchasableUnit(((ItvVodAssetObject) groupPromiseResult.freeVodPurchaseResult.second).getPurchasableUnit());
                        }
                    }
                    // Only a PRMContentSource result refreshes the stored keys; any other
                    // PlayableResource is ignored here.
                    if (groupPromiseResult.prmContentSourceResult instanceof PRMManager.PRMContentSource) {
                        offlineAssetObject.setPrmKeys((PRMManager.PRMContentSource) groupPromiseResult.prmContentSourceResult);
                    }
                    // Both statuses become Ok once the server calls succeed, including when
                    // neither call was needed.
                    offlineAssetObject.setRentStatus(DownloadInfoStatus.Ok);
                    offlineAssetObject.setPrmStatus(DownloadInfoStatus.Ok);

                    // Returning this promise makes the subscriber below receive the initialized
                    // item, either at once or after the downloader's onInitialized.
                    return getInitializeOfflineOptionsPromise(offlineAssetObject);
                })
                .subscribe(new Promise.AbstractCallback<OfflineAssetObject>() {
                    @Override
                    protected void onArrival(OfflineAssetObject data) {
                        ItvLog.d(TAG, "processItem onArrival");

                        // A completed item needs no transfer, so it is saved, reported and
                        // released, and the queue moves on.
                        if (offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Ok) {// Nothing to download
                            ItvLog.d(TAG, "processItem onArrival Nothing to download");
                            assetStore.saveAsync(offlineAssetObject);
                            notifyCallbacksStatusUpdate(offlineAssetObject);
                            currentDownloading = null;
                            tryDownloadNext();
                        } else {
                            // A paused item is resumed unless the user paused it. Any other status
                            // starts a fresh download. In both branches the item stays current
                            // until a downloader callback finishes it.
                            if (offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Paused) {
                                if (!offlineAssetObject.isDownloadIsManualPaused()) {
                                    playerContentDownloader.resume(data);
                                }
                            } else {
                                playerContentDownloader.download(data);
                            }

                            assetStore.saveAsync(offlineAssetObject);
                        }
                    }

                    @Override
                    protected void onError(Exception exc) {
                        // Reached when the purchase, the PRM loop or the initialization fails.
                        ItvLog.d(TAG, "processItem onError " + exc);

                        // Any status not yet Ok becomes Failed. Statuses that already reached Ok,
                        // such as rent and PRM after a failure during initialization, keep Ok.
                        if (offlineAssetObject.getDownloadStatus() != DownloadInfoStatus.Ok) {
                            offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Failed);
                        }
                        if (offlineAssetObject.getRentStatus() != DownloadInfoStatus.Ok) {
                            offlineAssetObject.setRentStatus(DownloadInfoStatus.Failed);
                        }
                        if (offlineAssetObject.getPrmStatus() != DownloadInfoStatus.Ok) {
                            offlineAssetObject.setPrmStatus(DownloadInfoStatus.Failed);
                        }

                        notifyCallbacksStatusUpdate(offlineAssetObject);

                        assetStore.saveAsync(offlineAssetObject);

                        // The identity check prevents clearing a different item that became
                        // current meanwhile, for example through onStatusUpdate or onError.
                        if (offlineAssetObject == currentDownloading) {
                            currentDownloading = null;
                        }
                        tryDownloadNext();
                    }
                });
    }

    /**
     * Returns the item at once when its offline options are ready. Otherwise it registers the item
     * with the downloader and returns a promise. onInitialized resolves that promise with the
     * item, and onError resolves it with an error.
     */
    public Promise<OfflineAssetObject> getInitializeOfflineOptionsPromise(final OfflineAssetObject offlineAssetObject) {
        if (offlineAssetObject.isOfflineOptionsInitialized()) {
            return Promise.forValue(offlineAssetObject);
        }

        playerContentDownloader.add(offlineAssetObject);

        Promise<OfflineAssetObject> laterPromise = Promise.forLater();
        laterPromise.setTag("Initialize offline options - " + offlineAssetObject.getTitle());

        addLaterPromise(offlineAssetObject, laterPromise);

        return laterPromise;
    }

    /**
     * Before a new waiting promise replaces one for the same item, the old one is resolved with an
     * error, so its subscriber fails instead of waiting forever.
     */
    private void addLaterPromise(OfflineAssetObject offlineAssetObject, Promise<OfflineAssetObject> promise) {
        Promise<OfflineAssetObject> previousPromise = laterPromiseMap.get(offlineAssetObject);
        if (previousPromise != null) {
            previousPromise.resolve(Promise.forError(new RuntimeException("Resolving old promise")));
        }

        laterPromiseMap.put(offlineAssetObject, promise);
    }

    /**
     * With resolveWithError set, a waiting promise that is not finished yet is failed before its
     * entry is dropped. A finished one is dropped without being touched.
     */
    private void removeLaterPromise(OfflineAssetObject offlineAssetObject, boolean resolveWithError) {
        if (resolveWithError) {
            Promise<OfflineAssetObject> promise = laterPromiseMap.get(offlineAssetObject);
            if (promise != null && !promise.isFinished()) {
                promise.resolve(Promise.forError(new RuntimeException("Force fninishing promise")));
            }
        }

        laterPromiseMap.remove(offlineAssetObject);
    }

    /**
     * Does nothing when no promise is waiting for this item, for example when onError arrives for
     * an item whose options were already initialized.
     */
    private void resolveLaterPromise(OfflineAssetObject offlineAssetObject, Promise<OfflineAssetObject> valuePromise) {
        Promise<OfflineAssetObject> promise = laterPromiseMap.get(offlineAssetObject);
        if (promise != null) {
            promise.resolve(valuePromise);
            removeLaterPromise(offlineAssetObject, false);
        }
    }

    /**
     * Marks the rent status as pending and retries the download queue.
     */
    public void freeItemPurchase(OfflineAssetObject offlineAssetObject) {
        // Pending rent alone does not trigger a purchase. serverCallsBeforeDownloadsPromise
        // purchases only when the asset is free and not yet purchased, and only when processItem
        // next handles this item.
        offlineAssetObject.setRentStatus(DownloadInfoStatus.Pending);
        assetStore.saveAsync(offlineAssetObject);
        notifyCallbacksStatusUpdate(offlineAssetObject);

        tryDownloadNext();
    }

    /**
     * Call when user paid for this item
     */
    public void onItemPurchased(CommonInfo commonInfo) {
        ItvLog.d(TAG, "onItemPurchased commonInfo=" + commonInfo);

        // Updates only VOD assets already in the list. It saves the new purchasable unit and marks
        // rent Ok without restarting the queue.
        if (commonInfo instanceof ItvVodAssetObject) {
            ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) commonInfo;
            OfflineAssetObject offlineAssetObject = find(commonInfo);
            if (offlineAssetObject != null && assetStore != null) {
                offlineAssetObject.setPurchasableUnit(itvVodAssetObject.getPurchasableUnit());
                offlineAssetObject.setRentStatus(DownloadInfoStatus.Ok);
                assetStore.saveAsync(offlineAssetObject);
                notifyCallbacksStatusUpdate(offlineAssetObject);
            }
        }
    }

    /**
     * A Pending PRM status makes the next processItem for this item request a fresh playback
     * source and keys, whatever the one-hour age check would decide.
     */
    public void renewKeys(OfflineAssetObject offlineAssetObject) {
        offlineAssetObject.setPrmStatus(DownloadInfoStatus.Pending);
        assetStore.saveAsync(offlineAssetObject);
        notifyCallbacksStatusUpdate(offlineAssetObject);

        tryDownloadNext();
    }

    public void renewKeys(List<OfflineAssetObject> selectedItems) {
        for (OfflineAssetObject offlineAssetObject : selectedItems) {
            renewKeys(offlineAssetObject);
        }
    }

    public void remove(List<OfflineAssetObject> selectedItems) {
        for (OfflineAssetObject offlineAssetObject : selectedItems) {
            remove(offlineAssetObject);
        }
    }

    /**
     * The first pass removes selected items whose combined status is Pending, and the second pass
     * removes those InProgress. Items in any other status, such as paused, failed or finished,
     * stay in the list.
     */
    public void cancel(List<OfflineAssetObject> selectedItems) {
        for (OfflineAssetObject offlineAssetObject : selectedItems) {
            if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Pending) {
                remove(offlineAssetObject);
            }
        }

        for (OfflineAssetObject offlineAssetObject : selectedItems) {
            if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.InProgress) {
                remove(offlineAssetObject);
            }
        }
    }

    public void retry(List<OfflineAssetObject> selectedItems) {
        for (OfflineAssetObject offlineAssetObject : selectedItems) {
            retry(offlineAssetObject);
        }
    }

    /**
     * Get PRMContentSource and validate its playbackUrl against the stored one,
     * re-requesting a limited number of times while it differs.
     */
    Promise<PlayableResource> getLoopPRMContentSourcePromise(OfflineAssetObject offlineAssetObject) {
        return getLoopPRMContentSourcePromise(offlineAssetObject, 0, null);
    }

    /**
     * Requests a playback source and accepts it when the item has no stored playback URL or the
     * new URL equals the stored one. On a mismatch it marks that response and asks again, passing
     * the first caller's promise down so the caller gets exactly one result. Trace: calls with
     * callCount 0 to 4 may retry, and callCount 5 stops because 5 + 1 < 6 is false, so at most six
     * requests are made before the loop fails.
     */
    public Promise<PlayableResource> getLoopPRMContentSourcePromise(final OfflineAssetObject offlineAssetObject, final int callCount, Promise<PlayableResource> callerPromise) {
        ItvLog.d(TAG, "getLoopPRMContentSourcePromise offlineAssetObject=" + offlineAssetObject + ", callCount=" + callCount + ", callerPromise=" + callerPromise);

        // Only the outermost call creates the promise; each recursive call receives and resolves
        // the same one.
        if (callerPromise == null) {
            callerPromise = Promise.forLater();
        }
        final Promise<PlayableResource> finalCallerPromise = callerPromise;

        getPRMContentSourcePromise(offlineAssetObject, playerType)
                .subscribe(new Promise.AbstractCallback<PlayableResource>() {
                    @Override
                    protected void onArrival(PlayableResource data) {
                        ItvLog.d(TAG, "getLoopPRMContentSourcePromise onArrival callCount=" + callCount);

                        boolean resolveData = false;

                        // A result that is not a PRMContentSource leaves resolveData false and
                        // fails the whole loop.
                        if (data instanceof PRMManager.PRMContentSource) {
                            PRMManager.PRMContentSource prmContentSource = (PRMManager.PRMContentSource) data;
                            String playbackUrl = "";

                            if (offlineAssetObject.getDownloadPlayableResource() != null) {
                                playbackUrl = offlineAssetObject.getDownloadPlayableResource().getPlaybackUrl();
                            }

                            if (TextUtils.isEmpty(playbackUrl) || playbackUrl.equals(prmContentSource.getPlaybackUrl())) {
                                resolveData = true;
                            } else if (callCount + 1 < 6 && !"".equals(prmContentSource.getPlaybackUrl())) {
                                // A mismatching response whose URL is empty is not retried and
                                // falls through to the error below.
                                prmContentSource.markForError(0);

                                // Try once more to obtain matching playbackUrl
                                getLoopPRMContentSourcePromise(offlineAssetObject, callCount + 1, finalCallerPromise);
                                // Returning here leaves finalCallerPromise open for the recursive
                                // call to resolve.
                                return;
                            }
                        }

                        if (resolveData) {// resolve data
                            ItvLog.d(TAG, "getLoopPRMContentSourcePromise onArrival resolve OK");
                            finalCallerPromise.resolve(Promise.forValue(data));
                        } else {// can't resolve data, resolve with error
                            ItvLog.d(TAG, "getLoopPRMContentSourcePromise onArrival resolve Error");
                            finalCallerPromise.resolve(
                                    Promise.forError(new RuntimeException("Didn't found correct PRMContentSource response")));
                        }
                    }

                    @Override
                    protected void onError(Exception exc) {
                        ItvLog.d(TAG, "getLoopPRMContentSourcePromise onError, resolve Error cause=" + exc);
                        // A failed request ends the loop at once; it is not retried the way a
                        // mismatching URL is.
                        finalCallerPromise.resolve(
                                Promise.forError(new RuntimeException("Didn't found correct PRMContentSource response")));
                    }
                });

        return callerPromise;
    }

    /**
     * Looks the playable up by its playable id among the downloads.
     */
    public void updateBookmark(Playable playable) {
        ItvLog.v(TAG, "onBookmarkSetFor playable=" + playable);
        if (playable != null) {
            final OfflineAssetObject offlineAssetObject = find(playable.getPlayableId());
            if (offlineAssetObject != null) {
                ItvLog.v(TAG, "onBookmarkSetFor offlineAssetObject=" + offlineAssetObject);

                boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
                offlineAssetObject.setPosition(playable.getPosition());
                // When the device is offline at this moment, the position is flagged for a later
                // server sync. When it is online, the flag is set to false.
                offlineAssetObject.setSyncBookmarkToServer(!isConnected);// sync to server later if there is no connection

                assetStore.saveAsync(offlineAssetObject);
            }
        }
    }

    /**
     * Builds the chain of server calls needed before a download and collects their results in one
     * GroupPromiseResult. A purchase is made only for free, unpurchased assets. A playback-source
     * request is made for any asset not yet listed, and for a listed item only when its PRM status
     * is Pending or lastPrmResponseOlderThan reports an age beyond one hour. When both calls are
     * needed, the purchase comes first. The statuses of the calls actually made are set to
     * InProgress and reported.
     */
    private Promise<GroupPromiseResult> serverCallsBeforeDownloadsPromise(final ItvVodAssetObject itvVodAssetObject) {
        final GroupPromiseResult groupPromiseResult = new GroupPromiseResult();

        Promise<GroupPromiseResult> purchasePromise = null;
        // After the purchase, analytics receive the returned Playable before the result is stored
        // in the group.
        if (itvVodAssetObject.isFree() && !itvVodAssetObject.isPurchased()) {// perform purchase only for free items
            purchasePromise = getPurchasePromise(itvVodAssetObject)
                    .then(freeVodPurchaseResult -> {
                        if (analyticsEventListener != null) {
                            analyticsEventListener.onVodPurchase(freeVodPurchaseResult.second);
                        }

                        groupPromiseResult.freeVodPurchaseResult = freeVodPurchaseResult;
                        return groupPromiseResult;
                    });
        }

        // Determine if we would request PRMContentSource
        boolean requestPRN = false;

        if (itvVodAssetObject instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) itvVodAssetObject;
            if (offlineAssetObject.getPrmStatus() == DownloadInfoStatus.Pending || offlineAssetObject.lastPrmResponseOlderThan(TimeUnit.HOURS.toMillis(1))) {
                requestPRN = true;
            }
        } else {
            requestPRN = true;
        }

        Promise<GroupPromiseResult> prmContentSourcePromise = null;
        if (requestPRN) {
            // If "itvVodAssetObject" is instance of OfflineAssetObject use it, if not create temp OfflineAssetObject.
            OfflineAssetObject offlineAssetObject = itvVodAssetObject instanceof OfflineAssetObject ? (OfflineAssetObject) itvVodAssetObject : new OfflineAssetObject(itvVodAssetObject, null);
            prmContentSourcePromise = getLoopPRMContentSourcePromise(offlineAssetObject)
                    .then(prmContentSourceResult -> {
                        groupPromiseResult.prmContentSourceResult = prmContentSourceResult;
                        return groupPromiseResult;
                    });
        }

        // Combine these in one promise
        final Promise<GroupPromiseResult> flatMapPromise;
        // When no call is needed, the group resolves at once with no purchase or PRM result filled
        // in.
        if (purchasePromise == null && prmContentSourcePromise == null) {// there is no calls to handle
            ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise no calls!");
            flatMapPromise = Promise.forValue(groupPromiseResult);
        } else {
            ItvLog.d(TAG, "serverCallsBeforeDownloadsPromise there are calls");
            // The chained PRM result replaces the purchase result as the promise value. Both
            // lambdas write into the same GroupPromiseResult, so the final value carries both
            // results.
            if (purchasePromise != null) {// purchase, then PRN
                final Promise<GroupPromiseResult> finalPrmContentSourcePromise = prmContentSourcePromise;
                flatMapPromise = purchasePromise
                        .also((Functions.F1<Promise, GroupPromiseResult>) purchaseResult -> finalPrmContentSourcePromise);
            } else {// only PRN
                flatMapPromise = prmContentSourcePromise;
            }
        }

        // Set statuses InProgress and notify observers
        if (itvVodAssetObject instanceof OfflineAssetObject) {
            // Only listed items get statuses, because a new asset has no stored record to update
            // yet.
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) itvVodAssetObject;

            if (purchasePromise != null) {
                offlineAssetObject.setRentStatus(DownloadInfoStatus.InProgress);
            }
            if (prmContentSourcePromise != null) {
                offlineAssetObject.setPrmStatus(DownloadInfoStatus.InProgress);
            }

            notifyCallbacksStatusUpdate(offlineAssetObject);
        }

        return flatMapPromise;
    }

    /**
     * Adds an asset only after the pre-download server calls succeed, so the stored item starts
     * with its playback source and keys already in place. A duplicate content id is rejected
     * before any call is made. Every failure, whether from the server calls or from add, reaches
     * the listener through onAddError.
     */
    public void addToDownloads(final ItvVodAssetObject itvVodAssetObject) {
        if (!isInDownloadsList(itvVodAssetObject.getContentId())) {
            serverCallsBeforeDownloadsPromise(itvVodAssetObject)
                    .subscribe(new Promise.AbstractCallback<GroupPromiseResult>() {
                        @Override
                        protected void onArrival(GroupPromiseResult groupPromiseResult) {
                            ItvVodAssetObject fixedItvVodAssetObject = itvVodAssetObject;

                            if (groupPromiseResult.freeVodPurchaseResult != null) {
                                notifyCallbacksItemPurchased(groupPromiseResult.freeVodPurchaseResult);
                                // Update itvVodAssetObject with received purchasable unit
                                if (groupPromiseResult.freeVodPurchaseResult.second instanceof ItvVodAssetObject) {
                                    // The purchased asset returned by the server replaces the
                                    // original as the source of the stored item.
                                    fixedItvVodAssetObject = (ItvVodAssetObject) groupPromiseResult.freeVodPurchaseResult.second;
                                }
                            }

                            try {
                                OfflineAssetObject offlineAssetObject = add(fixedItvVodAssetObject, groupPromiseResult.prmContentSourceResult);
                                notifyCallbacksItemAdded(offlineAssetObject);
                                tryDownloadNext();
                            } catch (Exception e) {
                                // Reported with the asset the caller passed in, not the purchased
                                // copy.
                                notifyCallbacksAddError(itvVodAssetObject, e);
                            }
                        }

                        @Override
                        protected void onError(Exception exc) {
                            notifyCallbacksAddError(itvVodAssetObject, exc);
                        }
                    });
        } else {
            notifyCallbacksAddError(itvVodAssetObject, new RuntimeException("Item already added"));
        }

    }

    /**
     * Checks for a duplicate again, because another add for the same content id may have finished
     * while the server calls ran. It builds the stored item with the current settings and
     * languages. It keeps the item only when the playback resource has a non-empty URL; otherwise
     * it throws and nothing is saved.
     */
    private OfflineAssetObject add(ItvVodAssetObject itvVodAssetObject, PlayableResource playableResource) throws Exception {
        if (isInDownloadsList(itvVodAssetObject.getContentId())) {
            throw new IllegalStateException("Item already added");
        }

        // Refresh settings here to be sure that download directories are correctly set
        applyDownloadSettingsFromStore();

        // The player save path is fixed at creation, so a later change of the preferred root does
        // not move items already added.
        OfflineAssetObject offlineAssetObject = new OfflineAssetObject(itvVodAssetObject, downloadRootDirPlayer.getAbsolutePath());
        offlineAssetObject.setDownloadPlayableResource(playableResource);

        // If returned PlayableResource instance is PRMContentSource save prm keys
        if (playableResource instanceof PRMManager.PRMContentSource) {
            offlineAssetObject.setPrmKeys((PRMManager.PRMContentSource) playableResource);
        }

        offlineAssetObject.setDownloadPreferredBitrate(preferredBitrate);

        // Set/override preferred audio and subtitle languages in last used language
        offlineAssetObject.setDownloadPreferredAudioLanguages(preferredAudioLangs);
        offlineAssetObject.setDownloadPreferredSubtitleLanguages(preferredSubtitleLangs);

        if (validateDownloadPlaybackResource(offlineAssetObject)) {
            offlineAssetObject.setRentStatus(DownloadInfoStatus.Ok);
            offlineAssetObject.setPrmStatus(DownloadInfoStatus.Ok);

            assetStore.saveAsync(offlineAssetObject);
            // Appended at the end, so the new item is reached after older pending items.
            downloadList.add(offlineAssetObject);

            return offlineAssetObject;
        } else {
            ItvLog.e(TAG, "add() Item not added to downloads list, has empty playback url!");
            throw new IllegalStateException("Playback url is empty");
        }
    }

    /**
     * True only for a non-null resource with a non-empty playback URL.
     */
    private boolean validateDownloadPlaybackResource(OfflineAssetObject offlineAssetObject) {
        PlayableResource playableResource = offlineAssetObject.getDownloadPlayableResource();
        return playableResource != null && !TextUtils.isEmpty(playableResource.getPlaybackUrl());
    }

    /**
     * The queue does not advance here. The next call to tryDownloadNext, for example from an add,
     * a retry or a reconnect, picks the next item.
     */
    public void remove(ItvVodAssetObject itvVodAssetObject) {
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null) {
            if (offlineAssetObject == currentDownloading) {
                currentDownloading = null;
            }

            // The item is deleted from the store, the in-memory list and the downloader before the
            // listener is told.
            assetStore.deleteAsync(offlineAssetObject);
            downloadList.remove(offlineAssetObject);

            playerContentDownloader.remove(offlineAssetObject);

            notifyCallbacksItemRemoved(offlineAssetObject);
        }
    }

    /**
     * A user-initiated pause. The manual flag keeps tryDownloadNext, autoResumeDownload and
     * processItem from resuming the item by themselves.
     */
    public void pause(ItvVodAssetObject itvVodAssetObject) {
        pause(itvVodAssetObject, true);
    }

    /**
     * Suspends the transfer and records Paused with the given flag. currentDownloading stays set,
     * so no other item starts while this one is paused.
     */
    private void pause(ItvVodAssetObject itvVodAssetObject, boolean isManuallyPaused) {
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null) {
            playerContentDownloader.suspend(offlineAssetObject);

            offlineAssetObject.setDownloadIsManualPaused(isManuallyPaused);
            offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Paused);

            assetStore.saveAsync(offlineAssetObject);
        }
    }

    /**
     * Acts only when no item is current or this item is the current one; a resume while another
     * item downloads is ignored. Clearing the manual flag lets processItem call resume on the
     * downloader.
     */
    public void resume(ItvVodAssetObject itvVodAssetObject) {
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null) {
            if (currentDownloading == null) {
                offlineAssetObject.setDownloadIsManualPaused(false);
                processItem(offlineAssetObject);
            } else if (currentDownloading == offlineAssetObject) {
                offlineAssetObject.setDownloadIsManualPaused(false);
                processItem(offlineAssetObject);
            }
        }
    }

    /**
     * Pauses the current item without the manual flag when it is downloading, and re-pauses it
     * when it is already auto-paused. A manually paused item, or one in any other status, is left
     * alone.
     */
    public void autoPauseDownload() {
        ItvLog.d(TAG, "autoPauseDownload()");

        if (currentDownloading != null) {// currentDownloading exists
            // Background auto-pause
            if (currentDownloading.getDownloadStatus() == DownloadInfoStatus.InProgress ||
                    (currentDownloading.getDownloadStatus() == DownloadInfoStatus.Paused && !currentDownloading.isDownloadIsManualPaused())) {
                ItvLog.d(TAG, "autoPauseDownload - offlineAssetObject=" + currentDownloading);
                pause(currentDownloading, false);
            }
        }

    }

    /**
     * Resumes the current item when it is not manually paused. Otherwise it looks for the next
     * item, but tryDownloadNext returns at once while a manually paused item is still current.
     */
    public void autoResumeDownload() {
        if (currentDownloading != null && !currentDownloading.isDownloadIsManualPaused()) {
            resume(currentDownloading);
        } else {
            tryDownloadNext();
        }
    }

    /**
     * Acts only on a real change, so repeated reports of the same state do not pause or resume
     * twice.
     */
    public void onConnectionChanged(boolean isConnected) {
        if (this.isConnected == isConnected) {
            return;
        }

        this.isConnected = isConnected;

        if (this.isConnected) {
            autoResumeDownload();
        } else {
            autoPauseDownload();
        }
    }

    /**
     * Resets the item for a new attempt. An unfinished download goes back to Pending with its
     * offline options marked uninitialized and its downloader entry removed, so the next
     * processItem registers it again. Rent and PRM become Pending, which forces a fresh
     * playback-source request. A finished download keeps its Ok download status.
     */
    public void retry(ItvVodAssetObject itvVodAssetObject) {
        OfflineAssetObject offlineAssetObject = find(itvVodAssetObject.getContentId());
        if (offlineAssetObject != null) {
            if (offlineAssetObject == currentDownloading) {
                currentDownloading = null;
            }

            if (offlineAssetObject.getDownloadStatus() != DownloadInfoStatus.Ok) {
                offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Pending);
                offlineAssetObject.setOfflineOptionsInitialized(false);

                playerContentDownloader.remove(offlineAssetObject);
            }

            offlineAssetObject.setRentStatus(DownloadInfoStatus.Pending);
            offlineAssetObject.setPrmStatus(DownloadInfoStatus.Pending);

            assetStore.saveAsync(offlineAssetObject);
            notifyCallbacksStatusUpdate(offlineAssetObject);

            tryDownloadNextDelayed();
        }
    }

    /**
     * Schedules tryDownloadNext() after a short delay, replacing any pending scheduled call.
     */
    private void tryDownloadNextDelayed() {
        handler.removeCallbacks(tryDownloadNextRunnable);
        // Repeated calls collapse into one run. For example, retrying a list of five items
        // schedules a single tryDownloadNext 2500 ms after the last retry.
        handler.postDelayed(tryDownloadNextRunnable, 2500);
    }

    private boolean isInDownloadsList(String contentId) {
        return find(contentId) != null;
    }

    /**
     * Returns the first item in list order whose combined status is Paused without the manual
     * flag.
     */
    private OfflineAssetObject findAutoPaused() {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Paused && !offlineAssetObject.isDownloadIsManualPaused()) {
                return offlineAssetObject;
            }
        }

        return null;
    }

    private OfflineAssetObject find(DownloadInfoStatus downloadInfoStatus) {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (offlineAssetObject.getDownloadStatusCombined() == downloadInfoStatus) {
                return offlineAssetObject;
            }
        }

        return null;
    }

    /**
     * An Unknown item blocks every pending item after it in list order. Statuses Ok, Unknown,
     * Pending return null, while Pending, Unknown return the first item.
     */
    private OfflineAssetObject findFirstPendingItem() {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            DownloadInfoStatus downloadStatus = offlineAssetObject.getDownloadStatusCombined();

            if (downloadStatus == DownloadInfoStatus.Unknown) {
                // Stop at the first item in 'Unknown' status
                ItvLog.d(TAG, "findFirstPendingItem - found Unknown status item, return NULL");
                return null;
            }

            if (downloadStatus == DownloadInfoStatus.Pending) {
                return offlineAssetObject;
            }
        }

        return null;
    }

    /**
     * Matches by content id; itemId must not be null because equals is called on it.
     */
    private OfflineAssetObject find(String itemId) {
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            if (itemId.equals(offlineAssetObject.getContentId())) {
                return offlineAssetObject;
            }
        }

        return null;
    }

    /**
     * Find CommonInfo to OfflineAssetObject
     * @param commonInfo
     * @return OfflineAssetObject or null
     */
    public OfflineAssetObject find(CommonInfo commonInfo) {
        // getDownloadIfFor must yield an id, but the lookup itself uses the content id, not that
        // id.
        String id = DownloadContentInfo.getDownloadIfFor(commonInfo);

        if (id == null || !(commonInfo instanceof ItvVodAssetObject)) {
            return null;
        }

        return find(commonInfo.getContentId());
    }

    /**
     * Find CommonInfo to OfflineAssetObject. Item that is found must also exist on disk.
     * @param commonInfo
     * @return OfflineAssetObject or null
     */
    public OfflineAssetObject findInDownloads(CommonInfo commonInfo) {
        String id = DownloadContentInfo.getDownloadIfFor(commonInfo);

        if (id == null || !(commonInfo instanceof ItvVodAssetObject)) {
            return null;
        }

        OfflineAssetObject offlineAssetObject = find(commonInfo.getContentId());

        // The downloader checks the download id, not the content id, to tell whether the item is
        // on disk.
        if (offlineAssetObject != null && playerContentDownloader.isDownloaded(id)) {
            return offlineAssetObject;
        }

        return null;
    }

    public ImageCacher getImageCacher() {
        return imageCacher;
    }

    /**
     * Collects episodes of the given series in list order and skips items without a series.
     */
    public List<OfflineAssetObject> getItemsWithSeriesContentId(String seriesContentId) {
        List<OfflineAssetObject> offlineAssetObjectList = new ArrayList<>();

        for (OfflineAssetObject offlineAssetObject : downloadList) {
            ItvVodSeriesObject itvVodSeriesObject = offlineAssetObject.getSeries();
            if (itvVodSeriesObject != null && seriesContentId.equals(itvVodSeriesObject.getContentId())) {
                offlineAssetObjectList.add(offlineAssetObject);
            }
        }

        return offlineAssetObjectList;
    }

    /**
     * Each notify helper calls the listener synchronously on the calling thread and drops the
     * event when no listener is set.
     */
    private void notifyCallbacksStatusUpdate(OfflineAssetObject offlineAssetObject) {
        if (callbacks != null) {
            callbacks.onItemStatusUpdate(offlineAssetObject);
        }
    }

    private void notifyCallbacksItemAdded(OfflineAssetObject offlineAssetObject) {
        if (callbacks != null) {
            callbacks.onItemAdded(offlineAssetObject);
        }
    }

    private void notifyCallbacksItemRemoved(OfflineAssetObject offlineAssetObject) {
        if (callbacks != null) {
            callbacks.onItemRemoved(offlineAssetObject);
        }
    }

    private void notifyCallbacksItemPurchased(Pair<VideoDetails, Playable> freeVodPurchaseResult) {
        if (callbacks != null) {
            callbacks.onPurchased(freeVodPurchaseResult);
        }
    }

    private void notifyCallbacksAddError(ItvVodAssetObject itvVodAssetObject, Exception e) {
        if (callbacks != null) {
            callbacks.onAddError(itvVodAssetObject, e);
        }
    }

    /**
     * Left empty: license expiry changes no queue state here.
     */
    @Override
    public void onDrmLicenseExpired(DownloadContentInfo downloadContentInfo) {
    }

    /**
     * Every completed item is marked Ok, has its progress reset to 0 and is reported. Only the
     * current item also gets its finish time, actual size and cleared manual flag, is saved, and
     * frees the queue for the next item.
     */
    @Override
    public void onDownloaded(DownloadContentInfo downloadContentInfo, long sizeInBytes) {
        ItvLog.d(TAG, "onDownloaded downloadContentInfo=" + downloadContentInfo);

        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Ok);
            offlineAssetObject.setDownloadProgress(0);

            if (downloadContentInfo == currentDownloading) {
                offlineAssetObject.setDownloadFinishTs(System.currentTimeMillis());
                offlineAssetObject.setDownloadActualSizeBytes(sizeInBytes);
                offlineAssetObject.setDownloadIsManualPaused(false);
                assetStore.saveAsync(offlineAssetObject);
                currentDownloading = null;
                tryDownloadNext();
            }

            notifyCallbacksStatusUpdate(offlineAssetObject);
        }
    }

    /**
     * Marks the item Failed and resets its progress. Only when it is the current item is it saved
     * and the queue advanced. Any promise still waiting for its initialization is failed too,
     * which sends processItem into its error branch.
     */
    @Override
    public void onError(DownloadContentInfo downloadContentInfo, Exception e) {
        ItvLog.d(TAG, "onError downloadContentInfo=" + downloadContentInfo + ", exception=" + e);

        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setDownloadStatus(DownloadInfoStatus.Failed);
            offlineAssetObject.setDownloadProgress(0);

            if (downloadContentInfo == currentDownloading) {
                offlineAssetObject.setDownloadIsManualPaused(false);
                assetStore.saveAsync(offlineAssetObject);
                currentDownloading = null;
                tryDownloadNext();
            }

            // Fail a pending offline options initialization for this item, if any
            resolveLaterPromise(offlineAssetObject, Promise.forError(new RuntimeException("Error for " + offlineAssetObject)));

            notifyCallbacksStatusUpdate(offlineAssetObject);
        }
    }

    /**
     * Marks the options as ready and completes the promise that processItem waits on, which then
     * starts or resumes the transfer.
     */
    @Override
    public void onInitialized(DownloadContentInfo downloadContentInfo) {
        ItvLog.d(TAG, "onInitialized downloadContentInfo=" + downloadContentInfo);

        if (downloadContentInfo instanceof OfflineAssetObject) {
            OfflineAssetObject offlineAssetObject = (OfflineAssetObject) downloadContentInfo;
            offlineAssetObject.setOfflineOptionsInitialized(true);

            resolveLaterPromise(offlineAssetObject, Promise.forValue(offlineAssetObject));
        }
    }

    /**
     * Copies status and progress onto the list's own instance, found by equals, which may be a
     * different object from the one passed in. These updates are reported but not saved. When no
     * item is current and this one reports InProgress, it is adopted as current so the queue does
     * not start another.
     */
    @Override
    public void onStatusUpdate(DownloadContentInfo downloadContentInfo, DownloadInfoStatus downloadStatus, float downloadProgress) {
        if (downloadContentInfo instanceof OfflineAssetObject) {
            ItvLog.d(TAG, "onStatusUpdate downloadContentInfo=" + downloadContentInfo + ", status=" + downloadStatus + ", progress=" + downloadProgress);
            int offlineAssetObjectIndex = downloadList.indexOf(downloadContentInfo);

            if (offlineAssetObjectIndex >= 0) {
                OfflineAssetObject offlineAssetObject = downloadList.get(offlineAssetObjectIndex);
                offlineAssetObject.setDownloadStatus(downloadStatus);
                offlineAssetObject.setDownloadProgress(downloadProgress);

                if (currentDownloading == null && downloadStatus == DownloadInfoStatus.InProgress) {
                    ItvLog.d(TAG, "onStatusUpdate 'currentDownloading' is NULL !!!!!!!!!!");
                    currentDownloading = offlineAssetObject;
                }
                notifyCallbacksStatusUpdate(offlineAssetObject);
            }
        }
    }

    private Promise<Pair<VideoDetails, Playable>> getPurchasePromise(Purchasable purchasable) {
        return vodDataManager.getPurchasePromise(purchasable);
    }

    public Promise<PlayableResource> getPRMContentSourcePromise(Playable playable, PlayerType playerType) {
        return prmManager.requestPlayback(playable, playerType);
    }

    /**
     * Requires more than 100 MB to remain after subtracting this item's estimate and the estimates
     * of unfinished items stored under the preferred root. For example, 1000000000 bytes free, an
     * estimate of 900000000 and nothing reserved leave 100000000. That is not above 104857600, so
     * the answer is false.
     */
    public boolean hasEnoughSpaceToDownload(ItvVodAssetObject itvVodAssetObject) {
        final long limit = 100L /*MB*/ * 1024L * 1024L;//100 MB
        long preferredStorageFreeSpace = DownloadSettingsStore.getInstance().getPreferredStorageFreeSpace(context);

        long estimateDownloadSize = getEstimatedDownloadSize(itvVodAssetObject);

        // Count reserved space from already added downloads to downloads list
        long inProgressDownloadsReservedSpace = 0;

        File preferredDownloadsRootDir = DownloadSettingsStore.getInstance().getPreferredDownloadsRootDir(context);
        String rootPath = preferredDownloadsRootDir != null ? preferredDownloadsRootDir.getAbsolutePath() : "";
        for (OfflineAssetObject offlineAssetObject : downloadList) {
            DownloadInfoStatus downloadStatusCombined = offlineAssetObject.getDownloadStatusCombined();
            String downloadSavePathPlayer = offlineAssetObject.getDownloadSavePathPlayer();

            // Only items not yet Ok whose player path lies under the preferred root count, since
            // only those still need space there.
            if (downloadStatusCombined != DownloadInfoStatus.Ok && downloadSavePathPlayer.contains(rootPath)) {
                inProgressDownloadsReservedSpace += offlineAssetObject.getDownloadEstimatedSize();
            }
        }

        return preferredStorageFreeSpace - estimateDownloadSize - inProgressDownloadsReservedSpace > limit;
    }

    /**
     * Uses the current preferred bitrate from the store, not the bitrate saved on any item.
     */
    public static long getEstimatedDownloadSize(ItvVodAssetObject itvVodAssetObject) {
        long bitrate = DownloadSettingsStore.getInstance().getPreferredBitrate();

        return getEstimatedDownloadSizeBytes(bitrate, itvVodAssetObject.getDuration());
    }

    /**
     * Integer math: a bitrate of 2000000 and a duration of 3600 give 250000 * 3600 = 900000000.
     * The division by 8 drops any remainder, so a bitrate of 1001 counts as 125 per unit of
     * duration.
     */
    public static long getEstimatedDownloadSizeBytes(long bitrate, long duration) {
        return duration * (bitrate / 8);
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * Builds the default request with a message taken from a new ImagePromise.ImageHandler.
     */
    public static ImageRequest getImageRequestNoCallback(Context context, CommonInfo commonInfo) {
        return getImageRequestBuilderDefault(context, commonInfo)
                .setMessage(new ImagePromise.ImageHandler().obtainMessage())
                .build();
    }

    /**
     * Both size and image usage depend on whether the item is a series episode. Stacking follows
     * isStackOfPosters of the content type.
     */
    public static ImageRequest.Builder getImageRequestBuilderDefault(Context context, CommonInfo commonInfo) {
        Pair<Integer, Integer> wh = getImageSizePair(context, commonInfo);
        return new ImageRequest.Builder(
                ItvSession.getInstance().getEdgeManager(),
                wh.first,
                wh.second)
                .setCommonInfo(commonInfo)
                .setImageUsage(getImageUsage(commonInfo))
                .createStack(commonInfo.getType().isStackOfPosters());
    }

    /**
     * Series episodes take the first image usage they have, in the order S_DESC, DETAILS, BROWSE.
     * Every other item, including CommonInfo that is not an OfflineAssetObject, uses DETAILS.
     */
    public static ImageUsage getImageUsage(CommonInfo commonInfo) {
        if (commonInfo instanceof OfflineAssetObject && ((OfflineAssetObject) commonInfo).getSeries() != null) {
            if (commonInfo.hasImage(ImageUsage.S_DESC)) {
                return ImageUsage.S_DESC;
            } else if (commonInfo.hasImage(ImageUsage.DETAILS)) {
                return ImageUsage.DETAILS;
            } else {
                return ImageUsage.BROWSE;
            }
        } else {
            return ImageUsage.DETAILS;
        }
    }

    /**
     * Series episodes use the landscape dimensions and other items the portrait ones, both read
     * from resources in pixels.
     */
    public static Pair<Integer, Integer> getImageSizePair(Context context, CommonInfo commonInfo) {
        int w;
        int h;
        if (commonInfo instanceof OfflineAssetObject && ((OfflineAssetObject) commonInfo).getSeries() != null) {// landscape
            w = context.getResources().getDimensionPixelSize(R.dimen.dl_image_landscape_width);
            h = context.getResources().getDimensionPixelSize(R.dimen.dl_image_landscape_height);
            return new Pair<>(w, h);
        } else {// portrait
            w = context.getResources().getDimensionPixelSize(R.dimen.dl_image_portrait_width);
            h = context.getResources().getDimensionPixelSize(R.dimen.dl_image_portrait_height);
            return new Pair<>(w, h);
        }
    }

    /**
     * Implemented by the single listener set through addCallback. onAddError receives the asset
     * that was passed to addToDownloads, together with the cause.
     */
    public interface Callbacks {
        void onAddError(ItvVodAssetObject itvVodAssetObject, Exception e);

        void onItemStatusUpdate(OfflineAssetObject offlineAssetObject);
        void onItemAdded(OfflineAssetObject offlineAssetObject);
        void onItemRemoved(OfflineAssetObject offlineAssetObject);

        void onPurchased(Pair<VideoDetails, Playable> freeVodPurchaseResult);
    }
}
