/*
 * Checks background features of a logged-in app, one per test: the TV input setup syncing channels
 * and programmes into the TV provider, the Watch With Me page and its JavaScript bridge, edge
 * calls while the back office is stopped, the download manager with a scripted player downloader,
 * and ASQ text answers. Every test first logs in through Steps.home and keeps the returned driver
 * in app, which tearDown closes. The driver's back office data is what the assertions compare
 * with, so changing that data changes the expected values.
 */
package com.vallenex.itvfusion.tv.yourtv.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.webkit.WebView;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.playback.DownloadContentInfo;
import com.vallenex.android.playback.PlayerContentDownloader;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.android.backoffice.AsqDataCollector;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;
import com.vallenex.itvfusion.tv.yourtv.watchwithme.WatchWithMeFragment;
import com.vallenex.itvfusion.tv.yourtv.watchwithme.WwmChromeClient;
import com.vallenex.itvfusion.tv.yourtv.watchwithme.WwmJsInterface;
import com.vallenex.tvinput.ChannelSyncService;
import com.vallenex.tvinput.LiveTVInputSetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** Channel sync, the offline cache, Watch With Me and ASQ. */
@RunWith(RobolectricTestRunner.class)
public class SyncOfflineWatchWithMeAsqTest {

    /**
     * Stays null if login fails before Steps.home returns, which is why tearDown checks it.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    private void loggedIn() throws Exception {
        app = Steps.home();
    }

    /** The TV input's setup syncs the HLS channels and their programmes into the TV provider. */
    @Test
    public void tvInputSetupSyncsChannelsAndProgrammes() throws Exception {
        loggedIn();
        // The input id extra tells the setup activity which TV input it is configuring.
        Intent setup = new Intent().putExtra(TvInputInfo.EXTRA_INPUT_ID, "ca.valleyfiber.android.devices/.LiveTVInputService");
        Robolectric.buildActivity(LiveTVInputSetupActivity.class, setup).setup();
        // Has the driver run ChannelSyncService's job with id 1 inside the test, so the sync does
        // not depend on a scheduler.
        AppDriver.runJob(ChannelSyncService.class, 1);
        Application context = RuntimeEnvironment.getApplication();
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // The shadow resolver records every insert; the wait is on a programme insert, and the
        // channel insert is then checked once, without waiting, so it must already be among the
        // recorded statements.
        app.waitUntil("channels and programmes", () -> resolver.getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(TvContract.Programs.CONTENT_URI)));
        assertTrue(resolver.getInsertStatements().stream().anyMatch(s -> s.getUri().equals(TvContract.Channels.CONTENT_URI)));
    }

    /** The Watch With Me page opens in the app and its back navigation returns to it. */
    @Test
    public void watchWithMePageOpensAndItsBackReturns() throws Exception {
        loggedIn();
        // The URL is built on the back office's address, so the WebView's last loaded URL can be
        // compared with exactly this string.
        String url = app.backOffice.getAddress() + "/wwm/?m=test";
        WatchWithMeFragment fragment = WatchWithMeFragment.newInstance(url);
        // Adding to the back stack under TAG gives the page's goBack something to pop, which the
        // last wait sees as the fragment gone.
        app.activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_view, fragment, WatchWithMeFragment.TAG).addToBackStack(WatchWithMeFragment.TAG).commit();
        app.waitFor(WatchWithMeFragment.class);
        WebView webView = AppDriver.find(fragment.getView(), WebView.class);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WwmChromeClient);
        WwmJsInterface bridge = (WwmJsInterface) shadowOf(webView).getJavascriptInterface("Android");
        assertTrue(bridge.isExternalAndroidApp());
        // A WebView calls JavaScript interface methods on a thread other than the main one, so
        // goBack is called from its own thread; join makes sure the call has returned before the
        // wait starts polling.
        Thread page = new Thread(bridge::goBack);
        page.start();
        page.join();
        app.waitUntil("the page closed", () -> app.fragment(WatchWithMeFragment.class) == null);
    }

    /** Once the back office can't be reached, the edge answers come from the offline cache. */
    @Test
    public void offlineCacheAnswersTheEdgeCallsWhenUnreachable() throws Exception {
        loggedIn();
        // Stopping the back office after login means the fetch below cannot reach it; C-1001 is
        // the customer id in the driver's data, so getting it back shows the answer came without
        // the server.
        app.backOffice.stop();
        CustomerResult customer = SessionDataManager.fetchCustomer(ItvSession.getInstance().getEdgeManager());
        assertEquals("C-1001", customer.getCustomerId());
    }

    /**
     * A download takes its stream from PRM, goes to the player's downloader, is stored and
     * listed once downloaded, and removed again from the list, the store and the downloader.
     */
    @Test
    public void downloadIsStoredListedAndRemoved() throws Exception {
        loggedIn();
        // Blocks for at most 20 seconds until the session's managers are ready; the download
        // manager takes its session data, PRM manager and VOD categories from them.
        ManagerHolder managers = ItvSession.getInstance().home().get(20, TimeUnit.SECONDS);
        // Downloader calls are recorded in order: index 0 must be the download and index 1 the
        // remove.
        List<String> calls = new ArrayList<>();
        // The downloader is the player's (the mobile app hands it in): it reports back on the main
        // thread that the item is initialized, and downloaded as soon as asked.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        PlayerContentDownloader downloader = new PlayerContentDownloader() {
            private PlayerContentDownloaderCallbacks callbacks;
            @Override public void initialize(List<? extends DownloadContentInfo> infos) { }
            @Override public void download(DownloadContentInfo info) {
                calls.add("download " + info.getDownloadPlayableResource().getPlaybackUrl());
                // Posting to the main looper means the callback runs only once that looper is run,
                // after the calling method has returned.
                main.post(() -> callbacks.onDownloaded(info, 1024));
            }
            @Override public void resume(DownloadContentInfo info) { }
            @Override public void suspend(DownloadContentInfo info) { }
            @Override public void remove(DownloadContentInfo info) { calls.add("remove"); }
            @Override public void add(DownloadContentInfo info) { main.post(() -> callbacks.onInitialized(info)); }
            @Override public void release() { }
            @Override public boolean isDownloaded(String assetId) { return false; }
            @Override public void setCallbacks(PlayerContentDownloaderCallbacks callbacks) { this.callbacks = callbacks; }
        };
        // A-1001 is the account id here; the stored files are looked for under a folder of that
        // name below.
        DownloadManager downloads = new DownloadManager(app.activity, "A-1001", downloader, managers.sessionData,
                managers.prmManager, managers.vodCategories, null, AndroidTvApp.getInstance().getPlayerType());
        // A minimal asset with id vod1 (so its stream URL is expected under /streams/vod1/) and a
        // series holding one season, used to check that downloading leaves the series' seasons as
        // they were.
        ItvVodAssetObject asset = new ItvVodAssetObject(new ItvJSONParser<>(), new JSONObject()
                .put("type", "VOD").put("id", "vod1").put("uri", "api/content/details/vod1").put("title", "The Long Road"));
        ItvVodSeriesObject series = new ItvVodSeriesObject(new ItvJSONParser<>(), new JSONObject()
                .put("type", "VOD_SERIES").put("id", "ser1").put("seasons", new JSONObject("{\"content\":[{\"type\":\"VOD_SEASON\",\"id\":\"sea1\"}]}")));
        asset.setSeries(series);
        downloads.addToDownloads(asset);
        // Done once the list holds exactly this one item and its status is Ok, which follows the
        // scripted onDownloaded.
        app.waitUntil("the download", () -> downloads.getDownloadList().size() == 1
                && downloads.getDownloadList().get(0).getDownloadStatus() == DownloadInfoStatus.Ok);
        assertTrue(calls.get(0), calls.get(0).startsWith("download " + app.backOffice.getAddress() + "/streams/vod1/"));
        // The store is the app's external Downloads directory, in the account's assets folder.
        File stored = new File(app.activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "A-1001/assets");
        // list() returns null while the folder does not exist yet, so that is tested before the
        // length.
        app.waitUntil("the stored download", () -> stored.list() != null && stored.list().length > 0);
        assertEquals("the catalogue's series keeps its seasons", 1, series.getSeasonsList().size());

        // The list and the downloader are checked right after remove without waiting, while the
        // files are only waited for.
        downloads.remove(asset);
        assertTrue(downloads.getDownloadList().isEmpty());
        assertEquals("remove", calls.get(1));
        app.waitUntil("the store emptied", () -> stored.list().length == 0);
    }

    /** An ASQ query reads the header and rows of the edge's text answer. */
    @Test
    public void asqQueryParsesTheTextAnswer() throws Exception {
        loggedIn();
        AsqDataCollector asq = new AsqDataCollector();
        // Asks the edge for the vodlist query with a limit of 10 and parses its text answer into a
        // header and rows.
        asq.invokeAsqRequest("vodlist", Collections.singletonMap("limit", "10"));
        int assets = app.backOffice.data.getAsJsonObject("vod").getAsJsonArray("assets").size();
        assertTrue(asq.isAsqStatus());
        // One row is expected per vod asset in the driver's data, and row 0, column 0 must hold
        // the first asset's id.
        assertEquals(assets, asq.getNumDataRows());
        assertEquals(app.backOffice.data.getAsJsonObject("vod").getAsJsonArray("assets").get(0).getAsJsonObject()
                .get("id").getAsString(), asq.getItemFromRowData(0, 0));
    }
}
