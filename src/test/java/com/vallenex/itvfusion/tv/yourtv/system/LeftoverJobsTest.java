package com.vallenex.itvfusion.tv.yourtv.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.view.View;
import android.webkit.WebView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.AsqDataCollector;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.watchwithme.WatchWithMeFragment;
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

import java.util.Collections;

/** Channel sync, the offline cache, Watch With Me and ASQ (notes/jobs.md 40, 47, 48, 50). */
@RunWith(RobolectricTestRunner.class)
public class LeftoverJobsTest {

    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    private void loggedIn() throws Exception {
        app = new AppDriver().login("demo", "demo1234");
        app.waitUntil("profile Alex", () -> app.findText("Alex") != null);
        View card = app.findText("Alex");
        while (card.findViewById(R.id.background) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.background).performClick();
        app.waitFor(HomeFragment.class);
    }

    /** Job 40: the TV input's setup syncs the HLS channels and their programmes into the TV provider. */
    @Test
    public void tvInputSetupSyncsChannelsAndProgrammes() throws Exception {
        loggedIn();
        Intent setup = new Intent().putExtra(TvInputInfo.EXTRA_INPUT_ID, "ca.valleyfiber.android.devices/.LiveTVInputService");
        Robolectric.buildActivity(LiveTVInputSetupActivity.class, setup).setup();
        AppDriver.runJob(ChannelSyncService.class, 1);
        Application context = RuntimeEnvironment.getApplication();
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        app.waitUntil("channels and programmes", () -> resolver.getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(TvContract.Programs.CONTENT_URI)));
        assertTrue(resolver.getInsertStatements().stream().anyMatch(s -> s.getUri().equals(TvContract.Channels.CONTENT_URI)));
    }

    /** Job 48: the Watch With Me page opens in the app and its back navigation returns to it. */
    @Test
    public void watchWithMePageOpensAndItsBackReturns() throws Exception {
        loggedIn();
        String url = app.backOffice.getAddress() + "/wwm/?m=test";
        WatchWithMeFragment fragment = WatchWithMeFragment.newInstance(url);
        app.activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_view, fragment, WatchWithMeFragment.TAG).addToBackStack(WatchWithMeFragment.TAG).commit();
        app.waitFor(WatchWithMeFragment.class);
        WebView webView = AppDriver.find(fragment.getView(), WebView.class);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WwmJsInterface bridge = (WwmJsInterface) shadowOf(webView).getJavascriptInterface("Android");
        assertTrue(bridge.isExternalAndroidApp());
        Thread page = new Thread(bridge::goBack);
        page.start();
        page.join();
        app.waitUntil("the page closed", () -> app.fragment(WatchWithMeFragment.class) == null);
    }

    /** Job 47: once the back office can't be reached, the edge answers come from the offline cache. */
    @Test
    public void offlineCacheAnswersTheEdgeCallsWhenUnreachable() throws Exception {
        loggedIn();
        app.backOffice.stop();
        CustomerResult customer = SessionDataManager.fetchCustomer(ItvSession.getInstance().getEdgeManager());
        assertEquals("C-1001", customer.getCustomerId());
    }

    /** Job 50: an ASQ query reads the header and rows of the edge's text answer. */
    @Test
    public void asqQueryParsesTheTextAnswer() throws Exception {
        loggedIn();
        AsqDataCollector asq = new AsqDataCollector();
        asq.invokeAsqRequest("vodlist", Collections.singletonMap("limit", "10"));
        int assets = app.backOffice.data.getAsJsonObject("vod").getAsJsonArray("assets").size();
        assertTrue(asq.isAsqStatus());
        assertEquals(assets, asq.getNumDataRows());
        assertEquals(app.backOffice.data.getAsJsonObject("vod").getAsJsonArray("assets").get(0).getAsJsonObject()
                .get("id").getAsString(), asq.getItemFromRowData(0, 0));
    }
}
