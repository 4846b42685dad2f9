package com.vallenex.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Playback rights manager client: before a stream starts, asks the prm service of the back office
 * which source the device may play for the content, and turns its refusals into the exceptions
 * the player screens show.
 *
 * <pre>
 * POST {prm}api/prm/v1/playback  {"contentId", "contentType", "playerType", "failedUrls":[...]}
 *   200 {"contentSources":[{"url", "protocol", "encrypted", "licenseUrl"?, "downloadKeyDuration"}]}
 *   401 registration expired; 409 {"streamLimit", "devices":[{"id","title"}]} too many streams;
 *   other errors {"errorCode": int, "message"}
 * </pre>
 *
 * Sources marked as failing ({@link PRMContentSource#markForError(int)}) are reported with the
 * next request of the same content, so the service answers another one.
 */
public class PRMManager {
    private static final String TAG = "PRMManager";

    private static final String PROTOCOL_DATA_LICENSE_URL = "PROTOCOL_DATA_LICENSE_URL";

    private final Communicator mHttp;
    private final SessionResult mSession;
    /** Failed source URLs by content id. */
    private final Map<String, Set<String>> mFailedUrls = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    public PRMManager(Communicator http, SessionResult session) {
        mHttp = http;
        mSession = session;
    }

    /**
     * Promises the source to play the content with on this player.
     */
    public Promise<PlayableResource> requestPlayback(final Playable playable, final PlayerType playerType) {
        return ItvSession.getInstance().makePromise("requestPlayback", () -> (PlayableResource) request(playable, playerType));
    }

    private PRMContentSource request(Playable playable, PlayerType playerType)
            throws IOException, JSONException, EdgeCommException, ResourceException, RegisterExpiredException,
            ConcurrencyCheckException {
        String contentId = playable.getPlayableId();
        PlayableResource defaultResource = playable.getDefaultPlayableResource();

        JSONObject body = new JSONObject();
        body.put("contentId", contentId);
        body.put("contentType", playable.getType() != null ? playable.getType().name() : null);
        body.put("playerType", playerType != null ? playerType.name() : null);
        JSONArray failed = new JSONArray();
        Set<String> failedUrls = mFailedUrls.get(contentId);
        if (failedUrls != null) {
            synchronized (failedUrls) {
                for (String url : failedUrls) {
                    failed.put(url);
                }
            }
        }
        body.put("failedUrls", failed);

        URL url = new URL(mSession.getEndPointUrl(EndPoint.Id.prm) + "api/prm/v1/playback");
        Map<String, String> headers = mSession.getAuthHeaders();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        Communicator.HttpResponse response = mHttp.post(url, headers, body.toString());
        String text = response.getBodyAsString();
        JSONObject answer = null;
        try {
            answer = new JSONObject(text);
        } catch (JSONException e) {
            // an answer without a JSON body
        }
        ItvLog.d(TAG, "requestPlayback %s -> %d", contentId, response.code);

        if (response.isSuccessful() && answer != null) {
            JSONArray sources = answer.optJSONArray("contentSources");
            if (sources == null || sources.length() == 0) {
                throw new ResourceException(response.code, "No content source for " + contentId);
            }
            return new PRMContentSource(this, contentId, sources.getJSONObject(0), defaultResource);
        }
        if (response.code == EdgeCommError.UNAUTHORIZED) {
            throw new RegisterExpiredException("Playback registration expired for " + contentId);
        }
        if (response.code == 409 && answer != null && answer.has("streamLimit")) {
            throw new ConcurrencyCheckException(new ConcurrencyCheckResponse(answer));
        }
        if (answer != null && answer.has("errorCode")) {
            int errorCode = answer.optInt("errorCode");
            String message = answer.optString("message", "PRM error " + errorCode);
            if (defaultResource != null && defaultResource.isPCA()) {
                throw new PCAException(response.code, new EdgeCommError(errorCode, message), errorCode);
            }
            throw new ResourceException(errorCode, message);
        }
        EdgeCommError error = null;
        if (answer != null) {
            error = new EdgeCommError(answer, false);
        }
        throw new EdgeCommException(response.code, error);
    }

    void markForError(String contentId, String url, int errorCode) {
        ItvLog.w(TAG, "Source %s of %s marked failing (%d)", url, contentId, errorCode);
        Set<String> urls;
        synchronized (mFailedUrls) {
            urls = mFailedUrls.get(contentId);
            if (urls == null) {
                urls = Collections.synchronizedSet(new LinkedHashSet<String>());
                mFailedUrls.put(contentId, urls);
            }
        }
        urls.add(url);
    }

    /**
     * The message of a refused stream because of the account's stream limit, naming the devices
     * playing now (joined with separator). With bold set the device names are bold.
     */
    public static CharSequence buildConcurrencyProblemErrorMessage(int streamLimit, List<IdTitle> devices, String separator,
                                                                   Context context, boolean bold) {
        SpannableStringBuilder message = new SpannableStringBuilder(streamLimit > 0
                ? context.getString(R.string.prm_concurrency_limit_msg, streamLimit)
                : context.getString(R.string.prm_concurrency_no_stream_msg));
        if (devices != null && !devices.isEmpty()) {
            message.append(' ').append(context.getString(R.string.prm_concurrency_devices_msg)).append(' ');
            for (int i = 0; i < devices.size(); i++) {
                if (i > 0) {
                    message.append(separator);
                }
                int start = message.length();
                message.append(devices.get(i).getTitle());
                if (bold) {
                    message.setSpan(new StyleSpan(Typeface.BOLD), start, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return message;
    }

    /**
     * The source the prm service granted: its URL, protocol and encryption come from the answer,
     * the pads and offsets from the content's own resource. None of its fields are stored with
     * downloads.
     */
    public static class PRMContentSource extends PlayableResourceImpl {
        private final transient PRMManager manager;
        private final transient String contentId;
        private final transient PlayableResource contentResource;
        /** How long the key of a downloaded copy stays valid, in seconds. */
        public final long downloadKeyDuration;

        PRMContentSource(PRMManager manager, String contentId, JSONObject source, PlayableResource contentResource) {
            super(source.optBoolean("encrypted", false), protocolOf(source, contentResource), source.optString("url", ""),
                    contentResource != null ? contentResource.getAnalyticsSubObjectId() : null,
                    contentResource != null ? contentResource.getEncryptionType() : null,
                    contentResource != null ? contentResource.getPadin() : 0,
                    contentResource != null ? contentResource.getPadout() : 0,
                    contentResource != null ? contentResource.getStartOffset() : 0,
                    contentResource != null ? contentResource.getEndOffset() : 0,
                    contentResource != null && contentResource.isPCA());
            this.manager = manager;
            this.contentId = contentId;
            this.contentResource = contentResource;
            String licenseUrl = source.optString("licenseUrl", null);
            if (licenseUrl != null) {
                setProtocolData(PROTOCOL_DATA_LICENSE_URL, licenseUrl);
            }
            downloadKeyDuration = source.optLong("downloadKeyDuration", 0);
        }

        private static Protocol protocolOf(JSONObject source, PlayableResource contentResource) {
            for (Protocol p : Protocol.values()) {
                if (p.name().equalsIgnoreCase(source.optString("protocol"))) {
                    return p;
                }
            }
            return contentResource != null ? contentResource.getPlayableProtocol() : Protocol.HLS;
        }

        /**
         * Marks this source as failing: the next request of the same content asks for another.
         */
        public void markForError(int errorCode) {
            manager.markForError(contentId, getPlaybackUrl(), errorCode);
        }

        @Override
        public Object getProtocolData(String key) {
            Object own = super.getProtocolData(key);
            if (own != null || contentResource == null) {
                return own;
            }
            return contentResource.getProtocolData(key);
        }

        @Override
        public String toString() {
            return "PRMContentSource{" + contentId + ", " + getPlayableProtocol() + ", " + getPlaybackUrl() + "}";
        }
    }

    /** A refusal of the PCA bridge behind the prm service; code 502 is an external server error. */
    public static class PCAException extends EdgeCommException {
        private final int errorCode;

        public PCAException(int responseCode, EdgeCommError error, int errorCode) {
            super(responseCode, error);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /** A refusal of the content by the prm service, with its error code (e.g. 462 geo-blocked). */
    public static class ResourceException extends Exception {
        private final int errorCode;

        public ResourceException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /** The device's playback registration expired; asking again registers it anew. */
    public static class RegisterExpiredException extends Exception {
        public RegisterExpiredException(String message) {
            super(message);
        }
    }

    /** The account plays as many streams as it may. */
    public static class ConcurrencyCheckException extends Exception {
        private final ConcurrencyCheckResponse response;

        public ConcurrencyCheckException(ConcurrencyCheckResponse response) {
            super("Stream limit " + response.streamLimit + " reached");
            this.response = response;
        }

        public ConcurrencyCheckResponse getConcurrencyCheckResponse() {
            return response;
        }
    }

    /** The stream limit of the account and the devices playing now. */
    public static class ConcurrencyCheckResponse {
        public final int streamLimit;
        public final List<IdTitle> devicesCurrentlyPlaying;

        public ConcurrencyCheckResponse(int streamLimit, List<IdTitle> devicesCurrentlyPlaying) {
            this.streamLimit = streamLimit;
            this.devicesCurrentlyPlaying = devicesCurrentlyPlaying;
        }

        /** Reads {"streamLimit": int, "devices": [{"id", "title"}]}. */
        ConcurrencyCheckResponse(JSONObject json) {
            streamLimit = json.optInt("streamLimit", 0);
            devicesCurrentlyPlaying = new ArrayList<>();
            JSONArray devices = json.optJSONArray("devices");
            if (devices != null) {
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.optJSONObject(i);
                    if (device != null) {
                        devicesCurrentlyPlaying.add(new IdTitle(device.optString("id"), device.optString("title")));
                    }
                }
            }
        }
    }
}
