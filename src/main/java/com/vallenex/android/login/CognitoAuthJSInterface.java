package com.vallenex.android.login;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge the web sign-in page calls (added to the WebView as "AndroidJSInterface"):
 * {@code AndroidJSInterface.onCredentials(JSON.stringify({edgeEndPoint, token, providerId}))} once
 * the user has signed in, {@code AndroidJSInterface.onError(message)} when sign-in fails. The page
 * calls in on a WebView thread; the listener is told on the main thread.
 */
public class CognitoAuthJSInterface {
    private static final String TAG = "CognitoAuthJSInterface";

    public interface Listener {
        void updateCredentials(CognitoCredentials credentials);

        void onError(String error);
    }

    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CognitoAuthJSInterface(Listener listener) {
        mListener = listener;
    }

    /**
     * @param credentialsJson {"edgeEndPoint", "token", "providerId"}; an answer that cannot be
     *                        read is reported as an error with its parse message.
     */
    @JavascriptInterface
    public void onCredentials(String credentialsJson) {
        final CognitoCredentials credentials;
        try {
            credentials = CognitoCredentials.fromJSON(new JSONObject(credentialsJson));
        } catch (JSONException e) {
            ItvLog.e(TAG, "Unreadable credentials from the sign-in page", e);
            final String message = e.getMessage();
            mHandler.post(() -> mListener.onError(message));
            return;
        }
        ItvLog.d(TAG, "Credentials received: " + credentials);
        mHandler.post(() -> mListener.updateCredentials(credentials));
    }

    @JavascriptInterface
    public void onError(final String error) {
        ItvLog.w(TAG, "Sign-in page error: " + error);
        mHandler.post(() -> mListener.onError(error));
    }
}
