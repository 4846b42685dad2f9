package com.vallenex.android.playback;

import android.text.TextUtils;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.VodAsset;

/**
 * One item the PlayerContentDownloader downloads: where it is saved, which stream and bitrate and
 * which audio and subtitle languages are wanted.
 */
public interface DownloadContentInfo {

    String getDownloadId();

    String getDownloadTitle();

    /**
     * Directory the player saves the downloaded stream in.
     */
    String getDownloadSavePathPlayer();

    PlayableResource getDownloadPlayableResource();

    long getDownloadPreferredBitrate();

    String[] getDownloadPreferredAudioLanguages();

    String[] getDownloadPreferredSubtitleLanguages();

    /**
     * The download id of content: its content id, for VOD assets only. Null for anything that can
     * not be downloaded.
     */
    static String getDownloadIfFor(CommonInfo commonInfo) {
        if (!(commonInfo instanceof VodAsset) || TextUtils.isEmpty(commonInfo.getContentId())) {
            return null;
        }
        return commonInfo.getContentId();
    }
}
