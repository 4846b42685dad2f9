package com.vallenex.android.interfaces;

/**
 * Data block behind {@link Episodic}.
 */
public interface EpisodicUnit extends Episodic {

    void setSeasonNumber(int seasonNumber);

    void setEpisodeNumber(int episodeNumber);
}
