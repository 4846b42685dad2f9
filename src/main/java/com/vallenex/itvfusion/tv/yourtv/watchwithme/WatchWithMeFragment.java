/*
 * Hosts a WebView that loads the URL passed to newInstance, with JavaScript and DOM storage on and
 * caching off. Console output and permission requests from the page go to WwmChromeClient. Page
 * script can reach the host activity through the object registered as "Android". Back presses are
 * forwarded into the page's script, and the WebView is destroyed together with the fragment.
 */
package com.vallenex.itvfusion.tv.yourtv.watchwithme;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.vallenex.android.login.CustomWebViewClient;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

/**
 * Fragment to show Watch With Me content
 */
public class WatchWithMeFragment extends Fragment {

    public static final String TAG = "WatchWithMeFragment";
    private static final String ARG_URL = "args.url";
    WebView webView;

    /**
     * Keeps the URL in the arguments bundle, so it is still available when the framework recreates
     * the fragment.
     */
    public static WatchWithMeFragment newInstance(String url) {
        WatchWithMeFragment instance = new WatchWithMeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.watch_with_me, container, false);
        webView = root.findViewById( R.id.wwm_webview );
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        webSettings.setAllowFileAccess( true );
        webSettings.setAllowFileAccessFromFileURLs( false );
        webSettings.setAllowUniversalAccessFromFileURLs( false );
        // Lets the page start media playback without a user gesture.
        webSettings.setMediaPlaybackRequiresUserGesture( false );
        webSettings.setDomStorageEnabled( true );
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient( new CustomWebViewClient() );
        webView.setWebChromeClient( new WwmChromeClient( requireActivity() ) );
        // Make background transparent
        webView.setBackgroundColor( Color.TRANSPARENT );

        // The cast requires the host activity to be a SingleActivity; any other host throws
        // ClassCastException here.
        webView.addJavascriptInterface( new WwmJsInterface( (SingleActivity)requireActivity() ), "Android" );

        // With no arguments or no stored URL, the WebView stays blank.
        if ( getArguments() != null ) {
            String targetUrl = getArguments().getString( ARG_URL );
            if ( targetUrl != null ) {
                webView.loadUrl( targetUrl );
            }
        }
        webView.requestFocus();
        return root;
    }

    /**
     * Needs onCreateView to have run first, since webView is null before then; it calls the page's
     * SpatialNavigationService.goBack through a javascript: URL.
     */
    public void onBackPressed(){
        webView.loadUrl("javascript:SpatialNavigationService.goBack()");
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose view was never created.
        if( webView != null ) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
