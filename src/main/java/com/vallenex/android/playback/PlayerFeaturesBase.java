package com.vallenex.android.playback;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.utils.ItvLog;

/**
 * Quality-of-experience reporting of a player session (Agama). The application sets the static
 * configuration at start (ItvFusionApp.initPlayerFeatures); the AGAMA_SERVER device setting, when
 * filled in, replaces the configured server. An instance follows one player: it is told which
 * asset streams and is destroyed with the player.
 */
public abstract class PlayerFeaturesBase {
    private static final String TAG = "PlayerFeaturesBase";

    public static String CONFIG_AGAMA_OPERATOR_ID = "";
    public static String CONFIG_AGAMA_SERVER_IP = "";
    public static String CONFIG_BUILD_DATE_TIME = "";

    protected final String mServer;
    protected final String mOperatorId;

    private String mAssetId;
    private String mAssetUrl;
    private PlayMode mAssetMode;
    private boolean mDestroyed;

    protected PlayerFeaturesBase(Context context) {
        String server = context != null && PreferenceSetting.AGAMA_SERVER.isEnabled
                ? PreferenceSetting.AGAMA_SERVER.getValue(context) : null;
        mServer = !TextUtils.isEmpty(server) ? server : CONFIG_AGAMA_SERVER_IP;
        mOperatorId = CONFIG_AGAMA_OPERATOR_ID;
    }

    /**
     * Reporting is on when a server is configured.
     */
    public boolean isReportingEnabled() {
        return !mDestroyed && !TextUtils.isEmpty(mServer);
    }

    /**
     * The player streams content from url in mode; a repeat of the asset already reported is
     * ignored.
     */
    public void reportStreamingAsset(CommonInfo content, String url, PlayMode mode) {
        String assetId = content != null ? content.getContentId() : null;
        if (TextUtils.equals(assetId, mAssetId) && TextUtils.equals(url, mAssetUrl) && mode == mAssetMode) {
            return;
        }
        mAssetId = assetId;
        mAssetUrl = url;
        mAssetMode = mode;
        if (isReportingEnabled()) {
            ItvLog.i(TAG, "QoE asset (server: %s) (operator: %s) (build: %s) (asset: %s) (mode: %s) (url: %s)",
                    mServer, mOperatorId, CONFIG_BUILD_DATE_TIME, assetId, mode, url);
            onStreamingAsset(assetId, url, mode);
        }
    }

    public String getReportedAssetId() {
        return mAssetId;
    }

    /**
     * Ends the session; nothing is reported afterwards.
     */
    public void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            onDestroy();
        }
    }

    protected abstract void onStreamingAsset(String assetId, String url, PlayMode mode);

    protected abstract void onDestroy();
}
