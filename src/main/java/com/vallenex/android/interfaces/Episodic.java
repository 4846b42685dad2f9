package com.vallenex.android.interfaces;

import android.content.Context;

/**
 * An episode of a series.
 */
public interface Episodic {

    int getSeasonNumber();

    int getEpisodeNumber();

    /**
     * Short season/episode label such as "S2 E5"; empty when neither number is known.
     */
    String getSeasonEpisodeString(Context context);
}
