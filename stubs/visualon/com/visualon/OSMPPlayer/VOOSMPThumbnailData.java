package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): one preview thumbnail, its stream time (ms)
 * and its encoded image.
 */
public class VOOSMPThumbnailData {
    private final long timestamp;
    private final byte[] data;

    public VOOSMPThumbnailData(long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data;
    }
}
