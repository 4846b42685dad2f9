package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The playback rights manager (prm end point) of the stand-in back office. For a channel of the
 * "channels" key, an asset of "vod"/"assets" (or its trailer) or a recording of the account it
 * answers the content sources the client may play: a primary and a backup stream on this same
 * server (EpgApi serves both). Sources the client reports as failed are left out; when none is
 * left the answer is an error. An asset with a price is refused until it is paid (only tests may
 * mark it paid).
 *
 * <pre>
 * POST /api/prm/v1/playback  {"contentId", "contentType", "playerType", "failedUrls":[...]}
 *   200 {"contentId", "contentSources":[{"url","protocol","encrypted","downloadKeyDuration"}]}
 *   401 not signed in; 404 {"errorCode":463} unknown content; 403 {"errorCode":1003} not paid;
 *   503 {"errorCode":502} every source failed
 * </pre>
 */
public final class PrmApi {

    /** Seconds a downloaded copy's key stays valid. */
    private static final long DOWNLOAD_KEY_DURATION = 48 * 3600;
    private static final String[] SOURCES = {"primary", "backup"};

    private final BackOffice bo;

    private PrmApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        PrmApi api = new PrmApi(bo);
        bo.on("POST", "/api/prm/v1/playback", api::playback);
    }

    private static BackOffice.Response prmError(int status, int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("message", message);
        return BackOffice.Response.json(status, o);
    }

    private JsonObject findAsset(String id) {
        JsonElement vod = bo.data.get("vod");
        if (vod == null || !vod.isJsonObject() || !vod.getAsJsonObject().has("assets")) {
            return null;
        }
        for (JsonElement e : vod.getAsJsonObject().getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("id") && a.get("id").getAsString().equals(id)) {
                return a;
            }
            JsonObject trailer = a.has("trailer") ? a.getAsJsonObject("trailer") : null;
            if (trailer != null && trailer.has("id") && trailer.get("id").getAsString().equals(id)) {
                return trailer;
            }
        }
        return null;
    }

    private BackOffice.Response playback(BackOffice.Request request) {
        if (request.token() == null) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        JsonObject body = request.json().getAsJsonObject();
        String contentId = body.has("contentId") ? body.get("contentId").getAsString() : "";
        // A programme ("channel~start") plays from its channel's stream.
        int cut = contentId.lastIndexOf('~');
        String streamId = cut > 0 ? contentId.substring(0, cut) : contentId;

        JsonObject channel = EpgApi.findChannel(bo, streamId);
        JsonObject asset = channel == null ? findAsset(streamId) : null;
        boolean recording = channel == null && asset == null && RecordingsApi.hasRecording(bo, request, streamId);
        if (channel == null && asset == null && !recording) {
            return prmError(404, 463, "No service assignment for " + contentId);
        }
        if (asset != null && asset.has("price") && asset.get("price").getAsDouble() > 0
                && !Boolean.TRUE.equals(bo.paidItems.get(streamId))) {
            return prmError(403, 1003, "Playback blocked: " + streamId + " is not purchased");
        }

        Set<String> failed = new HashSet<>();
        if (body.has("failedUrls")) {
            for (JsonElement e : body.getAsJsonArray("failedUrls")) {
                failed.add(e.getAsString());
            }
        }
        JsonObject item = channel != null ? channel : asset != null ? asset : new JsonObject();
        String protocol = item.has("protocol") ? item.get("protocol").getAsString() : "HLS";
        boolean encrypted = item.has("encrypted") && item.get("encrypted").getAsBoolean();
        JsonArray sources = new JsonArray();
        for (String source : SOURCES) {
            String url = EpgApi.streamUrl(EpgApi.base(request), streamId) + "?source=" + source;
            if (failed.contains(url)) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("url", url);
            s.addProperty("protocol", protocol);
            s.addProperty("encrypted", encrypted);
            s.addProperty("downloadKeyDuration", DOWNLOAD_KEY_DURATION);
            sources.add(s);
        }
        if (sources.size() == 0) {
            return prmError(503, 502, "Every source of " + contentId + " failed");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("contentId", contentId);
        answer.add("contentSources", sources);
        return BackOffice.Response.json(answer);
    }
}
