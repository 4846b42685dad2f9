/*
 * Drives login through AppDriver and checks what ItvSession then returns: accounts, the login
 * error, a guide page for a time window, VOD filter results and parsed stripes. Each test gets a
 * fresh driver, and most log in with loggedIn, whose static form RecordingsPpvTest also uses.
 * loggedIn waits for the home managers or the account list, answers the account step when needed,
 * and returns once the edge manager exists, so tests can use getEdgeManager right away. The
 * expected values for the VOD and stripe checks are read from the driver's backOffice data, and
 * the stripe test adds its own entries to that data.
 */
package com.vallenex.itvfusion.tv.yourtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.EpgPage;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.login.AccountListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** The session against the stand-in back office: login, accounts, login error, guide window, VOD filters. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Shortcut to the static helper, bound to this test's driver.
     */
    private ItvSession loggedIn(String user, String password) {
        return loggedIn(driver, user, password);
    }

    /** Logs in through the wizard; a customer with several accounts goes on with the first one. */
    static ItvSession loggedIn(AppDriver driver, String user, String password) {
        driver.login(user, password);
        ItvSession session = ItvSession.getInstance();
        // A customer with one account reaches the home managers directly, while one with several
        // stops at the account list; waiting for either case keeps the wait from hanging on the
        // wrong one.
        driver.waitUntil("the home managers or the account list",
                () -> session.home().isDone() || driver.fragment(AccountListFragment.class) != null);
        if (!session.home().isDone()) {
            // the session's account step, answered with the first account
            driver.waitFor(AccountListFragment.class);
            // The activity's select-account promise is how the session asks for an account;
            // resolving it with entry 0 of the session's accounts picks the first one.
            driver.activity.getSelectAccountPromise().resolve(Promise.forValue(session.getUsers().getAccounts().get(0)));
        }
        // The home promise being done is not enough on its own; callers use getEdgeManager
        // straight after this returns.
        driver.waitUntil("the home managers", () -> session.home().isDone() && session.getEdgeManager() != null);
        return session;
    }

    @Test
    public void loginGivesSessionAndAccounts() throws Exception {
        // solo has one account, so this login never shows the account list.
        ItvSession session = loggedIn("solo", "solo1234");
        assertEquals("C-2001", session.getSessionData().getCustomerResult().getCustomerId());
        assertEquals("A-2001", session.getSessionData().getAccountId());
        assertEquals(1, session.getUsers().getAccounts().size());

        // the account list screen's call: the customer's accounts, with the login data the wizard builds
        ItvSession.LoginData demo = driver.activity.generateLoginData(driver.backOffice.getAddress(), "demo", "demo1234");
        // demo's login data is built as the wizard would build it, while the session belongs to
        // solo; the accounts come back as the Pair's second element.
        Pair<ItvSession.LoginData, List<UserAccountObject>> accounts = session.requestAccounts(demo, true).get(20, TimeUnit.SECONDS);
        List<String> names = new ArrayList<>();
        for (UserAccountObject account : accounts.second) {
            names.add(account.getName());
        }
        // Compared as a list, so the order in which the accounts are returned matters too.
        assertEquals(Arrays.asList("Alex", "Sam", "Kids"), names);
    }

    @Test
    public void wrongPasswordGivesLoginError() {
        driver.login("demo", "nope");
        String message = driver.activity.getString(R.string.login_failed);
        // The error is found as text on the screen, matched against the localized login_failed
        // string.
        driver.waitUntil("the login error", () -> driver.screenTexts().contains(message));
        // A failed login leaves the session with no data.
        assertNull(ItvSession.getInstance().getSessionData());
    }

    @Test
    public void guidePageHoldsOnlyProgrammesOfItsWindow() throws Exception {
        ItvSession session = loggedIn("solo", "solo1234");
        EpgDataManager epg = session.getEpg();
        TvChannel[] lineup = epg.getChannelLineup();
        assertTrue(lineup.length > 1);
        // The window starts one day and 45 minutes after the guide's start and lasts two hours: a
        // guide starting at 00:00 gives 00:45 to 02:45 the next day, and 7200 below is that span
        // in seconds.
        long from = epg.getStartTime() + TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(45);
        long to = from + TimeUnit.HOURS.toMillis(2);
        for (int i = 0; i < 2; i++) {
            // Calling run directly executes each browse on the test thread, for the first two
            // channels only.
            epg.getChannelBrowseRunnable(lineup[i], from, 7200, EpgDataManager.getDefaultScheduleBrowseClass()).run();
        }
        assertTrue(epg.isEpgCollected(0, from, 7200));
        EpgPage page = epg.optEpgPage(0, 2, from, 7200, lineup);
        for (int i = 0; i < 2; i++) {
            List<TvProgram> programmes = page.getChannelWithIndex(i);
            assertFalse(programmes.isEmpty());
            // Programmes crossing an edge still belong: the first may start before from and the
            // last may end after to, but each must overlap the window, starting before to and
            // ending after from.
            assertTrue("covers the start", programmes.get(0).getStartDateTime() <= from);
            assertTrue("covers the end", programmes.get(programmes.size() - 1).getEndDateTime() >= to);
            for (TvProgram p : programmes) {
                assertTrue(p + " in the window", p.getStartDateTime() < to && p.getEndDateTime() > from);
                // Each row holds only the programmes of its own channel.
                assertEquals(lineup[i].getChannelId(), p.getChannelId());
            }
        }
    }

    @Test
    public void vodFilterResultHoldsOnlyMatchingItems() throws Exception {
        ItvSession session = loggedIn("solo", "solo1234");
        List<VodFilterItem> filters = Arrays.asList(new VodFilterItem("genre-drama", "Drama", 1),
                new VodFilterItem("year-2023", "2023", 2));
        TreeSet<String> expected = new TreeSet<>();
        for (JsonElement e : driver.backOffice.data.getAsJsonObject("vod").getAsJsonArray("assets")) {
            // filterIds is read as JSON text and searched for each id in quotes, so an id such as
            // genre-drama-x does not count as genre-drama.
            String ids = e.getAsJsonObject().get("filterIds").toString();
            if (ids.contains("\"genre-drama\"") && ids.contains("\"year-2023\"")) {
                expected.add(e.getAsJsonObject().get("id").getAsString());
            }
        }
        // The results are compared as sorted sets, so the order of the returned list does not
        // matter.
        VodFilterResult result = session.getEdgeManager().getVodFilterResult(filters, 0, false, 20, null, false);
        TreeSet<String> got = new TreeSet<>();
        for (CommonInfo info : result.getFilteredVodList()) {
            got.add(info.getContentId());
        }
        // Guards against passing with both sets empty.
        assertFalse(expected.isEmpty());
        assertEquals(expected, got);
        assertEquals(expected.size(), result.getTotalCount());
        // The result reports the same filters it was asked for.
        assertEquals(filters, result.getActiveVodFilters());
    }

    @Test
    public void stripesParseIntoWhatTheRowsShow() throws Exception {
        ItvSession session = loggedIn("demo", "demo1234");
        // The raw stripe from the edge manager is parsed; its paging promise yields the items,
        // checked in order by content id.
        Stripe stripe = Stripe.parseStripeExceptional(session.getEdgeManager().getStripe("s-new"), session);
        assertEquals("s-new", stripe.id);
        assertEquals("New movies", stripe.getTitle());
        assertEquals(10, stripe.maxItems);
        assertEquals(Arrays.asList("vod1", "vod2", "vod4"), ids(stripe.getPagingPromise().get(20, TimeUnit.SECONDS)));

        // a mixed stripe: its items lead to their targets (here another stripe); an ad leading to
        // an adult stripe is dropped, as adult content isn't allowed
        JsonObject stripes = driver.backOffice.data.getAsJsonObject("navigation").getAsJsonObject("stripes");
        // deepCopy keeps s-action unchanged; the copy, given an adult filter, is added as s-adult,
        // the target of the ad below.
        JsonObject adult = stripes.getAsJsonObject("s-action").deepCopy();
        adult.getAsJsonObject("sourceInfo").addProperty("filters", "adult");
        stripes.add("s-adult", adult);
        // The mixed stripe starts from s-new's JSON and gets a new id and a mixed source with two
        // items: i1 pointing to stripe s-featured, and i2, a campaign ad targeting s-adult.
        JSONObject mixed = new JSONObject(stripes.getAsJsonObject("s-new").toString());
        mixed.put("id", "s-mixed").put("sourceInfo", new JSONObject("{\"sourceType\":\"mixed\",\"stripeItems\":[{"
                + "\"id\":\"i1\",\"titles\":[{\"locale\":\"en\",\"value\":\"Our picks\"}],\"stripeItemTarget\":\"stripe\","
                + "\"stripeId\":\"s-featured\",\"posterImageStyleConfigurations\":[{\"defaultPosterImageId\":\"img-1\"}]},{"
                + "\"id\":\"i2\",\"titles\":[{\"locale\":\"en\",\"value\":\"Late\"}],\"stripeItemTarget\":\"campaign\","
                + "\"campaign\":{\"showAdvertisement\":true,\"targetType\":\"stripe\",\"targetId\":\"s-adult\"},"
                + "\"posterImageStyleConfigurations\":[{\"defaultPosterImageId\":\"img-1\"}]}]}"));
        List<?> items = Stripe.parseStripeExceptional(mixed, session).getPagingPromise().get(20, TimeUnit.SECONDS);
        // Only i1 is left, since i2's target is the adult stripe.
        assertEquals(1, items.size());
        StripeItem item = (StripeItem) items.get(0);
        assertEquals("Our picks", item.getTitle());
        // Resolving the item's target gives the stripe it points to.
        assertEquals("s-featured", ((Stripe) item.promiseTarget().get(20, TimeUnit.SECONDS)).id);
    }

    /**
     * Maps items to content ids in order; an item that is not CommonInfo throws ClassCastException
     * and fails the test.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(((CommonInfo) item).getContentId());
        }
        return ids;
    }
}
