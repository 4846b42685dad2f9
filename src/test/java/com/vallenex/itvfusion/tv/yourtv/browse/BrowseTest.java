package com.vallenex.itvfusion.tv.yourtv.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.ItvSession;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodFiltersFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodSeriesFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodStorefrontFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Browse jobs (issue 9): home, storefront and "see all", filters grid, series, details, watch list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = Browse.home();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void homeShowsNavigationPanelAndHomePageRows() {
        for (String item : new String[]{"Home", "Live TV", "Movies", "Top 10", "Search", "Recordings"}) {
            assertNotNull(item, app.findText(item));
        }
        assertTrue(app.fragment(HomeFragment.class).getCurrentMainFragment() instanceof VodStorefrontFragment);
        app.waitUntil("home rows", () -> app.findText("New movies") != null && app.findText("Pay-per-view events") != null);
    }

    @Test
    public void storefrontPageAndSeeAllOpenFiltersGrid() {
        Browse.nav(app, "Movies");
        app.waitUntil("Movies page rows", () -> app.findText("All movies") != null);
        app.activity.presentDetails(ItvSession.getInstance().getConfigurationsManager().getPage("p-vod").getStripes().get(0), null);
        app.waitFor(VodFiltersFragment.class);
        Browse.click(app, "Starfall");
        app.waitFor(VideoDetailsFragment.class);
    }

    @Test
    public void seriesShowsItsEpisodes() {
        Browse.click(app, "Harbor Town");
        app.waitFor(VodSeriesFragment.class);
        app.waitUntil("episodes", () -> app.screenTexts().contains("S1 E2 Harbor Town S1 E2"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void detailsOfferPlayTrailerAndWatchList() {
        Browse.click(app, "The Long Road");
        app.waitFor(VideoDetailsFragment.class);
        app.waitUntil("actions", () -> app.findText("Play") != null && app.findText("Watch trailer") != null);
        @SuppressWarnings("unchecked")
        Set<String> favorites = (Set<String>) app.backOffice.state.get("content.favorites");
        app.findText("Add to watch list").performClick();
        app.waitUntil("added", () -> app.findText("Remove from watch list") != null);
        assertTrue(favorites.contains("vod1"));
        app.findText("Remove from watch list").performClick();
        app.waitUntil("removed", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return app.findText("Add to watch list") != null;
        });
        assertEquals(0, favorites.size());
    }

    @Test
    public void unpaidRentalOffersRentNotPlay() {
        Browse.click(app, "Deep Blue Night");
        app.waitFor(VideoDetailsFragment.class);
        app.waitUntil("rent", () -> app.findText("Rent for 3.99") != null);
        assertNull(app.findText("Play"));
    }
}
