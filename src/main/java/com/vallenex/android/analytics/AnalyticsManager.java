package com.vallenex.android.analytics;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Sends the analytics events to the session's "analytics" end point. Events wait in a queue (the
 * oldest are dropped beyond MAX_QUEUED) until the worker thread, started once the session offers
 * analytics, posts them in batches.
 *
 * <pre>
 * POST {analytics}api/analytics/v1/events   {"events":[event...]}   (Authorization: Bearer)
 * </pre>
 */
public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();

    public static final String EVENTS_PATH = "api/analytics/v1/events";
    private static final int MAX_QUEUED = 500;
    private static final int MAX_BATCH = 50;
    private static final long RETRY_DELAY_MILLIS = 30000;

    private static final LinkedBlockingDeque<JSONObject> QUEUE = new LinkedBlockingDeque<>();
    private static Thread sWorker;

    private AnalyticsManager() {
    }

    /**
     * Queues an event for sending.
     */
    public static void enqueue(JSONObject event) {
        while (QUEUE.size() >= MAX_QUEUED) {
            QUEUE.pollFirst();
        }
        QUEUE.offerLast(event);
    }

    /**
     * Starts the thread that posts the queued events; a running one is kept.
     */
    public static synchronized void startWorkerThread() {
        if (sWorker != null && sWorker.isAlive()) {
            return;
        }
        sWorker = new Thread(AnalyticsManager::work, "AnalyticsWorker");
        sWorker.setDaemon(true);
        sWorker.start();
        ItvLog.d(TAG, "worker started");
    }

    private static void work() {
        while (true) {
            List<JSONObject> batch = new ArrayList<>();
            try {
                batch.add(QUEUE.takeFirst());
            } catch (InterruptedException e) {
                return;
            }
            QUEUE.drainTo(batch, MAX_BATCH - 1);
            if (!send(batch)) {
                // Put back in front, oldest first, and wait before trying again.
                for (int i = batch.size() - 1; i >= 0; i--) {
                    QUEUE.offerFirst(batch.get(i));
                }
                try {
                    Thread.sleep(RETRY_DELAY_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * @return false when the batch should be sent again later
     */
    private static boolean send(List<JSONObject> batch) {
        ItvSession session = ItvSession.getInstance();
        ItvEdgeManager edge = session != null ? session.getEdgeManager() : null;
        SessionResult result = edge != null ? edge.getSessionResult() : null;
        String base = result != null ? result.getEndPointUrl(EndPoint.Id.analytics) : null;
        if (base == null) {
            ItvLog.d(TAG, "no analytics end point yet");
            return false;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("events", new JSONArray(batch));
            Map<String, String> headers = result.getAuthHeaders();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            Communicator.HttpResponse response = session.getBus().http.post(new URL(base + EVENTS_PATH), headers, body.toString());
            if (response.isSuccessful()) {
                ItvLog.v(TAG, "%d events sent", batch.size());
                return true;
            }
            // A batch refused as bad (4xx) would be refused again and is dropped; a server
            // failure (5xx) is tried again.
            ItvLog.w(TAG, "analytics refused %d events: %s", batch.size(), response);
            return response.code < 500;
        } catch (IOException e) {
            ItvLog.w(TAG, "analytics not reachable: " + e);
            return false;
        } catch (JSONException e) {
            ItvLog.e(TAG, "batch not made", e);
            return true;
        }
    }
}
