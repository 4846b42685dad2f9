/*
 * Handles WebView events for the Watch With Me page: it sends console messages to ItvLog by level
 * and answers requests for media capture. A request is granted for all its resources unless it
 * includes camera or microphone capture and, on Android M or later, the app's matching runtime
 * permission is denied. In that case it falls back to the default WebChromeClient handling, which
 * denies the request.
 */
package com.vallenex.itvfusion.tv.yourtv.watchwithme;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vallenex.android.utils.ItvLog;

import java.util.Locale;

public class WwmChromeClient extends WebChromeClient {
    private final static String TAG = "WwmChromeClient";

    private Activity myActivity;

    WwmChromeClient(Activity activity) {
        myActivity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Levels not listed here, such as DEBUG, are not logged.
        switch (consoleMessage.messageLevel()) {
            case TIP:
            case LOG:
                ItvLog.i(TAG, makeMessage(consoleMessage));
                break;
            case WARNING:
                ItvLog.w(TAG, makeMessage(consoleMessage));
                break;
            case ERROR:
                ItvLog.e(TAG, makeMessage(consoleMessage));
                break;
        }

        // Returning false leaves the WebView's own console handling in place.
        return false;
    }

    @NonNull
    private static String makeMessage(@NonNull ConsoleMessage cm) {
        return String.format(Locale.ROOT, "%s:%d %s", cm.sourceId(), cm.lineNumber(), cm.message());
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The resource identifiers are joined into one string, so the contains checks below can
        // test for each capture type.
        String requestResources = TextUtils.join(",", request.getResources());
        ItvLog.d(TAG,"onPermissionRequest.resources: " + requestResources);
        // Starts as granted, and either capture check may turn it off.
        boolean permissionGranted = true;
        if (requestResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED))
                permissionGranted = false;
        if (requestResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED))
                permissionGranted = false;

        if(permissionGranted)
            request.grant(request.getResources());
        else
            super.onPermissionRequest(request);
    }

}
