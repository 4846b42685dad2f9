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

/**
 * The multiscreen server (mscs end point) of the stand-in back office: commands for a device
 * (resync, EAS, voice, key, player) are queued in memory, and the device's long poll takes them.
 * A poll waits until a command is queued or its wait runs out, then answers every queued command
 * once. Commands are queued by tests (queue) or over HTTP.
 *
 * <pre>
 * GET  /api/mscs/v1/commands?deviceId=&amp;wait=   {"commands":[command...]}  (401 not signed in)
 * POST /api/mscs/v1/devices/{deviceId}/commands   body: one command; queued for that device
 * POST /api/mscs/v1/commands                      body: one command; queued for every device
 * </pre>
 */
public final class MscsApi {

    /** The longest a poll is held, in seconds (the client gives up after 90). */
    private static final int MAX_WAIT_SECONDS = 60;

    /** The command queues by device id, and the commands for devices that have not polled yet. */
    static final class State {
        final Map<String, LinkedBlockingQueue<JsonObject>> queues = new ConcurrentHashMap<>();
        final List<JsonObject> forNextDevice = new ArrayList<>();
    }

    private final BackOffice bo;

    private MscsApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        MscsApi api = new MscsApi(bo);
        bo.state.put("mscs", new State());
        bo.on("GET", "/api/mscs/v1/commands", api::poll);
        bo.on("POST", "/api/mscs/v1/devices/([^/]+)/commands", api::postForDevice);
        bo.on("POST", "/api/mscs/v1/commands", api::postForAll);
    }

    private static State state(BackOffice bo) {
        return (State) bo.state.get("mscs");
    }

    private static LinkedBlockingQueue<JsonObject> queueOf(State state, String deviceId) {
        synchronized (state) {
            LinkedBlockingQueue<JsonObject> queue = state.queues.get(deviceId);
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                // A device's first poll takes what was queued for every device before any polled.
                queue.addAll(state.forNextDevice);
                state.forNextDevice.clear();
                state.queues.put(deviceId, queue);
            }
            return queue;
        }
    }

    /**
     * Queues a command for a device, or for every device when deviceId is null (kept for the first
     * device to poll when none has yet).
     */
    public static void queue(BackOffice bo, String deviceId, JsonObject command) {
        State state = state(bo);
        if (deviceId != null) {
            queueOf(state, deviceId).add(command);
            return;
        }
        synchronized (state) {
            if (state.queues.isEmpty()) {
                state.forNextDevice.add(command);
            } else {
                for (LinkedBlockingQueue<JsonObject> queue : state.queues.values()) {
                    queue.add(command);
                }
            }
        }
    }

    /** A resync command as the client reads it: {"type":"RESYNC","resyncType":..,"payload":..}. */
    public static JsonObject resync(String resyncType, String payload) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "RESYNC");
        o.addProperty("resyncType", resyncType);
        o.addProperty("payload", payload != null ? payload : "");
        return o;
    }

    /** True when the request carries the token of a session the session end point opened. */
    static boolean signedIn(BackOffice bo, BackOffice.Request request) {
        String token = request.token();
        Object sessions = bo.state.get("session.sessions");
        return token != null && (!(sessions instanceof Map) || ((Map<?, ?>) sessions).containsKey(token));
    }

    private BackOffice.Response poll(BackOffice.Request request) throws InterruptedException {
        if (!signedIn(bo, request)) {
            return BackOffice.Response.error(401, "0002-0401", "Not signed in");
        }
        String deviceId = request.param("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return BackOffice.Response.error(400, "0003-0400", "deviceId is required");
        }
        int wait = MAX_WAIT_SECONDS;
        String waitParam = request.param("wait");
        if (waitParam != null) {
            try {
                wait = Math.max(0, Math.min(MAX_WAIT_SECONDS, Integer.parseInt(waitParam)));
            } catch (NumberFormatException e) {
                return BackOffice.Response.error(400, "0003-0400", "bad wait " + waitParam);
            }
        }
        LinkedBlockingQueue<JsonObject> queue = queueOf(state(bo), deviceId);
        JsonArray commands = new JsonArray();
        JsonObject first = queue.poll(wait, TimeUnit.SECONDS);
        if (first != null) {
            commands.add(first);
            List<JsonObject> rest = new ArrayList<>();
            queue.drainTo(rest);
            for (JsonObject c : rest) {
                commands.add(c);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("commands", commands);
        return BackOffice.Response.json(answer);
    }

    private static JsonObject command(BackOffice.Request request) {
        JsonElement body = request.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("type")) {
            return null;
        }
        return body.getAsJsonObject();
    }

    private BackOffice.Response postForDevice(BackOffice.Request request) {
        JsonObject command = command(request);
        if (command == null) {
            return BackOffice.Response.error(400, "0003-0400", "A command needs a type");
        }
        queue(bo, request.matcher.group(1), command);
        return BackOffice.Response.json(new JsonObject());
    }

    private BackOffice.Response postForAll(BackOffice.Request request) {
        JsonObject command = command(request);
        if (command == null) {
            return BackOffice.Response.error(400, "0003-0400", "A command needs a type");
        }
        queue(bo, null, command);
        return BackOffice.Response.json(new JsonObject());
    }
}
