/*
 * Wraps a VOD asset as a download entry that carries its own download, rent and PRM state beside
 * the asset data. One constructor trims a live asset for storage and stamps its creation time, and
 * the other builds a copy through each unit's copy constructor. The rent and PRM getters turn a
 * stored finished state into Ok or Expired by checking expiry at read time, and
 * getDownloadStatusCombined folds all three statuses into one value. Size and ordering values fall
 * back to an estimate or the creation time while the real figures are still zero.
 */
package com.vallenex.android.offline;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.interfaces.impl.VodAssetImpl;
import com.vallenex.android.playback.DownloadContentInfo;

import org.json.JSONObject;

/**
 * Extension of generic downloadable vod asset object.
 */
public class OfflineAssetObject extends ItvVodAssetObject implements DownloadContentInfo {
    /**
     * All three statuses start as Pending; the rent and PRM getters pass Pending, InProgress and
     * Failed through unchanged and treat any other stored value as finished.
     */
    private DownloadInfoStatus downloadStatus = DownloadInfoStatus.Pending;
    private DownloadInfoStatus rentStatus = DownloadInfoStatus.Pending;
    private DownloadInfoStatus prmStatus = DownloadInfoStatus.Pending;
    private float downloadProgress = 0;
    private String downloadSavePathPlayer;
    private PlayableResource downloadPlayableResource;
    private long downloadPreferredBitrate;
    private long downloadCreateTs;
    private long downloadFinishTs;
    private long downloadActualSizeBytes;
    private String[] downloadPreferredAudioLanguages;
    private String[] downloadPreferredSubtitleLanguages;
    private boolean downloadIsManualPaused;
    private boolean syncBookmarkToServer;
    /**
     * Both transient fields are skipped if the object goes through Java serialization, so a
     * restored object starts with options not initialized and a last PRM response time of 0.
     */
    private transient boolean offlineOptionsInitialized;
    private transient long lastPrmResponseTs;
    private long prmDownloadKeyDurationSec;
    /**
     * Absolute expiry time in milliseconds, compared with System.currentTimeMillis(); 0 or less
     * means the key has no expiry, which isExpiredDownloadKey relies on.
     */
    private long prmDownloadKeyExpirationTs;

    /**
     * savePathPlayer is stored as given and is what getDownloadSavePathPlayer returns.
     */
    public OfflineAssetObject(ItvVodAssetObject asset, String savePathPlayer) {
        super(asset);
        downloadSavePathPlayer = savePathPlayer;
        // Set <code>null</code> of units that can be big and are not needed when downloading particular asset
        setTvnProviderUnit(null);
        setCreditsUnit(null);
        setSeason(null);
        // The series is kept as a copy read from its JSON, whose season list is emptied, so the
        // source asset's series keeps its seasons.
        JSONObject seriesJson = asset.getSeries() != null ? asset.getSeries().getSourceJSON() : null;
        setSeries(seriesJson != null ? new ItvVodSeriesObject(new ItvJSONParser<>(), seriesJson) : asset.getSeries());
        if (getSeries() != null && getSeries().getSeasonsList() != null)
            getSeries().getSeasonsList().clear();

        // Creation time in milliseconds; getDownloadOrderTs uses it until a finish time is set.
        downloadCreateTs = System.currentTimeMillis();
    }

