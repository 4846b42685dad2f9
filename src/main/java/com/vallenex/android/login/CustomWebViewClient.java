package com.vallenex.android.login;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenex.android.utils.ItvLog;

/**
 * Keeps every page of the app's web screens (sign-in page, Watch With Me) inside the WebView,
 * and shows the WebView only once a page has finished loading: the screens start it at alpha 0
 * so no blank page flashes while loading.
 */
public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CustomWebViewClient";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // false: the WebView loads the link itself instead of handing it to another app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ItvLog.d(TAG, "onPageStarted: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ItvLog.d(TAG, "onPageFinished: " + url);
        view.setAlpha(1f);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        ItvLog.w(TAG, "onReceivedError: " + request.getUrl() + " " + error.getErrorCode() + " " + error.getDescription());
    }
}
