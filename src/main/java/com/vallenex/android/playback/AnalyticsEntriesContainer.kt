/*
 * Keeps an ordered set of labelled player statistics, with labels taken from string resources, and
 * passes the whole set to an optional analytics listener. Most setters go through
 * setValueConditional, which stores a value only when it differs and then notifies at once for
 * errors or through a 3-second throttle for everything else. The dropped-frame count and the
 * combined decoder label are derived values. Audio and video decoder types are held separately and
 * merged by decoderChanged. reset blanks every value, sets the drop counter to -1 and notifies at
 * once.
 */
package com.vallenex.android.playback

import android.content.Context

import com.vallenex.android.R
import com.vallenex.android.models.PlayerAnalyticsEntry
import com.vallenex.android.utils.ItvLog

class AnalyticsEntriesContainer(val context: Context, private var analyticsListener: MinervaPlayer.AnalyticsListener?) {

    companion object {
        private val TAG = "AnalyticsEntriesContainer"
    }

    private val entryContentUrl = PlayerAnalyticsEntry(context.getString(R.string.analytics_content_url), "")
    private val entryDeviceIP = PlayerAnalyticsEntry(context.getString(R.string.analytics_device_ip), "")
    private val entryResolution = PlayerAnalyticsEntry(context.getString(R.string.analytics_resolution), "")
    private val entryVideoBitrate = PlayerAnalyticsEntry(context.getString(R.string.analytics_video_bitrate), "")
    private val entryAudioBitrate = PlayerAnalyticsEntry(context.getString(R.string.analytics_audio_bitrate), "")
    private val entryFPS = PlayerAnalyticsEntry(context.getString(R.string.analytics_fps), "")
    private val entryLatency = PlayerAnalyticsEntry(context.getString(R.string.analytics_latency), "")
    private val entryFrameCount = PlayerAnalyticsEntry(context.getString(R.string.analytics_frame_count), "")
    private val entryFramesDropped = PlayerAnalyticsEntry(context.getString(R.string.analytics_frames_dropped), "")
    private val entryCodecInfo = PlayerAnalyticsEntry(context.getString(R.string.analytics_codec_info), "")
    private val entryPlayingBitrate = PlayerAnalyticsEntry(context.getString(R.string.analytics_playing_bitrate), "")
    private val entryStreamError = PlayerAnalyticsEntry(context.getString(R.string.analytics_stream_error), "")
    private val entryCodecError = PlayerAnalyticsEntry(context.getString(R.string.analytics_codec_error), "")
    /**
     * This label comes from a resource in another module and gets a ":" appended so it matches the
     * other labels.
     */
    private val entryDecoderType = PlayerAnalyticsEntry(context.getString(ca.valleyfiber.android.devices.R.string.pref_player_decoder_type_title) + ":", "")

    private var mAudioDecoderType: String? = null
    private var mVideoDecoderType: String? = null

    /**
     * The start value of 0 lets the first throttled change notify at once.
     */
    private var lastNotifyTS = 0L

    /**
     * After reset this is -1, meaning "not started". Before any reset it starts at 0, so the first
     * setFrameCount does not bump it.
     */
    private var mFramesDropped = 0

    /**
     * The insertion order here is the order the listener receives the entries in.
     */
    private val allEntries = mutableListOf<PlayerAnalyticsEntry>().apply {
        add(entryContentUrl)
        add(entryDeviceIP)
        add(entryDecoderType)
        add(entryCodecInfo)
        add(entryResolution)
        add(entryPlayingBitrate)
        add(entryVideoBitrate)
        add(entryAudioBitrate)
        add(entryFPS)
        add(entryLatency)
        add(entryFrameCount)
        add(entryFramesDropped)
        add(entryCodecError)
        add(entryStreamError)
    }

    fun reset() {
        allEntries.forEach { it.value = "" }
        mFramesDropped = -1
        mAudioDecoderType = null
        mVideoDecoderType = null
        notifyListener()
    }

    private fun setValueConditional(entry: PlayerAnalyticsEntry, value: String?, debounce: Boolean = true) {
        // String equality is structural, so setting the same text again neither writes nor
        // notifies. A change that the throttle suppresses is still stored and shows up in the next
        // list that is delivered.
        if (entry.value != value) {
            entry.value = value
            if (debounce) {
                notifyListenerDebounce()
            } else {
                notifyListener()
            }
        }
    }

