package com.bitmovin.player.api.ui

/** Stand-in for Bitmovin's player view settings. */
data class PlayerViewConfig(
    val uiConfig: UiConfig,
    val hideFirstFrame: Boolean,
    val scalingMode: ScalingMode
)
