/*
 * Holds four chunk values fixed at construction, with no further behaviour.
 */
package com.visualon.OSMPUtils;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): payload of chunk download events.
 */
public class voOSChunkInfo {
    private final int periodSequenceNumber;
    private final String url;
    private final long startTime;
    private final long duration;

    public voOSChunkInfo(int periodSequenceNumber, String url, long startTime, long duration) {
        this.periodSequenceNumber = periodSequenceNumber;
        this.url = url;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int PeriodSequenceNumber() {
        return periodSequenceNumber;
    }

    public String Url() {
        return url;
    }

    public long StartTime() {
        return startTime;
    }

    public long Duration() {
        return duration;
    }
}
