package com.vallenex.android.backoffice.tv;

import android.os.Message;
import android.text.TextUtils;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The guide: the channel lineup of the account and the programmes of each channel, read from the
 * back office and kept in memory. Programmes are collected per channel in fixed blocks of time
 * ({@link #BLOCK_MILLIS}); a block once read counts as collected, so pages are answered from memory
 * and only missing blocks go to the server.
 *
 * <pre>
 * GET {edge}api/epg/channels                                   lineup: {"contents":{"content":[...]}}
 * GET {epgCache}api/epg/schedule?channelId=&start=&end=        programmes overlapping [start, end) (ms)
 * GET {epgCache}api/epg/program/{programId}                    one programme with its details
 * </pre>
 *
 * The lineup shown (guide, zapping) is normally every channel except the emergency-alert ones;
 * while an alert is active the caller swaps in {@link #getEasChannelLineup()} and later restores it.
 */
public class EpgDataManager extends AbsDataManager {
    private static final String TAG = "EpgDataManager";

    /** Length of one block of collected programmes, and its alignment (from the epoch). */
    private static final long BLOCK_MILLIS = TimeUnit.HOURS.toMillis(6);
    /** The guide's time slot, used when no slot length is given. */
    private static final long DEFAULT_SLOT_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private static final int FETCH_THREADS = 4;

    /** Lineups that keep only some channels of the current lineup. */
    public enum ChannelFilter {
        /** Channels whose stream is HLS (those the system's live channels can play). */
        HLS_CHANNELS,
        /** Channels with catch-up. */
        CATCHUP_ENABLED
    }

    /** Thrown when the programmes of a channel at the asked time have not been read yet. */
    public static class EpgNotCollectedException extends Exception {
        public EpgNotCollectedException(String message) {
            super(message);
        }
    }

    private static Class<? extends TvProgram> sDefaultScheduleBrowseClass = ItvTvAssetObject.class;

    private final Communicator mHttp;
    private final SessionResult mSessionInfo;
    private final SessionDataManager mSessionData;
    private final RecentlyWatchedChannelManager mRecentlyWatched;
    private final ExecutorService mFetchExecutor = Executors.newFixedThreadPool(FETCH_THREADS, runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private volatile TvChannel[] mAllChannels = new TvChannel[0];
    private volatile TvChannel[] mDefaultLineup = new TvChannel[0];
    private volatile TvChannel[] mEasLineup = new TvChannel[0];
    private volatile TvChannel[] mLineup = mDefaultLineup;
    private volatile String mCurrentLineupName;

    /** Programmes by channel id, each channel's by start time. */
    private final Map<Integer, TreeMap<Long, TvProgram>> mPrograms = new HashMap<>();
    /** Collected blocks by channel id (block start times). */
    private final Map<Integer, Set<Long>> mCollected = new HashMap<>();
    /** Blocks being read now ("channelId@blockStart"), so each is asked only once at a time. */
    private final Set<String> mInFlight = Collections.synchronizedSet(new HashSet<String>());

    /**
     * @param http        the communicator requests go through
     * @param sessionInfo the session answer naming the edge and epgCache end points and the token
     * @param sessionData gives how many days the guide reaches back
     */
    public EpgDataManager(ItvSession session, ItvEdgeManager edge, Communicator http, SessionResult sessionInfo,
                          SessionDataManager sessionData) {
        super(session, edge);
        mHttp = http;
        mSessionInfo = sessionInfo;
        mSessionData = sessionData;
        mRecentlyWatched = new RecentlyWatchedChannelManager(ItvFusionApp.getInstance(), this);
    }

    // ---- schedule class ----

    /**
     * Sets the class programmes are made of. It needs a public (ItvJSONParser, JSONObject)
     * constructor.
     */
    public static void setDefaultScheduleBrowseClass(Class<? extends TvProgram> scheduleClass) {
        sDefaultScheduleBrowseClass = scheduleClass;
    }

    public static Class<? extends TvProgram> getDefaultScheduleBrowseClass() {
        return sDefaultScheduleBrowseClass;
    }

    public RecentlyWatchedChannelManager getRecentlyWatchedChannelManager() {
        return mRecentlyWatched;
    }

    // ---- lineup ----

    /**
     * Reads the lineup from the back office (on the calling thread), makes it the current lineup
     * and starts collecting the programmes airing now on every channel.
     */
    public void reloadChannelLineup() throws IOException, JSONException, EdgeCommException {
        JSONObject answer = getJson(EndPoint.Id.edge, "api/epg/channels");
        ItvJSONParser<TvChannel> parser = new ItvJSONParser<>();
        org.json.JSONArray entries = parser.getJSONArray(answer, ItvJSONParser.CONTENTS_TAG, ItvJSONParser.CONTENT_TAG);
        List<TvChannel> all = new ArrayList<>(entries.length());
        for (int i = 0; i < entries.length(); i++) {
            all.add(new ItvTvChannelObject(parser, entries.getJSONObject(i)));
        }
        List<TvChannel> regular = new ArrayList<>();
        for (TvChannel channel : all) {
            if (channel.getChannelType() != TvChannelUnit.ChannelType.EAS) {
                regular.add(channel);
            }
        }
        boolean showingDefault = mLineup == mDefaultLineup;
        mAllChannels = all.toArray(new TvChannel[0]);
        mEasLineup = mAllChannels;
        mDefaultLineup = regular.toArray(new TvChannel[0]);
        if (showingDefault) {
            mLineup = mDefaultLineup;
        }
        ItvLog.d(TAG, "reloadChannelLineup: %d channels, %d in the default lineup", mAllChannels.length, mDefaultLineup.length);
        long now = System.currentTimeMillis();
        for (TvChannel channel : mAllChannels) {
            collectEpg(channel, now);
        }
        notifyUpdate();
    }

    /** The lineup shown now: the default one, or the one set with {@link #setChannelLineup}. */
    public TvChannel[] getChannelLineup() {
        return mLineup;
    }

    /** Replaces the lineup shown (e.g. by the emergency-alert lineup) until it is restored. */
    public void setChannelLineup(TvChannel[] lineup) {
        mLineup = lineup != null ? lineup : mDefaultLineup;
    }

    public void restoreChannelLineup() {
        mLineup = mDefaultLineup;
    }

    /** The lineup during an emergency alert: every channel, the alert channels included. */
    public TvChannel[] getEasChannelLineup() {
        return mEasLineup;
    }

    /** Every channel of the account, the alert channels included. */
    public TvChannel[] getAllChannels() {
        return mAllChannels;
    }

    public String getCurrentLineupName() {
        return mCurrentLineupName;
    }

    public void setCurrentLineupName(String lineupName) {
        mCurrentLineupName = lineupName;
    }

    /** The channels of the current lineup that pass the filter, in lineup order. */
    public TvChannel[] getChannelLineupForFilter(ChannelFilter filter) {
        List<TvChannel> result = new ArrayList<>();
        for (TvChannel channel : mLineup) {
            switch (filter) {
                case HLS_CHANNELS:
                    PlayableResource resource = channel.getDefaultPlayableResource();
                    if (resource != null && resource.getPlayableProtocol() == PlayableResource.Protocol.HLS) {
                        result.add(channel);
                    }
                    break;
                case CATCHUP_ENABLED:
                    if (channel.isCatchupEnabled()) {
                        result.add(channel);
                    }
                    break;
            }
        }
        return result.toArray(new TvChannel[0]);
    }

    public TvChannel getChannelWithId(int channelId) {
        for (TvChannel channel : mAllChannels) {
            if (channel.getChannelId() == channelId) {
                return channel;
            }
        }
        return null;
    }

    public TvChannel getChannelByUri(String uri) {
        if (uri == null) {
            return null;
        }
        for (TvChannel channel : mAllChannels) {
            if (uri.equals(channel.getUri())) {
                return channel;
            }
        }
        return null;
    }

    /** The first channel of the current lineup with this number, or null. */
    public TvChannel findChannelByNumber(int number) {
        for (TvChannel channel : mLineup) {
            if (channel.getChannelIntNumber() == number) {
                return channel;
            }
        }
        return null;
    }

    /** Index of the channel in the current lineup, or -1. */
    public int findChannel(TvChannel channel) {
        return findChannel(channel, mLineup);
    }

    /** Index of the channel (matched by id) in the given lineup, or -1 (also for a null lineup). */
    public int findChannel(TvChannel channel, TvChannel[] channels) {
        if (channel == null || channels == null) {
            return -1;
        }
        for (int i = 0; i < channels.length; i++) {
            if (channels[i].getChannelId() == channel.getChannelId()) {
                return i;
            }
        }
        return -1;
    }

    /** The channel at the index of the lineup, or null when the index is outside it. */
    public TvChannel getChannel(int index, TvChannel[] channels) {
        return channels != null && index >= 0 && index < channels.length ? channels[index] : null;
    }

    /**
     * The first playable channel after the index, going round the end of the lineup when wrap is
     * set; null when there is none (the channel at the index itself comes last).
     */
    public static TvChannel getNextPlayableChannel(TvChannel[] channels, int index, boolean wrap) {
        return stepToPlayableChannel(channels, index, 1, wrap);
    }

    /** As {@link #getNextPlayableChannel} going backwards. */
    public static TvChannel getPrevPlayableChannel(TvChannel[] channels, int index, boolean wrap) {
        return stepToPlayableChannel(channels, index, -1, wrap);
    }

    private static TvChannel stepToPlayableChannel(TvChannel[] channels, int index, int step, boolean wrap) {
        if (channels == null || channels.length == 0) {
            return null;
        }
        int i = index;
        for (int n = 0; n < channels.length; n++) {
            i += step;
            if (i < 0 || i >= channels.length) {
                if (!wrap) {
                    return null;
                }
                i = (i + channels.length) % channels.length;
            }
            if (channels[i].isTechnicallyPlayable()) {
                return channels[i];
            }
        }
        return null;
    }

    /**
     * The channels of the current lineup whose title, call sign or number match the text: equal to
     * it (ignoring case) when exact, else containing it.
     */
    public List<CommonInfo> searchChannels(String text, boolean exact) {
        List<CommonInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        String query = text.toLowerCase(Locale.ROOT);
        for (TvChannel channel : mLineup) {
            for (String value : new String[]{channel.getTitle(), channel.getCallSign(), channel.getChannelNumber()}) {
                if (value == null) {
                    continue;
                }
                String candidate = value.toLowerCase(Locale.ROOT);
                if (exact ? candidate.equals(query) : candidate.contains(query)) {
                    result.add(channel);
                    break;
                }
            }
        }
        return result;
    }

    // ---- time ----

    /** {@link #getStartTime(long)} with the guide's 30-minute slot. */
    public long getStartTime() {
        return getStartTime(DEFAULT_SLOT_MILLIS);
    }

    /**
     * The start of the guide: the slot of now less the days the guide reaches back (one slot when
     * it reaches back no days).
     */
    public long getStartTime(long slotMillis) {
        long now = System.currentTimeMillis();
        long nowSlot = now - now % slotMillis;
        int reverseDays = mSessionData.getReverseEpgDays();
        return reverseDays > 0 ? nowSlot - TimeUnit.DAYS.toMillis(reverseDays) : nowSlot - slotMillis;
    }

    // ---- programmes from memory ----

    /**
     * The page of programmes of count channels of the lineup from startIndex, airing within
     * durationSeconds from fromTime, as far as they are collected. Never null.
     */
    public EpgPage optEpgPage(int startIndex, int count, long fromTime, int durationSeconds, TvChannel[] channels) {
        long toTime = fromTime + TimeUnit.SECONDS.toMillis(durationSeconds);
        EpgPage page = new EpgPage(fromTime, toTime);
        if (channels == null) {
            return page;
        }
        for (int i = Math.max(0, startIndex); i < startIndex + count && i < channels.length; i++) {
            page.putChannel(i, programsBetween(channels[i], fromTime, toTime));
        }
        return page;
    }

    /**
     * Reads, on background threads, every block the page of {@link #optEpgPage} needs and has not
     * got yet. When new programmes arrived, the update listener is told (on the main thread), so
     * the guide asks for its page again.
     */
    public void getMultithreadedEpgPage(int startIndex, int count, long fromTime, int durationSeconds, TvChannel[] channels) {
        if (channels == null) {
            return;
        }
        long toTime = fromTime + TimeUnit.SECONDS.toMillis(durationSeconds);
        List<Runnable> tasks = new ArrayList<>();
        final AtomicBoolean gotData = new AtomicBoolean();
        for (int i = Math.max(0, startIndex); i < startIndex + count && i < channels.length; i++) {
            final TvChannel channel = channels[i];
            for (long block = blockOf(fromTime); block < toTime; block += BLOCK_MILLIS) {
                if (isBlockCollected(channel, block)) {
                    continue;
                }
                final long blockStart = block;
                tasks.add(() -> {
                    if (fetchBlock(channel, blockStart, sDefaultScheduleBrowseClass)) {
                        gotData.set(true);
                    }
                });
            }
        }
        if (tasks.isEmpty()) {
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(tasks.size());
        for (Runnable task : tasks) {
            mFetchExecutor.execute(() -> {
                task.run();
                if (remaining.decrementAndGet() == 0 && gotData.get()) {
                    notifyUpdate();
                }
            });
        }
    }

    /** True when every block of the time range of the lineup's channel at the index is read. */
    public boolean isEpgCollected(int channelIndex, long startMs, int durationSeconds) {
        TvChannel channel = getChannel(channelIndex, mLineup);
        if (channel == null) {
            return false;
        }
        long end = startMs + TimeUnit.SECONDS.toMillis(durationSeconds);
        for (long block = blockOf(startMs); block < end; block += BLOCK_MILLIS) {
            if (!isBlockCollected(channel, block)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A task that reads, on the thread that runs it, the programmes of the channel within
     * durationSeconds from startMs (the blocks not yet read; one that another thread reads is
     * waited for), made of the given class.
     */
    public Runnable getChannelBrowseRunnable(final TvChannel channel, final long startMs, final int durationSeconds,
                                             final Class<? extends TvProgram> scheduleClass) {
        return () -> {
            long end = startMs + TimeUnit.SECONDS.toMillis(durationSeconds);
            boolean gotData = false;
            for (long block = blockOf(startMs); block < end; block += BLOCK_MILLIS) {
                if (!isBlockCollected(channel, block)) {
                    gotData |= fetchBlock(channel, block, scheduleClass);
                    try {
                        awaitBlock(channel, block);
                    } catch (InterruptedIOException e) {
                        break;
                    }
                }
            }
            if (gotData) {
                notifyUpdate();
            }
        };
    }

    /**
     * Starts reading the programmes of the channel around the time when they are not read yet.
     *
     * @return true when they are being read (ask again later), false when they were read already.
     */
    public boolean collectEpg(final TvChannel channel, final long time) {
        if (channel == null) {
            return false;
        }
        final long block = blockOf(time);
        if (isBlockCollected(channel, block)) {
            return false;
        }
        mFetchExecutor.execute(() -> {
            if (fetchBlock(channel, block, sDefaultScheduleBrowseClass)) {
                notifyUpdate();
            }
        });
        return true;
    }

    /**
     * The programme of the channel airing now, from memory.
     *
     * @return the programme, or null when the channel has none now
     * @throws EpgNotCollectedException when the programmes of now are not read yet
     */
    public TvProgram getCurrentScheduledProgram(TvChannel channel) throws EpgNotCollectedException {
        long now = System.currentTimeMillis();
        if (!isBlockCollected(channel, blockOf(now))) {
            throw new EpgNotCollectedException("No guide data of channel " + channel.getChannelNumber() + " for now");
        }
        return programAt(channel, now);
    }

    /**
     * When the programme after the one airing now starts (the end of the current one), from
     * memory; 0 when not known.
     */
    public long getNextProgramStartTime(TvChannel channel) {
        if (channel == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        TvProgram current = programAt(channel, now);
        if (current != null) {
            return current.getEndDateTime();
        }
        synchronized (mPrograms) {
            TreeMap<Long, TvProgram> programs = mPrograms.get(channel.getChannelId());
            Long next = programs != null ? programs.higherKey(now) : null;
            return next != null ? next : 0;
        }
    }

    // ---- programmes, read when missing (calling thread) ----

    /** The programme of the channel airing now; read from the back office when missing. */
    public TvProgram getCurrentProgram(TvChannel channel) throws IOException, JSONException, EdgeCommException {
        return getProgram(channel, System.currentTimeMillis());
    }

    /** The programme of the channel airing at the time; read from the back office when missing. */
    public TvProgram getProgram(TvChannel channel, long time) throws IOException, JSONException, EdgeCommException {
        long block = blockOf(time);
        if (!isBlockCollected(channel, block)) {
            readBlock(channel, block, sDefaultScheduleBrowseClass);
            awaitBlock(channel, block);
        }
        return programAt(channel, time);
    }

    public Promise<TvProgram> promiseCurrentProgram(final TvChannel channel) {
        return mSession.makePromise("currentProgram", () -> getCurrentProgram(channel));
    }

    /**
     * Promises the programme of the channel airing at the time with its details (null when the
     * channel has none then).
     */
    public Promise<TvAsset> promiseTvAsset(final TvChannel channel, final long time) {
        return mSession.makePromise("tvAsset", () -> {
            TvProgram program = getProgram(channel, time);
            if (program == null) {
                return null;
            }
            String id = program instanceof TvAsset ? ((TvAsset) program).getProgramId() : program.getContentId();
            JSONObject answer = getJson(EndPoint.Id.epgCache, "api/epg/program/" + URLEncoder.encode(id, "UTF-8"));
            return (TvAsset) new ItvTvAssetObject(new ItvJSONParser<TvAsset>(), answer);
        });
    }

    /**
     * Loads the image of the item for the use and size; when it is there the message is sent to
     * its target with the bitmap as obj.
     */
    public void getBitmap(CommonInfo info, ImageUsage usage, int width, int height, Message message) {
        ImageRequest request = new ImageRequest.Builder(mEdge, width, height)
                .setCommonInfo(info)
                .setImageUsage(usage)
                .setMessage(message)
                .build();
        mSession.getImageManager().displayImage(request);
    }

    // ---- internals ----

    private static long blockOf(long time) {
        return time - Math.floorMod(time, BLOCK_MILLIS);
    }

    /** Waits while another thread is reading the block. */
    private void awaitBlock(TvChannel channel, long block) throws InterruptedIOException {
        String key = channel.getChannelId() + "@" + block;
        synchronized (mInFlight) {
            while (mInFlight.contains(key)) {
                try {
                    mInFlight.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted while the guide was read");
                }
            }
        }
    }

    private boolean isBlockCollected(TvChannel channel, long block) {
        synchronized (mPrograms) {
            Set<Long> blocks = mCollected.get(channel.getChannelId());
            return blocks != null && blocks.contains(block);
        }
    }

    private TvProgram programAt(TvChannel channel, long time) {
        synchronized (mPrograms) {
            TreeMap<Long, TvProgram> programs = mPrograms.get(channel.getChannelId());
            if (programs == null) {
                return null;
            }
            Map.Entry<Long, TvProgram> entry = programs.floorEntry(time);
            return entry != null && entry.getValue().getEndDateTime() > time ? entry.getValue() : null;
        }
    }

    private ItvList<TvProgram> programsBetween(TvChannel channel, long from, long to) {
        ItvList<TvProgram> result = new ItvList<>();
        synchronized (mPrograms) {
            TreeMap<Long, TvProgram> programs = mPrograms.get(channel.getChannelId());
            if (programs != null) {
                for (TvProgram program : programs.headMap(to, false).values()) {
                    if (program.getEndDateTime() > from) {
                        result.add(program);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads a block unless another thread is reading it; failures are logged and leave the block
     * uncollected (it is asked again next time).
     *
     * @return true when programmes arrived
     */
    private boolean fetchBlock(TvChannel channel, long block, Class<? extends TvProgram> scheduleClass) {
        try {
            return readBlock(channel, block, scheduleClass);
        } catch (IOException | JSONException | EdgeCommException e) {
            ItvLog.w(TAG, "Can't read the guide of channel " + channel.getChannelNumber() + " at " + block, e);
            return false;
        }
    }

    private boolean readBlock(TvChannel channel, long block, Class<? extends TvProgram> scheduleClass)
            throws IOException, JSONException, EdgeCommException {
        String key = channel.getChannelId() + "@" + block;
        if (!mInFlight.add(key)) {
            return false;
        }
        try {
            JSONObject answer = getJson(EndPoint.Id.epgCache, String.format(Locale.ROOT,
                    "api/epg/schedule?channelId=%d&start=%d&end=%d", channel.getChannelId(), block, block + BLOCK_MILLIS));
            List<TvProgram> programs = parsePrograms(answer, scheduleClass);
            synchronized (mPrograms) {
                TreeMap<Long, TvProgram> byStart = mPrograms.get(channel.getChannelId());
                if (byStart == null) {
                    byStart = new TreeMap<>();
                    mPrograms.put(channel.getChannelId(), byStart);
                }
                for (TvProgram program : programs) {
                    if (!byStart.containsKey(program.getStartDateTime())) {
                        byStart.put(program.getStartDateTime(), program);
                    }
                }
                Set<Long> blocks = mCollected.get(channel.getChannelId());
                if (blocks == null) {
                    blocks = new HashSet<>();
                    mCollected.put(channel.getChannelId(), blocks);
                }
                blocks.add(block);
            }
            return !programs.isEmpty();
        } finally {
            synchronized (mInFlight) {
                mInFlight.remove(key);
                mInFlight.notifyAll();
            }
        }
    }

    private static List<TvProgram> parsePrograms(JSONObject answer, Class<? extends TvProgram> scheduleClass) throws JSONException {
        ItvJSONParser<TvProgram> parser = new ItvJSONParser<>();
        List<TvProgram> programs = new ArrayList<>();
        try {
            Constructor<? extends TvProgram> constructor = scheduleClass.getConstructor(ItvJSONParser.class, JSONObject.class);
            org.json.JSONArray entries = parser.getJSONArray(answer, ItvJSONParser.CONTENTS_TAG, ItvJSONParser.CONTENT_TAG);
            for (int i = 0; i < entries.length(); i++) {
                programs.add(constructor.newInstance(parser, entries.getJSONObject(i)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't make programmes of " + scheduleClass, e);
        }
        return programs;
    }

    private JSONObject getJson(EndPoint.Id service, String path) throws IOException, JSONException, EdgeCommException {
        URL url = new URL(mSessionInfo.getEndPointUrl(service) + path);
        Communicator.HttpResponse response = mHttp.get(url, mSessionInfo.getAuthHeaders());
        String body = response.getBodyAsString();
        if (!response.isSuccessful()) {
            EdgeCommError error = null;
            try {
                error = new EdgeCommError(new JSONObject(body), false);
            } catch (JSONException e) {
                // no error description in the answer
            }
            throw new EdgeCommException(response.code, error);
        }
        return new JSONObject(body);
    }

    /** Tells the update listener (on the main thread) that the guide data changed. */
    private void notifyUpdate() {
        notifyDataUpdate(null, null);
    }
}
