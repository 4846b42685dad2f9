package com.vallenex.android.constants;

/**
 * The recording task a TV program belongs to: none, a single recording or a series recording,
 * each either as the recorded asset or as the scheduled recording.
 */
public enum Task {
    UNSCHEDULED,
    SINGLE_ASSET,
    SINGLE_RECORDING,
    SERIES_ASSET,
    SERIES_RECORDING
}
