/*
 * Robolectric tests for top ten, search and search-and-play, the recently watched strip, an app
 * nav item and the guide grid. Each test runs on a fresh AppDriver that starts on Home. setUp
 * changes the catalogue before login so that the first channel's programmes last thirty minutes.
 * The guide tests rely on this to reach a later programme with two steps right. The guide is
 * driven by sending key events straight to GridView and reading its position back from
 * saveInstance. Its selectedChannel and selectedTime values are turned into a programme through
 * the EPG data manager.
 */
package com.vallenex.itvfusion.tv.yourtv.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.Task;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;
import com.vallenex.itvfusion.tv.yourtv.SearchResultResolveActivity;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackFragment;
import com.vallenex.itvfusion.tv.yourtv.search.SearchFragment;
import com.vallenex.itvfusion.tv.yourtv.topten.TopTenFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.EpgFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.GridView;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Top ten, search, partner apps. */
@RunWith(RobolectricTestRunner.class)
public class GuideSearchTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The first channel shows programmes of half an hour (the guide's slot), so two steps right
        // in the guide reach the second programme after now at any time of day.
        app = Browse.home(data -> data.getAsJsonArray("channels").get(0).getAsJsonObject().getAsJsonArray("pattern")
                .forEach(p -> p.getAsJsonObject().addProperty("minutes", 30)));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void topTenShowsItsList() {
        Steps.nav(app, "Top 10");
        app.waitFor(TopTenFragment.class);
        // Movies is the list's heading and The Long Road its first item; both are waited for
        // because the list loads after the page.
        app.waitUntil("top ten list and its first item", () -> app.findText("Movies") != null && app.findText("The Long Road") != null);
    }

    @Test
    public void searchFindsTitleAndOpensIt() {
        // Opens the search page with the query already given, without typing.
        app.activity.presentSearch("Starfall", null);
        app.waitFor(SearchFragment.class);
        Browse.click(app, "Starfall");
        app.waitFor(VideoDetailsFragment.class);
    }

    @Test
    public void searchWithoutMatchShowsNoResults() {
        app.activity.presentSearch("zzqx", null);
        app.waitFor(SearchFragment.class);
        app.waitUntil("empty result", () -> app.findText("No results") != null);
        // An empty result shows no results section heading.
        assertNull(app.findText("On demand"));
    }

    @Test
    public void searchThatFailedRunsAgainForTheSameText() throws Exception {
        // The port is kept, so the back office can come back on the same one.
        int port = app.backOffice.getPort();
        app.backOffice.stop();
        app.activity.presentSearch("Starfall", null);
        SearchFragment search = app.waitFor(SearchFragment.class);
        // With the back office stopped, the search fails and shows this message.
        app.waitUntil("the failed search's message", () -> app.findText("Search is not available right now") != null);
        app.backOffice.listen(port);
        // Submitting the same text again must run a new search, not reuse the failed one.
        search.onQueryTextSubmit("Starfall");
        Browse.click(app, "Starfall");
        app.waitFor(VideoDetailsFragment.class);
    }

    @Test
    public void searchAndPlayResolvesTheFoundTitle() {
        // The search runs for the partial text starf; its outcome is seen only as a started
        // activity.
        TvUtils.promiseSearchAndPlay(app.activity, "starf", ItvObjectType.GENERIC).poke();
        // peekNextStartedActivity waits without taking the intent; getNextStartedActivity then
        // takes it.
        app.waitUntil("a started screen", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        // The found title is passed to SearchResultResolveActivity instead of being played here.
        assertEquals(SearchResultResolveActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void channelLeftAfterWatchingShowsOnRecentlyWatchedStrip() throws InterruptedException {
        TvChannel[] lineup = ItvSession.getInstance().getEpg().getChannelLineup();
        PlaybackFragment playback = app.fragment(PlaybackFragment.class);
        // The first channel starts playing on Home, so any playback counts.
        app.waitUntil("the first channel playing", () -> playback.getCurrentPlayback() != null);
        // A channel counts as watched after 10 s of the wall clock.
        Thread.sleep(10_500);
        // Moving to the third channel leaves the first channel after it has counted as watched.
        app.activity.switchChannel(lineup[2]);
        // The list fills later; once it is not empty, the first channel is on it.
        app.waitUntil("the first channel among the recently watched",
                () -> !ItvSession.getInstance().getEpg().getRecentlyWatchedChannelManager().getLast10Channels().isEmpty());
        app.activity.showRecentlyWatchedFragment(false);
        // The strip shows the first channel's card, found by its title.
        Browse.click(app, lineup[0].getTitle());
    }

    @Test
    public void customAppNavItemLaunchesTheApp() {
        Intent weather = new Intent(Intent.ACTION_VIEW, Uri.parse("weather://home"));
        // This local variable named app hides the field, so the driver is this.app below.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.weather";
        app.activityInfo.name = "Main";
        // The package manager now resolves the weather intent, so the Weather nav item has an app
        // to start.
        shadowOf(this.app.activity.getPackageManager()).addResolveInfoForIntent(weather, app);
        // findText returns the text view; clickable climbs to the ancestor that holds the click
        // listener.
        this.app.waitUntil("Weather item clickable", () -> clickable(this.app.findText("Weather")) != null);
        clickable(this.app.findText("Weather")).performClick();
        Intent started = shadowOf(this.app.activity).getNextStartedActivity();
        // The started intent carries the item's URI.
        assertEquals(Uri.parse("weather://home"), started.getData());
    }

    private static View clickable(View view) {
        // Walks up through the parents until one has a click listener, and returns null if none up
        // to the root has one.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The guide grid opens from Home with its programmes and moves by channel. */
    @Test
    public void guideOpensAndMovesByChannel() {
        Steps.nav(app, "Live TV");
        EpgFragment epg = app.waitFor(EpgFragment.class);
        GridView grid = AppDriver.find(epg.getView(), GridView.class);
        // selectedSchedule reads as -1 while absent and stays negative until the grid has its
        // programmes.
        app.waitUntil("guide programmes", () -> grid.saveInstance().getInt("selectedSchedule", -1) >= 0);
        Bundle before = grid.saveInstance();
        grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        app.idle();
        Bundle after = grid.saveInstance();
        // One step down moves to the next channel. Example: selectedChannel 0 before becomes 1
        // after.
        assertEquals(before.getInt("selectedChannel") + 1, after.getInt("selectedChannel"));
    }

    /** Moving right in time reaches a later programme, and selecting it twice opens its details. */
    @Test
    public void guideMovesInTimeAndOpensAProgramme() throws Exception {
        GridView grid = guideAtSecondProgrammeAfterNow();
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(VideoDetailsFragment.class);
    }

    /** The record key on a later programme schedules it; pressed again it cancels it. */
    @Test
    public void guideRecordsAndStopsALaterProgramme() throws Exception {
        GridView grid = guideAtSecondProgrammeAfterNow();
        key(grid, KeyEvent.KEYCODE_MEDIA_RECORD);
        app.waitUntil("recording scheduled", () -> "The program is scheduled for recording.".equals(ShadowToast.getTextOfLatestToast()));
        // The second press is sent only when the selected programme shows a task other than
        // UNSCHEDULED, so that press acts on a scheduled recording.
        app.waitUntil("the guide showing the recording", () -> selected(grid).getRecordingTask() != Task.UNSCHEDULED);
        key(grid, KeyEvent.KEYCODE_MEDIA_RECORD);
        app.waitUntil("recording cancelled", () -> "Recording cancelled".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the guide and steps right twice from the running programme of the first channel (of
     * half an hour, see setUp): to the second programme after now, half an hour away at least.
     */
    private GridView guideAtSecondProgrammeAfterNow() throws Exception {
        // the programmes of the next hours are read first (the guide reads them in blocks of hours)
        EpgDataManager epg = ItvSession.getInstance().getEpg();
        long now = System.currentTimeMillis();
        // Reads the first channel at now and at +30, +60 and +90 minutes (four lookups), so the
        // programmes the guide steps onto are loaded before it opens.
        for (long t = now; t <= now + TimeUnit.MINUTES.toMillis(90); t += TimeUnit.MINUTES.toMillis(30)) {
            epg.getProgram(epg.getChannelLineup()[0], t);
        }
        Steps.nav(app, "Live TV");
        GridView grid = AppDriver.find(app.waitFor(EpgFragment.class).getView(), GridView.class);
        // Presses right until the grid takes a key. Presses it refuses change nothing, so the
        // first press it takes is the first step and the next line is the second.
        app.waitUntil("the guide taking keys (once it has its programmes)", () -> key(grid, KeyEvent.KEYCODE_DPAD_RIGHT));
        key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        // With programmes of 30 minutes, the second one after now starts at least 30 minutes
        // ahead. Example: 10 minutes into a programme, the next starts in 20 minutes and the
        // second in 50, above 25.
        app.waitUntil("a programme selected that doesn't start during the test",
                () -> selected(grid).getStartDateTime() > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(25));
        return grid;
    }

    /** The programme the guide has selected, as the guide's data manager has it. */
    private static TvProgram selected(GridView grid) {
        // saveInstance gives the selected channel index and time; the programme at that time on
        // that channel is looked up.
        Bundle state = grid.saveInstance();
        EpgDataManager epg = ItvSession.getInstance().getEpg();
        try {
            return epg.getProgram(epg.getChannelLineup()[state.getInt("selectedChannel")], state.getLong("selectedTime"));
        } catch (Exception e) {
            // getProgram declares a checked exception; wrapping it lets selected be used inside
            // the waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    /** Presses a key on the guide grid, which holds the focus on a TV; true when the guide took it. */
    private boolean key(GridView grid, int code) {
        // onKeyDown's result tells whether the grid handled the key.
        boolean taken = grid.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // A matching key up follows each key down, as a real press would send.
        grid.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        // The work posted by the key runs before the caller checks any state.
        app.idle();
        return taken;
    }
}
