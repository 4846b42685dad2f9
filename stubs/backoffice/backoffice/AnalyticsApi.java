package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The analytics end point of the stand-in back office: it accepts the app's event batches (and
 * the hits its Google Analytics wrapper forwards) and keeps every event in memory, in arrival
 * order, for tests to read (events) or over HTTP.
 *
 * <pre>
 * POST /api/analytics/v1/events   {"events":[{"type","timestamp",...}]}   {"accepted":n}  (401 not signed in)
 * GET  /api/analytics/v1/events[?type=]   {"events":[...]}  the events kept
 * </pre>
 */
public final class AnalyticsApi {

    private final BackOffice bo;

    private AnalyticsApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        AnalyticsApi api = new AnalyticsApi(bo);
        bo.state.put("analytics", Collections.synchronizedList(new ArrayList<JsonObject>()));
        bo.on("POST", "/api/analytics/v1/events", api::accept);
        bo.on("GET", "/api/analytics/v1/events", api::list);
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> kept(BackOffice bo) {
        return (List<JsonObject>) bo.state.get("analytics");
    }

    /** A copy of the events kept, of one type or (type null) of all. */
    public static List<JsonObject> events(BackOffice bo, String type) {
        List<JsonObject> result = new ArrayList<>();
        synchronized (kept(bo)) {
            for (JsonObject e : kept(bo)) {
                if (type == null || (e.has("type") && e.get("type").getAsString().equals(type))) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    private BackOffice.Response accept(BackOffice.Request request) {
        if (!MscsApi.signedIn(bo, request)) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        JsonElement body = request.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("events")
                || !body.getAsJsonObject().get("events").isJsonArray()) {
            return BackOffice.Response.error(400, "0003-0400", "A batch is {\"events\":[...]}");
        }
        int accepted = 0;
        for (JsonElement e : body.getAsJsonObject().getAsJsonArray("events")) {
            if (e.isJsonObject() && e.getAsJsonObject().has("type")) {
                kept(bo).add(e.getAsJsonObject());
                accepted++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("accepted", accepted);
        return BackOffice.Response.json(answer);
    }

    private BackOffice.Response list(BackOffice.Request request) {
        JsonArray events = new JsonArray();
        for (JsonObject e : events(bo, request.param("type"))) {
            events.add(e);
        }
        JsonObject answer = new JsonObject();
        answer.add("events", events);
        return BackOffice.Response.json(answer);
    }
}
