package com.vallenex.android.itvfusion.devices;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.playback.PlayerFeaturesBase;
import com.vallenex.android.utils.ItvLog;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * The VisualOn player's quality-of-experience session (see PlayerFeaturesBase): it reports for the
 * logged-in customer and device the asset the player streams. loadNativeLibs loads the DRM
 * agent's native library once for the application, when the build ships it.
 */
public class PlayerFeatures extends PlayerFeaturesBase {
    private static final String TAG = "PlayerFeatures";

    private static boolean sNativeLibsLoaded;

    private VOCommonPlayer mPlayer;
    private final String mSubscriberId;

    /**
     * @throws ExecutionException when the session has no customer data to report for
     */
    public PlayerFeatures(VOCommonPlayer player, ManagerHolder managers) throws ExecutionException {
        super(ItvSession.getInstance() != null ? ItvSession.getInstance().getContext() : null);
        if (managers == null || managers.sessionData == null) {
            throw new ExecutionException(new IllegalStateException("No session data for player features"));
        }
        mPlayer = player;
        mSubscriberId = String.format(Locale.ROOT, "customer:%s:device:%s",
                managers.sessionData.getCustomerId(), managers.sessionData.getDeviceId());
    }

    public static synchronized void loadNativeLibs() {
        if (sNativeLibsLoaded) {
            return;
        }
        String name = CasIdProvider.getDRMLibrarySOName();
        try {
            System.loadLibrary(name);
            sNativeLibsLoaded = true;
            ItvLog.d(TAG, "Loaded lib" + name);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            ItvLog.d(TAG, "lib" + name + " is not available: " + e.getMessage());
        }
    }

    @Override
    protected void onStreamingAsset(String assetId, String url, PlayMode mode) {
        ItvLog.d(TAG, "Streaming %s for %s on %s", assetId, mSubscriberId,
                mPlayer != null ? mPlayer.getVersion(VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK) : null);
    }

    @Override
    protected void onDestroy() {
        mPlayer = null;
    }
}
