/*
 * Builds a compressed, URL-encoded link that describes the current playback for a shared viewing
 * session. setWwmInfo stores the session, player and content data in this singleton. createUrl
 * then calls createMetacast to assemble a JSON description from that state: host token, stream
 * URL, program metadata, endpoint hosts and start position. It deflates, Base64-encodes and
 * URL-encodes that JSON and appends the result to the host string resource. setWwmInfo must run
 * before createUrl; otherwise the metacast stays null and the URL is an empty string.
 */
package com.vallenex.itvfusion.tv.yourtv.watchwithme

import android.util.Base64
import com.vallenex.android.backoffice.EndPoint
import com.vallenex.android.backoffice.SessionResult
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.ItvTvAssetObject
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.PlayMode
import com.vallenex.android.interfaces.Playable
import com.vallenex.android.utils.ItvLog
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp
import com.vallenex.itvfusion.tv.yourtv.R
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "WwmHelper"
private const val TOKEN_PREFIX = "Bearer "
private const val API_PATH = "xtv-ws-client/api/"

object WwmHelper {
    /**
     * Read from resources once, on first access, and cached for the life of the process.
     */
    private val wwmHost: String by lazy { AndroidTvApp.getInstance().resources.getString(R.string.watch_with_me_host) }

    private var wwmInfo: WwmInfo? = null
    private var videoSrc: String = ""
    private var playMode: PlayMode? = null
    private var initialPosition: Int = 0

    private var metacast: JSONObject? = null

    /**
     * A null session manager fails every check, so the result is false.
     */
    @JvmStatic
    fun isEnabled(sessionMngr: SessionDataManager?): Boolean {
        return isSessionInfoValid(sessionMngr?.edgeManager?.sessionResult) &&
                sessionMngr?.hasWatchWithMe() == true &&
                !wwmHost.isNullOrEmpty()
    }

    /**
     * Requires edge, prmv4, prm, rs and widevine endpoints, plus an imagesvc endpoint whose https
     * base URL is non-empty.
     */
    private fun isSessionInfoValid(sessionInfo: SessionResult?): Boolean {
        return sessionInfo?.getEndPoint(EndPoint.Id.edge) != null &&
                sessionInfo.getEndPoint(EndPoint.Id.prmv4) != null &&
                sessionInfo.getEndPoint(EndPoint.Id.prm) != null &&
                sessionInfo.getEndPoint(EndPoint.Id.rs) != null &&
                sessionInfo.getEndPoint(EndPoint.Id.imagesvc)?.baseHttpsUrl?.isNotEmpty() == true &&
                sessionInfo.getEndPoint(EndPoint.Id.imagesvc) != null &&
                sessionInfo.getEndPoint(EndPoint.Id.widevine) != null
    }

    /**
     * Overwrites the shared state read by createMetacast. A TV asset always starts at 0, while
     * other content takes the player's current position: a movie paused at 125 seconds gives
     * initialPosition 125.
     */
    @JvmStatic
    fun setWwmInfo(wwmInfo: WwmInfo) {
        WwmHelper.wwmInfo = wwmInfo
        videoSrc = wwmInfo.playerInfo.videoUrlForReporting
        playMode = wwmInfo.playerInfo.mode

        initialPosition = when (wwmInfo.videoInfo) {
            is ItvTvAssetObject -> 0
            else -> wwmInfo.playerInfo.positionSeconds
        }
    }

