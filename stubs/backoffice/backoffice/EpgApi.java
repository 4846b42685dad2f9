package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The guide part of the stand-in back office: the channel lineup ("channels" of backoffice.json),
 * the programmes of each channel cut to the asked time window, programme details, and the tiny
 * HLS stream each channel and asset plays (served by this same server).
 *
 * <p>Programmes are not listed in the data: each channel has a "pattern" of titles and lengths
 * (an entry of a series names its seriesId, seasonNumber and episodeNumber) that repeats without
 * gaps from a fixed epoch, so every instant of every channel has exactly one programme, and a
 * programme's id ("channelId~startSeconds") names it for good.
 *
 * <pre>
 * GET /api/epg/channels[?offset&limit]      {"contents":{"content":[channel...]},"totalCount":n}
 * GET /api/epg/channels/{id}                 one channel (the uri of a channel entry)
 * GET /api/epg/schedule?channelId=&start=&end=   programmes overlapping [start, end) (ms), each
 *                                            with the signed-in account's "recordingTask" if recorded
 * GET /api/epg/program/{id}                  one programme with its details (its uri)
 * GET /streams/{id}/index.m3u8, /streams/{id}/seg{n}.ts   the stream of a channel or asset
 * </pre>
 */
public final class EpgApi {

    /** The start of every channel's programme pattern: 2024-01-01T00:00:00Z. */
    static final long EPOCH_MS = 1704067200000L;
    /** How many segments the stand-in playlist lists, and their length in seconds. */
    private static final int SEGMENTS = 3;
    private static final int SEGMENT_SECONDS = 6;

    private final BackOffice bo;