    /**
     * Builds a copy of another download entry: each unit is rebuilt through its copy constructor
     * and the playable resource is rebuilt field by field. The language arrays are assigned by
     * reference, so both objects share them, and lastPrmResponseTs is not copied, so it starts at
     * 0.
     */
    public OfflineAssetObject(OfflineAssetObject asset) {
        super(null, null);

        // Copy each unit; credits, provider and season units are left unset
        this.setParentallyRestrictedUnit(new ParentallyRestrictedImpl(asset.getParentallyRestrictedUnit()));
        this.setCommonInfo(new CommonInfoImpl(asset.getCommonInfoUnit()));
        this.setVideoDetailsUnit(new VideoDetailsImpl(asset.getVideoDetailsUnit()));
        this.setPurchasableUnit(new PurchasableImpl(asset.getPurchasableUnit()));
        this.setPlayableUnit(new PlayableImpl(asset.getPlayableUnit()));
        this.setVodAssetUnit(new VodAssetImpl(asset.getVodAssetUnit()));
        this.setGenreUnit(new GenreImpl(asset.getGenreUnit()));
        this.setEpisodicUnit(new EpisodicImpl(asset.getEpisodicUnit()));
        this.downloadStatus = asset.downloadStatus;
        this.rentStatus = asset.rentStatus;
        this.prmStatus = asset.prmStatus;
        this.downloadProgress = asset.downloadProgress;
        this.downloadSavePathPlayer = asset.downloadSavePathPlayer;
        this.offlineOptionsInitialized = asset.offlineOptionsInitialized;
        // A source without a playable resource leaves this one null.
        if (asset.downloadPlayableResource != null)
            this.downloadPlayableResource = new PlayableResourceImpl(asset.downloadPlayableResource.getEncrypted(),
                    asset.downloadPlayableResource.getPlayableProtocol(),
                    asset.downloadPlayableResource.getPlaybackUrl(),
                    asset.downloadPlayableResource.getAnalyticsSubObjectId(),
                    asset.downloadPlayableResource.getEncryptionType(),
                    asset.downloadPlayableResource.getPadin(),
                    asset.downloadPlayableResource.getPadout(),
                    asset.downloadPlayableResource.getStartOffset(),
                    asset.downloadPlayableResource.getEndOffset(),
                    asset.downloadPlayableResource.isPCA());

        this.downloadPreferredBitrate = asset.downloadPreferredBitrate;
        this.downloadCreateTs = asset.downloadCreateTs;
        this.downloadFinishTs = asset.downloadFinishTs;
        this.prmDownloadKeyDurationSec = asset.prmDownloadKeyDurationSec;
        this.prmDownloadKeyExpirationTs = asset.prmDownloadKeyExpirationTs;
        this.downloadActualSizeBytes = asset.downloadActualSizeBytes;
        this.downloadPreferredAudioLanguages = asset.downloadPreferredAudioLanguages;
        this.downloadPreferredSubtitleLanguages = asset.downloadPreferredSubtitleLanguages;
        this.downloadIsManualPaused = asset.downloadIsManualPaused;
        this.syncBookmarkToServer = asset.syncBookmarkToServer;
    }

    @Override
    public String getDownloadId() {
        // The id comes from a static helper on DownloadContentInfo applied to this object.
        return DownloadContentInfo.getDownloadIfFor(this);
    }

    @Override
    public String getDownloadTitle() {
        return getTitle();
    }

    @Override
    public String getDownloadSavePathPlayer() {
        return downloadSavePathPlayer;
    }

    @Override
    public PlayableResource getDownloadPlayableResource() {
        return downloadPlayableResource;
    }

    /**
     * Set the PlayableResource
     */
    public void setDownloadPlayableResource(PlayableResource downloadPlayableResource) {
        this.downloadPlayableResource = downloadPlayableResource;
    }

    @Override
    public long getDownloadPreferredBitrate() {
        return downloadPreferredBitrate;
    }

    /**
     * Set the download preferred bitrate
     */
    public void setDownloadPreferredBitrate(long downloadPreferredBitrate) {
        this.downloadPreferredBitrate = downloadPreferredBitrate;
    }

    /**
     * Get the download status
     */
    public DownloadInfoStatus getDownloadStatus() {
        // A null status, from setDownloadStatus(null) or a copied null, is replaced by Unknown and
        // stored, so later reads and toString also see Unknown.
        if (downloadStatus == null) {
            downloadStatus = DownloadInfoStatus.Unknown;
        }
        return downloadStatus;
    }

    /**
     * Get the combined PRM, rent and download status
     */
    public DownloadInfoStatus getDownloadStatusCombined() {
        // Check in order
        DownloadInfoStatus prmStatus = getPrmStatus();
        // PRM is checked first, then rent, then download, and the first that is not Ok is
        // returned. Example: PRM Ok and rent Expired give Expired even if the download finished;
        // the download status is returned only when both are Ok.
        if (prmStatus != DownloadInfoStatus.Ok) {
            return prmStatus;
        }
        DownloadInfoStatus rentStatus = getRentStatus();
        if (rentStatus != DownloadInfoStatus.Ok) {
            return rentStatus;
        }
        return getDownloadStatus();
    }

