package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): payload of adaptive streaming warnings.
 */
public class VOOSMPPlaylistData {
    private final VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE errorType;
    private final int errorCode;
    private final int playlistType;
    private final String url;
    private final String newUrl;

    public VOOSMPPlaylistData(VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE errorType, int errorCode, int playlistType,
                              String url, String newUrl) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.playlistType = playlistType;
        this.url = url;
        this.newUrl = newUrl;
    }

    public VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public String getUrl() {
        return url;
    }

    public String getNewUrl() {
        return newUrl;
    }
}
