package com.vallenex.android.interfaces;

/**
 * Something with a start and an end: epoch milliseconds, and a duration in seconds.
 */
public interface TimedUnit {

    long getStartDateTime();

    long getEndDateTime();

    int getDuration();
}
