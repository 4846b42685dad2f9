/*
 * Runs the login flows of two other build configurations by wrapping Resources so that only one
 * value differs: an application that reports R.bool.managed_device as true, and an activity that
 * returns "cognito" for R.string.default_username_type. The managed-device test enters only the
 * server address and reaches home. The Cognito tests check the page the WebView loads, get a token
 * from the back office over HTTP, and pass the credentials or an error to the page's JavaScript
 * interface. No test launches from setUp, because each one chooses its own application or
 * activity.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenex.android.login.CognitoAuthJSInterface;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.cognito.CognitoAuthFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The logins of the builds configured otherwise, a managed device (R.bool.managed_device)
 * and the Cognito web login (R.string.default_username_type "cognito"); only that value is changed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguredLoginTest {

    /** The app built for a managed device (set-top box). */
    public static class ManagedDeviceApp extends AndroidTvApp {
        /**
         * Built on first use and then reused, so every call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper uses the base class loader, and setImpl then gives it the base
                // implementation, so every lookup except the overridden one answers as the base
                // would.
                resources = new Resources(base.getClassLoader()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Forces only the managed_device flag to true; any other id keeps its base
                        // value, including other flags that are already true.
                        return id == R.bool.managed_device || super.getBoolean(id);
                    }
                };
                resources.setImpl(base.getImpl());
            }
            return resources;
        }
    }

    /** SingleActivity of the build whose user name type is "cognito". */
    public static class CognitoActivity extends SingleActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getClassLoader()) {
                    @Override
                    public String getString(int id) {
                        // Only default_username_type is replaced; every other string id falls
                        // through to the base resources.
                        return id == R.string.default_username_type ? "cognito" : super.getString(id);
                    }
                };
                resources.setImpl(base.getImpl());
            }
            return resources;
        }
    }

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // There is no launch here, because each test launches on its own: with the application set
        // by @Config, or with CognitoActivity.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    @Config(application = ManagedDeviceApp.class)
    public void managedDeviceAsksTheServerThenProvisionsItself() {
        // The system device name is set before launch, so it is already there when the app starts.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Living room box");
        app.launch();
        app.waitFor(ServerInputFragment.class);
        // The managed device asks only for the server; once the address is typed, home follows
        // without a user name or password step.
        app.type(app.backOffice.getAddress());
        app.waitFor(HomeFragment.class);
    }

    @Test
    public void cognitoPageHandsTheCredentialsToTheApp() throws Exception {
        String page = app.backOffice.getAddress() + "/cognito/login.html";
        // commit writes the preference at once, so the activity launched next already reads the
        // page URL from login_cognito_url.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("login_cognito_url", page).commit();
        app.launch(CognitoActivity.class);
        WebView web = AppDriver.find(app.waitFor(CognitoAuthFragment.class).getView(), WebView.class);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page is also fetched directly, to show that its script calls the
        // AndroidJSInterface.onCredentials bridge the app registers.
        assertTrue(http(page, null).contains("AndroidJSInterface.onCredentials"));
        // What the page's script does on "Sign in" (no script runs in this host).
        JsonObject token = JsonParser.parseString(http(app.backOffice.getAddress() + "/cognito/token",
                "username=solo&password=solo1234")).getAsJsonObject();
        // The credentials carry the server as edgeEndPoint, plus the token and providerId taken
        // from the token response.
        JsonObject credentials = new JsonObject();
        credentials.addProperty("edgeEndPoint", app.backOffice.getAddress());
        credentials.add("token", token.get("token"));
        credentials.add("providerId", token.get("providerId"));
        ((CognitoAuthJSInterface) shadowOf(web).getJavascriptInterface("AndroidJSInterface"))
                .onCredentials(credentials.toString());
        app.waitFor(HomeFragment.class);
    }

    @Test
    public void cognitoSignInErrorShowsTheLoginError() {
        // No page URL is set here; the test only drives the bridge's onError, whose message must
        // appear as it was given.
        app.launch(CognitoActivity.class);
        WebView web = AppDriver.find(app.waitFor(CognitoAuthFragment.class).getView(), WebView.class);
        ((CognitoAuthJSInterface) shadowOf(web).getJavascriptInterface("AndroidJSInterface"))
                .onError("Wrong username or password");
        app.waitFor(LoginErrorFragment.class);
        app.waitForText("Wrong username or password");
    }

    /**
     * Sends a GET when form is null, otherwise a form-encoded POST with form as its body, and
     * returns the body read as UTF-8; getInputStream throws on an HTTP error status, which fails
     * the test.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
