/*
 * Robolectric tests of the settings row, device and debug settings, the about page, profile
 * editing, parental locking, switching user and logging out. Each test drives the app through an
 * AppDriver and the Steps helpers with clicks, key presses and PIN entry, then checks the outcome
 * in ItvSession, the shared preferences or the back office's JSON data, which the app's requests
 * change. Tests about a profile log in as demo and pick the profile rather than go straight home.
 * The driver is made anew in each test and closed after it.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.LanguageModel;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.AccountListFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.AvatarSelectionFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.about.AboutPageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Settings row, device/debug settings, about, edit profile, parental, switch user, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SettingsTest {
    /**
     * Set by each test; stays null when a test fails before creating the driver.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        // Only a driver that was assigned is closed, so a test failing early does not end in a
        // NullPointerException here.
        if (app != null) {
            app.close();
        }
    }

    /**
     * Profile at this index of the first back office account; the tests use 1 for Sam (PIN 5678)
     * and 2 for Kids. It reads the live JSON each time, so waitUntil conditions see the app's
     * writes.
     */
    private JsonObject account(int index) {
        return app.backOffice.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("accounts").get(index).getAsJsonObject();
    }

    /** The settings row lists its entries; Switch user goes back to the profiles. */
    @Test
    public void settingsRowSwitchesUser() throws Exception {
        app = Steps.home();
        Steps.settingsRow(app);
        // Each entry is waited for in turn; res is fixed per iteration, so each condition looks
        // for its own string.
        for (int res : new int[]{R.string.switch_user, R.string.device_settings, R.string.about_page, R.string.logout}) {
            app.waitUntil("entry " + app.activity.getString(res), () -> app.findText(app.activity.getString(res)) != null);
        }
        Steps.click(app, R.string.switch_user);
        // Switch user restarts the app to the profiles; picking Kids must move the session to
        // account id A-1003.
        Steps.restarted(app);
        Steps.profile(app, "Kids", false);
        app.waitUntil("Kids logged in", () -> ItvSession.getInstance().getSessionData() != null
                && "A-1003".equals(ItvSession.getInstance().getSessionData().getAccountId()));
    }

    /** Log out asks first; No keeps the session, Yes forgets the credentials and shows the login wizard. */
    @Test
    public void logoutForgetsCredentials() throws Exception {
        app = Steps.home();
        Steps.settingsRow(app);
        Steps.click(app, R.string.logout);
        Steps.click(app, R.string.no);
        // No closes the question without starting another guided step.
        assertNull(app.guidedStep());
        Steps.click(app, R.string.logout);
        Steps.click(app, R.string.yes);
        Steps.restarted(app);
        app.type(app.backOffice.getAddress());          // the wizard asks for the server again
        // Without the account list the wizard did not reuse stored credentials.
        assertNull(app.fragment(AccountListFragment.class));
    }

    /** Debug settings edit a player value in place and store it. */
    @Test
    public void debugSettingsStoreValue() throws Exception {
        app = Steps.home();
        Steps.settingsRow(app);
        Steps.click(app, R.string.debug_settings);
        app.waitFor(DebugSettingsFragment.class);
        View row = app.findText(app.activity.getString(PreferenceSetting.PLAYER_INITIAL_BITRATE.title));
        // Climbs from the title to the row that is a direct child of the list, so the value field
        // found below belongs to this row and not another.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        EditText value = row.findViewById(androidx.leanback.R.id.guidedactions_item_description);
        value.setText("2500");
        // DONE commits the edit; the stored value is read right after, with no wait.
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2500", PreferenceSetting.PLAYER_INITIAL_BITRATE.getValue(app.activity));
    }

    /** The about page shows the account and device ids. */
    @Test
    public void aboutPageShowsIds() throws Exception {
        app = Steps.home();
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets empty link properties before the about page opens, so they are
        // in place when the page is built.
        Shadows.shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), new LinkProperties());
        Steps.settingsRow(app);
        Steps.click(app, R.string.about_page);
        app.waitFor(AboutPageFragment.class);
        app.waitUntil("account id", () -> app.screenTexts().toString().contains("A-1001"));
    }

    /** PIN change; a wrong old PIN and a mismatching confirmation keep the old PIN. */
    @Test
    public void editProfileChangesPin() throws Exception {
        app = new AppDriver().login("demo", "demo1234");
        Steps.profile(app, "Sam", true);
        // Picking Sam asks for the master PIN before the profile settings open.
        Steps.enter(app, "1234");                       // master PIN (Sam needs a PIN to log in)
        app.waitFor(ProfileSettingsFragment.class);
        Steps.click(app, R.string.profile_change_pin);
        // 0000 is refused as the old PIN; 5678 is Sam's current one and leads on to the new PIN
        // step.
        Steps.enter(app, "0000");
        app.waitUntil("wrong PIN", () -> app.findText(app.activity.getString(R.string.wrong_pin)) != null);
        Steps.enter(app, "5678");
        app.waitFor(EnterNewPINFragment.class);
        Steps.enter(app, "2468");
        app.waitFor(ConfirmNewPINFragment.class);
        // A confirmation of 2469 against the new 2468 is refused and the back office keeps 5678.
        Steps.enter(app, "2469");
        app.waitUntil("mismatch", () -> app.findText(app.activity.getString(R.string.error_pin_does_not_match)) != null);
        assertEquals("5678", account(1).get("pin").getAsString());
        Steps.enter(app, "2468");
        app.waitFor(ProfileSettingsFragment.class);
        // The PIN reaches the back office asynchronously, so it is waited for.
        app.waitUntil("PIN stored", () -> "2468".equals(account(1).get("pin").getAsString()));
    }

    /** Rename through the profile hub reaches the back office. */
    @Test
    public void editProfileRenames() throws Exception {
        app = new AppDriver().login("demo", "demo1234");
        Steps.profile(app, "Kids", true);                // no PIN needed for Kids
        app.waitFor(ProfileSettingsFragment.class);
        Steps.click(app, R.string.profile_change_name);
        app.waitFor(ChangeUsernameFragment.class);
        // Sam is another profile's name; the refusal leaves Kids unchanged, checked at once.
        Steps.enter(app, "Sam");                        // taken: refused
        assertEquals("Kids", account(2).get("name").getAsString());
        Steps.enter(app, "Robin");
        app.waitUntil("name stored", () -> "Robin".equals(account(2).get("name").getAsString()));
    }

    /**
     * BACK closes the prompt of a restricted title, which stays closed; the nav panel's
     * parental item unlocks with the PIN (a wrong one is refused) and locks again.
     */
    @Test
    public void parentalUnlockAndLock() throws Exception {
        app = Steps.home();
        assertTrue(ItvSession.getInstance().getParental().isLocked());
        // vod5 is restricted, so its link opens the parental prompt in place of the details page.
        app.controller.newIntent(new Intent("launcher_recommendation").putExtra("launcher_recommendation_movie_uri", "api/content/details/vod5"));
        ParentalFragment restricted = app.waitFor(ParentalFragment.class);
        app.pressKey(KeyEvent.KEYCODE_BACK);
        app.waitUntil("prompt closed by BACK", () -> !restricted.isAdded());
        // After BACK the restricted title's details must not have opened behind the prompt.
        assertNull(app.fragment(VideoDetailsFragment.class));
        Steps.nav(app, R.string.parental_unlock_title_short);
        Steps.click(app, R.string.parental_unlock_title_short);
        ParentalFragment prompt = app.waitFor(ParentalFragment.class);
        // A wrong PIN keeps the lock; the right one unlocks at once, before the prompt closes.
        Steps.enter(app, "9999");
        assertTrue(ItvSession.getInstance().getParental().isLocked());
        Steps.enter(app, "1234");
        assertFalse(ItvSession.getInstance().getParental().isLocked());
        app.waitUntil("prompt closed", () -> !prompt.isAdded());
        // Once unlocked, the same nav item offers the lock entry in place of the unlock one.
        Steps.nav(app, R.string.parental_unlock_title_short);
        Steps.click(app, R.string.parental_lock_title_short);
        assertTrue(ItvSession.getInstance().getParental().isLocked());
    }

    /** Launch on boot, video sizing, in-app PiP and the analytics button are stored; a decoder choice warns, then restarts. */
    @Test
    public void deviceSettingsStoreOptions() throws Exception {
        app = Steps.home();
        Steps.settingsRow(app);
        Steps.click(app, R.string.device_settings);
        app.waitFor(DeviceSettingsFragment.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
        // An unset preference falls back to the launch_on_boot resource, and the check below uses
        // the old value as its default, so a click that stores nothing fails.
        boolean before = prefs.getBoolean("PREF_LAUNCH_ON_BOOT", app.activity.getResources().getBoolean(R.bool.launch_on_boot));
        Steps.click(app, R.string.launch_on_boot);
        assertEquals(!before, prefs.getBoolean("PREF_LAUNCH_ON_BOOT", before));
        Steps.click(app, PreferenceSetting.VIDEO_SIZING_TYPE.title);
        // The second available sizing option is chosen; the saved id must match that option's id.
        VideoSizingOption fill = VideoSizingOption.getAvailableOptions(app.activity).get(1);
        Steps.click(app, fill.getTitle());
        assertEquals(fill.getId(), VideoSizingOption.getSavedVideoSizingId(app.activity));
        Steps.click(app, PreferenceSetting.INAPP_PIP_ACTIVATE.title);
        Steps.click(app, R.string.inapp_pip_activate);
        assertTrue(PreferenceSetting.INAPP_PIP_ACTIVATE.getValueAsBoolean(app.activity));
        Steps.click(app, PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.title);
        assertTrue(ItvSession.getInstance().getPlayerAnalyticsSettings().isShowPlayerAnalyticsButton());
        // The decoder opposite the current one is chosen, so the change is checked from either
        // start.
        boolean software = ItvSession.getInstance().isSoftwareDecoderEnabled();
        Steps.action(app, PreferenceSetting.PLAYER_DECODER_TYPE.title);
        Steps.click(app, software ? R.string.decoder_type_hardware : R.string.decoder_type_software);
        assertEquals(!software, ItvSession.getInstance().isSoftwareDecoderEnabled());
        // The decoder change starts ErrorActivity for a result as its warning; returning RESULT_OK
        // lets the app restart and reach home again.
        Intent warning = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(ErrorActivity.class.getName(), warning.getComponent().getClassName());
        Shadows.shadowOf(app.activity).receiveResult(warning, Activity.RESULT_OK, null);
        Steps.restarted(app);
        app.waitFor(HomeFragment.class);
    }

    /** Avatar, movie rating, a TV flag and allowance (behind the master PIN) and a language reach the back office. */
    @Test
    public void editProfileSettings() throws Exception {
        app = new AppDriver().login("demo", "demo1234");
        Steps.profile(app, "Kids", true);
        app.waitFor(ProfileSettingsFragment.class);
        Steps.click(app, R.string.profile_change_avatar);
        AvatarSelectionFragment avatars = app.waitFor(AvatarSelectionFragment.class);
        HorizontalGridView grid = AppDriver.find(avatars.getView(), HorizontalGridView.class);
        // The grid binds its items asynchronously; position 3, the fourth avatar, is stored as
        // avatar_4.
        app.waitUntil("avatars", () -> grid.findViewHolderForAdapterPosition(3) != null);
        AppDriver.firstClickable(grid.findViewHolderForAdapterPosition(3).itemView).performClick();
        app.idle();
        app.waitUntil("avatar stored", () -> "avatar_4".equals(account(2).get("avatar").getAsString()));
        app.waitUntil("back to the profile", () -> !avatars.isAdded());

        // The movie rating lies behind the master PIN; PG is then stored for Kids.
        Steps.click(app, R.string.movie_rating);
        Steps.enter(app, "1234");
        Steps.click(app, "PG - Parental guidance suggested");
        app.waitUntil("rating stored", () -> "PG".equals(account(2).get("movieRating").getAsString()));
        // BACK and idling return to the profile hub before the next entry is opened.
        app.activity.onBackPressed();
        app.idle();

        Steps.action(app, R.string.tv_rating_and_flags);
        Steps.enter(app, "1234");
        Steps.action(app, R.string.tv_rating_flag_v);    // Kids' violence flag is locked: the click allows it
        app.waitUntil("flag stored", () -> account(2).getAsJsonObject("tvFlags").get("violence").getAsBoolean());
        app.activity.onBackPressed();
        app.idle();

        Steps.action(app, R.string.allowance_title);
        Steps.enter(app, "1234");
        Steps.click(app, R.string.allowance_login_pin);
        app.waitUntil("login PIN stored", () -> account(2).get("loginRequired").getAsBoolean());
        // recreated by the system, allowance keeps its profile; the master PIN step under it takes the PIN again
        app.recreate();
        // The first allowance action, the login PIN just turned on, must still be ticked after the
        // recreation.
        assertTrue(app.guidedStep() instanceof AllowanceFragment && app.guidedStep().getActions().get(0).isChecked());
        // Leaving allowance lands on the master PIN step kept under it, which needs the PIN again
        // before allowance reopens.
        app.activity.onBackPressed();
        app.idle();
        Steps.enter(app, "1234");
        app.waitUntil("allowance again", () -> app.guidedStep() instanceof AllowanceFragment);
        app.activity.onBackPressed();
        app.idle();

        Steps.action(app, R.string.settings_language);
        Steps.click(app, R.string.secondary_audio_language);
        // The second action is the current secondary audio language, French, and it is ticked.
        app.waitUntil("the current one ticked", () -> app.guidedStep().getActions().get(1).isChecked()
                && "French".contentEquals(app.guidedStep().getActions().get(1).getTitle()));
        assertTrue(app.findText("German") != null);
        // The third listed language is chosen; its ISO 639-2 code is what the back office keeps.
        LanguageModel language = LanguageModel.getLanguage(app.activity).get(2);
        Steps.click(app, language.getLabel());
        app.waitUntil("language stored", () -> language.getIso3().equals(account(2).get("secondaryAudio").getAsString()));
    }

    /** Deleting a profile asks for the master PIN, removes it at the back office and from the list. */
    @Test
    public void editProfileDeletes() throws Exception {
        app = new AppDriver().login("demo", "demo1234");
        Steps.profile(app, "Kids", true);
        app.waitFor(ProfileSettingsFragment.class);
        Steps.action(app, R.string.profile_delete_user);
        Steps.enter(app, "1234");
        // Deleting Kids leaves two profiles under the first account, then the app returns to the
        // profile list.
        app.waitUntil("Kids removed", () -> app.backOffice.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("accounts").size() == 2);
        app.waitFor(AccountListFragment.class);
        app.waitUntil("list without Kids", () -> app.findText("Sam") != null && app.findText("Kids") == null);
    }
}
