package com.vallenex.android.interfaces.impl;

import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of a {@link PlayableUnit}. Picks the default stream among the resources by what
 * the device supports; ItvFusionApp.initPlayerFeatures sets the static switches from resources.
 */
public class PlayableImpl implements PlayableUnit {
    private static final String TAG = "PlayableImpl";

    /** IGMP/IGMPV3 streams can be played. */
    public static boolean SUPPORT_MULTICAST = false;
    /** Encrypted IGMP/IGMPV3 streams can be played. */
    public static boolean SUPPORT_ENCRYPTED_MULTICAST = false;
    /** 0: DASH supported, HLS preferred; 1: DASH preferred over HLS; 2: no DASH. */
    public static int PROTOCOL_PREFERENCE = 0;
    /** The player library (VisualOn) plays encrypted HLS. */
    public static boolean SUPPORT_ENCRYPTED_HLS_PLAYER_LIBRARY = true;
    /** The platform player plays encrypted HLS. */
    public static boolean SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE = false;

    private String mPlayableId;
    private List<PlayableResource> mPlayableResources = new ArrayList<>();
    private int mPosition;
    private boolean mWatched;
    private int mDuration;
    private int mEndCreditsDuration;

    public PlayableImpl() {
    }

    /**
     * Copies another unit; the resource list is a new list of the same resources. A null source
     * gives an empty unit.
     */
    public PlayableImpl(PlayableUnit other) {
        if (other != null) {
            mPlayableId = other.getPlayableId();
            if (other.getPlayableResources() != null) {
                mPlayableResources = new ArrayList<>(other.getPlayableResources());
            }
            mPosition = other.getPosition();
            mWatched = other.isWatched();
            mDuration = other.getDuration();
            mEndCreditsDuration = other.getEndCreditsDuration();
        }
    }

    @Override
    public String getPlayableId() {
        return mPlayableId;
    }

    @Override
    public void setPlayableId(String playableId) {
        mPlayableId = playableId;
    }

    @Override
    public List<PlayableResource> getPlayableResources() {
        return mPlayableResources;
    }

    @Override
    public void setPlayableResources(List<PlayableResource> playableResources) {
        mPlayableResources = playableResources;
    }

    /**
     * Multicast first when supported, then HLS and DASH in the order PROTOCOL_PREFERENCE gives,
     * then app links. Unsupported streams are never picked; among equals the first listed wins.
     */
    @Override
    public PlayableResource getDefaultPlayableResource() {
        if (mPlayableResources == null) {
            return null;
        }
        PlayableResource best = null;
        int bestRank = Integer.MAX_VALUE;
        for (PlayableResource resource : mPlayableResources) {
            int rank = rank(resource);
            if (rank < bestRank) {
                best = resource;
                bestRank = rank;
            }
        }
        return best;
    }

    /**
     * Lower is better; Integer.MAX_VALUE for a stream this device cannot play.
     */
    private static int rank(PlayableResource resource) {
        if (resource == null || resource.getPlayableProtocol() == null) {
            return Integer.MAX_VALUE;
        }
        boolean encrypted = resource.isEncrypted();
        switch (resource.getPlayableProtocol()) {
            case IGMP:
            case IGMPV3:
                if (!SUPPORT_MULTICAST || (encrypted && !SUPPORT_ENCRYPTED_MULTICAST)) {
                    return Integer.MAX_VALUE;
                }
                return 0;
            case HLS:
                if (encrypted && !SUPPORT_ENCRYPTED_HLS_PLAYER_LIBRARY && !SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE) {
                    return Integer.MAX_VALUE;
                }
                return PROTOCOL_PREFERENCE == 1 ? 2 : 1;
            case DASH:
                if (PROTOCOL_PREFERENCE == 2) {
                    return Integer.MAX_VALUE;
                }
                return PROTOCOL_PREFERENCE == 1 ? 1 : 2;
            case APP:
                return 3;
            default:
                return Integer.MAX_VALUE;
        }
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public boolean isWatched() {
        return mWatched;
    }

    @Override
    public void setIsWatched(boolean watched) {
        mWatched = watched;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public int getPadin() {
        PlayableResource resource = getDefaultPlayableResource();
        return resource != null ? resource.getPadin() : 0;
    }

    @Override
    public int getPadout() {
        PlayableResource resource = getDefaultPlayableResource();
        return resource != null ? resource.getPadout() : 0;
    }

    @Override
    public int getDurationWithPads() {
        return getDuration() + getPadin() + getPadout();
    }

    @Override
    public int getEndCreditsDuration() {
        return mEndCreditsDuration;
    }

    @Override
    public void setEndCreditsDuration(int endCreditsDuration) {
        mEndCreditsDuration = endCreditsDuration;
    }
}
