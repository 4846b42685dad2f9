package com.bitmovin.player.api.source

import com.bitmovin.player.api.analytics.AnalyticsSourceConfig

/** Stand-in for a Bitmovin source: its config and, when enabled, its analytics. */
class Source(val config: SourceConfig, val analyticsSourceConfig: AnalyticsSourceConfig? = null)
