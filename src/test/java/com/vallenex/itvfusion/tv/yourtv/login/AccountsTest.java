/*
 * Drives the account chooser after logging in as demo: picking a sub-account that has a PIN, and
 * adding a user behind the master PIN. setUp logs in and waits for AccountListFragment, so each
 * test starts on that list. The add-user test goes through name, avatar, ratings and TV flags,
 * then reads the accounts the back office stored. The pick helper clicks a card by the name shown
 * on it.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.gson.JsonArray;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.CheckLoginPINFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.AvatarSelectionFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.LoginCheckMasterPINFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a profile (with its PIN), adding a user, switching user and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private AppDriver app;

    /**
     * The login must finish on the account list before any test clicks, so setUp waits for
     * AccountListFragment after logging in.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.login("demo", "demo1234");
        app.waitFor(AccountListFragment.class);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Reads the app's own string resources, so the texts the tests wait for and click match what
     * the screens show.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void subAccountAsksItsPinBeforeHome() {
        pick("Sam");
        app.waitFor(CheckLoginPINFragment.class);
        // A wrong PIN leaves the PIN step in place: the error text shows and HomeFragment is never
        // added, so the correct PIN 5678 can still be typed on the same step.
        app.type("0000");
        app.waitForText(text(R.string.account_chooser_incorrect_pin));
        assertNull(app.fragment(HomeFragment.class));
        app.type("5678");
        app.waitFor(HomeFragment.class);
    }

    @Test
    public void addsAUserWithNameAvatarAndRatings() {
        app.click(text(R.string.add_user));
        // Adding a user first asks for the master PIN 1234; the name is typed on the step that
        // follows it.
        app.waitFor(LoginCheckMasterPINFragment.class);
        app.type("1234");
        app.type("Robin");
        AvatarSelectionFragment avatars = app.waitFor(AvatarSelectionFragment.class);
        // Takes the first clickable avatar in the grid; idle lets the click's work finish before
        // the rating steps are clicked by their labels.
        AppDriver.firstClickable(avatars.getView().findViewById(R.id.accounts_view)).performClick();
        app.idle();
        app.click("PG - Parental guidance suggested");
        app.click("TV-PG - Parental guidance suggested");
        app.waitForText(text(R.string.tv_flags));
        app.click(text(R.string.tv_rating_flag_v));     // locked: violence no longer allowed
        app.click(text(R.string.done));
        // Finishing brings back the list showing Robin without opening home, so adding a user
        // doesn't log in as that user.
        app.waitForText("Robin");
        assertNull(app.fragment(HomeFragment.class));
        // The new user is read from the first customer's accounts array: four entries, with the
        // new one at index 3 and its violence flag turned off.
        JsonArray accounts = app.backOffice.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("accounts");
        assertEquals(4, accounts.size());
        assertFalse(accounts.get(3).getAsJsonObject().getAsJsonObject("tvFlags").get("violence").getAsBoolean());
    }

    /** Clicks the account's card (not its edit area). */
    private void pick(String name) {
        // Waits until the name is on screen so findText finds its label; the label's parent holds
        // the card's background view, which takes the click.
        app.waitForText(name);
        ((View) app.findText(name).getParent()).findViewById(R.id.background).performClick();
        app.idle();
    }
}
