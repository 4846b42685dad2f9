/*
 * Signs the user in through a web page. A WebView loads the login page with JavaScript enabled and
 * registers a JS bridge named AndroidJSInterface, and the page reports back through the Listener
 * methods. Received credentials go into the public field and become login data in the same way as
 * in the username/password wizard. The edge endpoint, token and provider id take the server,
 * username and password positions.
 */
package com.vallenex.itvfusion.tv.yourtv.login.cognito;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.login.CognitoAuthJSInterface;
import com.vallenex.android.login.CognitoCredentials;
import com.vallenex.android.login.CustomWebViewClient;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

public class CognitoAuthFragment extends Fragment implements CognitoAuthJSInterface.Listener {

    /**
     * Latest credentials from the page; login reads them, so they must be set first, as
     * updateCredentials does.
     */
    public CognitoCredentials credentials;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cognito_auth, container, false);
        WebView webView = v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Binds a CognitoAuthJSInterface to this fragment under the name the page's scripts use to
        // reach updateCredentials and onError.
        webView.addJavascriptInterface(new CognitoAuthJSInterface(this), "AndroidJSInterface");
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The WebView starts fully transparent, on a transparent background.
        webView.setAlpha(0);
        webView.setInitialScale(getResources().getInteger(R.integer.login_webview_initial_scale_percent));
        // A URL stored under login_cognito_url in the default shared preferences overrides the one
        // in resources.
        webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("login_cognito_url", getString(R.string.login_cognito_url)));
        return v;
    }

    @Override
    public void updateCredentials(final CognitoCredentials credentials) {
        this.credentials = credentials;
        login();
    }

    /**
     * Errors reported by the page are shown through the host activity's error screen with the
     * COGNITO username type.
     */
    @Override
    public void onError(String error) {
        ((SingleActivity) getActivity()).showErrorFragment(error, null, SessionDataManager.UsernameType.COGNITO);
    }

    private void login() {
        ItvSession itvSession = ItvSession.getInstance();
        ItvSession.LoginData loginData =
                ((SingleActivity) getActivity()).generateLoginData(credentials.getMnEdgeEndPoint(), credentials.getMnToken(), credentials.getMnProviderId());
        // Token and provider id are stored as the last logged username and password.
        itvSession.saveLastLoggedCredentials(credentials.getMnToken(), credentials.getMnProviderId());
        itvSession.saveLoginData(loginData);
        ((SingleActivity) getActivity()).login(loginData);
    }
}
