package com.bitmovin.player.api.analytics

import com.bitmovin.analytics.api.SourceMetadata

/** Stand-in for Bitmovin's per-source analytics switch. */
sealed class AnalyticsSourceConfig {
    class Enabled(val sourceMetadata: SourceMetadata) : AnalyticsSourceConfig()
}
