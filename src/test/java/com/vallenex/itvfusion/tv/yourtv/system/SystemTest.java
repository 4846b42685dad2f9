/*
 * Checks background and system entry points of the app, each test from its own start: launcher
 * recommendations in the preview channel, boot launch and data cleanup, push notifications, MSCS
 * messages (emergency alert, channel resync, voice search), the guide key, the live TV deep link
 * and Loggly error reports. Most tests log in through loggedIn, which can edit the first account's
 * customer record in the back office data before login, so the app fetches the changed record. The
 * MSCS tests add a subscribed service with id 5 to that record, then queue messages on the back
 * office and wait for the screen they should open. The boot test starts no driver at all.
 */
package com.vallenex.itvfusion.tv.yourtv.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.third_party.loggly.LogglyClientImpl;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;
import com.vallenex.itvfusion.tv.yourtv.AtvServiceLocator;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.eas.EASFragment;
import com.vallenex.itvfusion.tv.yourtv.search.SearchFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.EpgFragment;
import com.vallenex.itvfusion.tv.yourtv.inactivity.CountDownView;
import com.vallenex.itvfusion.tv.yourtv.recommendation.RecommendationReceiver;
import com.vallenex.itvfusion.tv.yourtv.recommendation.RecommendationService;
import com.vallenex.itvfusion.tv.yourtv.utils.DataCleanupService;
import com.vallenex.tvinput.BootReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backoffice.LogglyApi;
import backoffice.MscsApi;
import backoffice.PushApi;

