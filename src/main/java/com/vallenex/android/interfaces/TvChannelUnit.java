package com.vallenex.android.interfaces;

/**
 * Data block behind {@link TvChannel}: numbers, call sign, kind of channel and its recording and
 * catch-up options.
 */
public interface TvChannelUnit {

    /**
     * Kind of channel. LIVE, LIVE_LINK and PPV count as live TV; EAS carries emergency alerts.
     */
    enum ChannelType {
        LIVE,
        LIVE_LINK,
        PPV,
        EAS;

        /**
         * Whether the content is an EAS channel, or a programme of one; false for null and for
         * anything else.
         */
        public static boolean isEasChannel(CommonInfo info) {
            TvChannel channel = null;
            if (info instanceof TvChannel) {
                channel = (TvChannel) info;
            } else if (info instanceof EpgProgram) {
                channel = ((EpgProgram) info).getChannel();
            }
            return channel != null && channel.getChannelType() == EAS;
        }
    }

    int getChannelId();

    void setChannelId(int channelId);

    String getChannelNumber();

    void setChannelNumber(String channelNumber);

    String getCallSign();

    void setCallSign(String callSign);

    ChannelType getChannelType();

    void setChannelType(ChannelType channelType);

    boolean isCatchupEnabled();

    void setCatchupEnabled(boolean catchupEnabled);

    boolean isNDVREnabled();

    void setNDVREnabled(boolean ndvrEnabled);
}
