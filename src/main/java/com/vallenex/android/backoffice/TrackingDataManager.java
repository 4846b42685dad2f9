package com.vallenex.android.backoffice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the streams this device plays to the playback rights service, which counts them
 * against the account's stream limit: requestStream registers a starting stream
 * (POST {prm}api/prm/v1/stream), releaseStream ends it (DELETE {prm}api/prm/v1/stream/{id}).
 * A refusal (409 {"streamLimit", "devices":[{"id","title"}]}) is handed to the attached
 * StreamStatusListener, which stops playback. One instance lives in the app's singleton registry.
 */
public class TrackingDataManager implements Singleton {
    private static final String TAG = TrackingDataManager.class.getSimpleName();

    public static final String STREAM_PATH = "api/prm/v1/stream";

    /**
     * Told when the service refuses a stream: errorCode is the HTTP code, prmConcurrencyLimit the
     * account's limit and platforms the devices playing now.
     */
    public interface StreamStatusListener {
        void onStreamForbidden(int errorCode, int prmConcurrencyLimit, List<IdTitle> platforms);
    }

    /**
     * Who plays: the device id the back office gave and the player in use.
     */
    public static class TrackingInfoProvider {
        public final String deviceId;
        public final PlayerType playerType;

        public TrackingInfoProvider(String deviceId, PlayerType playerType) {
            this.deviceId = deviceId;
            this.playerType = playerType;
        }
    }

    private final TrackingInfoProvider mInfo;
    private final SessionDataManager mSessionData;
    private final ItvEdgeManager mEdge;
    private final boolean mOfflinePlayback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile StreamStatusListener mListener;
    private volatile String mStreamId;

    private TrackingDataManager(Context context, TrackingInfoProvider info, SessionDataManager sessionData,
                                ItvEdgeManager edge, boolean offlinePlayback) {
        mInfo = info;
        mSessionData = sessionData;
        mEdge = edge;
        mOfflinePlayback = offlinePlayback;
    }

    /**
     * Makes the instance and registers it (replacing an earlier one). With offlinePlayback no
     * stream is reported (downloaded content plays without the service).
     */
    public static TrackingDataManager instantiate(Context context, TrackingInfoProvider info, SessionDataManager sessionData,
                                                  ItvEdgeManager edge, boolean offlinePlayback) {
        TrackingDataManager manager = new TrackingDataManager(context, info, sessionData, edge, offlinePlayback);
        ItvFusionApp.onSingletonInstantiated(manager);
        return manager;
    }

    public static boolean isInstantiated() {
        return ItvFusionApp.isInstantiated(TrackingDataManager.class);
    }

    public static TrackingDataManager getInstance() throws InstantiationException {
        return ItvFusionApp.getInstance(TrackingDataManager.class);
    }

    public static void release() {
        ItvFusionApp.release(TrackingDataManager.class);
    }

    public void attachListener(StreamStatusListener listener) {
        mListener = listener;
    }

    /**
     * Registers the stream of resource in the background; an earlier stream of this device is
     * ended first. Registrations and releases run one at a time, in the order they were asked
     * for, so each finds the stream the one before it registered.
     */
    public void requestStream(final PlayableResource resource) {
        if (mOfflinePlayback || resource == null) {
            return;
        }
        mEdge.getBus().serial.makePromise(() -> {
            final String previous = mStreamId;
            mStreamId = null;
            if (previous != null) {
                end(previous);
            }
            JSONObject body = new JSONObject();
            body.put("deviceId", mInfo.deviceId);
            body.put("playerType", mInfo.playerType.name());
            body.put("url", resource.getPlaybackUrl());
            body.put("accountId", mSessionData.getAccountId());
            Map<String, String> headers = new HashMap<>(mEdge.getGetAuthHeadersMap(EndPoint.Id.prm));
            headers.put("Content-Type", "application/json; charset=UTF-8");
            Communicator.HttpResponse response = mEdge.getBus().http.post(url(null), headers, body.toString());
            if (response.isSuccessful()) {
                mStreamId = new JSONObject(response.getBodyAsString()).optString("streamId", null);
                ItvLog.d(TAG, "stream registered " + mStreamId);
            } else if (response.code == 409) {
                JSONObject answer = new JSONObject(response.getBodyAsString());
                final int limit = answer.optInt("streamLimit", 0);
                final List<IdTitle> devices = new ArrayList<>();
                JSONArray list = answer.optJSONArray("devices");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject d = list.getJSONObject(i);
                        devices.add(new IdTitle(d.optString("id"), d.optString("title")));
                    }
                }
                ItvLog.d(TAG, "stream forbidden, limit " + limit);
                mHandler.post(() -> {
                    StreamStatusListener listener = mListener;
                    if (listener != null) {
                        listener.onStreamForbidden(response.code, limit, devices);
                    }
                });
            } else {
                ItvLog.w(TAG, "stream registration answered " + response.code);
            }
            return null;
        }).poke();
    }

    /**
     * Ends the registered stream, if any, in the background.
     */
    public void releaseStream() {
        mEdge.getBus().serial.makePromise(() -> {
            final String streamId = mStreamId;
            mStreamId = null;
            if (streamId != null) {
                end(streamId);
            }
            return null;
        }).poke();
    }

    private void end(String streamId) throws Exception {
        Communicator.HttpResponse response = mEdge.getBus().http.delete(url(streamId), mEdge.getGetAuthHeadersMap(EndPoint.Id.prm));
        ItvLog.d(TAG, "stream " + streamId + " ended: " + response.code);
    }

    private URL url(String streamId) throws Exception {
        String base = mEdge.getSessionResult().getEndPointUrl(EndPoint.Id.prm) + STREAM_PATH;
        return new URL(streamId != null ? base + "/" + streamId : base);
    }

    @Override
    public Class<? extends Singleton> hashClass() {
        return TrackingDataManager.class;
    }

    /**
     * Ends the stream still registered and forgets the listener.
     */
    @Override
    public void cleanup() {
        releaseStream();
        mListener = null;
    }
}
