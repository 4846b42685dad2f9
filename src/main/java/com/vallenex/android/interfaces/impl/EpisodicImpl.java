package com.vallenex.android.interfaces.impl;

import android.content.Context;

import com.vallenex.android.R;
import com.vallenex.android.interfaces.EpisodicUnit;

/**
 * Plain holder of an {@link EpisodicUnit}: season and episode numbers (0 or less when unknown).
 */
public class EpisodicImpl implements EpisodicUnit {
    private static final String TAG = "EpisodicImpl";

    private int mSeasonNumber;
    private int mEpisodeNumber;

    public EpisodicImpl() {
    }

    /**
     * Copies another unit; a null source gives unknown numbers.
     */
    public EpisodicImpl(EpisodicUnit other) {
        if (other != null) {
            mSeasonNumber = other.getSeasonNumber();
            mEpisodeNumber = other.getEpisodeNumber();
        }
    }

    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Override
    public void setSeasonNumber(int seasonNumber) {
        mSeasonNumber = seasonNumber;
    }

    @Override
    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }

    @Override
    public void setEpisodeNumber(int episodeNumber) {
        mEpisodeNumber = episodeNumber;
    }

    /**
     * "S2 E5" with both numbers, "S2" or "E5" with one of them, "" with none.
     */
    @Override
    public String getSeasonEpisodeString(Context context) {
        boolean hasSeason = mSeasonNumber > 0;
        boolean hasEpisode = mEpisodeNumber > 0;
        if (hasSeason && hasEpisode) {
            return context.getString(R.string.season_episode_short, mSeasonNumber, mEpisodeNumber);
        } else if (hasSeason) {
            return context.getString(R.string.season_short, mSeasonNumber);
        } else if (hasEpisode) {
            return context.getString(R.string.episode_short, mEpisodeNumber);
        }
        return "";
    }
}
