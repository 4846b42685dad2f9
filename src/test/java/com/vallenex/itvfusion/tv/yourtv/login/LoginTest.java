/*
 * Covers the start of the app and the login wizard, and checks which screen each outcome leads to:
 * the server step, home, login failed, the device limit, the user name step kept, no internet,
 * update required, and the error activity when the account has no features. Each test makes a
 * fresh AppDriver and either launches the app or logs in. Some tests change the network or back
 * office state before starting, and others open a competing session first.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vallenex.android.ItvSession;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.ErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.widget.UpdateFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, logging in through the wizard, and the ways login fails. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Launching is left to each test, because several of them change the network or the back
        // office before the app starts.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startsAtTheServerStep() {
        app.launch();
        app.waitFor(UsernameFragment.class);
        // The wizard's first step is UsernameFragment, titled with the server address text.
        app.waitForText(text(R.string.server_address));
    }

    @Test
    public void logsInWithServerUserAndPassword() {
        app.login("solo", "solo1234");
        assertNotNull(app.waitFor(HomeFragment.class));
        // the login kept for the next start holds the server and the user, not the password
        ItvSession.LoginData saved = ItvSession.getInstance().getSavedLoginData();
        assertEquals("solo", saved.username);
        assertEquals("", saved.password);
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        app.login("solo", "wrong");
        app.waitForText(text(R.string.login_failed));
        assertNotNull(app.fragment(UsernameFragment.class));
        assertNull(app.fragment(HomeFragment.class));
    }

    @Test
    public void deviceLimitShowsItsOwnMessage() throws Exception {
        // Another device of the customer takes its only place.
        HttpURLConnection other = (HttpURLConnection) new URL(app.backOffice.getAddress() + "/api/v1/session").openConnection();
        // Another device opens a session for solo first (getResponseCode sends the request and
        // must return 200), so the app's own login then hits the device limit.
        other.setDoOutput(true);
        other.getOutputStream().write("username=solo&password=solo1234&deviceName=Other+box".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        app.login("solo", "solo1234");
        app.waitForText(text(R.string.max_companion_devices));
        assertNull(app.fragment(HomeFragment.class));
    }

    @Test
    public void emptyUserNameKeepsTheUserNameStep() {
        app.launch();
        app.type(app.backOffice.getAddress());
        // A name of spaces only is not accepted: no LoadingFragment starts, and the step's
        // ARG_TITLE_RES still says it is the user name step.
        app.type("  ");
        app.waitForText(text(R.string.username));
        assertNull(app.fragment(LoadingFragment.class));
        assertEquals(R.string.username, app.guidedStep().getArguments().getInt(UsernameFragment.ARG_TITLE_RES));
    }

    @Test
    public void withoutInternetShowsTheNoInternetScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the no-internet screen shows
        // in place of the wizard.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.launch();
        assertNotNull(app.waitFor(NoInternetErrorFragment.class));
        assertNull(app.fragment(UsernameFragment.class));
    }

    @Test
    public void updateRequiredShowsTheUpdateScreen() {
        // Setting session.updateUrl before the login makes the session answer ask for an update.
        app.backOffice.state.put("session.updateUrl", "market://details?id=yourtv");
        app.login("solo", "solo1234");
        app.waitFor(UpdateFragment.class);
        app.waitForText(text(R.string.update_required));
        assertNull(app.fragment(HomeFragment.class));
    }

    @Test
    public void noFeaturesEndsInTheErrorScreen() {
        app.login("bare", "bare1234");
        // peekNextStartedActivity polls without using up the intent; getNextStartedActivity then
        // takes it and checks ErrorActivity, its message, and that SingleActivity is finishing.
        app.waitUntil("the error screen", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(text(R.string.no_features_enabled), next.getCharSequenceExtra(ErrorFragment.ARG_ERR_MSG).toString());
        assertTrue(app.activity.isFinishing());
        assertNull(app.fragment(HomeFragment.class));
    }
}
