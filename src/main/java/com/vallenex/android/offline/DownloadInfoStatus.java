package com.vallenex.android.offline;

/**
 * State of one part (download, rent or PRM key) of an offline asset, as kept by OfflineAssetObject
 * and reported by the PlayerContentDownloader.
 */
public enum DownloadInfoStatus {
    /**
     * Not started yet; waits in the queue.
     */
    Pending,
    /**
     * Under way.
     */
    InProgress,
    /**
     * Stopped for now, by the user or automatically; can be resumed.
     */
    Paused,
    /**
     * Done.
     */
    Ok,
    /**
     * Ended with an error.
     */
    Failed,
    /**
     * The rent or the download key is no longer valid.
     */
    Expired,
    /**
     * State not known, e.g. not set in restored data; holds the download queue.
     */
    Unknown
}
