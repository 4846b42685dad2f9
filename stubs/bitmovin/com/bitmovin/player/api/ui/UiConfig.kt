package com.bitmovin.player.api.ui

/** Stand-in for Bitmovin's player UI switch. */
sealed class UiConfig {
    object Disabled : UiConfig()
}
