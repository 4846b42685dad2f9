/*
 * Holds three sample values fixed at construction, with no further behaviour.
 */
package com.visualon.OSMPUtils;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): payload of chunk sample events.
 */
public class voOSChunkSample {
    private final int periodSequenceNumber;
    private final long chunkStartTime;
    private final long sampleTime;

    public voOSChunkSample(int periodSequenceNumber, long chunkStartTime, long sampleTime) {
        this.periodSequenceNumber = periodSequenceNumber;
        this.chunkStartTime = chunkStartTime;
        this.sampleTime = sampleTime;
    }

    public int getPeriodSequenceNumber() {
        return periodSequenceNumber;
    }

    public long getChunkStartTime() {
        return chunkStartTime;
    }

    public long getSampleTime() {
        return sampleTime;
    }
}