/** Background and system features, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    /**
     * Set by loggedIn; stays null in the boot test, which is why tearDown checks it.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    private AppDriver loggedIn() throws Exception {
        // The empty consumer leaves the customer record as the data has it.
        return loggedIn(customer -> { });
    }

    /** Logs in as demo with Alex's profile, the customer record first changed as given. */
    private AppDriver loggedIn(Consumer<JsonObject> customer) throws Exception {
        app = new AppDriver();
        // The record is changed in place in the driver's data before Steps.home logs in, so the
        // login sees the change.
        customer.accept(app.backOffice.data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("customer"));
        return Steps.home(app);
    }

    /** The launcher's INITIALIZE_PROGRAMS schedules the sync, whose run fills the preview channel. */
    @Test
    public void launcherRecommendationsFillThePreviewChannel() throws Exception {
        loggedIn();
        Application context = RuntimeEnvironment.getApplication();
        // Delivers the launcher broadcast by hand, then has the driver run RecommendationService's
        // job under RECOMMENDATIONS_JOB_ID.
        new RecommendationReceiver().onReceive(context, new Intent("android.media.tv.action.INITIALIZE_PROGRAMS"));
        AppDriver.runJob(RecommendationService.class, RecommendationService.RECOMMENDATIONS_JOB_ID);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Preview programme URIs are compared by prefix, so an insert URI with more after the base
        // still counts.
        app.waitUntil("preview programmes", () -> resolver.getInsertStatements().stream()
                .anyMatch(s -> s.getUri().toString().startsWith(TvContract.PreviewPrograms.CONTENT_URI.toString())));
    }

    /** Boot launches the app when asked to, and a locked boot wipes the data when set so. */
    @Test
    public void bootLaunchesTheAppAndCleansUpData() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Sets user setup as complete in the secure settings before either boot broadcast is
        // delivered.
        Settings.Secure.putInt(context.getContentResolver(), "user_setup_complete", 1);
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The application's shadow queues every activity started; null means the first broadcast
        // started none.
        assertNull("launch on boot is off by default", shadowOf(context).getNextStartedActivity());

        // commit writes the preference synchronously, so the second broadcast already reads it as
        // true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(BootReceiver.PREF_LAUNCH_ON_BOOT, true).commit();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), started.getComponent().getClassName());

        // A file in internal storage that the cleanup is expected to delete.
        File leftover = new File(context.getFilesDir(), "leftover");
        assertTrue(leftover.createNewFile());
        DataCleanupService.scheduleDataCleanup(context, "test");
        // Has the driver run DataCleanupService's job under the id given here.
        AppDriver.runJob(DataCleanupService.class, 0x0DA7AC1E);
        // A nonzero cleanup timestamp marks a finished cleanup; the loop polls for it every 20 ms
        // for at most 5 seconds, and if it never comes the assertions below fail.
        long end = System.currentTimeMillis() + 5000;
        while (DataCleanupService.getDataCleanupTimestamp(context) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(leftover.exists());
        assertTrue(DataCleanupService.getDataCleanupTimestamp(context) > 0);
    }

    /** A notification sent to the device's tags appears in the app. */
    @Test
    public void pushNotificationIsShown() throws Exception {
        loggedIn();
        JsonObject notification = new JsonObject();
        notification.addProperty("title", "Maintenance tonight");
        notification.addProperty("body", "Service pauses at 2 am");
        // Keeps sending until send reports more than zero, which the wait takes as the device
        // having subscribed; notifications sent earlier are not awaited.
        app.waitUntil("the device subscribed", () -> PushApi.send(app.backOffice, notification) > 0);
        app.waitUntil("the notification", () -> app.screenTexts().contains("Service pauses at 2 am"));
    }

    /** An emergency alert from the MSCS server opens the alert screen. */
    @Test
    public void emergencyAlertFromMscsIsShown() throws Exception {
        // Registers media info for the URI of the raw eas_sound resource, so the shadow media
        // player has info for the source the alert screen plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.eas_sound), new ShadowMediaPlayer.MediaInfo());
        loggedIn(customer -> {
            JsonObject mscs = new JsonObject();
            mscs.addProperty("id", 5);
            customer.getAsJsonArray("subscribedServices").add(mscs);
        });
        JsonObject eas = new JsonObject();
        eas.addProperty("type", "EAS");
        eas.addProperty("action", "SIGNAL");
        eas.addProperty("channelId", 101);
        eas.addProperty("message", "Tornado warning");
        // Puts the EAS signal on the back office's queue; the app receives it after login, so the
        // wait for EASFragment covers that delay.
        MscsApi.queue(app.backOffice, null, eas);
        app.waitFor(EASFragment.class);
        app.waitUntil("the alert text", () -> app.screenTexts().contains("Tornado warning"));
    }

    /** A CHANNELS resync command from the MSCS server makes the app read the lineup again. */
    @Test
    public void resyncCommandFromMscsReloadsTheLineup() throws Exception {
        loggedIn(customer -> {
            JsonObject mscs = new JsonObject();
            mscs.addProperty("id", 5);
            customer.getAsJsonArray("subscribedServices").add(mscs);
        });
        ItvSession session = ItvSession.getInstance();
        // The lineup length is taken before the data changes; the wait passes only once a reread
        // gives exactly one channel fewer.
        int channels = session.getEpg().getChannelLineup().length;
        app.backOffice.data.getAsJsonArray("channels").remove(3); // 104, not the one playing
        // Queues a resync of the CHANNELS scope with an empty second argument.
        MscsApi.queue(app.backOffice, null, MscsApi.resync("CHANNELS", ""));
        app.waitUntil("the lineup read again", () -> session.getEpg().getChannelLineup().length == channels - 1);
    }

    /** A voice search from the MSCS server opens search with the spoken title found. */
    @Test
    public void voiceSearchFromMscsOpensSearch() throws Exception {
        loggedIn(customer -> {
            JsonObject mscs = new JsonObject();
            mscs.addProperty("id", 5);
            customer.getAsJsonArray("subscribedServices").add(mscs);
        });
        JsonObject voice = new JsonObject();
        voice.addProperty("type", "VOICE");
        voice.addProperty("action", "SEARCH");
        voice.addProperty("query", "Starfall");
        MscsApi.queue(app.backOffice, null, voice);
        app.waitFor(SearchFragment.class);
        // Waits for the text "On demand" on the search screen, shown once the spoken query has
        // run.
        app.waitForText("On demand");
    }

    /**
     * The remote's guide key (which other apps send as minerva://keycode/guide) opens the
     * guide. The link itself reaches the app as an injected key, which the host does not deliver.
     */
    @Test
    public void guideKeyOpensTheGuide() throws Exception {
        // Waiting for "Live TV" makes sure home is on screen before the key is pressed.
        loggedIn().waitForText("Live TV");
        app.pressKey(KeyEvent.KEYCODE_GUIDE);
        app.waitFor(EpgFragment.class);
    }

    /** The content/livetv deep link brings the running app to the guide. */
    @Test
    public void liveTvDeepLinkOpensTheGuide() throws Exception {
        loggedIn().waitForText("Live TV");
        // Pauses the activity, hands it the deep link as a new intent and resumes it, as Android
        // does when a running activity is started again.
        app.controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content/livetv"))).resume();
        // Home reads the link 200 ms after it resumes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.waitFor(EpgFragment.class);
    }

    /** A player error is reported to the Loggly input the setting names. */
    @Test
    public void playerErrorIsReportedToLoggly() throws Exception {
        loggedIn();
        // The client posts to the back office's inputs endpoint with the tag "player", which the
        // report below must carry.
        new LogglyClientImpl(app.backOffice.getAddress() + "/inputs/{TAG}", "player")
                .send("1.0", ItvSession.getInstance().getSessionData(), null, 1001, "LICENSE_FAIL", "MEDIUM");
        // The report arrives asynchronously, so the test waits until the back office has kept at
        // least one before reading the first.
        app.waitUntil("the report", () -> !LogglyApi.reports(app.backOffice).isEmpty());
        JsonObject report = LogglyApi.reports(app.backOffice).get(0);
        assertEquals("player", report.get("tag").getAsString());
        // The error code is sent as the number 1001 and read back as the string "1001".
        assertEquals("1001", report.getAsJsonObject("error").get("code").getAsString());
    }
}
