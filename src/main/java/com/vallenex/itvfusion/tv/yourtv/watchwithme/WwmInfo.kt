/*
 * Bundles the session, player and content data that WwmHelper.setWwmInfo stores for building the
 * link.
 */
package com.vallenex.itvfusion.tv.yourtv.watchwithme

import com.vallenex.android.backoffice.SessionResult
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.playback.SharedPlayer

data class WwmInfo(val sessionInfo: SessionResult, val playerInfo: SharedPlayer, val videoInfo: CommonInfo)