    /**
     * Set the download status
     */
    public void setDownloadStatus(DownloadInfoStatus downloadInfoStatus) {
        downloadStatus = downloadInfoStatus;
    }

    /**
     * Get the rent status; a finished rent is reported as Ok or Expired
     */
    public DownloadInfoStatus getRentStatus() {
        // Any stored value other than these three counts as a finished rent, and isExpiredRent
        // decides at each call whether it is still valid, so the same stored value can read Ok now
        // and Expired later.
        if (rentStatus == DownloadInfoStatus.Failed
                || rentStatus == DownloadInfoStatus.InProgress
                || rentStatus == DownloadInfoStatus.Pending) {
            return rentStatus;
        }
        if (isExpiredRent()) {
            return DownloadInfoStatus.Expired;
        }
        return DownloadInfoStatus.Ok;
    }

    public void setRentStatus(DownloadInfoStatus downloadInfoStatus) {
        rentStatus = downloadInfoStatus;
    }

    /**
     * Get the PRM (download key) status; a finished request is reported as Ok or Expired
     */
    public DownloadInfoStatus getPrmStatus() {
        // As with rent, a finished PRM state is re-evaluated on each call: with an expiry
        // timestamp of 0 it stays Ok, and once the timestamp has passed it reads Expired.
        if (prmStatus == DownloadInfoStatus.Failed
                || prmStatus == DownloadInfoStatus.InProgress
                || prmStatus == DownloadInfoStatus.Pending) {
            return prmStatus;
        }
        if (isExpiredDownloadKey()) {
            return DownloadInfoStatus.Expired;
        }
        return DownloadInfoStatus.Ok;
    }

    public void setPrmStatus(DownloadInfoStatus prmStatus) {
        this.prmStatus = prmStatus;
    }

    /**
     * Both getters return InProgress unchanged, so this tests the stored rent and PRM values
     * directly.
     */
    public boolean isRentOrPrmInProgress() {
        return getRentStatus() == DownloadInfoStatus.InProgress
                || getPrmStatus() == DownloadInfoStatus.InProgress;
    }

    /**
     * Get the download progress
     */
    public float getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Set the download progress
     */
    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Get the download create timestamp
     */
    public long getDownloadCreateTs() {
        return downloadCreateTs;
    }

    public void setDownloadCreateTs(long downloadCreateTs) {
        this.downloadCreateTs = downloadCreateTs;
    }

    public long getDownloadFinishTs() {
        return downloadFinishTs;
    }

    public void setDownloadFinishTs(long downloadFinishTs) {
        this.downloadFinishTs = downloadFinishTs;
    }

    /**
     * Get the preferred audio language
     */
    @Override
    public String[] getDownloadPreferredAudioLanguages() {
        return downloadPreferredAudioLanguages;
    }

    /**
     * Set the download preferred audio language
     */
    public void setDownloadPreferredAudioLanguages(String[] downloadPreferredAudioLanguages) {
        this.downloadPreferredAudioLanguages = downloadPreferredAudioLanguages;
    }

    /**
     * Get the preferred subtitle language
     */
    @Override
    public String[] getDownloadPreferredSubtitleLanguages() {
        return downloadPreferredSubtitleLanguages;
    }

    /**
     * Set the download preferred subtitle language
     */
    public void setDownloadPreferredSubtitleLanguages(String[] downloadPreferredSubtitleLanguages) {
        this.downloadPreferredSubtitleLanguages = downloadPreferredSubtitleLanguages;
    }

    public boolean isDownloadIsManualPaused() {
        return downloadIsManualPaused;
    }

    public void setDownloadIsManualPaused(boolean downloadIsManualPaused) {
        this.downloadIsManualPaused = downloadIsManualPaused;
    }

    public long getPrmDownloadKeyDurationSec() {
        return prmDownloadKeyDurationSec;
    }

    public void setPrmDownloadKeyDurationSec(long prmDownloadKeyDurationSec) {
        this.prmDownloadKeyDurationSec = prmDownloadKeyDurationSec;
    }

    public long getPrmDownloadKeyExpirationTs() {
        return prmDownloadKeyExpirationTs;
    }

    public void setPrmDownloadKeyExpirationTs(long prmDownloadKeyExpirationTs) {
        this.prmDownloadKeyExpirationTs = prmDownloadKeyExpirationTs;
    }

