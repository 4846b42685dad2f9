package com.bitmovin.vastclient.internal.macros

/**
 * Where a macro may be substituted: in a tracking pixel URL or in the VAST request URL.
 */
enum class MacroContext {
    TrackingPixel,
    VastRequestUrl,
}
