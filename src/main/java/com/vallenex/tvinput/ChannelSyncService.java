/*
 * Feeds the companion library's EPG sync job with channels and programs built from the app's own
 * session data. Both public overrides block on the session.home() promise through
 * SyncAdapter.valueForPromise and work from the ManagerHolder it yields. Channels come from the
 * HLS-filtered lineup; each one carries its playback URL and JSON extras in InternalProviderData.
 * Programs are matched back to a lineup channel by that stored URL, fetching EPG data first if it
 * is not collected. Image pixel sizes are read once in onCreate, and any failure is logged and
 * turned into an empty list.
 */
package com.vallenex.tvinput;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import ca.valleyfiber.android.devices.R;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.SyncAdapter;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class ChannelSyncService extends EpgSyncJobService {

    private static final String TAG = "ChannelSyncService";

    /**
     * Pixel sizes from dimension resources, set in onCreate and used to request channel logo and
     * program artwork URLs.
     */
    private int mChannelLogoWidth;
    private int mChannelLogoHeight;
    private int mPosterWidth;
    private int mPosterHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        Resources resources = getResources();
        mChannelLogoWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_container_width);
        mChannelLogoHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_height);
        mPosterWidth = resources.getDimensionPixelSize(R.dimen.playback_overlay_width);
        mPosterHeight = resources.getDimensionPixelSize(R.dimen.playback_overlay_height);
    }

    @Override
    public List<Channel> getChannels() {
        // When not logged in, this starts SingleActivity; NEW_TASK is required because the context
        // is a service. The fetch below still proceeds regardless.
        if (!SingleActivity.isLoggedIn(this)) {
            Intent restartIntent = new Intent(this, SingleActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restartIntent);
        }
        final ItvSession session = ItvSession.getInstance();
        // Carries the holder out of the callback so buildChannel uses the same holder that
        // produced the lineup. It is set inside apply before valueForPromise returns.
        final AtomicReference<ManagerHolder> holderRef = new AtomicReference<>();
        try {
            TvChannel[] tvChannels = SyncAdapter.valueForPromise(session.home().then(new Functions.F1<TvChannel[], ManagerHolder> () {
                @Override
                public TvChannel[] apply(ManagerHolder argument) {
                    holderRef.set(argument);
                    return getChannelLineup(argument.epg);
                }
            }));
            ManagerHolder holder = holderRef.get();

            List<Channel> channels = new ArrayList<>(tvChannels.length);
            for (TvChannel tvChannel : tvChannels) {
                // Null means the channel had no default playable resource or its extras failed to
                // serialize, so the channel is left out.
                Channel channel = buildChannel(holder, tvChannel);
                if (channel != null) {
                    channels.add(channel);
                }
            }
            return channels;
        } catch (Exception e) {
            ItvLog.w(TAG, "Unable to get TV channels!", e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<Program> getProgramsForChannel(Uri uri, Channel channel, long startMs, long endMs) {
        final ItvSession session = ItvSession.getInstance();
        try {
            // The private overload is chosen by its extra ManagerHolder argument; the lambda-free
            // callback captures channel and the time range.
            return SyncAdapter.valueForPromise(session.home().then(new Functions.F1<List<Program>, ManagerHolder> () {
                @Override
                public List<Program> apply(ManagerHolder argument) {
                    return getProgramsForChannel(channel, startMs, endMs, argument);
                }
            }));
        } catch (Exception e) {
            ItvLog.w(TAG, "Unable to get TV programs!", e);
            return Collections.emptyList();
        }
    }

    private List<Program> getProgramsForChannel(Channel channel, long startMs, long endMs, ManagerHolder holder) {
        EpgDataManager epg = holder.epg;
        TvChannel tvChannel = findItvChannel(channel, holder.epg);
        // The EPG manager works in seconds; for example, startMs 0 and endMs 7,200,000 give 7200.
        int duration = (int) ((endMs - startMs) / 1000L);   // convert to seconds
        if (tvChannel != null) {
            final int channelIndex = epg.findChannel(tvChannel);
            // Missing EPG data is fetched synchronously by running the browse runnable on this
            // thread, so the page read below can see it.
            if (!epg.isEpgCollected(channelIndex, startMs, duration)) {
                Runnable channelBrowseRunnable = epg.getChannelBrowseRunnable(tvChannel, startMs, duration, EpgDataManager.getDefaultScheduleBrowseClass());
                channelBrowseRunnable.run();
            }

            // Requests a one-channel page starting at channelIndex and takes that channel's
            // program list.
            List<?> tvPrograms = epg.optEpgPage(channelIndex, 1, startMs, duration, epg.getChannelLineup()).getChannelWithIndex(channelIndex);

            List<Program> channelPrograms = new ArrayList<>(tvPrograms.size());
            // Unchecked cast: every element is assumed to be a TvProgram.
            for (TvProgram tvProgram : (List<TvProgram>) tvPrograms) {
                Program program = buildProgram(tvChannel, tvProgram, holder);
                channelPrograms.add(program);
            }

            return channelPrograms;
        } else {
            return Collections.emptyList();
        }
    }

    private TvChannel findItvChannel(Channel channel, EpgDataManager epg) {
        InternalProviderData internalProviderData = channel.getInternalProviderData();
        String videoUrl = internalProviderData.getVideoUrl();
        // Matches on the default playable resource's URL against the video URL stored by
        // setPlaybackData. The first match wins; no match returns null, which makes the program
        // list empty.
        for (TvChannel tvChannel : getChannelLineup(epg)) {
            PlayableResource playableResource = tvChannel.getDefaultPlayableResource();
            if (playableResource != null && playableResource.getPlaybackUrl().equals(videoUrl)) {
                return tvChannel;
            }
        }
        return null;
    }

    private TvChannel[] getChannelLineup(EpgDataManager epg) {
        return epg.getChannelLineupForFilter(EpgDataManager.ChannelFilter.HLS_CHANNELS);
    }

    private Channel buildChannel(ManagerHolder holder, TvChannel channel) {
        InternalProviderData internalProviderData = new InternalProviderData();
        internalProviderData.setRepeatable(false);
        // A channel is dropped when its playback data cannot be stored.
        if (!setPlaybackData(internalProviderData, holder, channel, null)) {
            return null;
        }
        return new Channel.Builder()
            .setDisplayName(channel.getTitle())
            .setOriginalNetworkId(channel.getChannelIntNumber())
            .setDisplayNumber(channel.getChannelNumber())
            .setChannelLogo(UIUtils.getCardImageUrl(holder.edge, channel, mChannelLogoWidth, mChannelLogoHeight))
            .setInternalProviderData(internalProviderData)
            .build();
    }

    private Program buildProgram(TvChannel channel, TvProgram program, ManagerHolder holder) {

        InternalProviderData internalProviderData = new InternalProviderData();
        internalProviderData.setVideoType(2);
        // The result is ignored here, so a program is built even if its extras failed.
        setPlaybackData(internalProviderData, holder, channel, program);
        DetailedInfoProvider infoProvider = holder.sessionData.getInfoProvider();
        // Restricted programs get no poster or thumbnail URLs.
        boolean isRestricted = program.isRestricted();
        return new Program.Builder()
            .setTitle(infoProvider.getTitle(program))
            .setStartTimeUtcMillis(program.getStartDateTime())
            .setEndTimeUtcMillis(program.getEndDateTime())
            .setDescription(infoProvider.getDescription(program))
            .setCanonicalGenres(TvUtils.getCanonicalGenres(program))
            .setPosterArtUri(isRestricted ? null : UIUtils.getBackgroundImageUrl(holder.edge, program, mPosterWidth, mPosterHeight))
            .setThumbnailUri(isRestricted ? null : UIUtils.getCardImageUrl(holder.edge, program, mPosterWidth, mPosterHeight))
            .setInternalProviderData(internalProviderData)
            .build();
    }

    /**
     * Returns false with nothing stored when there is no default resource. On JSONException the
     * video URL is already set but false is returned. is_restricted is written only when a program
     * is given, from the parental permission check.
     */
    private boolean setPlaybackData(InternalProviderData internalProviderData, ManagerHolder holder, TvChannel channel, TvProgram program) {
        PlayableResource playableResource = channel.getDefaultPlayableResource();
        if (playableResource == null) {
            return false;
        }

        internalProviderData.setVideoUrl(playableResource.getPlaybackUrl());
        try {
            internalProviderData.put("channel_json", channel.toJSON());
            internalProviderData.put("playable_protocol", channel.getDefaultPlayableResource().getPlayableProtocol());
            internalProviderData.put("is_encrypted", channel.getDefaultPlayableResource().isEncrypted());
            if (program != null) {
                boolean isRestricted = !holder.parental.getPermissions(program, true).isAllowed();
                internalProviderData.put("is_restricted", isRestricted);
            }
            return true;
        } catch (JSONException e) {
            ItvLog.w(TAG, "Unable to store internal provider data!", e);
            return false;
        }
    }
}
