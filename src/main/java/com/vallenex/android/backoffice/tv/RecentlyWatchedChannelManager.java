package com.vallenex.android.backoffice.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The channels the user watched last, most recent first. A channel enters the list when the user
 * leaves it after watching it longer than {@link #getEnterRecentChannelThresholdMillis()}. The ids
 * are kept in the app's preferences so the list survives a restart; logging out forgets it.
 */
public class RecentlyWatchedChannelManager {
    private static final String TAG = "RecentlyWatchedChannelManager";

    private static final String PREFERENCES = "recently_watched_channels";
    private static final String KEY_CHANNEL_IDS = "channel_ids";
    /** How many channels are remembered. */
    private static final int MAX_CHANNELS = 10;
    /** A channel watched for less than this is zapped through and not remembered. */
    private static final long ENTER_RECENT_CHANNEL_THRESHOLD_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private final EpgDataManager mEpg;
    private final SharedPreferences mPreferences;
    /** Channel ids, most recent first. */
    private final LinkedList<Integer> mChannelIds = new LinkedList<>();

    public RecentlyWatchedChannelManager(Context context, EpgDataManager epg) {
        mEpg = epg;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String saved = mPreferences.getString(KEY_CHANNEL_IDS, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String id : saved.split(",")) {
                try {
                    mChannelIds.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    ItvLog.w(TAG, "Dropping bad saved channel id " + id);
                }
            }
        }
    }

    public long getEnterRecentChannelThresholdMillis() {
        return ENTER_RECENT_CHANNEL_THRESHOLD_MILLIS;
    }

    /** Puts the channel first; an older entry of the same channel is removed. */
    public synchronized void addChannel(TvChannel channel) {
        Integer id = channel.getChannelId();
        mChannelIds.remove(id);
        mChannelIds.addFirst(id);
        while (mChannelIds.size() > MAX_CHANNELS) {
            mChannelIds.removeLast();
        }
        save();
        ItvLog.d(TAG, "addChannel " + channel.getChannelNumber() + " -> " + mChannelIds);
    }

    /**
     * @return the remembered channels still in the guide, most recent first (at most ten).
     */
    public synchronized List<TvChannel> getLast10Channels() {
        List<TvChannel> channels = new ArrayList<>(mChannelIds.size());
        for (Integer id : mChannelIds) {
            TvChannel channel = mEpg.getChannelWithId(id);
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /** Forgets every channel, also in the preferences. */
    public synchronized void logout() {
        mChannelIds.clear();
        mPreferences.edit().remove(KEY_CHANNEL_IDS).apply();
    }

    private void save() {
        mPreferences.edit().putString(KEY_CHANNEL_IDS, TextUtils.join(",", mChannelIds)).apply();
    }
}
