package com.vallenex.android.constants;

/**
 * What an image of an object is for: browse poster, details background, short description
 * (landscape) image or channel logo.
 */
public enum ImageUsage {
    BROWSE,
    DETAILS,
    S_DESC,
    CH_LOGO
}