    fun setAnalyticsListener(analyticsListener: MinervaPlayer.AnalyticsListener?) {
        // Sends the current snapshot right away so a newly attached listener does not wait for the
        // next change.
        this.analyticsListener = analyticsListener
        notifyListener()
    }

    fun setResolution(value: String?) {
        setValueConditional(entryResolution, value)
    }

    fun setFPS(value: String?) {
        setValueConditional(entryFPS, value)
    }

    fun setContentUrl(value: String?) {
        setValueConditional(entryContentUrl, value)
    }

    fun setVideoBitrate(value: String?) {
        setValueConditional(entryVideoBitrate, value)
    }

    fun setAudioBitrate(value: String?) {
        setValueConditional(entryAudioBitrate, value)
    }

    fun setLatency(value: String?) {
        setValueConditional(entryLatency, value)
    }

    fun setDeviceIP(value: String?) {
        setValueConditional(entryDeviceIP, value)
    }

    fun setFrameCount(frameCount: Int) {
        // need to set mFramesDropped first, before calling setValueConditional

        if (mFramesDropped == -1)
            // After reset this moves the counter from -1 to 0, so "0" is shown rather than staying
            // blank.
            countFrameDropped()
        setValueConditional(entryFrameCount, frameCount.toString())
    }

    fun countFrameDropped() {
        // Pre-increment: from -1 the first call yields "0". The write skips the change check, so
        // every call goes through the throttle.
        entryFramesDropped.value = (++mFramesDropped).toString()
        notifyListenerDebounce()
    }

    fun setCodecInfo(codec: String?) {
        setValueConditional(entryCodecInfo, codec)
    }

    fun setPlayingBitrate(playingBitrate: String?) {
        setValueConditional(entryPlayingBitrate, playingBitrate)
    }

    fun setAudioDecoderType(value: String?) {
        // The decoder label is rebuilt only when the type actually changes, including a change to
        // or from null.
        if (value != mAudioDecoderType) {
            mAudioDecoderType = value
            decoderChanged()
        }
    }

    fun setVideoDecoderType(value: String?) {
        if (value != mVideoDecoderType) {
            mVideoDecoderType = value
            decoderChanged()
        }
    }

    fun setStreamError(error: String?) {
        // Passing false makes errors notify immediately. This path also leaves lastNotifyTS
        // untouched, so it does not delay the next throttled update.
        setValueConditional(entryStreamError, error, false)
    }

    fun setCodecError(error: String?) {
        setValueConditional(entryCodecError, error, false)
    }

    private fun notifyListenerDebounce() {
        val now = System.currentTimeMillis()
        // With lastNotifyTS at 10000, a change at 12000 is not sent, and one at 13000 is sent and
        // becomes the new mark.
        if (now >= lastNotifyTS + 3000) {
            lastNotifyTS = now
            notifyListener()
        }
    }

    private fun notifyListener() {
        // The listener receives this container's own list, so later setters change the same entry
        // objects it holds.
        analyticsListener?.onAnalyticsEvent(allEntries)
    }

    /**
     * Builds the combined decoder label. For example, audio "hw" and video "sw" give "audio/hw,
     * video/sw", both "hw" give "hw", and audio null with video "sw" gives "video/sw".
     */
    fun decoderChanged() {
        val decoderString = StringBuilder()
        if (mAudioDecoderType.isNullOrBlank() && mVideoDecoderType.isNullOrBlank()) {
            // no decoder known, the entry is cleared
        }
        else if (mAudioDecoderType == mVideoDecoderType) {
            //audio and video decoders are of the same type, so it is shown once
            decoderString.append(mVideoDecoderType);
        }
        else {
            // Reached when the types differ and at least one is non-blank, so at least one part is
            // appended.
            if (!mAudioDecoderType.isNullOrBlank()) {
                decoderString.append("audio/").append(mAudioDecoderType);
            }
            if (!mVideoDecoderType.isNullOrBlank()) {
                if (decoderString.isNotEmpty()) {
                    decoderString.append(", ")
                }
                decoderString.append("video/").append(mVideoDecoderType);
            }
        }

        ItvLog.d(TAG, "decoderChanged: %s".format(decoderString))
        // An empty builder clears the entry. Like the other setters, the update goes through the
        // 3-second throttle.
        setValueConditional(entryDecoderType, decoderString.toString())
    }

}
