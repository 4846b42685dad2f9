/*
 * Offers the metrics-provider API as no-op methods, and reports an empty version string both per
 * instance and from the companion object.
 */
package com.vallenex.android.playback

import com.bitmovin.player.api.Player
import com.vallenex.android.interfaces.CommonInfo

/**
 * Dummy class for metrics provider
 */
class MediaMelonManager {
    private var commonInfo: CommonInfo? = null

    fun updateAssetInformation(player: Player, commonInfo: CommonInfo) {}
    fun clearAsset() {}
    fun registerPlayerInformation(player: Player, commonInfo: CommonInfo, url: String) {}

    val mediaMelonVersion: String
        get() = ""

    companion object {
        val mediaMelonVersion: String
            get() = ""
    }
}
