/*
 * Wraps a VisualOn VOCommonPlayer engine as the concrete player behind SharedPlayer, covering
 * engine setup, stream opening, retries, suspend and resume, track selection and seek thumbnails.
 * A URL set through setVideoUrlInternal reaches setVideoSurface, which builds and configures the
 * engine once a surface exists; doStart then hands the requested URL to playVideo, which opens it
 * asynchronously. Engine callbacks arrive in onVOEvent, gated by mEnablePlayerListener, and become
 * numbered listener notifications, seeks or onError calls. onError chooses between a delayed
 * retry, a software-decoder retry or passing the error up, and can flag the engine for rebuilding
 * on the next surface.
 */
package com.vallenex.android.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.itvfusion.devices.PlayerFeatures;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.third_party.loggly.LogglyClient;
import com.vallenex.android.third_party.loggly.LogglyClientImpl;
import com.vallenex.android.utils.CommonFunc;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.SharedUtils;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPChunkInfo;
import com.visualon.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPPlaylistData;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;
import com.visualon.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.visualon.OSMPUtils.voOSChunkInfo;
import com.visualon.OSMPUtils.voOSChunkSample;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class MinervaPlayerImpl extends SharedPlayer implements MinervaPlayer, VOCommonPlayerListener {

    private static final String TAG = MinervaPlayerImpl.class.getSimpleName();

    /**
     * JSON configuration passed to addConfiguration in setupParameters each time an engine is set
     * up.
     */
    private static final String HTTP302REDIRECT_CONFIG_STRING = "{\"http302redirect\": \"true\"}";

    public static final int KEY_LANGUAGE = 1;
    /**
     * SharedPreferences key for the last bitrate reported by an adaptive-streaming bitrate-change
     * event; setupOpenParameters prefers it over the configured initial bitrate on the next open.
     */
    public static final String KEY_LAST_BITRATE = "PLAYER_LAST_USED_BITRATE";
    /**
     * Key in the session preferences under which setZoomMode stores the zoom enum name; initPlayer
     * reads it back with valueOf, so the stored text must stay a VO_OSMP_ZOOM_MODE constant name.
     */
    private static final String ZOOM_PREF_KEY = "pref_zoom_mode";

    /**
     * The engine instance; null until initPlayer runs from setVideoSurface and null again after
     * uninitPlayer, which is why most methods check it before use.
     */
    protected VOCommonPlayer mMediaPlayer = null;

    /**
     * Formatted once per instance on the first initPlayer with analytics, then reused for every
     * later engine.
     */
    private String mAnalyticsAgentId;

    /**
     * Set by the video and audio start-buffer events and cleared by the matching stop-buffer
     * events; isBuffering is true while either is set, and setVideoUrlInternal clears both before
     * each new URL.
     */
    protected boolean mVideoBufferStart;
    protected boolean mAudioBufferStart;
    /**
     * Gates onVOEvent: when false an event is still logged, marked IGNORED, but not acted on.
     * playVideo sets it before opening and stopVideo clears it.
     */
    private boolean mEnablePlayerListener;

    /**
     * mIsSuspended is set when suspend calls the engine's suspend and cleared once setVideoSurface
     * resumes it on a new view, so a repeated suspend does not suspend twice. Both flags are reset
     * when the engine is torn down.
     */
    private boolean mIsSuspended;
    private boolean mSuspendOccurred;

    /**
     * Read from resources once; when true, setupParameters also passes a pre-agreed license built
     * from two raw resources.
     */
    private final boolean mSetPreagreedLicense;
    /**
     * When true, a codec failure retries with software decoding for that attempt only, without
     * persisting the software-decoder session setting.
     */
    private boolean mResetHWDecoder;
    /**
     * One-shot flag set by onError on a codec failure; shouldUseSoftwareDecoder honours it,
     * playVideo clears it once a software-decoded open begins, and onError refuses a second codec
     * retry while it is set.
     */
    private boolean retryWithSWDecoder;

    /**
     * Set by onError for error codes 1 to 67; the next setVideoSurface call that has both a
     * surface and a URL consumes it by destroying and rebuilding the engine.
     */
    protected boolean isLastErrorRequiringRecreationOfPlayer = false;
    /**
     * Decoder choice the current engine was built for; setVideoSurface rebuilds the engine
     * whenever shouldUseSoftwareDecoder no longer matches it.
     */
    protected boolean lastPlaybackUsedSWDecoder = false;

    /**
     * Keeps initDRM from setting verification info twice on the same engine; reset along with the
     * engine.
     */
    private boolean mIsDrmSet;
    /**
     * Cleared before each open and set on the first video render; program-change events notify
     * only after rendering has begun.
     */
    private boolean mIsVideoRenderStarted;

    /**
     * DRM library name that setupParameters loaded into the current engine; playVideo compares it
     * with the library required by mProtocol to decide whether to rebuild.
     */
    private String selectedDRMLibrary;
    private DelayedStartEventTimer delayedStartEventTimer;

    private ThumbnailDisplayController mThumbnailDisplayController;
    private BatchRangedThumbnailRequester mThumbnailRequester;
    private EmbeddedThumbnailHandler mThumbnailHandler;

    private AnalyticsEntriesContainer analyticsEntriesContainer;
    private AppAnalyticsExport appAnalyticsExport;
    private LogglyClient logglyClient;

    /**
     * Live TV buffering overrides read from resources; a value of 0 or less leaves the
     * preference-based setting in place.
     */
    private int liveTvInitialBufferingTime;
    private int liveTvMaxBufferingTime;

    public MinervaPlayerImpl(Context context) {
        super(context);
        delayedStartEventTimer = new DelayedStartEventTimer();
        mIsDrmSet = false;
        mSetPreagreedLicense = context.getResources().getBoolean(R.bool.visualon_set_preagreed_license);
        mResetHWDecoder = context.getResources().getBoolean(R.bool.reset_decoder_on_every_playback);

        // The DRM native library is loaded only if its .so file exists in the app's native library
        // directory; otherwise the constructor only logs and carries on.
        String soName = CasIdProvider.getDRMLibrarySOName();
        String soFileWithPath = CommonFunc.getUserNativeLibPath(context) + "/lib" + soName + ".so";

        File file = new File(soFileWithPath);
        if (file.exists()) {
            ItvLog.d(TAG, "Before loadLibrary, lib" + soName);
            System.loadLibrary(soName);
            ItvLog.d(TAG, "After loadLibrary, lib" + soName);
        } else {
            ItvLog.d(TAG, "File " + soFileWithPath + " does not exist. Can't loadLibrary.");
        }

        // Copies the cap.xml asset that setupParameters later hands to setDeviceCapabilityByFile
        // from the user path.
        CommonFunc.copyFile(context, "cap.xml", "cap.xml");

        // Analytics objects exist only when player analytics are supported; otherwise they stay
        // null and every user of them checks for that.
        if (playerAnalyticsSupported) {
            analyticsEntriesContainer = new AnalyticsEntriesContainer(context, null);
            appAnalyticsExport = new AppAnalyticsExport(analyticsEntriesContainer);
        }

        logglyClient = new LogglyClientImpl(context.getString(R.string.loggly_url), context.getString(R.string.predef_loggly_tag));

        liveTvInitialBufferingTime = context.getResources().getInteger(R.integer.livetv_initial_buffering_time);
        liveTvMaxBufferingTime = context.getResources().getInteger(R.integer.livetv_max_buffering_time);
    }

    /**
     * @return Current playback position in milliseconds.
     */
    @Override
    protected long getPlayerCurrentPosition() {
        // Reports the position relative to the window start: with a min position of 5000 ms and an
        // engine position of 12000 ms this returns 7000. Returns -1 before an engine exists.
        return mMediaPlayer == null ? -1 : mMediaPlayer.getPosition() - mMediaPlayer.getMinPosition();
    }

    /**
     * Raw window bounds from the engine, narrowed to int; both return 0 without an engine.
     */
    public int getMinPosition() {
        return mMediaPlayer != null ? (int)mMediaPlayer.getMinPosition() : 0;
    }

    public int getMaxPosition() {
        return mMediaPlayer != null ? (int)mMediaPlayer.getMaxPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        // No engine state is checked, so any engine whose pause flag is clear counts as playing.
        return mMediaPlayer != null && !paused;
    }

    @Override
    public boolean isPaused() { return mMediaPlayer != null && paused; }

    @Override
    public void pause() {
        // The pause and the bookmark of the current position are applied only with an engine; the
        // listener is notified with type 5 either way.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            setPaused(true);
            this.setBookmark(getCurrentPosition());
        }
        notifyListener(5);
    }

    @Override
    protected void doStart() {
        // Nothing happens without a surface. Without an engine, setVideoSurface builds one; with
        // an engine, a pending requested URL is opened.
        if (mSurface != null) {
            if (mMediaPlayer == null) {
                setVideoSurface(mSurface);
            } else if (!TextUtils.isEmpty(mRequestedVideoUrl)) {
                playVideo(mRequestedVideoUrl);
            }
        }
    }

    @Override
    protected void doResume() {
        if (mMediaPlayer != null) {
            // Thumbnail requests are retried on each resume, and requestThumbnails does nothing if
            // a requester already exists. The engine is restarted only when paused, so resuming
            // during playback only refreshes thumbnails.
            requestThumbnails();

            if (isPaused()) {
                mMediaPlayer.start();
                notifyListener(6);
                setPaused(false);
            }
        }
    }

    @Override
    protected void closePlayerStream() {
        // Stops and closes the stream but keeps the engine for reuse; uninitPlayer destroys it
        // separately.
        if (mMediaPlayer != null) {
            ItvLog.d(TAG, "closePlayerStream()");
            mMediaPlayer.stop();
            mMediaPlayer.close();
        }
        // Cancels the thumbnail requester and drops the handler and display controller, so
        // requestThumbnails builds fresh ones for the next stream.
        if (mThumbnailRequester != null) {
            mThumbnailRequester.cancel();
            mThumbnailRequester = null;
            mThumbnailHandler = null;

            if (mThumbnailDisplayController != null) {
                mThumbnailDisplayController.resignActive();
                mThumbnailDisplayController = null;
            }
        }

        super.closePlayerStream();
    }

    @Override
    public void mute() {
        // The muted flag changes only when an engine exists, keeping it in step with the engine;
        // uninitPlayer resets it to false.
        if (mMediaPlayer != null) {
            mIsMuted = true;
            mMediaPlayer.mute();
        }
    }

    @Override
    public void unmute() {
        if (mMediaPlayer != null) {
            mIsMuted = false;
            mMediaPlayer.unmute();
        }
    }

    @Override
    public void zoomIn() {
        // zoomIn and zoomOut go through setZoomMode, which also persists the choice;
        // setVideoSizing does not.
        setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN);
    }

    @Override
    public void zoomOut() {
        setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX);
    }

    private void setZoomMode(VO_OSMP_ZOOM_MODE zoomMode)
    {
        if(mMediaPlayer != null) {
            mMediaPlayer.setZoomMode(zoomMode, null);
        }

        // The mode is persisted even without an engine, so initPlayer applies it to the next
        // engine.
        SharedPreferences.Editor editor = ItvSession.getInstance().getPreferences().edit();
        editor.putString(ZOOM_PREF_KEY, zoomMode.toString());
        editor.apply();
    }

    /**
     * Applies a zoom mode to the current engine without persisting it.
     */
    private void setVideoSizingInternal(VO_OSMP_ZOOM_MODE zoomMode)
    {
        if(mMediaPlayer != null) {
            mMediaPlayer.setZoomMode(zoomMode, null);
        }
    }

    @Override
    public void setVideoSizing(int videoSizingId)
    {
        // Id 1 maps to letterbox and 2 to fit-window; any other id leaves the zoom mode unchanged.
        if(1 == videoSizingId) {
            setVideoSizingInternal(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX);
        }
        else if(2 == videoSizingId) {
            setVideoSizingInternal(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW);
        }
    }

    @Override
    protected void doSeekTo(long timeMillis) {
        if (mMediaPlayer != null) {
            // Clamps the target to 0..duration and shifts it into engine time: with duration
            // 60000, min 5000 and a request of 70000, the target becomes 60000 and then 65000.
            timeMillis = Math.max(0L, Math.min(timeMillis, this.getPlayerDuration()));
            timeMillis += mMediaPlayer.getMinPosition();
            mMediaPlayer.setPosition(timeMillis);
        }
    }

    /**
     * @return Duration of video.
     * Returns -1 if it is called before the player is created in setVideoSurface()
     */
    @Override
    public long getPlayerDuration() {
        long duration = -1;

        if (mMediaPlayer != null) {
            // Duration is the width of the seekable window; when that is 0 or negative, for
            // example when max is 0, the engine's own duration is used.
            long minPosition = mMediaPlayer.getMinPosition();
            duration = mMediaPlayer.getMaxPosition() - minPosition;

            if (duration <= 0) {
                duration = mMediaPlayer.getDuration();
            }
        }

        return duration;
    }

    @Override
    protected boolean isUnterminatedStream()
    {
        // True when the engine reports no maximum position or a minimum below 1 ms; false without
        // an engine.
        return (mMediaPlayer != null) &&
            (mMediaPlayer.getMaxPosition() == 0
                || mMediaPlayer.getMinPosition() < 1);
    }

    @Override
    public boolean hasSubtitleTracks() {
        return mMediaPlayer != null && mMediaPlayer.getSubtitleCount() > 0;
    }

    @Override
    public boolean hasAudioTracks() {
        return mMediaPlayer != null && mMediaPlayer.getAudioCount() > 0 &&
                getSelectedAudioTrack() > -1;
    }

    @Override
    public String[] getSubtitleTracks() {

        if (mMediaPlayer == null) {
            return new String[0];
        }

        // Negative counts from the engine are treated as 0. A track whose property set is empty
        // keeps a null entry, so callers must allow null labels.
        int subtitleCount = Math.max(0, mMediaPlayer.getSubtitleCount());
        String[] subtitleTracks = new String[subtitleCount];

        for (int i = 0; i < subtitleCount; i++) {
            VOCommonPlayerAssetSelection.VOOSMPAssetProperty subtitleProperty = mMediaPlayer.getSubtitleProperty(i);

            if (subtitleProperty.getPropertyCount() != 0) {
                subtitleTracks[i] = (String) subtitleProperty.getValue(1);
            }
        }

        return subtitleTracks;
    }

    @Override
    public int getSelectedSubtitleTrack() {
        // Returns a 1-based index with 0 meaning subtitles off: engine index 0 with CC on gives 1,
        // and CC off gives 0 whatever the engine has selected.
        return mCcEnabled && mMediaPlayer != null ? 1 + mMediaPlayer.getPlayingAsset().getSubtitleIndex() : 0;
    }

    @Override
    protected void onSelectedSubtitleTrack(int track) {
        // Mirrors getSelectedSubtitleTrack: 0 or below turns CC off, and higher values are shifted
        // to the engine's 0-based index, so track 2 selects engine subtitle 1. The selection is
        // committed only when it differs from the playing asset.
        if (track <= 0) {
            this.setCcEnabled(false);
        } else {
            track--;
            this.setCcEnabled(true);

            if (this.mMediaPlayer.getPlayingAsset().getSubtitleIndex() != track) {
                this.mMediaPlayer.selectSubtitle(track);
                this.mMediaPlayer.commitSelection();
            }
        }
    }

    @Override
    public String[] getAudioTracks() {
        // If any track has a null label, the whole list is dropped and an empty array returned, so
        // callers get either every label or none.
        int audioCount = Math.max(0, mMediaPlayer != null ? mMediaPlayer.getAudioCount() : 0);

        String[] tracks = new String[audioCount];

        for (int i = 0; i < audioCount; i++) {
            VOCommonPlayerAssetSelection.VOOSMPAssetProperty audioProperty = mMediaPlayer.getAudioProperty(i);

            tracks[i] = (String) audioProperty.getValue(1);

            if (tracks[i] == null) {
                return new String[0];
            }
        }

        return tracks;
    }

    @Override
    public int getSelectedAudioTrack() {
        // Engine's 0-based index of the playing audio asset; hasAudioTracks treats values below 0
        // as no selection.
        return mMediaPlayer.getPlayingAsset().getAudioIndex();
    }

    @Override
    protected void onSelectedAudioTrack(int track) {
        // Audio indices pass straight through, unlike subtitle indices; the selection is committed
        // only on a change.
        if (mMediaPlayer.getPlayingAsset().getAudioIndex() != track) {
            mMediaPlayer.selectAudio(track);
            mMediaPlayer.commitSelection();
        }
    }

    @Override
    protected boolean setVideoUrlInternal(CommonInfo detailsData, PlayableResource playableResource, PlayMode mode, long position, boolean updatePosition, boolean force) {
        // Buffer flags are cleared before the base class takes the new URL, so isBuffering carries
        // nothing over from the previous stream; setVideoSurface then builds the engine or opens
        // the URL if a surface is ready.
        mVideoBufferStart = false;
        mAudioBufferStart = false;

        boolean isUrlSet = super.setVideoUrlInternal(detailsData, playableResource, mode, position, updatePosition, force);

        setVideoSurface(mSurface);

        return isUrlSet;
    }

    private void initPlayer() {
        // A fresh engine is created on every call; callers reach this only while mMediaPlayer is
        // null.
        mMediaPlayer = new VOCommonPlayerImpl();

        String soPath = CommonFunc.getUserNativeLibPath(mContext);
        soPath += '/';
        ItvLog.d(TAG, "APK path:" + soPath);

        final VO_OSMP_PLAYER_ENGINE engineType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        final VOOSMPInitParam InitParam = new VOOSMPInitParam();
        InitParam.setContext(mContext);
        InitParam.setLibraryPath(soPath);

        // A non-zero init result is routed through onError and the rest of the configuration is
        // skipped.
        VO_OSMP_RETURN_CODE returnCode = mMediaPlayer.init(engineType, InitParam);
        Log.i(TAG, String.format("init() completed with code (name: %s) (value: %d)", returnCode.name(), returnCode.getValue()));

        if (returnCode != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            onError(returnCode.getValue(), 0);
            return;
        }

        if (mContext.getResources().getBoolean(R.bool.disable_force_opengl)) {
            mMediaPlayer.setParameter(292, 1);
        }

        mMediaPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO);

        // The zoom saved by setZoomMode is restored first; setVideoSizing runs afterwards, so a
        // saved sizing id of 1 or 2 overrides it.
        final String lastZoomMode = ItvSession.getInstance().getPreferences().getString(ZOOM_PREF_KEY, "");
        if(!TextUtils.isEmpty(lastZoomMode)) {
            mMediaPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.valueOf(lastZoomMode), null);
        }

        setVideoSizing(VideoSizingOption.getSavedVideoSizingId(mContext));

        // Re-applies the current CC flag to the new engine through displayCC.
        setCcEnabled(mCcEnabled);

        if(playerAnalyticsSupported) {
            mMediaPlayer.enableAnalyticsAgent(true);
            mMediaPlayer.setAnalyticsAgentAppID(mContext.getPackageName());

            // The CUID is formatted once per instance, for example customer C1 on device D1 gives
            // customer:C1:device:D1, and is reused for later engines.
            if (mAnalyticsAgentId == null) {
                mAnalyticsAgentId = String.format(Locale.ROOT, "customer:%s:device:%s",
                    mManagers.sessionData.getCustomerId(), mManagers.sessionData.getDeviceId());

                ItvLog.i(TAG, "Enable Analytics agent with CUID: " + mAnalyticsAgentId);
            }

            mMediaPlayer.setAnalyticsAgentCUID(mAnalyticsAgentId);
        }
    }

    private void setupParameters() {
        Log.d(TAG, "setupParameters()");

        // The DRM library follows the protocol: HLS gets the HLS library and every other protocol
        // the DASH one. The name is kept in selectedDRMLibrary for the rebuild check in playVideo.
        if(mProtocol.equals(PlayableResource.Protocol.HLS)){
            selectedDRMLibrary = CasIdProvider.getHLSDRMLibraryName();
            mMediaPlayer.setDRMLibrary(
                selectedDRMLibrary, CasIdProvider.getHLSDRMLibraryAPIName());
        }
        else {
            selectedDRMLibrary = CasIdProvider.getDASHDRMLibraryName();
            mMediaPlayer.setDRMLibrary(
                selectedDRMLibrary, CasIdProvider.getDASHDRMLibraryAPIName());
        }

        String configFile = CommonFunc.getUserPath(mContext) + "/cap.xml";
        VO_OSMP_RETURN_CODE voRet = mMediaPlayer.setDeviceCapabilityByFile(configFile);

        // A device-capability failure is only logged, and setup continues.
        if (voRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            ItvLog.e(TAG, "Ignoring setDeviceCapabilityByFile() failed with code " + voRet);
        }

        voRet = mMediaPlayer.setDRMFilePath(CommonFunc.getUserPath(mContext));
        // A DRM file path failure ends setup here, leaving the license, subtitle, language,
        // redirect and analytics settings unapplied.
        if(voRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            ItvLog.e(TAG, String.format(Locale.US, "setDRMFilePath(%s) failed with code %s", CommonFunc.getUserPath(mContext), voRet));
            return;
        }

        // License data is read from the voVidDec.dat asset into a 32 KiB buffer; an IO failure is
        // only printed, and the buffer is passed on regardless.
        byte[] licenseContent = new byte[32 * 1024];
        try {
            InputStream ins = mContext.getAssets().open("voVidDec.dat");
            ins.read(licenseContent);
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setLicenseContent(licenseContent);

        if (mSetPreagreedLicense) {
            // The pre-agreed license is the trimmed text of two raw resources joined together; a
            // failure to set it also ends setup early.
            String preAgreedLicense = getLicenseKey(R.drawable.mse_pull_64_64) + getLicenseKey(R.drawable.mse_pull_32_32);

            voRet = mMediaPlayer.setPreAgreedLicense(preAgreedLicense);

            if(voRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                ItvLog.e(TAG, String.format(Locale.US, "setPreAgreedLicense() failed with code %s", voRet));
                return;
            }
        }

        mMediaPlayer.enableSubtitle(mCcEnabled);

        // Preferred languages are derived by TrackUtils from session data and the last selected
        // language.
        String[] audioLanguages = TrackUtils.getPreferredAudioLanguages(mManagers.sessionData, getLastSelectedAudioLanguage());
        String[] subtitleLanguages = TrackUtils.getPreferredSubtitleLanguages(mManagers.sessionData, getLastSelectedSubtitleLanguage());

        mMediaPlayer.setPreferredAudioLanguage(audioLanguages);
        mMediaPlayer.setPreferredSubtitleLanguage(subtitleLanguages);
        mMediaPlayer.addConfiguration(HTTP302REDIRECT_CONFIG_STRING);
        mMediaPlayer.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE);

        // The export object is bound to each new engine and registers itself as its own listener;
        // it exists only with analytics support.
        if (appAnalyticsExport != null) {
            appAnalyticsExport.setPlayer(mMediaPlayer);
            appAnalyticsExport.enableAnalyticsExport(true);
            appAnalyticsExport.setAnalyticsExportListener(appAnalyticsExport);
        }
    }

    private void setupOpenParameters() {
        // Bitrate bounds are applied only if at least one is positive; a bound of 0 is passed
        // through as it is.
        int minBitrate = PreferenceSetting.PLAYER_MINIMUM_BITRATE.getValueAsInt(mContext);
        int maxBitrate = PreferenceSetting.PLAYER_MAXIMUM_BITRATE.getValueAsInt(mContext);
        if (minBitrate > 0 || maxBitrate > 0) {
            mMediaPlayer.setBitrateThreshold(minBitrate, maxBitrate);
        }

        // The last bitrate seen in a bitrate-change event takes priority over the configured
        // initial bitrate.
        final int bitrate = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KEY_LAST_BITRATE, -1);
        final int initialBitrate = bitrate > 0 ? bitrate : PreferenceSetting.PLAYER_INITIAL_BITRATE.getValueAsInt(mContext);

        if (initialBitrate > 0) {
            // The target is one above the chosen bitrate and is dropped when it reaches a positive
            // bound: with max 3000000 and initial 2000000, 2000001 is set; with max 2000000 it is
            // ignored.
            final int bitrateToSet = initialBitrate + 1;

            if (maxBitrate > 0 && maxBitrate <= bitrateToSet || minBitrate > 0 && minBitrate >= bitrateToSet) {
                ItvLog.w(TAG, String.format(Locale.ROOT, "setPlayerSetting() setInitialBitrate() ignored because %d bps is out of bitrate threshold range(%d - %d)", bitrateToSet, minBitrate, maxBitrate));
            } else {
                mMediaPlayer.setInitialBitrate(bitrateToSet);
            }
        }

        // Each buffering preference is applied only when positive; the live TV values from
        // overridePlayerSettings are applied last and replace them.
        setPlayerSetting(PreferenceSetting.PLAYER_INITIAL_BUFFERING_TIME, mMediaPlayer::setInitialBufferingTime, "setInitialBufferingTime()");
        setPlayerSetting(PreferenceSetting.PLAYER_PLAYBACK_BUFFERING_TIME, mMediaPlayer::setPlaybackBufferingTime, "setPlaybackBufferingTime()");
        setPlayerSetting(PreferenceSetting.PLAYER_MAX_BUFFER_TIME, mMediaPlayer::setMaxBufferingTime, "setMaxBufferingTime()");

        if (mContext.getResources().getBoolean(R.bool.setting_player_enable_dsp_clock)) {
            mMediaPlayer.enableDSPClock(true);
        }

        // A custom User-Agent header is sent only when the resource string is non-empty.
        String userAgent = mContext.getResources().getString(R.string.player_custom_user_agent_string);
        if(!TextUtils.isEmpty(userAgent)){
            mMediaPlayer.setHTTPHeader("User-Agent", userAgent);
        }

        overridePlayerSettings();
    }

    private void setPlayerSetting(PreferenceSetting preferenceSetting, Functions.Consumer<Integer> settingSetter, String betterDescription) {
        // Passes the preference value to the setter only when it is above 0.
        final int value = preferenceSetting.getValueAsInt(mContext);

        if (value > 0) {
            settingSetter.accept(value);
        }
    }

    private void overridePlayerSettings() {
        // Runs after the preference-based setters in setupOpenParameters, so for live TV any
        // positive resource value takes precedence.
        if (isLiveTv()) {
            if(liveTvInitialBufferingTime > 0) {
                ItvLog.d(TAG, "overridePlayerSettings LiveTV setInitialBufferingTime=" + liveTvInitialBufferingTime);
                mMediaPlayer.setInitialBufferingTime(liveTvInitialBufferingTime);
            }
            if(liveTvMaxBufferingTime > 0) {
                ItvLog.d(TAG, "overridePlayerSettings LiveTV setMaxBufferingTime=" + liveTvMaxBufferingTime);
                mMediaPlayer.setMaxBufferingTime(liveTvMaxBufferingTime);
            }
        }
    }

    protected void initPlayerFeatures() {
        // Player features are created only while mPlayerFeatures is null, and the streaming asset
        // is reported right after; a failed creation is logged and leaves the field null.
        if(mPlayerFeatures == null) {
            try {
                mPlayerFeatures = new PlayerFeatures(mMediaPlayer, mManagers);
                reportStreamingAsset();
            } catch (ExecutionException e) {
                ItvLog.e(TAG, "Unable to start player analytics!", e);
            }
        }
    }

    private void setPlayerListenerEnabled(boolean enabled) {
        ItvLog.d(TAG, "setPlayerListenerEnabled: " + enabled);

        mEnablePlayerListener = enabled;
    }

    private void playVideo(String openUrl) {
        // Reopening the URL that is already playing only repeats the type 3 notification.
        if (openUrl.equals(mPlayerVideoUrl)) {
            ItvLog.d(TAG, "Already playing : " + openUrl);

            notifyListener(3);
            return;
        }

        // If the protocol now needs a different DRM library than the engine was set up with, the
        // engine is destroyed and rebuilt through setVideoSurface before opening.
        boolean drmLibraryChanged = requestDRMLibraryChange();
        if (drmLibraryChanged) {
            destroyPlayer();
            setVideoSurface(mSurface);
        }

        if (mSurfaceView != null) {
            mMediaPlayer.setView(mSurfaceView);
        }

        // Reset before each open, so program-change events are ignored until the new stream
        // renders.
        mIsVideoRenderStarted = false;

        // Events must be accepted before the open, because the asynchronous open reports its
        // result through onVOEvent.
        setPlayerListenerEnabled(true);

        ItvLog.d(TAG, "Play video: " + openUrl);

        final VO_OSMP_SRC_FORMAT nSrcFormat = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
        final VO_OSMP_SRC_FLAG nSrcFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        final VOOSMPOpenParam openParam = new VOOSMPOpenParam();
        String openInfo;

        // Software decoders are the default; hardware is chosen unless shouldUseSoftwareDecoder
        // holds. Clearing retryWithSWDecoder limits the codec-failure fallback to this one open.
        int playerDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        int audioDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        String decoderInfoMsg = shouldUseSoftwareDecoder() ? "software" : "hardware auto selected";

        if (shouldUseSoftwareDecoder()) {
            retryWithSWDecoder = false;
        } else {
            playerDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
            audioDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();
        }

        openInfo = String.format("Use VisualOn v%s (%s). Selected decoder: %s ",
                mMediaPlayer.getVersion(VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK),
                mMediaPlayer.getVersion(VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_DRM_VENDOR_A),
                decoderInfoMsg);

        ItvLog.i(TAG, openInfo);

        // Video and audio decoder flags are OR-ed into one value.
        openParam.setDecoderType(playerDecoder | audioDecoder);

        // For encrypted streams with a CAS server, HLS sets verification info on the engine once,
        // and every other protocol attaches a license manager to the open parameters.
        if (mIsEncrypted && ItvEdgeManager.CAS_SERVER != null) {
            if(mProtocol.equals(PlayableResource.Protocol.HLS)) {
                initDRM();
            }
            else{
                String licenseUrl = (String) mPlayableResource.getProtocolData("PROTOCOL_DATA_LICENSE_URL");
                openParam.setDrmLicenseManager(getDrmLicenseManager(licenseUrl));
            }
        }

        // Reapplied on every open, so changed bitrate and buffering preferences take effect on the
        // next stream.
        setupOpenParameters();

        mMediaPlayer.open(openUrl, nSrcFlag, nSrcFormat, openParam);

        // The URL is recorded as playing and the request cleared, so doStart will not reopen it
        // and a repeat call for it only notifies.
        mPlayerVideoUrl = openUrl;
        mRequestedVideoUrl = null;

        if(analyticsEntriesContainer != null) {
            setAnalyticsEntryContentURl();
            analyticsEntriesContainer.setDeviceIP(StbManager.getIpAddress(mContext));
        }
    }

    private VOOSMPDrmLicenseManager getDrmLicenseManager(String licenseUrl){
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DRM_TYPE", 2);
        // An empty license URL becomes a null LA_URL entry, and a null URL is stored as null as
        // well because the equals check is false.
        if("".equals(licenseUrl)) {
            map.put("LA_URL", null);
        }
        else {
            map.put("LA_URL", licenseUrl);
        }
        map.put("CUSTOM_DATA", null);
        map.put("LICENSE_RETRIEVER", null);

        VOOSMPDrmLicenseManager licenseManager = VOOSMPLicenseManager.newLicenseManager();
        licenseManager.addPreference(map);

        return licenseManager;
    }

    private boolean requestDRMLibraryChange() {
        // Compares the library required by mProtocol with selectedDRMLibrary; a null
        // selectedDRMLibrary gives true.
        String currentDRMLibrary = PlayableResource.Protocol.DASH.equals(mProtocol) ? CasIdProvider.getDASHDRMLibraryName() : CasIdProvider.getHLSDRMLibraryName();

        return !currentDRMLibrary.equals(selectedDRMLibrary);
    }

    private void setAnalyticsEntryContentURl() {
        // The content URL joins the playing URL and the content id, so URL u and id 7 give "u
        // (7)"; nothing is set until both the container and videoDetails exist.
        if(analyticsEntriesContainer != null && videoDetails != null){
            analyticsEntriesContainer.setContentUrl(String.format("%s (%s)", mPlayerVideoUrl, videoDetails.getContentId()));
        }
    }

    @Override
    protected void stopVideo() {
        // Events are disabled first, so callbacks during shutdown are logged but not handled.
        setPlayerListenerEnabled(false);

        super.stopVideo();
    }

    @Override
    public boolean canStopVideoOnActivityStop() {
        // True only above API level 26.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    @Override
    public boolean isActive(){
        // Active means an engine exists and a URL is either playing or pending.
        return mMediaPlayer != null && (mPlayerVideoUrl != null || mRequestedVideoUrl != null);
    }

    @Override
    public boolean isBuffering(){
        return mAudioBufferStart || mVideoBufferStart;
    }

    @Override
    public void uninitPlayer() {
        // This closes the stream and destroys the engine, as destroyPlayer does; both set
        // mMediaPlayer to null, so the next setVideoSurface builds a new engine.
        uninitPlayer(true, true);
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed)
    {
        // The engine is called only when the speed actually changes.
        if(Float.compare(currentPlaybackSpeed, playbackSpeed) != 0) {
            mMediaPlayer.setAudioPlaybackSpeed(playbackSpeed);
            currentPlaybackSpeed = playbackSpeed;
        }
    }

    @Override
    public boolean supportsPlaybackSpeed()
    {
        return allowPlaybackSpeed;
    }

    @Override
    public void destroyPlayer() {
        uninitPlayer(true, true);
    }

    protected void uninitPlayer(boolean closeStream, boolean destroyMediaPlayer) {
        // Does nothing without an engine. Otherwise the stream is optionally closed, analytics
        // export and player features are torn down, and every per-engine flag is reset so the next
        // setVideoSurface starts clean.
        if (mMediaPlayer != null) {
            if (closeStream) {
                closePlayerStream();
            }

            if (appAnalyticsExport != null) {
                appAnalyticsExport.destroy();
            }

            destroyPlayerFeatures();

            if (destroyMediaPlayer) {
                mMediaPlayer.destroy();
            }

            mMediaPlayer = null;
            mIsSuspended = false;
            mSuspendOccurred = false;
            mErrorOccurred = false;
            mIsSurfaceSet = false;
            mIsMuted = false;
            mIsDrmSet = false;
        }
    }

    @Override
    protected void onError(int errorCode, int extra) {
        ItvLog.d(TAG, "onError()", new RuntimeException());

        if (mMediaPlayer != null) {
            // The engine's listener is detached at once, so no further events arrive until
            // setVideoSurface attaches it again.
            mMediaPlayer.setOnEventListener(null);
        }

        mErrorOccurred = true;
        // Codes 1 to 67 mark the engine for rebuilding on the next setVideoSurface.
        isLastErrorRequiringRecreationOfPlayer = errorCode > 0 && errorCode < 68;

        boolean retry = false;

        // A codec failure gets one software-decoder retry, and only if the session allows a
        // decoder change, no retry has happened yet and none is pending; the setting is persisted
        // unless the decoder is reset on every playback.
        if (errorCode == ERROR_CODEC_NOT_SUPPORT && ItvSession.getInstance().canChangePlayerDecoder() && retryPlaybackCounter == 0 && !retryWithSWDecoder) {
            ++retryPlaybackCounter;
            if (!mResetHWDecoder) {
               ItvSession.getInstance().setSoftwareDecoderEnabled(true, true);
            }
            retryWithSWDecoder = true;
            retry = true;
            ItvLog.d(TAG, "Retry playback with software decoder.");
        } else if (errorCode == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue()) {
            ItvLog.d(TAG, "Show internet error on download fail.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SharedUtils.isConnectedToInternet(getActivity())) {
                // if user doesn't have internet connection, we skip retry and show internet connection error
                retryPlaybackCounter = 3;
            }
            // Reroutes the failure as a network error through a nested call; with the counter at 3
            // that call cannot retry and reaches super.onError.
            onError(ERROR_NO_INTERNET_OR_NETWORK_CONNECTION, extra);
            return;   // prevent player to show download error and show internet connection error instead
        } else if (errorCode != 0 && retryPlaybackCounter < 3) {
            retry = true;
            ++retryPlaybackCounter;
            ItvLog.d(TAG, "Retry playback - " + retryPlaybackCounter + ".");
        }

        if (retry) {
            // The delay grows by one second per attempt and is capped: the second retry waits 2000
            // ms unless mRetryDelayMaxMillis is smaller.
            final int delay = Math.min(retryPlaybackCounter * 1000, mRetryDelayMaxMillis);
            retryPlayback(delay);
        } else {
            // Giving up resets the counter, so the next stream starts with a full retry budget.
            retryPlaybackCounter = 0;

            super.onError(errorCode, extra);
        }
    }

    @Override
    public void setVideoAspectRatio(float videoAspectRatio) {
        super.setVideoAspectRatio(videoAspectRatio);

        // A ratio of 0 leaves the engine's aspect ratio unchanged.
        if (mMediaPlayer == null || videoAspectRatio == 0)
            return;

        // Each band is open at both ends, so 1.333 selects 4:3 and 1.777 selects 16:9, while a
        // ratio outside every band, such as 1.5, throws. setVideoSurface calls this with
        // mVideoAspectRatio, so that field must be 0 or fall inside a band.
        if (videoAspectRatio > 0.9f && videoAspectRatio < 1.1f) {
            mMediaPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_11);
        } else if (videoAspectRatio > 1.3f && videoAspectRatio < 1.4f) {
            mMediaPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_43);
        } else if (videoAspectRatio > 1.7f && videoAspectRatio < 1.8f) {
            mMediaPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169);
        } else if (videoAspectRatio > 1.9f && videoAspectRatio < 2.1f) {
            mMediaPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_21);
        } else if (videoAspectRatio > 2.3f && videoAspectRatio < 2.4f) {
            mMediaPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_2331);
        } else {
            throw new UnsupportedOperationException("Unsupported video aspect ratio by VisualOn player: " + videoAspectRatio);
        }
    }

    @Override
    public void setVideoSurface(Surface surface) {
        // Compared by reference, so handing over the same Surface again counts as unchanged.
        boolean surfaceChanged = this.mSurface != surface;

        mSurface = surface;

        // A null surface is set on suspend; a new surface is set when the player is resumed from the background
        if (mSurface != null && (!TextUtils.isEmpty(mRequestedVideoUrl) || !TextUtils.isEmpty(mPlayerVideoUrl))) {
            // A flagged error or a changed decoder choice forces a full rebuild; playback data is
            // saved before destroyPlayer and restored after it, and the new decoder choice is
            // recorded.
            if (isLastErrorRequiringRecreationOfPlayer || lastPlaybackUsedSWDecoder != shouldUseSoftwareDecoder()) {
                isLastErrorRequiringRecreationOfPlayer = false;

                savePlaybackData();

                destroyPlayer();

                restoreSavedPlaybackData();

                lastPlaybackUsedSWDecoder = shouldUseSoftwareDecoder();
            }

            // Setup order matters: setupParameters and initPlayerFeatures both use the engine that
            // initPlayer creates.
            if (mMediaPlayer == null) {
                ItvLog.d(TAG, String.format(Locale.ROOT, "setVideoSurface(): DO INIT PLAYER", surface));

                initPlayer();

                setupParameters();

                initPlayerFeatures();
            }

            // Reattached on every call, because onError detaches it.
            mMediaPlayer.setOnEventListener(this);

            ItvLog.d(TAG, String.format(Locale.ROOT, "setVideoSurface() do set surface (surface: %s)", surface));

            // track surface view reference
            mSurfaceView = getSurfaceView();
            setVideoAspectRatio(mVideoAspectRatio);
            // The surface is attached only when it changed or was never set. After a suspend the
            // engine resumes on the new view, is started again if it is still in the opened state,
            // and is told the surface change is done; without a view, setSurface is used.
            if (surfaceChanged || !mIsSurfaceSet) {
                if (mSurfaceView != null) {
                    if (mIsSuspended) {
                        mMediaPlayer.resume(mSurfaceView);
                        if (mMediaPlayer.getPlayerState() == VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                            ItvLog.d(TAG, "Call start() again due to VO_OSMP_STATE_OPENED state");
                            mMediaPlayer.start();
                        }
                        mMediaPlayer.setSurfaceChangeFinished();
                        mIsSuspended = false;
                    } else if (surfaceChanged) {
                        mMediaPlayer.resume(mSurfaceView);
                    }
                } else {
                    mMediaPlayer.setSurface(surface);
                }

                // Marking the surface as set keeps a repeat call with the same surface from
                // reattaching and restarting.
                mIsSurfaceSet = true;
                start();

                notifyListener(0);
            }
        } else if (mSurface == null) {
            // On a null surface the view reference is dropped, or the engine's surface is cleared
            // when no view was in use.
            mIsSurfaceSet = false;

            if (mSurfaceView != null) {
                mSurfaceView = null;
            } else if (mMediaPlayer != null){
                mMediaPlayer.setSurface(null);
            }
        }
    }

    @Override
    public void suspend(int suspendMode) {

        if (mMediaPlayer == null) {
            return;
        }

        // Surfaces are dropped so the next setVideoSurface sees a change; a non-zero position
        // becomes both mPosition and the bookmark for resuming.
        if (isActive()) {
            long playbackBookmark = getCurrentPosition();
            mSurface = null;
            mSurfaceView = null;
            if(playbackBookmark != 0) {
                mPosition = playbackBookmark;
                setBookmark(playbackBookmark);
            }
        }

        if (suspendMode != 3) {
            // Other modes suspend the engine only once until setVideoSurface resumes it.
            if (!mIsSuspended) {
                mIsSuspended = true;
                mMediaPlayer.suspend(false);
                mSuspendOccurred = true;
            }
        } else { // mode 3: stop player and release the stream
            // Playback data is saved first and restored after stopVideo and the tracking release.
            savePlaybackData();
            stopVideo();
            releaseStream();
            restoreSavedPlaybackData();
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume);
        }
    }

    private void releaseStream(){
        // Releases the tracking stream only if the tracking manager already exists; an
        // instantiation failure is logged.
        if(TrackingDataManager.isInstantiated()) {
            try {
                TrackingDataManager.getInstance().releaseStream();
            } catch (InstantiationException e) {
                ItvLog.d(TAG, "Unable to releaseStream", e);
            }
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        // Every event is logged before the gate, so ignored events still show up in the log.
        logEvent(id, param1, param2, obj);

        if (!mEnablePlayerListener)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        switch (id) {
            case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
                // Size changes with a zero or negative dimension are dropped.
                if(param1 > 0 && param2 > 0) {
                    onVideoSizeChanged(param1, param2);
                }
                break;

            case VO_OSMP_CB_PLAYSTATE_CHANGED:
                notifyListener(9, param1, param2);
                break;

            case VO_OSMP_SRC_CB_OPEN_FINISHED:
                if (param1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                    // Playback starts only after a successful open with the engine in the opened
                    // state; any other result is ignored here.
                    if (mMediaPlayer.getPlayerState() == VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                        playWatch("OPEN_FINISHED: ");

                        // Only plain VOD resumes by seeking to mPosition here; restart TV and
                        // recordings seek after the first video frame instead.
                        boolean seekNeeded = isRestartTvStream() || isRecordingOrCUTV();

                        if (!seekNeeded && !isLiveTv() && mPosition > 0) {
                            seekTo(mPosition);
                        } else if (isRestartTvStream() && mPosition == 0) {
                            // restart from the beginning keeps a non-zero position
                            mPosition = 1;
                        }

                        final VO_OSMP_RETURN_CODE code = mMediaPlayer.start();

                        displayCC();

                        // A failed start becomes an onError call with the engine's code; a
                        // successful one sends type 8.
                        if (code == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                            notifyListener(8);
                        } else {
                            ItvLog.e(TAG, "VOCommonPlayer.start() failed with error: " + code);

                            onError(code.getValue(), 0);
                        }
                    }
                }
                break;

            case VO_OSMP_CB_ERROR:
            case VO_OSMP_SRC_CB_CONNECTION_FAIL:
            case VO_OSMP_SRC_CB_DRM_FAIL:
            case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
            case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
            case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
            case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
            case VO_OSMP_CB_LICENSE_FAIL:
                // These errors go to the logging client and then to onError with the engine's
                // parameters.
                processLogglyError(id, param1);
                onError(param1, param2);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
                // Warnings become errors only for an HTTP 403 or a connection failure reported in
                // the playlist data.
                if (obj instanceof VOOSMPPlaylistData) {
                    VOOSMPPlaylistData playlist = (VOOSMPPlaylistData) obj;
                    if (playlist.getErrorType() == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_HTTP_ERROR
                            && playlist.getErrorCode() == 403) {
                        onError(param1, param2);
                    } else if (playlist.getErrorType() == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_CONNECTION_FAIL) {
                        onError(param1, param2);
                    }
                }
                break;

            case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
                // HTTP download failures count as errors only while the engine is not playing;
                // during playback they are ignored.
                if (mMediaPlayer.getPlayerState() != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                    onError(param1, param2);
                }
                break;

            case VO_OSMP_CB_VIDEO_RENDER_START:
                notifyListener(2);

                // For resumed restart TV and recordings, the position falls back to the content
                // position times 1000 when mPosition is negative, and notification 3 is deferred
                // to delayedStartEventTimer, which the seek-complete event checks.
                if (isResumingRestartTV() || isRecordingOrCUTV())
                {
                    final long seekPosition = mPosition >= 0 ? mPosition : ((Playable)getCurrentContent()).getPosition() * 1000;

                    delayedStartEventTimer.start(PlaybackUtils.isOngoingRecording(getCurrentContent()),
                            () -> notifyListener(3));

                    seekTo(seekPosition);
                }
                else
                {
                    notifyListener(3);
                }

                mIsVideoRenderStarted = true;
                break;

            case VO_OSMP_CB_AUDIO_RENDER_START:
                notifyListener(11);
                break;

            case VO_OSMP_CB_SEEK_COMPLETE:
                notifyListener(10);

                // For those streams the position is consumed and the timer marked seek-complete;
                // checkStart then fires the deferred notification if its conditions are met.
                if (isResumingRestartTV() || isRecordingOrCUTV())
                {
                    mPosition = 0;

                    delayedStartEventTimer.setSeekCompleted(true);
                }

                delayedStartEventTimer.checkStart();

                stopPlayWatch();
                break;

            case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
                if (mIsVideoRenderStarted) {
                    notifyListener(2);
                }
                break;

            case VO_OSMP_CB_VIDEO_START_BUFFER:
            case VO_OSMP_CB_AUDIO_START_BUFFER:
                if (id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER) {
                    mVideoBufferStart = true;
                } else {
                    mAudioBufferStart = true;
                }
                notifyListener(0);
                break;

            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
            case VO_OSMP_CB_AUDIO_STOP_BUFFER:
                if (id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER) {
                    mVideoBufferStart = false;
                } else {
                    mAudioBufferStart = false;
                }

                // When video stops buffering while audio still buffers, isBuffering stays true and
                // no type 1 is sent until audio stops as well.
                if (!isBuffering()) {
                    notifyListener(1);
                }
                break;

            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                // Bitrate changes are stored as the last bitrate for the next setupOpenParameters.
                if (VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(param1) == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE) {
                    ItvLog.d(TAG, "Set last known bitrate to " + param2);
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(KEY_LAST_BITRATE, param2).apply();
                }
                break;

            case VO_OSMP_CB_PLAY_COMPLETE:
                // The bookmark is reset so the next playback starts from the beginning, and
                // stopVideo then disables event handling.
                setBookmark(0);
                mListener.onPlayComplete();
                stopVideo();
                break;
            case VO_OSMP_CB_CODEC_NOT_SUPPORT:
                processLogglyError(id, param1);
                // Codec failures are reported as ERROR_CODEC_NOT_SUPPORT, so onError can try the
                // software decoder.
                onError(ERROR_CODEC_NOT_SUPPORT, param2);
                break;
            case VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE:
            case VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE:
                // Thumbnail updates reach the handler only while one exists; closePlayerStream and
                // setSeekData drop it.
                if(mThumbnailHandler != null) {
                    mThumbnailHandler.onUpdated(obj);
                }
                break;
            case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
                // Download failures are only logged, never raised as errors.
                processLogglyError(id, param1);
                break;

            case VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH:
                if(mThumbnailHandler != null) {
                    // Any result other than FAILED counts as success.
                    boolean downloadedSuccessful = VO_OSMP_THUMBNAILS_REQUEST_RESULT.valueOf(param2) != VO_OSMP_THUMBNAILS_REQUEST_RESULT.VO_OSMP_THUMBNAILS_REQUEST_FAILED;

                    if(!downloadedSuccessful){
                        ItvLog.e(TAG, "Failed to download video thumbnails!");
                    }
                    mThumbnailHandler.onThumbnailRequestFinished(downloadedSuccessful, param1);
                }
                break;
        }

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void processLogglyError(VO_OSMP_CB_EVENT_ID id, int param1) {
        // License failures are sent with MEDIUM priority and the listed source and decoder errors
        // with HIGH; any other event is not sent.
        if (id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL) {
            logglyClient.send(getPlayerVersion(), sessionDataManager, mVideo, param1, id.toString(), "MEDIUM");
        } else if (
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR ||
            id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT) {

            logglyClient.send(getPlayerVersion(), sessionDataManager, mVideo, param1, id.toString(), "HIGH");
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj) {
        // Synchronous events are acknowledged without any action.
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void initDRM() {
        // Verification info is set once per engine; uninitPlayer clears the flag.
        if (mIsDrmSet) {
            return;
        }

        VOOSMPVerificationInfo verificationInfo = new VOOSMPVerificationInfo();
        verificationInfo.setDataFlag(1);
        verificationInfo.setVerificationString(ItvEdgeManager.CAS_SERVER);
        mMediaPlayer.setDRMVerificationInfo(verificationInfo);
        mIsDrmSet = true;
    }

    @Override
    public void setCcEnabled(boolean ccEnabled) {
        super.setCcEnabled(ccEnabled);
        displayCC();
    }

    private void displayCC() {
        // Pushes the CC flag only when an engine exists; otherwise initPlayer and setupParameters
        // apply it to the next engine.
        if(mMediaPlayer != null) {
            ItvLog.d(TAG, "enableSubtitle: " + mCcEnabled);
            mMediaPlayer.enableSubtitle(mCcEnabled);
        }
    }

    private void logEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        final int severity = getEventSeverity(id);

        // Severity 3 and above is not logged, so only events that getEventSeverity lists are
        // written.
        if (severity < 3) {
            final String eventFormat = "VO_Event %s (name: %s) (value: %d) (param1: %s) (param2: %d), (object: %s)";
            String message = String.format(Locale.ROOT, eventFormat, mEnablePlayerListener ? "" : "IGNORED",
                id.name(), id.getValue(), paramToString(id, param1), param2, String.valueOf(obj));

            ItvLog.log(severity, TAG, message, null);

            // Known payload types add a second line with their details; unknown payloads add
            // nothing.
            if (obj != null) {
                if (obj instanceof VOOSMPChunkInfo) {
                    VOOSMPChunkInfo chunk = (VOOSMPChunkInfo)obj;

                    message = String.format(Locale.ROOT, "VO_Event %s (info.errorCode: %d) (info.url: %s)",
                            id.name(), chunk.getErrorCode(), chunk.getURL());
                } else if (obj instanceof voOSChunkInfo) {
                    voOSChunkInfo chunk = (voOSChunkInfo)obj;

                    message = String.format(Locale.ROOT, "VO_Event %s (info.PeriodSequenceNumber: %d) (info.url: %s) (info.startTime: %d) (info.duration: %d)",
                            id.name(), chunk.PeriodSequenceNumber(), chunk.Url(), chunk.StartTime(), chunk.Duration());
                } else if (obj instanceof VOOSMPPlaylistData) {
                    VOOSMPPlaylistData playList = (VOOSMPPlaylistData)obj;

                    message = String.format(Locale.ROOT, "VO_Event %s (playList.errorType: %s) (playList.errorCode: %d) (playlistType: %s) (url: %s) (newUrl: %s)",
                            id.name(), playList.getErrorType(), playList.getErrorCode(), playList.getPlaylistType(), playList.getUrl(), playList.getNewUrl());
                } else if (obj instanceof voOSChunkSample) {
                    voOSChunkSample chunk = (voOSChunkSample)obj;

                    message = String.format(Locale.ROOT, "VO_Event %s (chunk.periodSequenceNumber: %d) (chunk.startTime: %d) (chunk.sampleTime: %d)",
                            id.name(), chunk.getPeriodSequenceNumber(), chunk.getChunkStartTime(), chunk.getSampleTime());
                } else {
                    message = null;
                }
                if (message != null) {
                    ItvLog.log(severity, TAG, message, null);
                }
            }
        }
    }

    private static String paramToString(VO_OSMP_CB_EVENT_ID id, int param) {
        final Enum<?> eventType;

        switch (id) {
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                // Adaptive-streaming events show the enum name followed by the number, as NAME(n);
                // other events show the bare number.
                eventType = VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(param);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
                eventType = VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(param);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                eventType = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(param);
                break;
            default:
                return String.valueOf(param);
        }

        return String.format(Locale.ROOT, "%s(%d)", eventType, param);
    }

    // Log severity by event ordinal; only severities below 3 are logged
    private static int getEventSeverity(VO_OSMP_CB_EVENT_ID id) {
        // Depends on the declaration order of VO_OSMP_CB_EVENT_ID, so reordering that enum changes
        // which events are logged.
        switch (id.ordinal()) {
            case 0:
            case 11:
            case 21:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 69:
            case 70:
            case 76:
                return 0;
            case 77:
                return 1;
            default:
                return 4;
        }
    }

    private String getLicenseKey(int resourceId) {
        String key = LayoutUtils.getFromStream(mContext, mContext.getResources().openRawResource(resourceId), 31);
        // A null read gives an empty key, so a missing key adds nothing to the joined license.
        return key == null ? "" : key.trim();
    }

    @Override
    public String getPlayerVersion() {
        // Get player version info
        if (mMediaPlayer == null) {
            return null;
        }
        // Prefixed with VO; null without an engine, as in getDrmVersion.
        return "VO " + mMediaPlayer.getVersion(VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK);
    }

    @Override
    public String getDrmVersion() {
        // Get DRM version info
        if (mMediaPlayer == null)
            return null;
        return mMediaPlayer.getVersion(VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_DRM_VENDOR_A);
    }

    private boolean isThumbnailsAvailable(){
        return mMediaPlayer != null && mMediaPlayer.isThumbnailAvailable();
    }

    @Override
    protected void notifyListenerOnMainThread(int type, int arg1, int arg2) {
        // Runs after the base notification: type 3 starts thumbnail requests and, like type 10,
        // resigns the thumbnail display controller.
        super.notifyListenerOnMainThread(type, arg1, arg2);

        switch (type) {
            case 3:
                requestThumbnails();
                // fall through
            case 10:
                if (mThumbnailDisplayController != null) {
                    mThumbnailDisplayController.resignActive();
                }
            break;
        }
    }

    @Override
    public byte[][] getThumbnailsData() {
        // Relies on mThumbnailHandler, which exists only after requestThumbnails has built it.
        return mThumbnailHandler.getThumbnailsData();
    }

    @Override
    public void setSeekData(SeekData seekData)
    {
        super.setSeekData(seekData);

        // Any requester built for the old seek data is cancelled and dropped; new seek data starts
        // a fresh request.
        if (mThumbnailRequester != null) {
            mThumbnailRequester.cancel();
            mThumbnailRequester = null;
            mThumbnailHandler = null;

            if (mThumbnailDisplayController != null) {
                mThumbnailDisplayController.resignActive();
                mThumbnailDisplayController = null;
            }
        }

        if (seekData != null) {
            requestThumbnails();
        }
    }

    private void requestThumbnails(){
        // Needs thumbnails enabled, no current requester, seek data and engine support; otherwise
        // nothing is built.
        if(!configUseThumbs) {
            return;
        }
        if(mThumbnailRequester == null && getSeekData() != null && isThumbnailsAvailable()) {
            ItvLog.d(TAG, "requestThumbnails() started.");

            mThumbnailRequester = new BatchRangedThumbnailRequester(mMediaPlayer, this, 1, mSeekData);
            mThumbnailHandler = new EmbeddedThumbnailHandler(mContext, mSeekData, mMediaPlayer, this);
            // The handler feeds its results to the requester, to the external thumbnail listener
            // and, when present, to the display controller, in that registration order.
            mThumbnailHandler.addRequestFinishListener(mThumbnailRequester);
            mThumbnailHandler.addRequestFinishListener(new ThumbnailRequestResultListener() {
                @Override
                public void onThumbnailRequestResultUpdated(int width, byte[] result) {
                    if(mThumbnailListener != null) {
                        mThumbnailListener.thumbnailReceived(width, result);
                    }
                }

                @Override public void onThumbnailRequestResultFinished(boolean success, long requestId) {}
            });

            View thumbnailView = getThumbnailView();
            // A display controller is built only when the thumbnail view is an ImageView; a user
            // seek already in progress is picked up at once.
            if(thumbnailView instanceof ImageView) {
                mThumbnailDisplayController = new ThumbnailDisplayController(thumbnailView.getContext(), mSeekData, mThumbnailHandler.getThumbnailsData(), mThumbnailRequester);
                mThumbnailHandler.addRequestFinishListener(mThumbnailDisplayController);
                mThumbnailDisplayController.setThumbnailView((ImageView)thumbnailView);

                if(mIsTrackingUserSeek) {
                    mThumbnailDisplayController.onStartTrackingTouch();
                }
            }

            mThumbnailRequester.request();
        }
    }

    @Override
    public void onUserSeekStarted() {
        super.onUserSeekStarted();
        if(mThumbnailDisplayController != null) {
            mThumbnailDisplayController.onStartTrackingTouch();
        }
    }

    @Override
    public void onUserSeekPositionChanged(long progress)
    {
        // Progress goes to the requester only when the controller exists and does not handle the
        // position itself.
        if(mThumbnailDisplayController != null && !mThumbnailDisplayController.onUserSeekPositionChanged(progress)) {
            if (mThumbnailRequester != null) {
                mThumbnailRequester.onProgressChanged(progress);
            }
        }
    }

    @Override
    public void onUserSeekFinished(boolean playing) {
        super.onUserSeekFinished(playing);
        if(mThumbnailDisplayController != null) {
            mThumbnailDisplayController.onStopTrackingTouch();
        }
    }

    @Override
    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        AnalyticsListener old = this.analyticsListener;
        super.setAnalyticsListener(analyticsListener);
        // Also forwarded to the analytics container when analytics are supported.
        if (analyticsEntriesContainer != null) {
            analyticsEntriesContainer.setAnalyticsListener(analyticsListener);
        }
    }

    @Override
    public void setDetailsObject(CommonInfo detailsObject) {
        super.setDetailsObject(detailsObject);
        // Refreshes the content URL, which includes the new content id.
        setAnalyticsEntryContentURl();
    }

    @Override
    public void resetAnalytics() {
        super.resetAnalytics();
        if(analyticsEntriesContainer != null){
            analyticsEntriesContainer.reset();
        }
    }

    private boolean shouldUseSoftwareDecoder() {
        // Software decoding applies while a codec-failure retry is pending or when the session
        // setting enables it.
        return retryWithSWDecoder || ItvSession.getInstance().isSoftwareDecoderEnabled();
    }
}
