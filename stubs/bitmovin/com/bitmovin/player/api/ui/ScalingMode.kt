package com.bitmovin.player.api.ui

/** Stand-in for Bitmovin's video scaling modes. */
enum class ScalingMode {
    Fit
}
