package com.visualon.OSMPPlayer;

import android.content.Context;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): parameters of VOCommonPlayer.init.
 */
public class VOOSMPInitParam {
    private Context context;
    private String libraryPath;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    public String getLibraryPath() {
        return libraryPath;
    }
}