    /**
     * The argument is added straight to System.currentTimeMillis(), so it must be in milliseconds;
     * 60000 sets an expiry one minute from now.
     */
    public void setPrmDownloadKeyExpirationFromNow(long prmKeyExpirationFromNow) {
        setPrmDownloadKeyExpirationTs(System.currentTimeMillis() + prmKeyExpirationFromNow);
    }

    /**
     * True if either the download key or the rent has expired; the same two checks produce the
     * Expired results of the PRM and rent getters.
     */
    public boolean isExpired() {
        return isExpiredDownloadKey() || isExpiredRent();
    }

    public boolean isExpiredDownloadKey() {
        // An expiry of 0 or less means no expiry. Example: an expiry of 1000 is already in the
        // past on any current clock, so the key reads expired, while 0 never does.
        return prmDownloadKeyExpirationTs > 0 && prmDownloadKeyExpirationTs < System.currentTimeMillis();
    }

    /**
     * Get the estimated download size.
     */
    public long getDownloadEstimatedSize() {
        // The bitrate is divided by 8 before multiplying, using integer division. Example: bitrate
        // 4000000 and duration 3600 give 3600 * 500000 = 1800000000; any bitrate below 8 gives 0.
        return getDuration() * (getDownloadPreferredBitrate() / 8);
    }

    /**
     * Get the actual size of the downloaded file.
     */
    public long getDownloadActualSizeBytes() {
        return downloadActualSizeBytes;
    }

    public void setDownloadActualSizeBytes(long downloadActualSizeBytes) {
        this.downloadActualSizeBytes = downloadActualSizeBytes;
    }

    /**
     * Get the download size.
     * If downloadActualSize is not yet reported, we will use estimated size.
     */
    public long getDownloadSize() {
        // Zero means the actual size was not reported; any other value, however small, is used
        // instead of the estimate.
        if (downloadActualSizeBytes != 0) {
            return downloadActualSizeBytes;
        }
        return getDownloadEstimatedSize();
    }

    public long getDownloadOrderTs() {
        // The order value is the creation time while the finish time is still 0, and the finish
        // time once it is set.
        return downloadFinishTs == 0 ? downloadCreateTs : downloadFinishTs;
    }

    /**
     * True if the offline options were initialized for this asset.
     */
    public boolean isOfflineOptionsInitialized() {
        return offlineOptionsInitialized;
    }

    public void setOfflineOptionsInitialized(boolean offlineOptionsInitialized) {
        this.offlineOptionsInitialized = offlineOptionsInitialized;
    }

    public long getLastPrmResponseTs() {
        return lastPrmResponseTs;
    }

    public boolean lastPrmResponseOlderThan(long oldestAcceptableTs) {
        // The argument is an age in milliseconds, not a timestamp: the result is true when more
        // than that much time has passed since the last response. With lastPrmResponseTs still 0,
        // the difference is the whole current clock, so any ordinary age gives true.
        return System.currentTimeMillis() - lastPrmResponseTs > oldestAcceptableTs;
    }

    public void setLastPrmResponseTs(long lastPrmResponseTs) {
        this.lastPrmResponseTs = lastPrmResponseTs;
    }

    /**
     * Records the response time, stores the key duration from the PRM source and resets the expiry
     * to 0, so the key reads as not expired until an expiry is set again.
     */
    public void setPrmKeys(PRMManager.PRMContentSource prmContentSource) {
        this.setLastPrmResponseTs(System.currentTimeMillis());
        this.setPrmDownloadKeyDurationSec(prmContentSource.downloadKeyDuration);
        setPrmDownloadKeyExpirationTs(0);
    }

    public boolean isSyncBookmarkToServer() {
        return syncBookmarkToServer;
    }

    public void setSyncBookmarkToServer(boolean syncBookmarkToServer) {
        this.syncBookmarkToServer = syncBookmarkToServer;
    }

    @Override
    public String toString() {
        String superString = super.toString();
        // The call to getDownloadStatus here can replace a null status with Unknown as a side
        // effect.
        return String.format("%s downloadStatus(%s), rentStatus(%s), prmStatus(%s) - (%s)", this.getTitle(), this.getDownloadStatus(), this.getRentStatus(), this.getPrmStatus(), superString);
    }

}
