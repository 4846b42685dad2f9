package com.vallenex.android.constants;

/**
 * Where content outside the regular catalogue comes from.
 */
public enum ExternalSourceType {
    NETWORK_RECORDING
}
