package com.vallenex.android.pushnotifications;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.vallenex.android.AbsUrlCommunicator;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The app's push notifications. The outside push service (and its SDK) can't be had here: this
 * class talks to a plain push service of the back office, on the session's edge server, which
 * delivers what is sent to it. The device registers as a "player" (an id kept in preferences)
 * with its subscription, e-mail and tags; while subscribed it long-polls for the notifications
 * addressed to it and hands each to the listener given to init.
 *
 * <pre>
 * PUT {edge}api/push/v1/players/{playerId}   {"subscribed":b, "email"?, "tags":{...}}
 * GET {edge}api/push/v1/players/{playerId}/notifications?wait=s   {"notifications":[payload...]}
 * </pre>
 */
public class PushNotifications {
    private static final String TAG = PushNotifications.class.getSimpleName();

    public static final String PLAYERS_PATH = "api/push/v1/players/";
    private static final String PREFERENCES = "push_notifications_player";
    private static final String KEY_PLAYER_ID = "player_id";
    /** Seconds the service may hold a poll open; below the poll communicator's timeout. */
    private static final int POLL_WAIT_SECONDS = 25;
    private static final int POLL_TIMEOUT_MILLIS = 40000;
    private static final long RETRY_DELAY_MILLIS = 10000;

    private static volatile boolean sInitialized;
    private static PushNotificationsHandler sHandler;
    private static PushNotificationsListener sListener;
    private static String sPlayerId;
    private static PollCommunicator sPollCommunicator;

    private static volatile boolean sSubscribed;
    private static String sEmail;
    private static final JSONObject sTags = new JSONObject();
    private static volatile Thread sPollThread;
    private static volatile boolean sRegistrationPending;

    /**
     * The long poll has a communicator of its own, so it never holds a connection of the session's.
     */
    private static class PollCommunicator extends AbsUrlCommunicator {
        PollCommunicator(Context context) {
            super(context, 1, null);
            mTimeout = POLL_TIMEOUT_MILLIS;
        }
    }

    /**
     * Sets up the notifications of the app; nothing is received before subscribe.
     *
     * @param policy what may be shown while the app is in the background (PushNotificationsHandler)
     */
    public static synchronized void init(Application application, String policy, PushNotificationsListener listener) {
        PushNotificationsCache.init(application);
        sHandler = new PushNotificationsHandler(policy);
        sListener = listener;
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        sPlayerId = preferences.getString(KEY_PLAYER_ID, null);
        if (sPlayerId == null) {
            sPlayerId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_PLAYER_ID, sPlayerId).apply();
        }
        sPollCommunicator = new PollCommunicator(application);
        sInitialized = true;
        ItvLog.d(TAG, "initialized, player %s, policy %s", sPlayerId, policy);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Subscribes the device and starts receiving notifications.
     */
    public static synchronized void subscribe() {
        if (!sInitialized) {
            return;
        }
        sSubscribed = true;
        register();
        if (sPollThread == null) {
            sPollThread = new Thread(PushNotifications::pollLoop, "PushPoll");
            sPollThread.setDaemon(true);
            sPollThread.start();
        }
    }

    /**
     * Unsubscribes the device; notifications stop.
     */
    public static synchronized void unsubscribe() {
        if (!sInitialized) {
            return;
        }
        sSubscribed = false;
        if (sPollThread != null) {
            sPollThread.interrupt();
            sPollThread = null;
        }
        register();
    }

    /**
     * Forgets the user: e-mail and tags are removed from the registration.
     */
    public static synchronized void logout() {
        if (!sInitialized) {
            return;
        }
        sEmail = null;
        Iterator<String> keys = sTags.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
        register();
    }

    public static synchronized void setEmail(String email) {
        if (!sInitialized) {
            return;
        }
        sEmail = email;
        register();
    }

    /**
     * Adds the tags to the registration (a tag sent again replaces the earlier value); the
     * service addresses notifications by them.
     */
    public static synchronized void sendTags(JSONObject tags) {
        if (!sInitialized) {
            return;
        }
        try {
            Iterator<String> keys = tags.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sTags.put(key, tags.get(key));
            }
        } catch (JSONException e) {
            ItvLog.w(TAG, "bad tags " + tags, e);
        }
        register();
    }

    /**
     * The base URL of the push service: the edge server of the current session, or null.
     */
    private static String serviceUrl() {
        ItvSession session = ItvSession.getInstance();
        ItvEdgeManager edge = session != null ? session.getEdgeManager() : null;
        SessionResult result = edge != null ? edge.getSessionResult() : null;
        return result != null ? result.getEndPointUrl(EndPoint.Id.edge) : null;
    }

    /**
     * Sends the registration as it stands now, on the session's serial pipeline. Without a
     * session it is sent once there is one, by the poll or with the next change.
     */
    private static void register() {
        final String base = serviceUrl();
        if (base == null) {
            ItvLog.d(TAG, "no session yet, registration waits");
            sRegistrationPending = true;
            return;
        }
        sRegistrationPending = false;
        final String body;
        try {
            JSONObject json = new JSONObject();
            json.put("subscribed", sSubscribed);
            json.putOpt("email", sEmail);
            json.put("tags", new JSONObject(sTags.toString()));
            body = json.toString();
        } catch (JSONException e) {
            ItvLog.e(TAG, "registration not made", e);
            return;
        }
        ItvSession.Bus bus = ItvSession.getInstance().getBus();
        final Communicator http = bus.http;
        // The serial pipeline keeps the registrations in the order they were made.
        bus.serial.submit(new Pipeline.Task(() -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            try {
                Communicator.HttpResponse response = http.put(playerUrl(base, ""), headers, body);
                ItvLog.d(TAG, "registration %s -> %s", body, response);
            } catch (IOException e) {
                ItvLog.w(TAG, "registration not sent: " + e);
            }
            return null;
        }, Pipeline.Priority.MEDIUM));
    }

    private static URL playerUrl(String base, String tail) throws IOException {
        return new URL(base + PLAYERS_PATH + URLEncoder.encode(sPlayerId, "UTF-8") + tail);
    }

    private static void pollLoop() {
        // A thread left over from an earlier subscription ends once it sees it was replaced.
        while (sSubscribed && Thread.currentThread() == sPollThread) {
            String base = serviceUrl();
            try {
                if (base == null) {
                    Thread.sleep(RETRY_DELAY_MILLIS);
                    continue;
                }
                if (sRegistrationPending) {
                    synchronized (PushNotifications.class) {
                        if (sRegistrationPending) {
                            register();
                        }
                    }
                }
                Communicator.HttpResponse response = sPollCommunicator.get(
                        playerUrl(base, "/notifications?wait=" + POLL_WAIT_SECONDS), null);
                if (!response.isSuccessful()) {
                    ItvLog.w(TAG, "push poll answered " + response.code);
                    Thread.sleep(RETRY_DELAY_MILLIS);
                    continue;
                }
                JSONArray notifications = new JSONObject(response.getBodyAsString()).optJSONArray("notifications");
                if (notifications != null) {
                    for (int i = 0; i < notifications.length() && sSubscribed; i++) {
                        PushNotificationPayload payload = PushNotificationPayload.fromJSON(notifications.getJSONObject(i));
                        ItvLog.d(TAG, "received " + payload);
                        if (sListener != null) {
                            sListener.onNotificationReceived(sHandler, payload);
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | JSONException e) {
                ItvLog.w(TAG, "push poll failed: " + e);
                try {
                    Thread.sleep(RETRY_DELAY_MILLIS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }
}
