/*
 * Stand-in (not the TV input companion library source; com.google.android.libraries.tv:
 * companionlibrary:0.4.1 can't be had): a channel of the TV input, with the members
 * ChannelSyncService calls.
 */
package com.google.android.media.tv.companionlibrary.model;

import android.content.ContentValues;
import android.media.tv.TvContract;

/**
 * A channel the TV input offers: display name and number, original network id (which identifies
 * it across syncs), logo URL and the app's provider data.
 */
public final class Channel {

    private String mDisplayName;
    private String mDisplayNumber;
    private int mOriginalNetworkId;
    private String mChannelLogo;
    private InternalProviderData mInternalProviderData;

    private Channel() {
    }

    public InternalProviderData getInternalProviderData() {
        return mInternalProviderData;
    }

    /**
     * Identifies the channel across syncs.
     */
    public int getOriginalNetworkId() {
        return mOriginalNetworkId;
    }

    /**
     * The URL of the logo, or null.
     */
    public String getChannelLogo() {
        return mChannelLogo;
    }

    /**
     * The values of the channel's row for the TV input.
     */
    public ContentValues toContentValues(String inputId) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, mDisplayName);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, mDisplayNumber);
        values.put(TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, mOriginalNetworkId);
        values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
                mInternalProviderData == null ? null : mInternalProviderData.toBytes());
        return values;
    }

    /**
     * Builds a channel.
     */
    public static final class Builder {
        private final Channel mChannel = new Channel();

        public Builder setDisplayName(String displayName) {
            mChannel.mDisplayName = displayName;
            return this;
        }

        public Builder setDisplayNumber(String displayNumber) {
            mChannel.mDisplayNumber = displayNumber;
            return this;
        }

        public Builder setOriginalNetworkId(int originalNetworkId) {
            mChannel.mOriginalNetworkId = originalNetworkId;
            return this;
        }

        public Builder setChannelLogo(String channelLogo) {
            mChannel.mChannelLogo = channelLogo;
            return this;
        }

        public Builder setInternalProviderData(InternalProviderData internalProviderData) {
            mChannel.mInternalProviderData = internalProviderData;
            return this;
        }

        public Channel build() {
            Channel channel = new Channel();
            channel.mDisplayName = mChannel.mDisplayName;
            channel.mDisplayNumber = mChannel.mDisplayNumber;
            channel.mOriginalNetworkId = mChannel.mOriginalNetworkId;
            channel.mChannelLogo = mChannel.mChannelLogo;
            channel.mInternalProviderData = mChannel.mInternalProviderData;
            return channel;
        }
    }
}
