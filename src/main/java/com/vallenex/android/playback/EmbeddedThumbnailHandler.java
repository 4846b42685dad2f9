package com.vallenex.android.playback;

import android.content.Context;

import com.vallenex.android.utils.ItvLog;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOOSMPThumbnailData;

/**
 * Thumbnails embedded in the stream and decoded by the VisualOn player: each one the player
 * delivers (a VOOSMPThumbnailData) is stored in the slot of its seek position and passed on to
 * the listeners.
 */
public class EmbeddedThumbnailHandler extends ThumbnailHandler {
    private static final String TAG = "EmbeddedThumbnailHandler";

    public EmbeddedThumbnailHandler(Context context, SeekData seekData, VOCommonPlayer player, MinervaPlayer minervaPlayer) {
        super(context, seekData, minervaPlayer);
    }

    /**
     * A thumbnail arrived from the player.
     */
    public void onUpdated(Object thumbnail) {
        int index = addThumbnail(thumbnail);
        if (index >= 0) {
            onUpdated(index, m_thumbnails[index]);
        }
    }

    @Override
    protected int addThumbnail(Object o) {
        if (!(o instanceof VOOSMPThumbnailData)) {
            ItvLog.w(TAG, "Ignoring thumbnail payload " + o);
            return -1;
        }
        VOOSMPThumbnailData data = (VOOSMPThumbnailData) o;
        if (data.getData() == null) {
            return -1;
        }
        return addThumbnail(data.getTimestamp(), data.getData());
    }
}
