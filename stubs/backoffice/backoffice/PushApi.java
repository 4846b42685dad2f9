package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A plain push service in the stand-in back office, in place of the outside push service (which
 * can't be had): devices register as players with their subscription, e-mail and tags; a
 * notification sent to the service is queued for every subscribed player whose tags match its
 * filters, and each player's long poll takes its queue. Notifications are sent by tests (send)
 * or over HTTP.
 *
 * <pre>
 * PUT  /api/push/v1/players/{playerId}                 {"subscribed":b,"email"?,"tags":{...}}
 * GET  /api/push/v1/players/{playerId}/notifications?wait=s   {"notifications":[payload...]}
 * POST /api/push/v1/notifications  {"title","body",...,"filters"?:{"tag":"value"}}  {"recipients":n}
 * </pre>
 */
public final class PushApi {

    private static final int MAX_WAIT_SECONDS = 30;

    /** One registered device. */
    static final class Player {
        volatile boolean subscribed;
        volatile String email;
        volatile JsonObject tags = new JsonObject();
        final LinkedBlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
    }

    static final class State {
        final Map<String, Player> players = new ConcurrentHashMap<>();
        final AtomicLong ids = new AtomicLong();
    }

    private final BackOffice bo;

    private PushApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        PushApi api = new PushApi(bo);
        bo.state.put("push", new State());
        bo.on("PUT", "/api/push/v1/players/([^/]+)", api::registerPlayer);
        bo.on("GET", "/api/push/v1/players/([^/]+)/notifications", api::poll);
        bo.on("POST", "/api/push/v1/notifications", api::post);
    }

    private static State state(BackOffice bo) {
        return (State) bo.state.get("push");
    }

    private static Player player(State state, String id) {
        return state.players.computeIfAbsent(id, k -> new Player());
    }

    /**
     * Queues a notification for the subscribed players whose tags hold every filter (all of them
     * without filters). Returns how many players get it.
     */
    public static int send(BackOffice bo, JsonObject notification) {
        State state = state(bo);
        JsonObject payload = notification.deepCopy();
        JsonElement filters = payload.remove("filters");
        if (!payload.has("id")) {
            payload.addProperty("id", "n" + state.ids.incrementAndGet());
        }
        int recipients = 0;
        for (Player p : state.players.values()) {
            if (p.subscribed && matches(p.tags, filters)) {
                p.queue.add(payload);
                recipients++;
            }
        }
        return recipients;
    }

    private static boolean matches(JsonObject tags, JsonElement filters) {
        if (filters == null || !filters.isJsonObject()) {
            return true;
        }
        for (Map.Entry<String, JsonElement> f : filters.getAsJsonObject().entrySet()) {
            JsonElement value = tags.get(f.getKey());
            if (value == null || value.isJsonNull() || !value.getAsString().equals(f.getValue().getAsString())) {
                return false;
            }
        }
        return true;
    }

    private BackOffice.Response registerPlayer(BackOffice.Request request) {
        JsonElement body = request.json();
        if (body == null || !body.isJsonObject()) {
            return BackOffice.Response.error(400, "0003-0400", "A registration is a JSON object");
        }
        JsonObject o = body.getAsJsonObject();
        Player p = player(state(bo), request.matcher.group(1));
        p.subscribed = o.has("subscribed") && o.get("subscribed").getAsBoolean();
        p.email = o.has("email") && !o.get("email").isJsonNull() ? o.get("email").getAsString() : null;
        p.tags = o.has("tags") && o.get("tags").isJsonObject() ? o.getAsJsonObject("tags") : new JsonObject();
        if (!p.subscribed) {
            p.queue.clear();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", request.matcher.group(1));
        answer.addProperty("subscribed", p.subscribed);
        return BackOffice.Response.json(answer);
    }

    private BackOffice.Response poll(BackOffice.Request request) throws InterruptedException {
        // A poll may come before the player's registration: it waits on the player's queue, which
        // fills once the player is registered as subscribed.
        Player p = player(state(bo), request.matcher.group(1));
        int wait = MAX_WAIT_SECONDS;
        String waitParam = request.param("wait");
        if (waitParam != null) {
            try {
                wait = Math.max(0, Math.min(MAX_WAIT_SECONDS, Integer.parseInt(waitParam)));
            } catch (NumberFormatException e) {
                return BackOffice.Response.error(400, "0003-0400", "bad wait " + waitParam);
            }
        }
        JsonArray notifications = new JsonArray();
        JsonObject first = p.queue.poll(wait, TimeUnit.SECONDS);
        if (first != null) {
            notifications.add(first);
            List<JsonObject> rest = new ArrayList<>();
            p.queue.drainTo(rest);
            for (JsonObject n : rest) {
                notifications.add(n);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("notifications", notifications);
        return BackOffice.Response.json(answer);
    }

    private BackOffice.Response post(BackOffice.Request request) {
        JsonElement body = request.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("title")) {
            return BackOffice.Response.error(400, "0003-0400", "A notification needs a title");
        }
        int recipients = send(bo, body.getAsJsonObject());
        JsonObject answer = new JsonObject();
        answer.addProperty("recipients", recipients);
        return BackOffice.Response.json(answer);
    }
}
