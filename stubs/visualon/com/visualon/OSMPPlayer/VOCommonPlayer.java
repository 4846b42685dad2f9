package com.visualon.OSMPPlayer;

import android.view.Surface;
import android.view.View;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): the player interface, with only the members
 * the app calls. Positions are milliseconds. Events go to the VOCommonPlayerListener set with
 * setOnEventListener.
 */
public interface VOCommonPlayer extends VOCommonPlayerAssetSelection {

    // life cycle
    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam);

    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE close();

    VO_OSMP_RETURN_CODE destroy();

    VO_OSMP_RETURN_CODE suspend(boolean keepAudio);

    VO_OSMP_RETURN_CODE resume(View view);

    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VO_OSMP_RETURN_CODE setView(View view);

    VO_OSMP_RETURN_CODE setSurface(Surface surface);

    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VO_OSMP_STATE getPlayerState();

    // position
    long getPosition();

    long getMinPosition();

    long getMaxPosition();

    long getDuration();

    long setPosition(long position);

    // tracks
    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages);

    VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages);

    // display and audio
    VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio);

    VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE mode, android.graphics.Rect rect);

    VO_OSMP_RETURN_CODE mute();

    VO_OSMP_RETURN_CODE unmute();

    VO_OSMP_RETURN_CODE setVolume(float volume);

    VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed);

    // configuration
    VO_OSMP_RETURN_CODE setParameter(int id, Object value);

    VO_OSMP_RETURN_CODE addConfiguration(String json);

    VO_OSMP_RETURN_CODE setPreference(VO_OSMP_PREFERENCE preference);

    VO_OSMP_RETURN_CODE setBitrateThreshold(int lower, int upper);

    VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VO_OSMP_RETURN_CODE setInitialBufferingTime(int time);

    VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time);

    VO_OSMP_RETURN_CODE setMaxBufferingTime(int time);

    VO_OSMP_RETURN_CODE enableDSPClock(boolean enable);

    VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value);

    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path);

    // DRM and licence
    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String libApiName);

    VO_OSMP_RETURN_CODE setDRMFilePath(String path);

    VO_OSMP_RETURN_CODE setLicenseContent(byte[] data);

    VO_OSMP_RETURN_CODE setPreAgreedLicense(String key);

    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);

    // analytics
    VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable);

    VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId);

    VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid);

    // version and thumbnails
    String getVersion(VO_OSMP_MODULE_TYPE module);

    boolean isThumbnailAvailable();

    /**
     * Asks for count thumbnails evenly spread over [startTime, endTime] (ms). Each arrives as a
     * VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE event with a VOOSMPThumbnailData, then
     * VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH follows with param1 requestId and param2 a
     * VO_OSMP_THUMBNAILS_REQUEST_RESULT value.
     */
    VO_OSMP_RETURN_CODE requestThumbnails(long startTime, long endTime, int count, int requestId);
}
