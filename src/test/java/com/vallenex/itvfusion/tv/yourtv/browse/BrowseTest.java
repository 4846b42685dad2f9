/*
 * Robolectric tests that drive the app through an AppDriver, covering Home, the Movies storefront
 * and its "see all" grid, a series page, the details actions and the watch list. A fresh driver is
 * built before each test and closed after it. Each test moves the UI with nav items, card clicks
 * and back presses, then polls a condition with app.waitUntil rather than asserting at once,
 * because rows, pages and server answers arrive later. Some tests read or seed the back office
 * state maps (favorites, bookmarks) to set up or check what the server holds. Two take programmes
 * from the session's EPG through running, which waits on a promise.
 */
package com.vallenex.itvfusion.tv.yourtv.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;
import com.vallenex.itvfusion.tv.yourtv.login.LoadingFragment;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodFiltersFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodSeriesFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodStorefrontFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.EpgFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.ChoicesListFragment;
import android.view.View;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import com.vallenex.android.interfaces.CommonInfo;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Browsing: home, storefront and "see all", filters grid, series, details, watch list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Set anew in setUp, so each test starts on Home with Featured or New movies already shown.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = Browse.home();
    }

    @After
    public void tearDown() {
        // Each test builds its own driver, so each one is closed here.
        app.close();
    }

    @Test
    public void homeShowsNavigationPanelAndHomePageRows() {
        // The item's label is the assertion message, so a failure names the missing nav item.
        for (String item : new String[]{"Home", "Live TV", "Movies", "Top 10", "Search", "Recordings"}) {
            assertNotNull(item, app.findText(item));
        }
        assertTrue(app.fragment(HomeFragment.class).getCurrentMainFragment() instanceof VodStorefrontFragment);
        // Both rows are needed here, while the wait in setUp ends on either Featured or New movies
        // alone.
        app.waitUntil("home rows", () -> app.findText("New movies") != null && app.findText("Pay-per-view events") != null);
    }

    /** New movies on Movies shows 2 of its 3 titles, then its See all card, which opens the grid of all three. */
    @Test
    public void storefrontPageAndSeeAllOpenFiltersGrid() {
        Steps.nav(app, "Movies");
        app.waitUntil("Movies page rows", () -> app.findText("All movies") != null);
        // The category object of the first stripe of the page with id p-vod. Browse.card matches
        // it by identity (item == title), so this exact object must be used, not its title.
        Object stripe = ItvSession.getInstance().getConfigurationsManager().getPage("p-vod").getStripes().get(0).category;
        VodStorefrontFragment page = (VodStorefrontFragment) app.fragment(HomeFragment.class).getCurrentMainFragment();
        // The row is chosen because its adapter holds that very object, and it is selected so that
        // its card gets laid out before the click.
        Browse.selectRow(app, page, "the row of the stripe", items -> {
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j) == stripe) {
                    return true;
                }
            }
            return false;
        });
        Browse.click(app, stripe);
        // The root view of the filters grid, searched below for the third title.
        View grid = app.waitFor(VodFiltersFragment.class).getView();
        // The grid loads its titles after it opens, so the card is waited for before it is
        // clicked.
        app.waitUntil("the third title in the grid", () -> Browse.card(grid, "Deep Blue Night") != null);
        Browse.card(grid, "Deep Blue Night").performClick();
        app.waitFor(VideoDetailsFragment.class);
        // the grid's stripe isn't kept: a grid the system recreates closes, back to the page
        app.activity.onBackPressed();
        app.waitFor(VodFiltersFragment.class);
        app.recreate();
        app.waitUntil("the grid closed", () -> app.fragment(VodFiltersFragment.class) == null);
    }

    @Test
    public void seriesShowsItsEpisodes() {
        // its row first: Featured, at the top, stays scrolled out when a lower row arrives first
        VodStorefrontFragment page = (VodStorefrontFragment) app.fragment(HomeFragment.class).getCurrentMainFragment();
        // The series item object is not at hand, so rows are matched by title through CommonInfo
        // instead of by identity.
        Browse.selectRow(app, page, "the row of Harbor Town", items -> {
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j) instanceof CommonInfo && "Harbor Town".equals(((CommonInfo) items.get(j)).getTitle())) {
                    return true;
                }
            }
            return false;
        });
        // The same title match finds the card in the row that was just selected.
        Browse.click(app, "Harbor Town");
        app.waitFor(VodSeriesFragment.class);
        // The second episode's text shows that the episode list has loaded.
        app.waitUntil("episodes", () -> app.screenTexts().contains("S1 E2 Harbor Town S1 E2"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void detailsOfferPlayTrailerAndWatchList() {
        // Runs on the 960 by 540 dp landscape screen set by the qualifiers above, and clicks the
        // card straight from Home.
        Browse.click(app, "The Long Road");
        app.waitFor(VideoDetailsFragment.class);
        app.waitUntil("actions", () -> app.findText("Play") != null && app.findText("Watch trailer") != null);
        @SuppressWarnings("unchecked")
        Set<String> favorites = (Set<String>) app.backOffice.state.get("content.favorites");
        app.findText("Add to watch list").performClick();
        // The label flips only when the add is done, so the set is checked only after that.
        app.waitUntil("added", () -> app.findText("Remove from watch list") != null);
        assertTrue(favorites.contains("vod1"));
        // Back on Home, the watch list row holds the title, and goes with its removal.
        app.activity.onBackPressed();
        // watchListRow reads Home's rows from the storefront adapter; the row may appear after the
        // return.
        app.waitUntil("the watch list row", () -> watchListRow().contains("The Long Road"));
        Browse.click(app, "The Long Road");
        app.waitFor(VideoDetailsFragment.class);
        app.waitUntil("remove offered", () -> app.findText("Remove from watch list") != null);
        app.findText("Remove from watch list").performClick();
        app.waitUntil("removed", () -> {
            // Each poll advances the main looper by a second, so delayed work behind the removal
            // can run before the label is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return app.findText("Add to watch list") != null;
        });
        assertEquals(0, favorites.size());
        app.activity.onBackPressed();
        // isResumed keeps the row list from being read before Home is back in front.
        app.waitUntil("the watch list row gone", () -> app.fragment(HomeFragment.class).isResumed() && watchListRow().isEmpty());
    }

    /** The titles of Home's watch list row; empty while Home has no such row. */
    private List<String> watchListRow() {
        List<String> titles = new ArrayList<>();
        ObjectAdapter rows = app.fragment(VodStorefrontFragment.class).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            // Rows are found by their header name; if several rows had that name, all their titles
            // would be added.
            if ("My watch list".equals(((ListRow) rows.get(i)).getHeaderItem().getName())) {
                for (int j = 0; j < ((ListRow) rows.get(i)).getAdapter().size(); j++) {
                    // Each item is read as CommonInfo to get its title.
                    titles.add(((CommonInfo) ((ListRow) rows.get(i)).getAdapter().get(j)).getTitle());
                }
            }
        }
        return titles;
    }

    @Test
    public void unpaidRentalOffersRentNotPlay() {
        Browse.click(app, "Deep Blue Night");
        app.waitFor(VideoDetailsFragment.class);
        // The check for Play comes after the rent label appears, so the actions have loaded before
        // anything is asserted absent.
        app.waitUntil("rent", () -> app.findText("Rent for 3.99") != null);
        assertNull(app.findText("Play"));
    }

    /** A title with a saved position offers Resume, which plays it from there. */
    @Test
    public void detailsResumeFromSavedPosition() {
        @SuppressWarnings("unchecked")
        Map<String, Integer> bookmarks = (Map<String, Integer>) app.backOffice.state.get("content.bookmarks");
        // A saved position for vod1 is stored before the details open, so they offer Resume.
        bookmarks.put("vod1", 600);
        Browse.click(app, "The Long Road");
        app.waitFor(VideoDetailsFragment.class);
        app.click("Resume");
        // Playback has started once the activity reports a playback whose content id is vod1.
        app.waitUntil("vod1 playing", () -> app.activity.getCurrentPlayback() != null
                && "vod1".equals(app.activity.getCurrentPlayback().getContentId()));
    }

    /** The details of a running programme on a restart channel offer Restart, which plays it. */
    @Test
    public void detailsRestartOfRunningProgramme() {
        // The first channel of the lineup is the one expected to offer Restart.
        TvChannel news = ItvSession.getInstance().getEpg().getChannelLineup()[0];
        TvProgram ending = running(news);
        // A programme in its last 15 s would end before the click: the next one is taken then.
        app.waitUntil("15 s left or the next programme", () -> ending.getEndDateTime() - System.currentTimeMillis() > 15_000
                || System.currentTimeMillis() > ending.getEndDateTime());
        // If the wait ended because the programme was over, running is asked again and returns the
        // programme now on air. Example: ending with 10 s left fails the first test, so the wait
        // runs past its end and the next programme is taken.
        TvProgram program = System.currentTimeMillis() > ending.getEndDateTime() ? running(news) : ending;
        // The details open straight from the programme object, with no card click.
        app.activity.presentDetails(program, null);
        app.waitFor(VideoDetailsFragment.class);
        app.click("Restart");
        app.waitUntil("the programme playing", () -> app.activity.getCurrentPlayback() != null
                && program.getContentId().equals(app.activity.getCurrentPlayback().getContentId()));
    }

    /** A later programme's Record, then the list's record choice, schedules it. */
    @Test
    public void detailsRecordSchedulesALaterProgramme() throws Exception {
        TvChannel news = ItvSession.getInstance().getEpg().getChannelLineup()[0];
        // The programme on the first channel five hours from now, later than the one now running.
        TvProgram later = ItvSession.getInstance().getEpg().getProgram(news, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5));
        app.activity.presentDetails(later, null);
        app.waitFor(VideoDetailsFragment.class);
        app.click("Record");
        // Record opens a list of choices; its first clickable view is the record choice.
        View list = app.waitFor(ChoicesListFragment.class).getView();
        // A series episode is recorded as an episode, anything else as itself.
        app.waitUntil("the record choice", () -> AppDriver.firstClickable(list) != null);
        AppDriver.firstClickable(list).performClick();
        // No toast may have been shown yet, so null is checked before the text is read.
        app.waitUntil("scheduled", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toString().contains("scheduled"));
        // The page reloads to show the recording; it is left when that is done.
        app.waitUntil("details reloaded", () -> app.fragment(LoadingFragment.class) == null);
    }

    private TvProgram running(TvChannel channel) {
        // A one-element array lets the callback pass the programme out of the anonymous class.
        TvProgram[] running = new TvProgram[1];
        ItvSession.getInstance().getEpg().promiseCurrentProgram(channel).subscribe(new Promise.AbstractCallback<TvProgram>() {
            @Override
            protected void onArrival(TvProgram program) {
                running[0] = program;
            }

            @Override
            protected void onError(Exception e) {
            }
        });
        // The promise may deliver on a later looper turn, so this waits for it.
        app.waitUntil("the running programme", () -> running[0] != null);
        return running[0];
    }

    /** The page ad on the Movies page leads where it points, here the guide. */
    @Test
    public void pageAdOpensItsTarget() {
        Steps.nav(app, "Movies");
        app.waitUntil("Movies page rows", () -> app.findText("All movies") != null);
        // Down to the last row, the ad's.
        VodStorefrontFragment movies = app.fragment(VodStorefrontFragment.class);
        // Selecting the last row without animation scrolls the ad's row into view, so its card is
        // laid out.
        movies.setSelectedPosition(movies.getAdapter().size() - 1, false);
        Browse.click(app, "Tonight on TV");
        // The ad's target is the guide, so the EPG fragment must open.
        app.waitFor(EpgFragment.class);
    }
}
