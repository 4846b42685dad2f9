package com.vallenex.android.interfaces;

/**
 * A program of the EPG: it airs on one channel at a given time.
 */
public interface EpgProgram extends TimedUnit {

    TvChannel getChannel();

    int getChannelId();

    TvChannelUnit.ChannelType getChannelType();
}
