package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): payload of chunk events.
 */
public class VOOSMPChunkInfo {
    private final int errorCode;
    private final String url;

    public VOOSMPChunkInfo(int errorCode, String url) {
        this.errorCode = errorCode;
        this.url = url;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getURL() {
        return url;
    }
}
