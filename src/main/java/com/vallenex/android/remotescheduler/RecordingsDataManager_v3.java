package com.vallenex.android.remotescheduler;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import androidx.core.util.Pair;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network recordings of the account, kept by the remote scheduler (the "rs" end point): the
 * recordings (scheduled, being recorded and recorded programmes), the recording schedules (single
 * programmes not yet recorded and series), and the recording quota. Recordings and schedules are
 * read once and kept until a change invalidates them; registered listeners are told whenever
 * they change.
 *
 * <pre>
 * GET    {rs}api/rs/v3/recordings                          {"contents":{"content":[recording...]}}
 * GET    {rs}api/rs/v3/recordings/{id}                     one recording
 * DELETE {rs}api/rs/v3/recordings/{id}                     delete (or cancel a scheduled one)
 * DELETE {rs}api/rs/v3/recordings?seriesId=[&seasonNumber=] delete the unprotected recordings of a series/season
 * POST   {rs}api/rs/v3/recordings/{id}/stop                stop a recording (a scheduled one is cancelled)
 * PUT    {rs}api/rs/v3/recordings/{id}/protection          {"protected":bool}
 * GET    {rs}api/rs/v3/schedules                           {"contents":{"content":[schedule...]}}
 * GET    {rs}api/rs/v3/schedules/{id}                      one schedule
 * POST   {rs}api/rs/v3/schedules                           {"programId","series","seriesId","matchingChannelId",
 *                                                           "newEpisodesOnly","keepEpisodes","ignoreQuota"} -> {"id"}
 * PUT    {rs}api/rs/v3/schedules/{id}                      same body (series options)
 * DELETE {rs}api/rs/v3/schedules/{id}                      cancel a schedule
 * GET    {rs}api/rs/v3/quota                               {"total": minutes, "used": minutes}
 * </pre>
 *
 * A record request that does not fit in the quota is answered with the error code
 * {@link #QUOTA_EXCEEDED_CODE}, which fails the request with InsufficientQuotaException.
 */
public class RecordingsDataManager_v3 extends AbsDataManager {
    private static final String TAG = "RecordingsDataManager_v3";

    /** Error code of a record request refused because the quota is full. */
    public static final String QUOTA_EXCEEDED_CODE = "0007-1401";

    /** Choice ids of the recording options menu that are not string resources. */
    public static final int RECORD_SERIES_SOURCE = -100;
    public static final int RECORD_SERIES_EPISODES_TYPE = -200;
    public static final int RECORD_SERIES_KEEP_TYPE = -300;
    public static final int ENABLE_EPISODE_RECORDING = -401;
    public static final int DISABLE_EPISODE_RECORDING = -402;

    private static final String RECORDINGS_PATH = "api/rs/v3/recordings";
    private static final String SCHEDULES_PATH = "api/rs/v3/schedules";
    private static final String QUOTA_PATH = "api/rs/v3/quota";

    /** After a failed read, the cached getters wait this long before reading again. */
    private static final long RETRY_AFTER_FAILURE_MS = 30000;

    private final Communicator mHttp;
    private final SessionResult mSessionInfo;
    private final List<RecordingsDataListener> mListeners = new CopyOnWriteArrayList<>();

    private List<SingleRecording> mRecordings;
    private List<ScheduleBrowse> mSchedules;
    /** Bumped on every change, so the category pagers load their pages again. */
    private volatile int mVersion;
    private boolean mBackgroundLoadRunning;
    private long mLastFailure;

    private List<ItvParentObject> mCategories;

    /**
     * Told whenever the recordings or schedules change (a request succeeded, or they were read
     * again). Called on a background thread.
     */
    public abstract static class RecordingsDataListener {
        private String debugTag;

        public abstract void onUpdate();

        /**
         * Names the listener in the logs.
         */
        public void setDebugTag(String debugTag) {
            this.debugTag = debugTag;
        }

        public String getDebugTag() {
            return debugTag;
        }

        @Override
        public String toString() {
            return "RecordingsDataListener{" + debugTag + "}";
        }
    }

    /**
     * One recording as the screens act on it: its id (the task id that stop, delete and protect
     * use), the programme it records, the series schedule it belongs to (null for a single
     * recording), its protection and its time.
     */
    public static class RecordChunk {
        public final String id;
        public final String programId;
        public final String scheduleId;
        public final boolean isProtected;
        public final long startTime;
        public final long endTime;

        public RecordChunk(String id, String programId, String scheduleId, boolean isProtected, long startTime, long endTime) {
            this.id = id;
            this.programId = programId;
            this.scheduleId = scheduleId;
            this.isProtected = isProtected;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * True for a recording of a series schedule.
         */
        public boolean isSeries() {
            return scheduleId != null;
        }

        @Override
        public String toString() {
            return "RecordChunk{" + id + " program=" + programId + (isProtected ? " protected" : "") + "}";
        }
    }

    /**
     * How to record: one programme or its series, and for a series from which channels
     * (matchingChannelId 0: all channels; otherwise the programme's channel), whether only new
     * episodes, and how many recorded episodes to keep (-1: all).
     */
    public static class RecordParameters implements Parcelable, Cloneable {
        public boolean isSeries;
        public boolean recordNewEpisodesOnly;
        public int episodesCount = -1;
        public int matchingChannelId;

        public static final Parcelable.Creator<RecordParameters> CREATOR = new Parcelable.Creator<RecordParameters>() {
            @Override
            public RecordParameters createFromParcel(Parcel in) {
                return new RecordParameters(in);
            }

            @Override
            public RecordParameters[] newArray(int size) {
                return new RecordParameters[size];
            }
        };

        /**
         * A single recording with the default series options.
         */
        public RecordParameters() {
            this(false);
        }

        public RecordParameters(boolean isSeries) {
            this.isSeries = isSeries;
        }

        protected RecordParameters(Parcel in) {
            isSeries = in.readInt() != 0;
            recordNewEpisodesOnly = in.readInt() != 0;
            episodesCount = in.readInt();
            matchingChannelId = in.readInt();
        }

        /**
         * True when a series is recorded from the programme's channel only.
         */
        public boolean shouldRecordFromCurrentChannel() {
            return matchingChannelId != 0;
        }

        @Override
        public RecordParameters clone() {
            try {
                return (RecordParameters) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("series", isSeries);
            json.put("newEpisodesOnly", recordNewEpisodesOnly);
            json.put("keepEpisodes", episodesCount);
            json.put("matchingChannelId", matchingChannelId);
            return json;
        }

        static RecordParameters fromJSON(JSONObject json) {
            RecordParameters params = new RecordParameters("SERIES".equalsIgnoreCase(json.optString("scheduleType")));
            params.recordNewEpisodesOnly = json.optBoolean("newEpisodesOnly", false);
            params.episodesCount = json.optInt("keepEpisodes", -1);
            params.matchingChannelId = json.optInt("matchingChannelId", 0);
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isSeries ? 1 : 0);
            dest.writeInt(recordNewEpisodesOnly ? 1 : 0);
            dest.writeInt(episodesCount);
            dest.writeInt(matchingChannelId);
        }

        @Override
        public String toString() {
            return "RecordParameters{series=" + isSeries + ", newOnly=" + recordNewEpisodesOnly
                    + ", keep=" + episodesCount + ", channel=" + matchingChannelId + "}";
        }
    }

    /**
     * @param http        the communicator requests go through
     * @param sessionInfo the session answer naming the rs end point and the token
     */
    public RecordingsDataManager_v3(ItvSession session, ItvEdgeManager edge, Communicator http, SessionResult sessionInfo) {
        super(session, edge);
        mHttp = http;
        mSessionInfo = sessionInfo;
    }

    // ---- static helpers ----

    /**
     * A programme of the guide that has not ended, on a channel that allows network recording.
     * Recordings themselves are not recordable.
     */
    public static boolean isRecordable(CommonInfo info) {
        if (!(info instanceof TvProgram) || info instanceof SingleRecording) {
            return false;
        }
        TvProgram program = (TvProgram) info;
        if (program.getEndDateTime() <= System.currentTimeMillis()) {
            return false;
        }
        TvChannel channel = program.getChannel();
        return channel != null && channel.isNDVREnabled();
    }

    /**
     * The series id of a programme, recording or schedule; a TV series is its own series. Null
     * when the content belongs to no series.
     */
    public static String getSeriesId(CommonInfo info) {
        if (info instanceof SingleRecording) {
            return ((SingleRecording) info).getSeriesId();
        }
        if (info instanceof TvAsset) {
            return ((TvAsset) info).getSeriesId();
        }
        if (info instanceof ScheduleBrowse) {
            return ((ScheduleBrowse) info).getSeriesId();
        }
        if (info != null && info.getType() == ItvObjectType.TV_SERIES) {
            return info.getContentId();
        }
        return null;
    }

    /**
     * The quota text: the string resource formatted with the used and the total hours (quota
     * holds minutes: first the total, second the used part; hours are rounded up).
     */
    public static String getQuotaString(Context context, int resId, Pair<Long, Long> quota) {
        long total = (long) Math.ceil(quota.first / 60.0);
        long used = (long) Math.ceil(quota.second / 60.0);
        return context.getString(resId, used, total);
    }

    /**
     * The id recordings name a programme by: its programme id, or its content id.
     */
    static String programIdOf(CommonInfo info) {
        if (info instanceof SingleRecording) {
            return ((SingleRecording) info).getPrimaryAssetId();
        }
        if (info instanceof TvAsset && !TextUtils.isEmpty(((TvAsset) info).getProgramId())) {
            return ((TvAsset) info).getProgramId();
        }
        return info != null ? info.getContentId() : null;
    }

    // ---- listeners ----

    public void registerListener(RecordingsDataListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            ItvLog.d(TAG, "registerListener " + listener);
            mListeners.add(listener);
        }
    }

    public void unregisterListener(RecordingsDataListener listener) {
        ItvLog.d(TAG, "unregisterListener " + listener);
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        for (RecordingsDataListener listener : mListeners) {
            listener.onUpdate();
        }
        notifyDataUpdate(null, null);
        // the rows of the recordings page page over the categories: they are read again after a change
        List<ItvParentObject> categories;
        synchronized (this) {
            categories = mCategories;
        }
        if (categories != null) {
            for (ItvParentObject category : categories) {
                category.getPagingPromise().checkRefresh();
            }
        }
    }

    // ---- cache ----

    /**
     * Forgets the recordings and the schedules; they are read again when next needed.
     */
    public void invalidateCache() {
        synchronized (this) {
            mRecordings = null;
            mSchedules = null;
            mVersion++;
        }
        notifyListeners();
    }

    /**
     * Forgets the schedules (and the recordings they make).
     */
    public void invalidateSchedules() {
        invalidateCache();
    }

    /**
     * Forgets the recordings.
     */
    public void invalidateRecordedAssets() {
        synchronized (this) {
            mRecordings = null;
            mVersion++;
        }
        notifyListeners();
    }

    /**
     * Reads what is not in memory (on the calling thread, a background one).
     */
    private void ensureLoaded() throws Exception {
        boolean changed = false;
        while (getCachedRecordings() == null || getCachedSchedules() == null) {
            int version = mVersion;
            List<SingleRecording> recordings = getCachedRecordings() == null ? readRecordings() : null;
            List<ScheduleBrowse> schedules = getCachedSchedules() == null ? readSchedules() : null;
            synchronized (this) {
                // what was read while a change forgot the cache is not kept: it is read again
                if (version == mVersion) {
                    mRecordings = recordings != null ? recordings : mRecordings;
                    mSchedules = schedules != null ? schedules : mSchedules;
                }
            }
            changed = true;
        }
        if (changed) {
            ItvLog.d(TAG, "read %d recordings and %d schedules", mRecordings.size(), mSchedules.size());
        }
    }

    private synchronized List<SingleRecording> getCachedRecordings() {
        return mRecordings;
    }

    private synchronized List<ScheduleBrowse> getCachedSchedules() {
        return mSchedules;
    }

    private List<SingleRecording> readRecordings() throws Exception {
        JSONObject answer = request("GET", RECORDINGS_PATH, null);
        ItvJSONParser<CommonInfo> parser = new ItvJSONParser<>();
        List<SingleRecording> recordings = new ArrayList<>();
        for (JSONObject entry : entries(parser, answer)) {
            recordings.add(new SingleRecordingDetails(parser, entry));
        }
        return recordings;
    }

    private List<ScheduleBrowse> readSchedules() throws Exception {
        JSONObject answer = request("GET", SCHEDULES_PATH, null);
        ItvJSONParser<CommonInfo> parser = new ItvJSONParser<>();
        List<ScheduleBrowse> schedules = new ArrayList<>();
        for (JSONObject entry : entries(parser, answer)) {
            schedules.add(new ScheduleBrowse(parser, entry));
        }
        return schedules;
    }

    private static List<JSONObject> entries(ItvJSONParser<?> parser, JSONObject answer) {
        List<JSONObject> entries = new ArrayList<>();
        com.vallenex.android.ItvArray array = parser.getItvArray(answer, ItvJSONParser.CONTENTS_TAG, ItvJSONParser.CONTENT_TAG);
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Starts reading the recordings in the background when they are not in memory; listeners are
     * told once they are read.
     */
    private void loadInBackground() {
        synchronized (this) {
            if (mBackgroundLoadRunning || System.currentTimeMillis() - mLastFailure < RETRY_AFTER_FAILURE_MS) {
                return;
            }
            mBackgroundLoadRunning = true;
        }
        mSession.makePromise("loadRecordings", () -> {
            ensureLoaded();
            return Promise.forValue(Boolean.TRUE);
        }).subscribe(new Promise.AbstractCallback<Object>() {
            @Override
            protected void onArrival(Object value) {
                synchronized (RecordingsDataManager_v3.this) {
                    mBackgroundLoadRunning = false;
                }
                notifyListeners();
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.w(TAG, "Can't read the recordings", e);
                synchronized (RecordingsDataManager_v3.this) {
                    mBackgroundLoadRunning = false;
                    mLastFailure = System.currentTimeMillis();
                }
            }
        });
    }

    // ---- lookups ----

    private SingleRecording findRecording(List<SingleRecording> recordings, CommonInfo program) {
        if (program instanceof SingleRecording) {
            String id = ((SingleRecording) program).getId();
            for (SingleRecording recording : recordings) {
                if (recording.getId().equals(id)) {
                    return recording;
                }
            }
            return null;
        }
        String programId = programIdOf(program);
        if (programId == null) {
            return null;
        }
        for (SingleRecording recording : recordings) {
            if (programId.equals(recording.getPrimaryAssetId())) {
                return recording;
            }
        }
        return null;
    }

    private ScheduleBrowse findSeriesSchedule(List<ScheduleBrowse> schedules, String seriesId) {
        if (TextUtils.isEmpty(seriesId)) {
            return null;
        }
        for (ScheduleBrowse schedule : schedules) {
            if (schedule.isSeries() && seriesId.equals(schedule.getSeriesId())) {
                return schedule;
            }
        }
        return null;
    }

    private ScheduleBrowse findSingleSchedule(List<ScheduleBrowse> schedules, String programId) {
        if (programId == null) {
            return null;
        }
        for (ScheduleBrowse schedule : schedules) {
            if (!schedule.isSeries() && programId.equals(schedule.getProgramId())) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * The recording task of a programme as far as the recordings in memory tell; when they are
     * not read yet this starts reading them (listeners are told) and answers UNSCHEDULED.
     */
    public Task getScheduledTask(TvProgram program) {
        List<SingleRecording> recordings = getCachedRecordings();
        if (recordings == null) {
            loadInBackground();
            return Task.UNSCHEDULED;
        }
        SingleRecording recording = findRecording(recordings, program);
        return recording != null ? recording.getRecordingTask() : Task.UNSCHEDULED;
    }

    /**
     * Promises the recording of the programme that has not ended yet (scheduled or being
     * recorded), or null when there is none.
     */
    public Promise<RecordChunk> promiseFutureTask(final TvProgram program) {
        return mSession.makePromise("futureTask", () -> {
            ensureLoaded();
            SingleRecording recording = findRecording(getCachedRecordings(), program);
            if (recording != null && recording.getEndDateTime() > System.currentTimeMillis()) {
                return Promise.forValue(recording.toRecordChunk());
            }
            return Promise.forValue(null);
        });
    }

    /**
     * Promises the recording with its details, read again from the remote scheduler.
     */
    public Promise<SingleRecording> promiseRecordingDetails(final String recordingId) {
        return mSession.makePromise("recordingDetails", () -> {
            JSONObject answer = request("GET", RECORDINGS_PATH + "/" + encode(recordingId), null);
            return Promise.forValue(new SingleRecordingDetails(new ItvJSONParser<CommonInfo>(), answer));
        });
    }

    /**
     * The recorded episodes of a series (recordings that have started), by season, seasons in
     * ascending order.
     */
    List<SeasonRecording> getSeasonRecordings(List<SingleRecording> recordings, String seriesId, String seriesTitle) {
        List<SeasonRecording> seasons = new ArrayList<>();
        if (TextUtils.isEmpty(seriesId)) {
            return seasons;
        }
        Map<Integer, List<SingleRecording>> bySeason = new java.util.TreeMap<>();
        long now = System.currentTimeMillis();
        for (SingleRecording recording : recordings) {
            if (seriesId.equals(recording.getSeriesId()) && recording.getStartDateTime() <= now) {
                List<SingleRecording> season = bySeason.get(recording.getSeasonNumber());
                if (season == null) {
                    season = new ArrayList<>();
                    bySeason.put(recording.getSeasonNumber(), season);
                }
                season.add(recording);
            }
        }
        for (Map.Entry<Integer, List<SingleRecording>> entry : bySeason.entrySet()) {
            seasons.add(SeasonRecording.create(seriesId, seriesTitle, entry.getKey(), entry.getValue()));
        }
        return seasons;
    }

    /**
     * Reads the recordings again and gives the recorded episodes of the season.
     */
    List<SingleRecording> readSeasonEpisodes(String seriesId, int seasonNumber) throws Exception {
        List<SingleRecording> recordings = readRecordings();
        synchronized (this) {
            mRecordings = recordings;
        }
        List<SingleRecording> episodes = new ArrayList<>();
        for (SeasonRecording season : getSeasonRecordings(recordings, seriesId, null)) {
            if (season.getSeasonNumber() == seasonNumber) {
                episodes.addAll(season.getRecordings());
            }
        }
        return episodes;
    }

    /**
     * Promises the recorded episodes of the season, read again (SeasonRecording refreshes its
     * episodes with them).
     */
    public Promise<List<SingleRecording>> promiseSeasonEpisodes(final String seriesId, final int seasonNumber) {
        return mSession.makePromise("seasonEpisodes", () -> Promise.forValue(readSeasonEpisodes(seriesId, seasonNumber)));
    }

    // ---- requests ----

    /**
     * Records the programme, or its series when params.isSeries (an existing series schedule of
     * the programme's series is updated). With ignoreQuota the remote scheduler frees room for it
     * by deleting the oldest unprotected recordings. Fails with InsufficientQuotaException when
     * the quota has no room. Promises the id of the recording or schedule.
     */
    public Promise<String> promiseRecord(final CommonInfo recordable, final RecordParameters params, final boolean ignoreQuota) {
        return mSession.makePromise("record", () -> {
            String id = record(recordable, params, ignoreQuota);
            return Promise.forValue(id);
        });
    }

    private String record(CommonInfo recordable, RecordParameters params, boolean ignoreQuota) throws Exception {
        String seriesId = getSeriesId(recordable);
        JSONObject body = params.toJSON();
        body.put("programId", programIdOf(recordable));
        body.put("ignoreQuota", ignoreQuota);
        if (seriesId != null) {
            body.put("seriesId", seriesId);
        }
        JSONObject answer;
        ScheduleBrowse existing = null;
        if (params.isSeries) {
            ensureLoaded();
            existing = findSeriesSchedule(getCachedSchedules(), seriesId);
        }
        if (existing != null) {
            answer = request("PUT", SCHEDULES_PATH + "/" + encode(existing.getId()), body);
        } else {
            answer = request("POST", SCHEDULES_PATH, body);
        }
        String id = answer.optString("id", null);
        ItvLog.d(TAG, "recorded %s (%s) as %s", programIdOf(recordable), params, id);
        if (recordable instanceof ItvTvAssetObject) {
            ((ItvTvAssetObject) recordable).setScheduled(params.isSeries ? Task.SERIES_RECORDING : Task.SINGLE_RECORDING);
        }
        invalidateCache();
        return id;
    }

    /**
     * Stops the recording with the task id (a recording not started yet is cancelled). Promises
     * the task id.
     */
    public Promise<String> promiseStopRecording(final String taskId) {
        return mSession.makePromise("stopRecording", () -> {
            if (TextUtils.isEmpty(taskId)) {
                throw new IllegalArgumentException("No recording to stop");
            }
            request("POST", RECORDINGS_PATH + "/" + encode(taskId) + "/stop", null);
            invalidateCache();
            return Promise.forValue(taskId);
        });
    }

    /**
     * Promises the quota in minutes: first the total, second the part recordings use.
     */
    public Promise<Pair<Long, Long>> promiseGetQuota() {
        return mSession.makePromise("quota", () -> {
            JSONObject answer = request("GET", QUOTA_PATH, null);
            return Promise.forValue(new Pair<>(answer.optLong("total", 0), answer.optLong("used", 0)));
        });
    }

    /**
     * Protects the recording from deletion, or lifts the protection.
     */
    public Promise<Void> promiseProtectRecording(final boolean protect, final RecordChunk chunk) {
        return mSession.makePromise("protectRecording", () -> {
            if (chunk == null) {
                throw new IllegalArgumentException("No recording to protect");
            }
            JSONObject body = new JSONObject();
            body.put("protected", protect);
            request("PUT", RECORDINGS_PATH + "/" + encode(chunk.id) + "/protection", body);
            invalidateRecordedAssets();
            return Promise.forValue(null);
        });
    }

    /**
     * Runs a record choice of the recording options (record, record episode or series, edit the
     * series) with the bundle's record parameters. Promises the id of the recording or schedule.
     */
    public Promise<String> recordConfirmedPromise(ChoiceDefinition request, RecordingInfoBundleObject bundle, boolean ignoreQuota) {
        ItvLog.d(TAG, "recordConfirmed " + request + " " + bundle.getRecordParameters());
        return promiseRecord(bundle.getProgram(), bundle.getRecordParameters().clone(), ignoreQuota);
    }

    /**
     * Runs a cancel choice: a scheduled recording of the programme (or an episode of a series) or
     * the series schedule. Null when there is nothing of that kind to cancel.
     */
    public Promise<String> cancelRecordConfirmed(ChoiceDefinition request, RecordingInfoBundleObject bundle, boolean series) {
        final String path;
        int choice = request.getChoiceId();
        if (choice == R.string.cancel_series_recording) {
            ScheduleBrowse schedule = bundle.getSeriesRecordingSchedule();
            path = schedule != null ? SCHEDULES_PATH + "/" + encode(schedule.getId()) : null;
        } else if (choice == R.string.cancel_single_recording || choice == R.string.cancel_episode_recording
                || choice == DISABLE_EPISODE_RECORDING) {
            RecordChunk chunk = bundle.getRecordingAsset();
            path = chunk != null ? RECORDINGS_PATH + "/" + encode(chunk.id) : null;
        } else {
            path = null;
        }
        if (path == null) {
            ItvLog.d(TAG, "cancelRecordConfirmed: nothing to cancel for " + request);
            return null;
        }
        return mSession.makePromise("cancelRecording", () -> {
            JSONObject answer = request("DELETE", path, null);
            if (bundle.getProgram() instanceof ItvTvAssetObject) {
                ((ItvTvAssetObject) bundle.getProgram()).setScheduled(Task.UNSCHEDULED);
            }
            invalidateCache();
            return Promise.forValue(answer.optString("id", null));
        });
    }

    /**
     * Runs a delete or stop choice: the recording of the programme, or the unprotected recordings
     * of its season or series. Null when there is nothing of that kind to delete.
     */
    public Promise<String> deleteRecordingConfirmed(ChoiceDefinition request, RecordingInfoBundleObject bundle, boolean series) {
        final String method;
        final String path;
        int choice = request.getChoiceId();
        RecordChunk chunk = bundle.getRecordingAsset();
        String seriesId = getSeriesId(bundle.getProgram());
        if (choice == R.string.delete_recording && chunk != null) {
            method = "DELETE";
            path = RECORDINGS_PATH + "/" + encode(chunk.id);
        } else if (choice == R.string.stop_recording && chunk != null) {
            method = "POST";
            path = RECORDINGS_PATH + "/" + encode(chunk.id) + "/stop";
        } else if (choice == R.string.delete_season_recording && !TextUtils.isEmpty(seriesId)) {
            method = "DELETE";
            path = RECORDINGS_PATH + "?seriesId=" + encode(seriesId) + "&seasonNumber=" + bundle.getSeasonNumber();
        } else if (choice == R.string.delete_series_recording && !TextUtils.isEmpty(seriesId)) {
            method = "DELETE";
            path = RECORDINGS_PATH + "?seriesId=" + encode(seriesId);
        } else {
            ItvLog.d(TAG, "deleteRecordingConfirmed: nothing to delete for " + request);
            return null;
        }
        return mSession.makePromise("deleteRecording", () -> {
            JSONObject answer = request(method, path, null);
            invalidateCache();
            return Promise.forValue(answer.optString("id", null));
        });
    }

    /**
     * Reads the schedule again and takes its record parameters into it. Promises the schedule.
     */
    public Promise<ScheduleBrowse> promiseLoadScheduleDetails(final ScheduleBrowse schedule) {
        return mSession.makePromise("scheduleDetails", () -> {
            JSONObject answer = request("GET", SCHEDULES_PATH + "/" + encode(schedule.getId()), null);
            ScheduleBrowse loaded = new ScheduleBrowse(new ItvJSONParser<CommonInfo>(), answer);
            schedule.updateFrom(loaded);
            return Promise.forValue(schedule);
        });
    }

    /**
     * Promises what the recordings know of the content (a programme, a recording or a series):
     * its recording, its schedules and the recorded seasons of its series.
     */
    public Promise<RecordingInfoBundleObject> createPresentRecordingPromise(final CommonInfo info) {
        return mSession.makePromise("presentRecording", () -> {
            ensureLoaded();
            List<SingleRecording> recordings = getCachedRecordings();
            List<ScheduleBrowse> schedules = getCachedSchedules();
            SingleRecording recording = findRecording(recordings, info);
            String seriesId = getSeriesId(info);
            ScheduleBrowse seriesSchedule = findSeriesSchedule(schedules, seriesId);
            ScheduleBrowse task = findSingleSchedule(schedules, programIdOf(info));
            String seriesTitle = seriesSchedule != null ? seriesSchedule.getTitle() : info.getTitle();
            RecordParameters params = seriesSchedule != null
                    ? seriesSchedule.getRecordParameters().clone() : new RecordParameters();
            RecordingInfoBundleObject bundle = new RecordingInfoBundleObject(info,
                    recording != null ? recording.toRecordChunk() : null, task, seriesSchedule,
                    getSeasonRecordings(recordings, seriesId, seriesTitle), params);
            return Promise.forValue(bundle);
        });
    }

    // ---- categories ----

    /**
     * The categories of the recordings page: recorded programmes (newest first) and scheduled
     * recordings (soonest first).
     */
    public synchronized List<ItvParentObject> getCategoriesList() {
        if (mCategories == null) {
            Context context = ItvFusionApp.getInstance();
            List<ItvParentObject> categories = new ArrayList<>();
            categories.add(new RecordingsCategory(this, "recorded", context.getString(R.string.recordings_category_recorded)));
            categories.add(new RecordingsCategory(this, "scheduled", context.getString(R.string.recordings_category_scheduled)));
            mCategories = Collections.unmodifiableList(categories);
        }
        return mCategories;
    }

    /**
     * The items of a category: recorded ones are the recordings that have started, scheduled ones
     * the schedules.
     */
    List<CommonInfo> getCategoryItems(String categoryId) throws Exception {
        ensureLoaded();
        List<CommonInfo> items = new ArrayList<>();
        long now = System.currentTimeMillis();
        if ("recorded".equals(categoryId)) {
            List<SingleRecording> recorded = new ArrayList<>();
            for (SingleRecording recording : getCachedRecordings()) {
                if (recording.getStartDateTime() <= now) {
                    recorded.add(recording);
                }
            }
            Collections.sort(recorded, (a, b) -> Long.compare(b.getStartDateTime(), a.getStartDateTime()));
            items.addAll(recorded);
        } else {
            List<ScheduleBrowse> scheduled = new ArrayList<>(getCachedSchedules());
            Collections.sort(scheduled, (a, b) -> Long.compare(a.getStartDateTime(), b.getStartDateTime()));
            items.addAll(scheduled);
        }
        return items;
    }

    int getVersion() {
        return mVersion;
    }

    /**
     * A category of the recordings page; its pages come from the manager.
     */
    static class RecordingsCategory extends ItvParentObject {
        private final RecordingsDataManager_v3 mManager;

        RecordingsCategory(RecordingsDataManager_v3 manager, String id, String title) {
            mManager = manager;
            getCommonInfoUnit().setContentId(id);
            getCommonInfoUnit().setTitle(title);
        }

        @Override
        protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
            return new PagerPromise.BasePageFactory<List<CommonInfo>>(mManager.getSession(), this) {
                @Override
                public Object getState(long pageIndex) {
                    return getFilterRestricted() + "/" + mManager.getVersion();
                }

                @Override
                public List<CommonInfo> getPage(int offset, int pageSize, List<CommonInfo> result) throws Exception {
                    List<CommonInfo> items = new ArrayList<>();
                    boolean filter = getFilterRestricted();
                    for (CommonInfo item : mManager.getCategoryItems(getContentId())) {
                        if (!filter || !item.isRestricted()) {
                            items.add(item);
                        }
                    }
                    int from = Math.min(offset, items.size());
                    int to = Math.min(offset + pageSize, items.size());
                    return new ArrayList<>(items.subList(from, to));
                }

                @Override
                public int size(List<CommonInfo> page) {
                    return page.size();
                }

                @Override
                public List<CommonInfo> accumulate(List<CommonInfo> acc, List<CommonInfo> page) {
                    return PagerPromise.append(acc, page);
                }
            };
        }
    }

    // ---- HTTP ----

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One request to the remote scheduler; the answer's JSON ({} when empty). A refused request
     * throws EdgeCommException, or InsufficientQuotaException when the quota is full.
     */
    private JSONObject request(String method, String path, JSONObject body) throws Exception {
        String base = mSessionInfo.getEndPointUrl(EndPoint.Id.rs);
        if (base == null) {
            throw new IOException("The session has no remote scheduler end point");
        }
        URL url = new URL(base + path);
        Map<String, String> headers = new LinkedHashMap<>(mSessionInfo.getAuthHeaders());
        Communicator.HttpResponse response;
        switch (method) {
            case "POST":
                headers.put("Content-Type", "application/json; charset=UTF-8");
                response = mHttp.post(url, headers, body != null ? body.toString() : "{}");
                break;
            case "PUT":
                headers.put("Content-Type", "application/json; charset=UTF-8");
                response = mHttp.put(url, headers, body != null ? body.toString() : "{}");
                break;
            case "DELETE":
                response = mHttp.delete(url, headers);
                break;
            default:
                response = mHttp.get(url, headers);
                break;
        }
        String text = response.getBodyAsString();
        if (!response.isSuccessful()) {
            JSONObject errorJson = null;
            try {
                errorJson = new JSONObject(text);
            } catch (JSONException e) {
                // no error description in the answer
            }
            if (errorJson != null && QUOTA_EXCEEDED_CODE.equals(errorJson.optString("code"))) {
                ItvLog.d(TAG, "%s %s refused: quota full", method, path);
                throw new InsufficientQuotaException();
            }
            ItvLog.d(TAG, "%s %s failed: %d %s", method, path, response.code, text);
            throw new EdgeCommException(response.code, errorJson != null ? new EdgeCommError(errorJson, false) : null);
        }
        return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
    }
}