    private EpgApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        EpgApi api = new EpgApi(bo);
        bo.on("GET", "/api/epg/channels", api::channels);
        bo.on("GET", "/api/epg/channels/([^/]+)", api::channel);
        bo.on("GET", "/api/epg/schedule", api::schedule);
        bo.on("GET", "/api/epg/program/([^/]+)", api::program);
        bo.on("GET", "/streams/([^/]+)/index\\.m3u8", api::playlist);
        bo.on("GET", "/streams/([^/]+)/seg(\\d+)\\.ts", api::segment);
    }

    static JsonArray catalogueChannels(BackOffice bo) {
        JsonElement channels = bo.data.get("channels");
        return channels != null && channels.isJsonArray() ? channels.getAsJsonArray() : new JsonArray();
    }

    static JsonObject findChannel(BackOffice bo, String id) {
        for (JsonElement e : catalogueChannels(bo)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The address of this server as the client reached it, for URLs in the answers. */
    static String base(BackOffice.Request request) {
        String host = request.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1");
    }

    private static boolean signedIn(BackOffice.Request request) {
        return request.token() != null;
    }

    private BackOffice.Response channels(BackOffice.Request request) {
        if (!signedIn(request)) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        JsonArray all = catalogueChannels(bo);
        // A stripe pages the lineup (offset, limit); the guide asks for all of it.
        int offset = request.param("offset") != null ? Integer.parseInt(request.param("offset")) : 0;
        int limit = request.param("limit") != null ? Integer.parseInt(request.param("limit")) : all.size();
        JsonArray content = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            content.add(channelJson(all.get(i).getAsJsonObject(), base(request)));
        }
        JsonObject answer = list(content);
        answer.addProperty("totalCount", all.size());
        return BackOffice.Response.json(answer);
    }

    private BackOffice.Response channel(BackOffice.Request request) {
        if (!signedIn(request)) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        JsonObject channel = findChannel(bo, request.matcher.group(1));
        if (channel == null) {
            return BackOffice.Response.error(404, "0003-1110", "No channel " + request.matcher.group(1));
        }
        return BackOffice.Response.json(channelJson(channel, base(request)));
    }

    private BackOffice.Response schedule(BackOffice.Request request) {
        if (!signedIn(request)) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        JsonObject channel = findChannel(bo, String.valueOf(request.param("channelId")));
        if (channel == null) {
            return BackOffice.Response.error(404, "0003-1110", "No channel " + request.param("channelId"));
        }
        long start;
        long end;
        try {
            start = Long.parseLong(request.param("start"));
            end = Long.parseLong(request.param("end"));
        } catch (NumberFormatException | NullPointerException e) {
            return BackOffice.Response.error(400, "0000-0400", "start and end (ms) are required");
        }
        JsonArray content = new JsonArray();
        for (long[] slot : slots(channel, start, end)) {
            content.add(withTask(programJson(channel, slot, base(request)), request));
        }
        return BackOffice.Response.json(list(content));
    }

    private BackOffice.Response program(BackOffice.Request request) {
        if (!signedIn(request)) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        String id = request.matcher.group(1);
        int cut = id.lastIndexOf('~');
        JsonObject channel = cut > 0 ? findChannel(bo, id.substring(0, cut)) : null;
        if (channel != null) {
            try {
                long startMs = TimeUnit.SECONDS.toMillis(Long.parseLong(id.substring(cut + 1)));
                List<long[]> slots = slots(channel, startMs, startMs + 1);
                if (!slots.isEmpty() && slots.get(0)[0] == startMs) {
                    return BackOffice.Response.json(withTask(programJson(channel, slots.get(0), base(request)), request));
                }
            } catch (NumberFormatException e) {
                // falls through to the unknown-programme answer
            }
        }
        return BackOffice.Response.error(404, "0003-1110", "No programme " + id);
    }

    private BackOffice.Response playlist(BackOffice.Request request) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg").append(i).append(".ts\n");
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return new BackOffice.Response(200, "application/vnd.apple.mpegurl",
                m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A segment of MPEG-TS null packets: a valid transport stream that carries no picture. */
    private BackOffice.Response segment(BackOffice.Request request) {
        int n = Integer.parseInt(request.matcher.group(2));
        if (n >= SEGMENTS) {
            return BackOffice.Response.error(404, "0000-0404", "No segment " + n);
        }
        byte[] ts = new byte[188 * 8];
        for (int p = 0; p < ts.length; p += 188) {
            ts[p] = 0x47;
            ts[p + 1] = 0x1F;
            ts[p + 2] = (byte) 0xFF;
            ts[p + 3] = 0x10;
        }
        return new BackOffice.Response(200, "video/mp2t", ts);
    }

    private static JsonObject list(JsonArray content) {
        JsonObject contents = new JsonObject();
        contents.add("content", content);
        JsonObject answer = new JsonObject();
        answer.add("contents", contents);
        answer.addProperty("totalCount", content.size());
        return answer;
    }

    /** The stream URL of a channel or an asset on this server. */
    static String streamUrl(String base, String id) {
        return base + "/streams/" + id + "/index.m3u8";
    }

    /**
     * The programmes of a channel that overlap [start, end): each as {startMs, endMs, index in the
     * pattern}. The pattern repeats from EPOCH_MS without gaps.
     */
    static List<long[]> slots(JsonObject channel, long start, long end) {
        List<long[]> result = new ArrayList<>();
        JsonArray pattern = channel.getAsJsonArray("pattern");
        if (pattern == null || pattern.size() == 0 || end <= start) {
            return result;
        }
        long cycle = 0;
        for (JsonElement p : pattern) {
            cycle += TimeUnit.MINUTES.toMillis(p.getAsJsonObject().get("minutes").getAsLong());
        }
        long cycleStart = EPOCH_MS + Math.floorDiv(start - EPOCH_MS, cycle) * cycle;
        long t = cycleStart;
        int i = 0;
        while (t < end) {
            long length = TimeUnit.MINUTES.toMillis(pattern.get(i).getAsJsonObject().get("minutes").getAsLong());
            if (t + length > start) {
                result.add(new long[]{t, t + length, i});
            }
            t += length;
            i = (i + 1) % pattern.size();
        }
        return result;
    }

    static JsonObject channelJson(JsonObject c, String base) {
        JsonObject o = new JsonObject();
        String id = c.get("id").getAsString();
        o.addProperty("type", "TV_CHANNEL");
        o.addProperty("id", id);
        o.addProperty("channelId", Integer.parseInt(id));
        o.addProperty("uri", "api/epg/channels/" + id);
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("channelNumber", c.get("number").getAsString());
        o.addProperty("callSign", c.get("callSign").getAsString());
        o.addProperty("channelType", c.has("channelType") ? c.get("channelType").getAsString() : "LIVE");
        o.addProperty("catchupEnabled", c.has("catchup") && c.get("catchup").getAsBoolean());
        o.addProperty("catchupHours", c.has("catchupHours") ? c.get("catchupHours").getAsInt() : 0);
        o.addProperty("ndvrEnabled", c.has("ndvrEnabled") && c.get("ndvrEnabled").getAsBoolean());
        o.add("images", images(c.has("logo") ? c.get("logo").getAsString() : null, "CH_LOGO", base));
        JsonObject resources = new JsonObject();
        resources.add("resource", resources(c, base, id));
        o.add("resources", resources);
        return o;
    }

    private static JsonArray resources(JsonObject c, String base, String id) {
        JsonArray resources = new JsonArray();
        JsonObject r = new JsonObject();
        String protocol = c.has("protocol") ? c.get("protocol").getAsString() : "HLS";
        r.addProperty("protocol", protocol);
        r.addProperty("encrypted", c.has("encrypted") && c.get("encrypted").getAsBoolean());
        r.addProperty("url", streamUrl(base, id));
        resources.add(r);
        return resources;
    }

    private static JsonObject images(String imageId, String usage, String base) {
        JsonObject images = new JsonObject();
        JsonArray list = new JsonArray();
        if (imageId != null) {
            JsonObject image = new JsonObject();
            image.addProperty("id", imageId);
            image.addProperty("usage", usage);
            image.addProperty("url", base + "/imagesvc/image/" + imageId);
            list.add(image);
        }
        images.add("image", list);
        return images;
    }

    /** Adds the "recordingTask" of the programme for the signed-in account, when one records it. */
    private JsonObject withTask(JsonObject programme, BackOffice.Request request) {
        String task = RecordingsApi.taskOf(bo, request, programme.get("id").getAsString());
        if (task != null) {
            programme.addProperty("recordingTask", task);
        }
        return programme;
    }

    static JsonObject programJson(JsonObject channel, long[] slot, String base) {
        JsonObject p = channel.getAsJsonArray("pattern").get((int) slot[2]).getAsJsonObject();
        String channelId = channel.get("id").getAsString();
        String id = channelId + "~" + TimeUnit.MILLISECONDS.toSeconds(slot[0]);
        JsonObject o = new JsonObject();
        o.addProperty("type", "TV_SCHEDULE");
        o.addProperty("id", id);
        o.addProperty("programId", id);
        o.addProperty("uri", "api/epg/program/" + id);
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("channelId", Integer.parseInt(channelId));
        o.addProperty("startDateTime", slot[0]);
        o.addProperty("endDateTime", slot[1]);
        o.addProperty("duration", TimeUnit.MILLISECONDS.toSeconds(slot[1] - slot[0]));
        o.addProperty("rating", p.has("rating") ? p.get("rating").getAsString() : "");
        o.addProperty("genre", p.has("genre") ? p.get("genre").getAsString() : "");
        o.addProperty("hd", p.has("hd") && p.get("hd").getAsBoolean());
        o.addProperty("repeat", p.has("repeat") && p.get("repeat").getAsBoolean());
        o.addProperty("catchupEnabled", channel.has("catchup") && channel.get("catchup").getAsBoolean());
        o.addProperty("restartEnabled", channel.has("restart") && channel.get("restart").getAsBoolean());
        o.addProperty("description", p.has("description") ? p.get("description").getAsString() : "");
        if (p.has("seriesId")) {
            o.add("seriesId", p.get("seriesId"));
            o.addProperty("seasonNumber", p.has("seasonNumber") ? p.get("seasonNumber").getAsInt() : 0);
            o.addProperty("episodeNumber", p.has("episodeNumber") ? p.get("episodeNumber").getAsInt() : 0);
        }
        o.add("images", images(p.has("image") ? p.get("image").getAsString() : null, "S_DESC", base));
        // The programme's own stream (catch-up, restart): the channel's, which the prm resolves
        // the programme id to.
        JsonObject resources = new JsonObject();
        resources.add("resource", resources(channel, base, channelId));
        o.add("resources", resources);
        return o;
    }
}
