/*
 * Holds one stream's values in plain fields. The ten-argument constructor that
 * PlayableResource.makePrivate uses sets them, and in this class only the URL, the protocol data
 * and the header map can change afterwards. isEncrypted and getEncrypted read the same flag. The
 * protocol data and header maps start empty and are recreated if found null.
 */
package com.vallenex.android.interfaces.impl;

import com.vallenex.android.interfaces.PlayableResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain {@link PlayableResource}. Header parameters and protocol data belong to one playback
 * session and are not stored offline.
 */
public class PlayableResourceImpl implements PlayableResource {
    private static final String TAG = "PlayableResourceImpl";

    private boolean mEncrypted;
    private Protocol mPlayableProtocol;
    private String mPlaybackUrl;
    private String mAnalyticsSubObjectId;
    private String mEncryptionType;
    private int mPadin;
    private int mPadout;
    private int mStartOffset;
    private int mEndOffset;
    private boolean mPCA;
    /**
     * getHeaderParams hands out this map itself, so callers add headers to it directly.
     */
    private Map<String, String> mHeaderParams = new HashMap<>();
    private Map<String, Object> mProtocolData = new HashMap<>();

    public PlayableResourceImpl() {
    }

    /**
     * Takes its arguments in the order makePrivate passes them. Header params and protocol data
     * are not arguments, so a copy made this way starts with empty maps.
     */
    public PlayableResourceImpl(boolean encrypted, Protocol playableProtocol, String playbackUrl,
                                String analyticsSubObjectId, String encryptionType, int padin,
                                int padout, int startOffset, int endOffset, boolean pca) {
        mEncrypted = encrypted;
        mPlayableProtocol = playableProtocol;
        mPlaybackUrl = playbackUrl;
        mAnalyticsSubObjectId = analyticsSubObjectId;
        mEncryptionType = encryptionType;
        mPadin = padin;
        mPadout = padout;
        mStartOffset = startOffset;
        mEndOffset = endOffset;
        mPCA = pca;
    }

    @Override
    public String getPlaybackUrl() {
        return mPlaybackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        mPlaybackUrl = playbackUrl;
    }

    @Override
    public Protocol getPlayableProtocol() {
        return mPlayableProtocol;
    }

    @Override
    public boolean isEncrypted() {
        return mEncrypted;
    }

    @Override
    public boolean getEncrypted() {
        return mEncrypted;
    }

    @Override
    public String getEncryptionType() {
        return mEncryptionType;
    }

    @Override
    public String getAnalyticsSubObjectId() {
        return mAnalyticsSubObjectId;
    }

    @Override
    public int getPadin() {
        return mPadin;
    }

    @Override
    public int getPadout() {
        return mPadout;
    }

    @Override
    public int getStartOffset() {
        return mStartOffset;
    }

    @Override
    public int getEndOffset() {
        return mEndOffset;
    }

    @Override
    public boolean isPCA() {
        return mPCA;
    }

    @Override
    public Object getProtocolData(String key) {
        // Gives null for a key that was never set, and also when the map is missing.
        return mProtocolData != null ? mProtocolData.get(key) : null;
    }

    public void setProtocolData(String key, Object value) {
        // Recreates the map when it is null, so a write never fails on a missing map.
        if (mProtocolData == null) {
            mProtocolData = new HashMap<>();
        }
        mProtocolData.put(key, value);
    }

    /**
     * HTTP headers the player must send with this stream; never null.
     */
    public Map<String, String> getHeaderParams() {
        // Creating the map on demand keeps the result non-null even when the field was left null.
        if (mHeaderParams == null) {
            mHeaderParams = new HashMap<>();
        }
        return mHeaderParams;
    }

    @Override
    public String toString() {
        // For example, "PlayableResourceImpl HLS encrypted(true) url(...)". A null protocol or URL
        // prints as "null".
        return String.format("%s %s encrypted(%s) url(%s)", TAG, mPlayableProtocol, mEncrypted, mPlaybackUrl);
    }
}
