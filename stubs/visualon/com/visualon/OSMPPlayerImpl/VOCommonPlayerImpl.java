/*
 * Tracks player state, a wall-clock position, track indices and a map of every setting it is
 * given, and reports results to the listener. Nothing is decoded or rendered. The view and surface
 * are only stored. Most setters just record their argument and return VO_OSMP_ERR_NONE.
 */
package com.visualon.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available). A plain player stand-in, not a renderer: it
 * keeps the player state, the position, the tracks and the settings it is given, and sends its
 * events to the listener on the main thread as the SDK does. Licences are checked as a licence
 * server stand-in would, and always refused: every open ends with VO_OSMP_CB_LICENSE_FAIL (param1
 * the licence-failure return code) and a failed VO_OSMP_SRC_CB_OPEN_FINISHED, so no stream is
 * ever opened and playback goes down the app's own licence-failure path. No licence key or file
 * is accepted.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {

    private static final String VERSION = "stand-in";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private VOCommonPlayerListener listener;
    private VO_OSMP_STATE state = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
    private VO_OSMP_STATE stateBeforeSuspend;

    private String url;
    private VOOSMPOpenParam openParam;

    // position: the position when the clock last stopped, and the time it started running
    private long position;
    /**
     * The position comes only from SystemClock, not from decoded media. A value of -1 means the
     * clock is stopped. Otherwise getPosition adds the time since this instant: position 5000 plus
     * 2000 ms elapsed gives 7000, capped at maxPosition when that is above zero.
     */
    private long playingSince = -1;
    private long minPosition;
    private long maxPosition;
    private long duration;

    // tracks of the open stream (none: no stream opens without a licence)
    private final List<VOOSMPAssetProperty> audioTracks = new ArrayList<>();
    private final List<VOOSMPAssetProperty> subtitleTracks = new ArrayList<>();
    private int audioIndex = -1;
    private int subtitleIndex = -1;
    private int pendingAudioIndex = -1;
    private int pendingSubtitleIndex = -1;
    private boolean subtitleEnabled;
    private String[] preferredAudioLanguages;
    private String[] preferredSubtitleLanguages;

    private View view;
    private Surface surface;
    private boolean muted;
    private float volume = 1f;
    private float speed = 1f;
    private VO_OSMP_ASPECT_RATIO aspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
    private VO_OSMP_ZOOM_MODE zoomMode = VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX;

    private final Map<String, Object> settings = new HashMap<>();

    @Override
    public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam) {
        if (initParam == null || initParam.getContext() == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        settings.put("engine", engine);
        settings.put("libraryPath", initParam.getLibraryPath());
        state = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Opening needs a licence; the stand-in licence check refuses it, so the open fails
     * (asynchronously for VO_OSMP_FLAG_SRC_OPEN_ASYNC, as the SDK reports opens).
     */
    @Override
    public VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam) {
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        if (url == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        this.url = url;
        this.openParam = openParam;
        state = VO_OSMP_STATE.VO_OSMP_STATE_OPENING;

        final int licenceFail = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL.getValue();
        final Runnable refuse = () -> {
            if (state != VO_OSMP_STATE.VO_OSMP_STATE_OPENING) {
                // closed or stopped meanwhile
                return;
            }
            this.url = null;
            state = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
            sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL, licenceFail, 0, null);
            sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, licenceFail, 0, null);
        };

        // In the synchronous case, both events reach the listener before open returns. In the
        // asynchronous case, they arrive later through the handler, and only if nothing has
        // changed the OPENING state in between.
        if (flag == VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC) {
            handler.post(refuse);
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        refuse.run();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        switch (state) {
            case VO_OSMP_STATE_OPENED:
            case VO_OSMP_STATE_PAUSED:
            case VO_OSMP_STATE_STOPPED:
                state = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
                playingSince = SystemClock.elapsedRealtime();
                sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, state.getValue(), 0, null);
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            case VO_OSMP_STATE_PLAYING:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            default:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (state != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        position = getPosition();
        playingSince = -1;
        state = VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
        sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, state.getValue(), 0, null);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        playingSince = -1;
        position = 0;
        // The url is still set while an asynchronous open is pending. Stopping during that time
        // therefore gives VO_OSMP_STATE_STOPPED, which start accepts.
        if (url != null) {
            state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        } else {
            state = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        url = null;
        openParam = null;
        playingSince = -1;
        position = 0;
        minPosition = 0;
        maxPosition = 0;
        duration = 0;
        audioTracks.clear();
        subtitleTracks.clear();
        audioIndex = -1;
        subtitleIndex = -1;
        state = VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        // Drops a pending refusal or seek event, so none reaches the listener after destroy.
        handler.removeCallbacksAndMessages(null);
        listener = null;
        state = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED || state == VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        position = getPosition();
        playingSince = -1;
        stateBeforeSuspend = state;
        state = VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED;
        settings.put("suspendKeepAudio", keepAudio);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume(View view) {
        this.view = view;
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
            // The clock restarts only when the saved state was playing. Resume without an earlier
            // suspend just stores the view.
            state = stateBeforeSuspend;
            stateBeforeSuspend = null;
            if (state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                playingSince = SystemClock.elapsedRealtime();
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setView(View view) {
        this.view = view;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurface(Surface surface) {
        this.surface = surface;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_STATE getPlayerState() {
        return state;
    }

    @Override
    public long getPosition() {
        if (playingSince < 0) {
            return position;
        }
        long now = position + SystemClock.elapsedRealtime() - playingSince;
        return maxPosition > 0 ? Math.min(now, maxPosition) : now;
    }

    @Override
    public long getMinPosition() {
        return minPosition;
    }

    @Override
    public long getMaxPosition() {
        return maxPosition;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * Moves the position within [min, max] of an opened stream; VO_OSMP_CB_SEEK_COMPLETE follows.
     *
     * @return the new position, or -1 when no stream is open
     */
    @Override
    public long setPosition(long newPosition) {
        if (url == null || state == VO_OSMP_STATE.VO_OSMP_STATE_OPENING
                || state == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return -1;
        }
        // Example: with min 0 and max 10000, a request for 12000 gives 10000. With max 0 there is
        // no upper cap, only the floor at minPosition.
        long clamped = Math.max(minPosition, maxPosition > 0 ? Math.min(newPosition, maxPosition) : newPosition);
        position = clamped;
        if (playingSince >= 0) {
            playingSince = SystemClock.elapsedRealtime();
        }
        handler.post(() -> sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, (int) clamped, 0, null));
        return clamped;
    }

    @Override
    public int getAudioCount() {
        return audioTracks.size();
    }

    @Override
    public int getSubtitleCount() {
        return subtitleTracks.size();
    }

    @Override
    public VOOSMPAssetProperty getAudioProperty(int index) {
        return audioTracks.get(index);
    }

    @Override
    public VOOSMPAssetProperty getSubtitleProperty(int index) {
        return subtitleTracks.get(index);
    }

    @Override
    public VOOSMPAssetIndex getPlayingAsset() {
        final int audio = audioIndex;
        final int subtitle = subtitleEnabled ? subtitleIndex : -1;
        return new VOOSMPAssetIndex() {
            @Override
            public int getAudioIndex() {
                return audio;
            }

            @Override
            public int getSubtitleIndex() {
                return subtitle;
            }
        };
    }

    @Override
    public VO_OSMP_RETURN_CODE selectAudio(int index) {
        if (index < 0 || index >= audioTracks.size()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID;
        }
        pendingAudioIndex = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        if (index < 0 || index >= subtitleTracks.size()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID;
        }
        pendingSubtitleIndex = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        if (pendingAudioIndex >= 0) {
            audioIndex = pendingAudioIndex;
        }
        if (pendingSubtitleIndex >= 0) {
            subtitleIndex = pendingSubtitleIndex;
        }
        pendingAudioIndex = -1;
        pendingSubtitleIndex = -1;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        subtitleEnabled = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) {
        preferredAudioLanguages = languages;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) {
        preferredSubtitleLanguages = languages;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio) {
        aspectRatio = ratio;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect) {
        // The rect argument is ignored; only the mode is kept.
        zoomMode = mode;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE mute() {
        muted = true;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE unmute() {
        muted = false;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setVolume(float volume) {
        this.volume = volume;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed) {
        // The clock is rebased here, but getPosition never reads speed. The position still
        // advances one millisecond per elapsed millisecond.
        position = getPosition();
        if (playingSince >= 0) {
            playingSince = SystemClock.elapsedRealtime();
        }
        this.speed = speed;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setParameter(int id, Object value) {
        settings.put("parameter." + id, value);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE addConfiguration(String json) {
        if (json == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        settings.put("configuration." + settings.size(), json);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreference(VO_OSMP_PREFERENCE preference) {
        settings.put("preference", preference);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setBitrateThreshold(int lower, int upper) {
        settings.put("bitrateLower", lower);
        settings.put("bitrateUpper", upper);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) {
        settings.put("initialBitrate", bitrate);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBufferingTime(int time) {
        settings.put("initialBufferingTime", time);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time) {
        settings.put("playbackBufferingTime", time);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setMaxBufferingTime(int time) {
        settings.put("maxBufferingTime", time);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableDSPClock(boolean enable) {
        settings.put("dspClock", enable);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value) {
        settings.put("header." + name, value);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Fails when the capability file does not exist.
     */
    @Override
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        settings.put("deviceCapabilityFile", path);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String libApiName) {
        settings.put("drmLibrary", libName);
        settings.put("drmLibraryApi", libApiName);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMFilePath(String path) {
        if (path == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        settings.put("drmFilePath", path);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Kept only; the licence is checked (and refused) when a stream is opened.
     */
    @Override
    public VO_OSMP_RETURN_CODE setLicenseContent(byte[] data) {
        settings.put("licenseContentLength", data != null ? data.length : 0);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Kept only; the licence is checked (and refused) when a stream is opened.
     */
    @Override
    public VO_OSMP_RETURN_CODE setPreAgreedLicense(String key) {
        settings.put("preAgreedLicenseSet", key != null && !key.isEmpty());
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) {
        if (info == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        settings.put("drmVerification", info.getVerificationString());
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable) {
        settings.put("analyticsAgent", enable);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId) {
        settings.put("analyticsAppId", appId);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid) {
        settings.put("analyticsCuid", cuid);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public String getVersion(VO_OSMP_MODULE_TYPE module) {
        // Returns fixed text instead of a library build version.
        return module == VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK ? VERSION : VERSION + " (no DRM)";
    }

    /**
     * Thumbnails come from an opened, decoded stream; the stand-in opens none.
     */
    @Override
    public boolean isThumbnailAvailable() {
        return false;
    }

    @Override
    public VO_OSMP_RETURN_CODE requestThumbnails(long startTime, long endTime, int count, int requestId) {
        if (!isThumbnailAvailable()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Calls the listener on the calling thread. Only the posted open result and seek event go
     * through the main-looper handler.
     */
    private void sendEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        VOCommonPlayerListener target = listener;
        if (target != null) {
            target.onVOEvent(id, param1, param2, obj);
        }
    }
}
