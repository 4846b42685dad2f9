/*
 * Builds the Bitmovin player objects the playback code needs. makeSource attaches analytics to a
 * source only when source metadata is given, getPlayerViewConfig supplies the view settings, and
 * getDefaultMetadata takes its analytics account id from the session data in a ManagerHolder.
 */
package com.vallenex.android.playback

import com.bitmovin.analytics.api.DefaultMetadata
import com.bitmovin.analytics.api.SourceMetadata
import com.bitmovin.player.api.analytics.AnalyticsSourceConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.ui.PlayerViewConfig
import com.bitmovin.player.api.ui.ScalingMode
import com.bitmovin.player.api.ui.UiConfig
import com.vallenex.android.ManagerHolder

object BitmovinHelper {
    private const val TAG = "BitmovinHelper"

    fun makeSource(sourceConfig: SourceConfig, sourceMetadata: SourceMetadata?): Source {
        // With null metadata the source is built with no analytics source config at all.
        if (null != sourceMetadata) {
            return Source(
                sourceConfig,
                AnalyticsSourceConfig.Enabled(sourceMetadata)
            )
        } else {
            return Source(sourceConfig)
        }
    }

    fun getPlayerViewConfig(): PlayerViewConfig {
        // The built-in player UI is turned off, and video is scaled to fit inside the view.
        return PlayerViewConfig(
            UiConfig.Disabled,
            true,
            ScalingMode.Fit
        )
    }

    fun getDefaultMetadata(managers: ManagerHolder): DefaultMetadata {
        return DefaultMetadata(
            accountId = managers.sessionData.accountId)
    }
}
