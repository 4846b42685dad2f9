package com.vallenex.android.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TV channel of the line-up.
 */
public interface TvChannel extends Playable {

    int getChannelId();

    /**
     * The number as shown, for example "5" or "5.1".
     */
    String getChannelNumber();

    /**
     * The number as an int (the part before any dot); 0 when it is not a number.
     */
    int getChannelIntNumber();

    String getCallSign();

    TvChannelUnit.ChannelType getChannelType();

    /**
     * Logo URL when the channel has one besides its images; null otherwise.
     */
    String getThumbnail();

    boolean isCatchupEnabled();

    boolean isNDVREnabled();

    /**
     * The channel as the JSON it was read from.
     */
    JSONObject toJSON() throws JSONException;
}