    /**
     * Returns an empty string when createMetacast leaves metacast null.
     */
    @JvmStatic
    fun createUrl(): String {
        createMetacast()
        return metacast?.let {
            wwmHost + URLEncoder.encode(deflate(it.toString().replace("\\", "")), Charset.defaultCharset().name())
        } ?: ""
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun createMetacast() {
        // Cleared first so every early return leaves no metacast from an earlier call.
        metacast = null

        val sessionInfo = wwmInfo ?: return
        // Drops the first seven characters, so an "Authorization" value of "Bearer abc" yields
        // "abc".
        val hostToken = sessionInfo.sessionInfo.authorizationHeader["Authorization"]?.substring(TOKEN_PREFIX.length)
        // Only streams ending in .m3u8 or .mpd, with a non-empty token, produce a metacast.
        if (videoSrc.isEmpty() || hostToken.isNullOrEmpty() || getVideoType(videoSrc).isEmpty()) {
            return
        }
        val baseApiSsl = sessionInfo.sessionInfo.getEndPointUrl(EndPoint.Id.edge) + API_PATH

        metacast = JSONObject().apply {
            put("is2D", true)
            put("roomType", "2D")
            put("hostToken", hostToken)
            put("provider", "minerva")
            put("version", 10)

            put("videoSrc", JSONObject().apply {
                put(getVideoType(videoSrc), videoSrc)
            })

            put("programMetadata", JSONObject().apply {
                put("provider", "minerva")
                put("channel", getChannelId(sessionInfo.videoInfo))

                put("payload", JSONObject().apply {
                    put("baseApiSsl", baseApiSsl)
                    put("channelId", getChannelId(sessionInfo.videoInfo))
                    put("channelNumber", getChannelNumber(sessionInfo.videoInfo))
                    put("contentType", getContentType(sessionInfo.videoInfo))
                    put("contentId", getContentId(sessionInfo.videoInfo))
                    put("resourceId", getResourceId(sessionInfo.videoInfo))
                })
            })

            // Each entry is added only when its endpoint exists, and is cut to scheme and host.
            // The edge endpoint is reused for multirights and recommendations, and imagesvc fills
            // both image keys.
            put("userProps", JSONObject().apply {
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.edge)?.let {
                    put("edge", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.prmv4)?.let {
                    put("prmv4", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.edge)?.let {
                    put("multirights", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.mscs)?.let {
                    put("mscs", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.prm)?.let {
                    put("prm", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.rs)?.let {
                    put("rs", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.analytics)?.let {
                    put("analytics", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.imagesvc)?.let {
                    put("imagesvc", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.imagesvc)?.let {
                    put("imagesvcHttp", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.epgCache)?.let {
                    put("epgCache", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.edge)?.let {
                    put("recommendations", getUrl(it).stripPath())
                }
                sessionInfo.sessionInfo.getEndPoint(EndPoint.Id.widevine)?.let {
                    put("widevine", getUrl(it).stripPath())
                }
            })

            // Value fixed by setWwmInfo, not read from the player at this point.
            put("initialPosition", initialPosition)
        }
    }

    /**
     * Prefers the https base URL, then the http one, then an empty string.
     */
    private fun getUrl(endPoint: EndPoint): String = (endPoint.baseHttpsUrl ?: endPoint.baseHttpUrl) ?: ""

    private fun String.stripPath(): String {
        val chainIdx = 1
        val pointIdx = indexOf("//", 0, false)
        if (pointIdx < chainIdx) {
            return this//malformed url, return the whole thing
        }
        val pathIdx = indexOf("/", pointIdx + 3, false)
        if (pathIdx < chainIdx) {
            return this//no path, return the whole thing
        }

        return substring(0, pathIdx)
    }

    /**
     * Decided only by the string's ending, so anything after the extension, such as a query, gives
     * an empty type.
     */
    private fun getVideoType(videoSrc: String): String {
        return when {
            videoSrc.endsWith(".m3u8") -> "hls"
            videoSrc.endsWith(".mpd") -> "dash"
            else -> ""
        }
    }

    /**
     * Compresses with a single Deflater call into a 32768-byte buffer. The result is
     * Base64-encoded with DEFAULT flags, which insert line breaks that the later URL encoding
     * escapes. On either caught exception the error is logged and an empty string is returned.
     */
    private fun deflate(input: String): String {
        try {
            val inputBytes = input.toByteArray()
            val outputBytes = ByteArray(32768)
            val compressor = Deflater()
            compressor.setInput(inputBytes)
            compressor.finish()
            val resultLength = compressor.deflate(outputBytes)
            compressor.end()

            // Only the first resultLength bytes hold compressed data, so only those are encoded.
            return String(Base64.encode(outputBytes, 0, resultLength, Base64.DEFAULT), Charset.defaultCharset())
        } catch (e: DataFormatException) {
            ItvLog.w(TAG, "deflate DataFormatException: ${e.message}")
        } catch (e: IllegalArgumentException) {
            ItvLog.w(TAG, "deflate IllegalArgumentException: ${e.message}")
        }

        return ""
    }

    /**
     * LIVE, RESTART_TV and NPLT count as ongoing streams, and any other mode, or null, does not.
     */
    private fun isNonTerminatedStream(): Boolean {
        return playMode === PlayMode.LIVE || playMode === PlayMode.RESTART_TV || playMode === PlayMode.NPLT
    }

    private fun isLiveProgram(videoInfo: CommonInfo?): Boolean {
        return videoInfo is ItvTvAssetObject && isNonTerminatedStream()
    }

    private fun isCatchupProgram(videoInfo: CommonInfo?): Boolean {
        return videoInfo is ItvTvAssetObject && !isNonTerminatedStream()
    }

    /**
     * A TV asset in an ongoing mode maps to TV_CHANNEL, a TV asset in any other mode to
     * TV_SCHEDULE, and anything else to ASSET.
     */
    private fun getContentType(videoInfo: CommonInfo?): String {
        return when {
            isLiveProgram(videoInfo) -> "TV_CHANNEL"
            isCatchupProgram(videoInfo) -> "TV_SCHEDULE"
            else -> "ASSET"
        }
    }

    /**
     * Live TV uses the channel id. Every other case requires a non-null videoInfo with a non-null
     * contentId, or the !! throws.
     */
    private fun getContentId(videoInfo: CommonInfo?): String {
        return when {
            isLiveProgram(videoInfo) -> (videoInfo as ItvTvAssetObject).channelId.toString()
            else -> videoInfo?.contentId!!
        }
    }

    /**
     * Non-TV content yields JSONObject.NULL, so the key is still written with a JSON null value.
     */
    private fun getChannelId(videoInfo: CommonInfo?): Any {
        return when {
            videoInfo is ItvTvAssetObject -> videoInfo.channelId
            else -> JSONObject.NULL
        }
    }

    private fun getChannelNumber(videoInfo: CommonInfo?): Any {
        return when {
            videoInfo is ItvTvAssetObject -> videoInfo.channel.channelIntNumber
            else -> JSONObject.NULL
        }
    }

    /**
     * Live TV gives the channel id, catch-up gives contentId, other Playable content gives its
     * analytics id, and anything else gives an empty string.
     */
    private fun getResourceId(videoInfo: CommonInfo?): String {
        return when  {
            isLiveProgram(videoInfo) -> (videoInfo as ItvTvAssetObject).channelId.toString()
            isCatchupProgram(videoInfo) -> videoInfo?.contentId!!
            videoInfo is Playable -> videoInfo.analyticsObjectId
            else -> ""
        }
    }
}
