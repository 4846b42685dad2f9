/*
 * Sends one error report per send call to a log endpoint. The constructor fills the {TAG}
 * placeholder in the URL template once, and an empty resulting URL disables sending. send
 * schedules sendRequest on the edge manager's network promise. sendRequest fills a LogglyModel
 * from the content, session and error arguments, serialises it to JSON and POSTs it through the
 * edge manager's HTTP client. The outcome is true only for an HTTP status below 400, and the
 * subscribed callback only logs it.
 */
package com.vallenex.android.third_party.loggly;

import android.text.TextUtils;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Loggly Client is used to send error data to a Loggly server
 */
public class LogglyClientImpl implements LogglyClient {
    private static final String TAG = "LogglyClientImpl";
    private String url;
    private String tag;

    public LogglyClientImpl(String urlTemplate, String tag) {
        // Concatenating with "" turns a null template into the text "null", so a null template
        // does not throw here.
        url = "" + urlTemplate;
        // String.replace throws NullPointerException when tag is null.
        url = url.replace("{TAG}", tag);
        this.tag = tag;

        // The url may carry the service token, so it is not logged
        ItvLog.d(TAG, "LogglyClient initialized with tag=" + tag);
    }

    private boolean isEnabled() {
        // The URL is empty only when the template was empty, or was just {TAG} with an empty tag.
        return !TextUtils.isEmpty(url);
    }

    /**
     * Runs on the network promise. It returns false without sending when there is no session or
     * edge manager, and also when serialising or posting throws.
     */
    private boolean sendRequest(String playerVersion, SessionDataManager sessionDataManager, CommonInfo commonInfo, Integer errorCode, String type, String level) {
        LogglyModel.LogContext logContext;
        LogglyModel model = new LogglyModel();
        logContext = model.logContext;

        // Without content, contentId and contentType stay empty strings. The concatenation turns a
        // null type into the text "null".
        if (null != commonInfo) {
            logContext.content.contentId = commonInfo.getContentId();
            logContext.content.contentType = "" + commonInfo.getType();
        }

        if (null != sessionDataManager) {
            logContext.device.deviceId = sessionDataManager.getDeviceId();
            logContext.device.playerVersion = playerVersion;

            ItvEdgeManager edgeManager = sessionDataManager.getEdgeManager();
            // Without device data the version stays an empty string, which also shapes the request
            // ID below.
            if (edgeManager != null && edgeManager.getDeviceData() != null) {
                logContext.device.version = edgeManager.getDeviceData().getVersion();
            }

            logContext.user.customerId = sessionDataManager.getCustomerId();
            UserAccountObject accountObject = sessionDataManager.getCurrentAccount();
            if (null != accountObject) {
                logContext.user.username = accountObject.getName();
            }
        }

        logContext.module = "MinervaPlayerImpl";
        // Replaces the model's default ID. For example, version 5.2 at 123456 ms gives
        // and-5.2-123456, and an empty version gives and--123456.
        model.xReqId = "and-" + logContext.device.version + "-" + System.currentTimeMillis();

        // A null errorCode is sent as the text "null".
        model.error.code = "" + errorCode;
        model.error.level = level;
        model.error.type = type;

        // Tested again even though getSendPromise already rejects a missing session, so this
        // method never posts without an edge manager.
        if (null != sessionDataManager && null != sessionDataManager.getEdgeManager()) {
            ItvEdgeManager edgeManager = sessionDataManager.getEdgeManager();

            int code;
            try {
                Map<String, String> httpHeaders = new HashMap<>();
                httpHeaders.put("Content-Type", "application/json; charset=UTF-8" );

                String json = model.toJson().toString();
                ItvLog.d(TAG, "sendRequest json=" + json);

                // A malformed URL throws MalformedURLException, which is an IOException and is
                // caught below.
                code = edgeManager.getBus().http.post(new URL(url), httpHeaders, json).code;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            // Any status below 400, including redirects, counts as success.
            boolean success = code < 400;
            return success;
        }

        return false;
    }

    private Promise<Boolean> getSendPromise(final String playerVersion, final SessionDataManager sessionDataManager, final CommonInfo commonInfo, final Integer errorCode, final String type, final String level) {
        // Fails the promise immediately instead of queuing work that cannot send.
        if (null == sessionDataManager || null == sessionDataManager.getEdgeManager()) {
            return Promise.forError(new RuntimeException("SessionDataManager is null"));
        }

        ItvEdgeManager edgeManager = sessionDataManager.getEdgeManager();
        // The lambda captures the final arguments and wraps the boolean in an already resolved
        // promise.
        return edgeManager.getBus().network.makePromise(() -> {
            boolean success = sendRequest(playerVersion, sessionDataManager, commonInfo, errorCode, type, level);
            return Promise.forValue(success);
        });
    }

    @Override
    public void send(final String playerVersion, final SessionDataManager sessionDataManager, final CommonInfo commonInfo, final Integer errorCode, final String type, final String level) {
        if (!isEnabled()) {
            ItvLog.d(TAG, "send - client NOT Enabled!");
            return;
        }
        // Fire-and-forget: nothing is returned to the caller, and errors surface only in the debug
        // log.
        getSendPromise(playerVersion, sessionDataManager, commonInfo, errorCode, type, level)
                .subscribe(new Promise.AbstractCallback<Boolean>() {
                    @Override
                    protected void onArrival(Boolean aBoolean) {
                        ItvLog.d(TAG, "send - onArrive - " + aBoolean);
                    }

                    @Override
                    protected void onError(Exception e) {
                        ItvLog.d(TAG, "send - onError - " + e);
                    }
                });
    }
}
