package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The remote scheduler ("rs" end point) of the stand-in back office: network recordings of the
 * guide's programmes per account. A recording is made for a programme (by its guide id
 * "channelId~startSeconds"), alone or by a series schedule, which records every programme of the
 * series (the "seriesId" of the channel pattern entry) from the programme it was made for on, on
 * its channel or all channels, for the next week of the guide. Every recording counts its
 * programme's length against the account's quota ("recordings" key of backoffice.json:
 * quotaMinutes, accountQuotaMinutes by account id); a recording that does not fit is refused
 * with {@link #QUOTA_EXCEEDED} unless the request allows the oldest unprotected recordings to be
 * deleted to make room. Protected recordings are never deleted. All state is in memory.
 *
 * <pre>
 * GET    /api/rs/v3/recordings                         {"contents":{"content":[recording...]},"totalCount":n}
 * GET    /api/rs/v3/recordings/{id}                    recording
 * DELETE /api/rs/v3/recordings/{id}                    {"id"}   (409 when protected)
 * DELETE /api/rs/v3/recordings?seriesId=[&seasonNumber=] {"id","deleted"}  unprotected recorded ones
 * POST   /api/rs/v3/recordings/{id}/stop               {"id"}   (not started: cancelled; running: cut now)
 * PUT    /api/rs/v3/recordings/{id}/protection         {"protected":bool} -> recording
 * GET    /api/rs/v3/schedules                          {"contents":{"content":[schedule...]}}
 * GET    /api/rs/v3/schedules/{id}                     schedule
 * POST   /api/rs/v3/schedules   {"programId","series","seriesId","matchingChannelId","newEpisodesOnly",
 *                                "keepEpisodes","ignoreQuota"}  -> 201 {"id"}
 * PUT    /api/rs/v3/schedules/{id}  same body           {"id"}
 * DELETE /api/rs/v3/schedules/{id}                     {"id"}
 * GET    /api/rs/v3/quota                              {"total": minutes, "used": minutes}
 * </pre>
 */
public final class RecordingsApi {

    /** Error code of a recording refused because the quota is full. */
    static final String QUOTA_EXCEEDED = "0007-1401";
    private static final String STATE = "recordings.accounts";
    /** How far ahead a series schedule records. */
    private static final long SERIES_HORIZON_MS = TimeUnit.DAYS.toMillis(7);
    private static final int DEFAULT_QUOTA_MINUTES = 600;

    /** One recording of a programme. */
    private static final class Rec {
        final String id;
        final String programId;
        final String channelId;
        final long start;
        long end;
        final String seriesId;
        String scheduleId;
        boolean isProtected;
        final long createdAt;

        Rec(String id, String programId, String channelId, long start, long end, String seriesId, String scheduleId) {
            this.id = id;
            this.programId = programId;
            this.channelId = channelId;
            this.start = start;
            this.end = end;
            this.seriesId = seriesId;
            this.scheduleId = scheduleId;
            this.createdAt = System.nanoTime();
        }

        long minutes() {
            return (long) Math.ceil((end - start) / 60000.0);
        }
    }

    /** One series schedule. */
    private static final class Series {
        final String id;
        final String seriesId;
        final String programId;
        final String channelId;
        final long from;
        String title;
        int matchingChannelId;
        boolean newEpisodesOnly;
        int keepEpisodes = -1;
        final Set<String> excluded = new HashSet<>();

        Series(String id, String seriesId, String programId, String channelId, long from) {
            this.id = id;
            this.seriesId = seriesId;
            this.programId = programId;
            this.channelId = channelId;
            this.from = from;
        }
    }

    /** The recordings and schedules of one account. */
    private static final class Account {
        final Map<String, Rec> recordings = new LinkedHashMap<>();
        final Map<String, Series> series = new LinkedHashMap<>();
    }

    /** A programme of the guide: its channel, slot and pattern entry. */
    private static final class Programme {
        final JsonObject channel;
        final long[] slot;
        final JsonObject entry;

        Programme(JsonObject channel, long[] slot) {
            this.channel = channel;
            this.slot = slot;
            this.entry = channel.getAsJsonArray("pattern").get((int) slot[2]).getAsJsonObject();
        }

        String id() {
            return channelId() + "~" + TimeUnit.MILLISECONDS.toSeconds(slot[0]);
        }

        String channelId() {
            return channel.get("id").getAsString();
        }

        String seriesId() {
            return entry.has("seriesId") ? entry.get("seriesId").getAsString() : null;
        }

        boolean isRepeat() {
            return entry.has("repeat") && entry.get("repeat").getAsBoolean();
        }
    }

    private final BackOffice bo;
    private final AtomicInteger nextId = new AtomicInteger(1);

    private RecordingsApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        RecordingsApi api = new RecordingsApi(bo);
        bo.state.put(STATE, new ConcurrentHashMap<String, Account>());
        bo.on("GET", "/api/rs/v3/recordings", api::recordings);
        bo.on("GET", "/api/rs/v3/recordings/([^/]+)", api::recording);
        bo.on("DELETE", "/api/rs/v3/recordings", api::deleteMany);
        bo.on("DELETE", "/api/rs/v3/recordings/([^/]+)", api::delete);
        bo.on("POST", "/api/rs/v3/recordings/([^/]+)/stop", api::stop);
        bo.on("PUT", "/api/rs/v3/recordings/([^/]+)/protection", api::protect);
        bo.on("GET", "/api/rs/v3/schedules", api::schedules);
        bo.on("GET", "/api/rs/v3/schedules/([^/]+)", api::schedule);
        bo.on("POST", "/api/rs/v3/schedules", api::create);
        bo.on("PUT", "/api/rs/v3/schedules/([^/]+)", api::update);
        bo.on("DELETE", "/api/rs/v3/schedules/([^/]+)", api::cancel);
        bo.on("GET", "/api/rs/v3/quota", api::quota);
    }

    // ---- accounts ----

    /** The account id of the request's session; null when the token names no session. */
    static String accountOf(BackOffice bo, BackOffice.Request request) {
        return SessionApi.accountIdOf(bo, request.token());
    }

    /** The recordings of the request's session's account; null when it has none yet. */
    @SuppressWarnings("unchecked")
    private static Account accountIfAny(BackOffice bo, BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        return accountId != null ? ((Map<String, Account>) bo.state.get(STATE)).get(accountId) : null;
    }

    /** Whether the account of the request's session has a recording of that id. */
    static boolean hasRecording(BackOffice bo, BackOffice.Request request, String id) {
        Account account = accountIfAny(bo, request);
        if (account == null) {
            return false;
        }
        synchronized (account) {
            return account.recordings.containsKey(id);
        }
    }

    /**
     * The recording task of a programme for the account of the request's session, as the guide's
     * answers carry it: series or single, recorded once it has ended; null when none records it.
     */
    static String taskOf(BackOffice bo, BackOffice.Request request, String programId) {
        Account account = accountIfAny(bo, request);
        if (account == null) {
            return null;
        }
        synchronized (account) {
            for (Rec rec : account.recordings.values()) {
                if (rec.programId.equals(programId)) {
                    boolean recorded = rec.end <= System.currentTimeMillis();
                    return (rec.scheduleId != null ? "SERIES_" : "SINGLE_") + (recorded ? "ASSET" : "RECORDING");
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Account account(String accountId) {
        Map<String, Account> accounts = (Map<String, Account>) bo.state.get(STATE);
        return accounts.computeIfAbsent(accountId, id -> new Account());
    }

    private long quotaMinutes(String accountId) {
        JsonObject config = bo.data.has("recordings") ? bo.data.getAsJsonObject("recordings") : new JsonObject();
        JsonObject byAccount = config.has("accountQuotaMinutes") ? config.getAsJsonObject("accountQuotaMinutes") : null;
        if (byAccount != null && byAccount.has(accountId)) {
            return byAccount.get(accountId).getAsLong();
        }
        return config.has("quotaMinutes") ? config.get("quotaMinutes").getAsLong() : DEFAULT_QUOTA_MINUTES;
    }

    private static long usedMinutes(Account account) {
        long used = 0;
        for (Rec rec : account.recordings.values()) {
            used += rec.minutes();
        }
        return used;
    }

    private static BackOffice.Response notSignedIn() {
        return BackOffice.Response.error(401, "0002-0401", "Not signed in");
    }

    // ---- guide ----

    private Programme programme(String programId) {
        if (programId == null) {
            return null;
        }
        int cut = programId.lastIndexOf('~');
        JsonObject channel = cut > 0 ? EpgApi.findChannel(bo, programId.substring(0, cut)) : null;
        if (channel == null) {
            return null;
        }
        try {
            long start = TimeUnit.SECONDS.toMillis(Long.parseLong(programId.substring(cut + 1)));
            List<long[]> slots = EpgApi.slots(channel, start, start + 1);
            return !slots.isEmpty() && slots.get(0)[0] == start ? new Programme(channel, slots.get(0)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- answers ----

    private static JsonObject list(JsonArray content) {
        JsonObject contents = new JsonObject();
        contents.add("content", content);
        JsonObject answer = new JsonObject();
        answer.add("contents", contents);
        answer.addProperty("totalCount", content.size());
        return answer;
    }

    private static JsonObject contents(JsonObject program) {
        JsonArray content = new JsonArray();
        if (program != null) {
            content.add(program);
        }
        JsonObject contents = new JsonObject();
        contents.add("content", content);
        return contents;
    }

    private JsonObject recordingJson(Rec rec, String base) {
        Programme p = programme(rec.programId);
        JsonObject program = p != null ? EpgApi.programJson(p.channel, p.slot, base) : null;
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("type", "SINGLE_RECORDING");
        o.addProperty("id", rec.id);
        o.addProperty("uri", "api/rs/v3/recordings/" + rec.id);
        if (program != null) {
            o.add("title", program.get("title"));
            o.add("description", program.get("description"));
            o.add("rating", program.get("rating"));
            o.add("images", program.get("images"));
            o.add("channelId", program.get("channelId"));
        }
        o.addProperty("primaryAssetId", rec.programId);
        if (rec.seriesId != null) {
            o.addProperty("seriesId", rec.seriesId);
        }
        if (p != null) {
            o.addProperty("seasonNumber", p.entry.has("seasonNumber") ? p.entry.get("seasonNumber").getAsInt() : 0);
            o.addProperty("episodeNumber", p.entry.has("episodeNumber") ? p.entry.get("episodeNumber").getAsInt() : 0);
        }
        if (rec.scheduleId != null) {
            o.addProperty("scheduleId", rec.scheduleId);
        }
        o.addProperty("startDateTime", rec.start);
        o.addProperty("endDateTime", rec.end);
        o.addProperty("duration", TimeUnit.MILLISECONDS.toSeconds(rec.end - rec.start));
        o.addProperty("status", now < rec.start ? "SCHEDULED" : now < rec.end ? "RECORDING" : "RECORDED");
        o.addProperty("protected", rec.isProtected);
        o.addProperty("position", 0);
        JsonObject resource = new JsonObject();
        resource.addProperty("protocol", "HLS");
        resource.addProperty("url", EpgApi.streamUrl(base, rec.id));
        JsonArray resourceList = new JsonArray();
        resourceList.add(resource);
        JsonObject resources = new JsonObject();
        resources.add("resource", resourceList);
        o.add("resources", resources);
        o.add("contents", contents(program));
        return o;
    }

    private JsonObject singleScheduleJson(Rec rec, String base) {
        JsonObject recording = recordingJson(rec, base);
        JsonObject o = new JsonObject();
        o.addProperty("id", rec.id);
        o.addProperty("scheduleType", "SINGLE");
        o.add("title", recording.get("title"));
        o.add("images", recording.get("images"));
        o.addProperty("programId", rec.programId);
        if (rec.seriesId != null) {
            o.addProperty("seriesId", rec.seriesId);
        }
        o.addProperty("startDateTime", rec.start);
        o.addProperty("endDateTime", rec.end);
        o.addProperty("matchingChannelId", 0);
        o.addProperty("newEpisodesOnly", false);
        o.addProperty("keepEpisodes", -1);
        o.add("contents", recording.get("contents"));
        return o;
    }

    private JsonObject seriesScheduleJson(Series s, String base) {
        Programme p = programme(s.programId);
        JsonObject program = p != null ? EpgApi.programJson(p.channel, p.slot, base) : null;
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("scheduleType", "SERIES");
        o.addProperty("title", s.title);
        if (program != null) {
            o.add("images", program.get("images"));
        }
        o.addProperty("programId", s.programId);
        o.addProperty("seriesId", s.seriesId);
        if (p != null) {
            o.addProperty("startDateTime", p.slot[0]);
            o.addProperty("endDateTime", p.slot[1]);
        }
        o.addProperty("matchingChannelId", s.matchingChannelId);
        o.addProperty("newEpisodesOnly", s.newEpisodesOnly);
        o.addProperty("keepEpisodes", s.keepEpisodes);
        o.add("contents", contents(program));
        return o;
    }

    // ---- quota ----

    /**
     * Whether the minutes fit in the quota; with makeRoom the oldest unprotected recorded
     * recordings are deleted until they do.
     */
    private boolean fits(Account account, String accountId, long minutes, boolean makeRoom) {
        long total = quotaMinutes(accountId);
        if (usedMinutes(account) + minutes <= total) {
            return true;
        }
        if (!makeRoom) {
            return false;
        }
        long now = System.currentTimeMillis();
        List<Rec> deletable = new ArrayList<>();
        for (Rec rec : account.recordings.values()) {
            if (!rec.isProtected && rec.end <= now) {
                deletable.add(rec);
            }
        }
        deletable.sort(Comparator.comparingLong(r -> r.start));
        for (Rec rec : deletable) {
            if (usedMinutes(account) + minutes <= total) {
                break;
            }
            account.recordings.remove(rec.id);
        }
        return usedMinutes(account) + minutes <= total;
    }

    private static BackOffice.Response quotaFull() {
        return BackOffice.Response.error(403, QUOTA_EXCEEDED, "Insufficient recording quota");
    }

    // ---- series ----

    /**
     * Records the programmes of the series schedule not recorded yet, up to a week ahead (those
     * that do not fit in the quota are left out), then keeps only the newest recorded episodes
     * when the schedule limits them.
     */
    private void materialize(Account account, String accountId, Series s) {
        long now = System.currentTimeMillis();
        Set<String> recorded = new HashSet<>();
        for (Rec rec : account.recordings.values()) {
            recorded.add(rec.programId);
        }
        for (JsonElement e : EpgApi.catalogueChannels(bo)) {
            JsonObject channel = e.getAsJsonObject();
            if (s.matchingChannelId != 0 && !channel.get("id").getAsString().equals(s.channelId)) {
                continue;
            }
            for (long[] slot : EpgApi.slots(channel, Math.max(s.from, now), now + SERIES_HORIZON_MS)) {
                Programme p = new Programme(channel, slot);
                if (!s.seriesId.equals(p.seriesId()) || recorded.contains(p.id()) || s.excluded.contains(p.id())
                        || (s.newEpisodesOnly && p.isRepeat()) || slot[0] < s.from) {
                    continue;
                }
                if (!fits(account, accountId, (long) Math.ceil((slot[1] - slot[0]) / 60000.0), false)) {
                    continue;
                }
                Rec rec = new Rec("r" + nextId.getAndIncrement(), p.id(), p.channelId(), slot[0], slot[1], s.seriesId, s.id);
                account.recordings.put(rec.id, rec);
                recorded.add(p.id());
            }
        }
        if (s.keepEpisodes > 0) {
            List<Rec> done = new ArrayList<>();
            for (Rec rec : account.recordings.values()) {
                if (s.id.equals(rec.scheduleId) && rec.end <= now) {
                    done.add(rec);
                }
            }
            done.sort(Comparator.comparingLong(r -> r.start));
            int extra = done.size() - s.keepEpisodes;
            for (Rec rec : done) {
                if (extra <= 0) {
                    break;
                }
                if (!rec.isProtected) {
                    account.recordings.remove(rec.id);
                    extra--;
                }
            }
        }
    }

    private static void applyOptions(Series s, JsonObject body) {
        s.matchingChannelId = body.has("matchingChannelId") ? body.get("matchingChannelId").getAsInt() : 0;
        s.newEpisodesOnly = body.has("newEpisodesOnly") && body.get("newEpisodesOnly").getAsBoolean();
        s.keepEpisodes = body.has("keepEpisodes") ? body.get("keepEpisodes").getAsInt() : -1;
    }

    // ---- handlers ----

    private BackOffice.Response recordings(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            for (Series s : account.series.values()) {
                materialize(account, accountId, s);
            }
            JsonArray content = new JsonArray();
            for (Rec rec : account.recordings.values()) {
                content.add(recordingJson(rec, EpgApi.base(request)));
            }
            return BackOffice.Response.json(list(content));
        }
    }

    private BackOffice.Response recording(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            Rec rec = account.recordings.get(request.matcher.group(1));
            if (rec == null) {
                return BackOffice.Response.error(404, "0007-0404", "No recording " + request.matcher.group(1));
            }
            return BackOffice.Response.json(recordingJson(rec, EpgApi.base(request)));
        }
    }

    private BackOffice.Response delete(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            String id = request.matcher.group(1);
            Rec rec = account.recordings.get(id);
            if (rec == null) {
                return BackOffice.Response.error(404, "0007-0404", "No recording " + id);
            }
            if (rec.isProtected) {
                return BackOffice.Response.error(409, "0007-1403", "The recording is protected");
            }
            remove(account, rec);
            return BackOffice.Response.json(idAnswer(id));
        }
    }

    /** Removes a recording; a series episode removed before it started is not recorded again. */
    private static void remove(Account account, Rec rec) {
        account.recordings.remove(rec.id);
        Series s = rec.scheduleId != null ? account.series.get(rec.scheduleId) : null;
        if (s != null && System.currentTimeMillis() < rec.start) {
            s.excluded.add(rec.programId);
        }
    }

    private BackOffice.Response deleteMany(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        String seriesId = request.param("seriesId");
        if (seriesId == null || seriesId.isEmpty()) {
            return BackOffice.Response.error(400, "0000-0400", "seriesId is required");
        }
        String season = request.param("seasonNumber");
        Account account = account(accountId);
        synchronized (account) {
            long now = System.currentTimeMillis();
            int deleted = 0;
            for (Rec rec : new ArrayList<>(account.recordings.values())) {
                if (!seriesId.equals(rec.seriesId) || rec.isProtected || rec.start > now) {
                    continue;
                }
                if (season != null) {
                    Programme p = programme(rec.programId);
                    int number = p != null && p.entry.has("seasonNumber") ? p.entry.get("seasonNumber").getAsInt() : 0;
                    if (!season.equals(String.valueOf(number))) {
                        continue;
                    }
                }
                account.recordings.remove(rec.id);
                deleted++;
            }
            JsonObject answer = idAnswer(seriesId);
            answer.addProperty("deleted", deleted);
            return BackOffice.Response.json(answer);
        }
    }

    private BackOffice.Response stop(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            String id = request.matcher.group(1);
            Rec rec = account.recordings.get(id);
            if (rec == null) {
                return BackOffice.Response.error(404, "0007-0404", "No recording " + id);
            }
            long now = System.currentTimeMillis();
            if (now < rec.start) {
                remove(account, rec);
            } else if (now < rec.end) {
                rec.end = now;
            } else {
                return BackOffice.Response.error(409, "0007-1404", "The recording has ended");
            }
            return BackOffice.Response.json(idAnswer(id));
        }
    }

    private BackOffice.Response protect(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            Rec rec = account.recordings.get(request.matcher.group(1));
            if (rec == null) {
                return BackOffice.Response.error(404, "0007-0404", "No recording " + request.matcher.group(1));
            }
            JsonObject body = request.json().getAsJsonObject();
            rec.isProtected = body.has("protected") && body.get("protected").getAsBoolean();
            return BackOffice.Response.json(recordingJson(rec, EpgApi.base(request)));
        }
    }

    private BackOffice.Response schedules(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            long now = System.currentTimeMillis();
            JsonArray content = new JsonArray();
            for (Series s : account.series.values()) {
                materialize(account, accountId, s);
                content.add(seriesScheduleJson(s, EpgApi.base(request)));
            }
            for (Rec rec : account.recordings.values()) {
                if (rec.scheduleId == null && rec.end > now) {
                    content.add(singleScheduleJson(rec, EpgApi.base(request)));
                }
            }
            return BackOffice.Response.json(list(content));
        }
    }

    private BackOffice.Response schedule(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            String id = request.matcher.group(1);
            Series s = account.series.get(id);
            if (s != null) {
                return BackOffice.Response.json(seriesScheduleJson(s, EpgApi.base(request)));
            }
            Rec rec = account.recordings.get(id);
            if (rec != null && rec.scheduleId == null && rec.end > System.currentTimeMillis()) {
                return BackOffice.Response.json(singleScheduleJson(rec, EpgApi.base(request)));
            }
            return BackOffice.Response.error(404, "0007-0404", "No schedule " + id);
        }
    }

    private BackOffice.Response create(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        JsonObject body = request.json().getAsJsonObject();
        String programId = body.has("programId") ? body.get("programId").getAsString() : null;
        Programme p = programme(programId);
        if (p == null) {
            return BackOffice.Response.error(404, "0003-1110", "No programme " + programId);
        }
        long now = System.currentTimeMillis();
        if (p.slot[1] <= now) {
            return BackOffice.Response.error(409, "0007-1402", "The programme has ended");
        }
        boolean series = body.has("series") && body.get("series").getAsBoolean();
        boolean makeRoom = body.has("ignoreQuota") && body.get("ignoreQuota").getAsBoolean();
        long minutes = (long) Math.ceil((p.slot[1] - p.slot[0]) / 60000.0);
        Account account = account(accountId);
        synchronized (account) {
            Rec existing = null;
            for (Rec rec : account.recordings.values()) {
                if (rec.programId.equals(p.id())) {
                    existing = rec;
                }
            }
            if (!series) {
                if (existing != null) {
                    return BackOffice.Response.json(idAnswer(existing.id));
                }
                if (!fits(account, accountId, minutes, makeRoom)) {
                    return quotaFull();
                }
                for (Series s : account.series.values()) {
                    s.excluded.remove(p.id());
                }
                Rec rec = new Rec("r" + nextId.getAndIncrement(), p.id(), p.channelId(), p.slot[0], p.slot[1], p.seriesId(), null);
                account.recordings.put(rec.id, rec);
                return BackOffice.Response.json(201, idAnswer(rec.id));
            }
            String seriesId = p.seriesId();
            if (seriesId == null) {
                return BackOffice.Response.error(409, "0007-1405", "The programme belongs to no series");
            }
            for (Series s : account.series.values()) {
                if (s.seriesId.equals(seriesId)) {
                    applyOptions(s, body);
                    materialize(account, accountId, s);
                    return BackOffice.Response.json(idAnswer(s.id));
                }
            }
            if (existing == null && !fits(account, accountId, minutes, makeRoom)) {
                return quotaFull();
            }
            Series s = new Series("s" + nextId.getAndIncrement(), seriesId, p.id(), p.channelId(), p.slot[0]);
            s.title = p.entry.get("title").getAsString();
            applyOptions(s, body);
            account.series.put(s.id, s);
            if (existing != null) {
                existing.scheduleId = s.id;
            } else {
                Rec rec = new Rec("r" + nextId.getAndIncrement(), p.id(), p.channelId(), p.slot[0], p.slot[1], seriesId, s.id);
                account.recordings.put(rec.id, rec);
            }
            materialize(account, accountId, s);
            return BackOffice.Response.json(201, idAnswer(s.id));
        }
    }

    private BackOffice.Response update(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            Series s = account.series.get(request.matcher.group(1));
            if (s == null) {
                return BackOffice.Response.error(404, "0007-0404", "No series schedule " + request.matcher.group(1));
            }
            applyOptions(s, request.json().getAsJsonObject());
            materialize(account, accountId, s);
            return BackOffice.Response.json(idAnswer(s.id));
        }
    }

    private BackOffice.Response cancel(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            String id = request.matcher.group(1);
            long now = System.currentTimeMillis();
            Series s = account.series.remove(id);
            if (s != null) {
                for (Rec rec : new ArrayList<>(account.recordings.values())) {
                    if (id.equals(rec.scheduleId) && rec.start > now) {
                        account.recordings.remove(rec.id);
                    }
                }
                return BackOffice.Response.json(idAnswer(id));
            }
            Rec rec = account.recordings.get(id);
            if (rec == null || rec.start <= now) {
                return BackOffice.Response.error(404, "0007-0404", "No schedule " + id);
            }
            remove(account, rec);
            return BackOffice.Response.json(idAnswer(id));
        }
    }

    private BackOffice.Response quota(BackOffice.Request request) {
        String accountId = accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        Account account = account(accountId);
        synchronized (account) {
            JsonObject answer = new JsonObject();
            answer.addProperty("total", quotaMinutes(accountId));
            answer.addProperty("used", usedMinutes(account));
            return BackOffice.Response.json(answer);
        }
    }

    private static JsonObject idAnswer(String id) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }
}
