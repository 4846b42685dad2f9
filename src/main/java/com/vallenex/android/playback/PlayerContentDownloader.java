/*
 * Declares a downloader for offline video content. Callers register a callback sink, initialize it
 * with the content descriptors, then download, suspend, resume, add or remove single items and
 * release it when done. Completion with size in kilobytes, licence expiry, errors, initialization
 * and status changes with a progress value come back through the nested callback interface.
 */
package com.vallenex.android.playback;

import com.vallenex.android.offline.DownloadInfoStatus;

import java.util.List;

public interface PlayerContentDownloader {
    void initialize(List<? extends DownloadContentInfo> contentInfos);

    void download(DownloadContentInfo contentInfo);

    void resume(DownloadContentInfo downloadContentInfo);

    void suspend(DownloadContentInfo downloadContentInfo);

    void remove(DownloadContentInfo contentInfo);

    void add(DownloadContentInfo contentInfo);

    void release();

    boolean isDownloaded(String assetId);

    void setCallbacks(PlayerContentDownloaderCallbacks mCallbacks);


    interface PlayerContentDownloaderCallbacks {

        void onDownloaded(DownloadContentInfo contentInfo, long downloadedSizeInKB);

        void onDrmLicenseExpired(DownloadContentInfo contentInfo);

        void onError(DownloadContentInfo offlineVideoInfo, Exception error);

        void onInitialized(DownloadContentInfo offlineVideoInfo);

        void onStatusUpdate(DownloadContentInfo offlineVideoInfo, DownloadInfoStatus status, float progress);
    }
}
