package com.vallenex.itvfusion.tv.yourtv.watchwithme;

import android.webkit.JavascriptInterface;

import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

/**
 * Registered with the page's script as "Android": it reports that the page runs in an external
 * Android app, and goBack runs the host activity's performBackPressed.
 */
public class WwmJsInterface {
    SingleActivity activity;
    public WwmJsInterface(SingleActivity a){
        activity = a;
    }

    @JavascriptInterface
    public boolean isExternalAndroidApp(){
        return true;
    }

    @JavascriptInterface
    public void goBack(){
        activity.performBackPressed();
    }

    @JavascriptInterface
    public void closeApp(){

    }

}
