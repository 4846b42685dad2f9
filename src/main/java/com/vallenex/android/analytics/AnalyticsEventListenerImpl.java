package com.vallenex.android.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns what the user does into analytics events of the AnalyticsDataManager: screens shown, the
 * app start, login and logout, purchases, and the player's reports. The player sends its reports
 * as messages to ANALYTICS_HANDLER (a thread of its own), each with an AnalyticsBundle:
 * <ul>
 * <li>what 1: playback started;</li>
 * <li>what 2: playback stopped; arg1 1 when stopped before the end, 0 when complete; arg2 the
 * length of the content in seconds;</li>
 * <li>what 3: trick play; arg1 1 forward seek, 2 backward seek (arg2 the seconds moved) or 4
 * pause (arg2 the position in seconds).</li>
 * </ul>
 */
public class AnalyticsEventListenerImpl implements AnalyticsEventListener {
    private static final String TAG = AnalyticsEventListenerImpl.class.getSimpleName();

    public static final int MSG_PLAYBACK_START = 1;
    public static final int MSG_PLAYBACK_STOP = 2;
    public static final int MSG_TRICK_PLAY = 3;

    private static final int TRICK_FORWARD = 1;
    private static final int TRICK_BACKWARD = 2;
    private static final int TRICK_PAUSE = 4;

    private static final HandlerThread ANALYTICS_THREAD = startThread();

    public static final Handler ANALYTICS_HANDLER = new Handler(ANALYTICS_THREAD.getLooper(), message -> {
        handlePlayerMessage(message);
        return true;
    });

    protected final AnalyticsDataManager mDataManager;

    public AnalyticsEventListenerImpl(AnalyticsDataManager dataManager) {
        mDataManager = dataManager;
    }

    private static HandlerThread startThread() {
        HandlerThread thread = new HandlerThread("Analytics");
        thread.start();
        return thread;
    }

    @Override
    public void onLogin() {
        mDataManager.report("LOGIN", null);
    }

    @Override
    public void onLogout() {
        mDataManager.report("LOGOUT", null);
    }

    @Override
    public void onVodPurchase(Playable playable) {
        JSONObject data = new JSONObject();
        try {
            putContent(data, playable);
        } catch (JSONException e) {
            ItvLog.e(TAG, "purchase data not made", e);
        }
        mDataManager.report("VOD_PURCHASE", data);
    }

    /**
     * Reports that a screen was shown, by its name ("EPG", "Settings", "DIP_VOD", ...).
     */
    public static void screenPresented(String screenName) {
        JSONObject data = new JSONObject();
        try {
            data.put("screen", screenName);
        } catch (JSONException e) {
            ItvLog.e(TAG, "screen data not made", e);
        }
        report("SCREEN_VIEW", data);
    }

    /**
     * Reports the start of the app, with the kind of device it runs on.
     */
    public static void applicationStarted(ItvSession session) {
        JSONObject data = new JSONObject();
        try {
            if (session != null && session.getDeviceType() != null) {
                data.put("deviceType", session.getDeviceType().value);
            }
        } catch (JSONException e) {
            ItvLog.e(TAG, "start data not made", e);
        }
        report("APP_START", data);
    }

    /**
     * The kind of content as screen names carry it (the object type's name), or "" when the
     * content or its type is unknown.
     */
    public static String getContentType(CommonInfo content) {
        if (content == null || content.getType() == null || content.getType() == ItvObjectType.GENERIC) {
            return "";
        }
        return content.getType().name();
    }

    private static void report(String type, JSONObject data) {
        AnalyticsDataManager dataManager = AnalyticsDataManager.optInstance();
        if (dataManager == null) {
            ItvLog.w(TAG, "no analytics data manager, %s dropped", type);
            return;
        }
        dataManager.report(type, data);
    }

    private static void putContent(JSONObject data, CommonInfo content) throws JSONException {
        if (content == null) {
            return;
        }
        data.putOpt("contentId", content.getContentId());
        data.putOpt("contentType", content.getType() != null ? content.getType().name() : null);
        data.putOpt("title", content.getTitle());
        if (content instanceof Playable) {
            data.putOpt("analyticsObjectId", ((Playable) content).getAnalyticsObjectId());
        }
    }

    private static void handlePlayerMessage(Message message) {
        if (!(message.obj instanceof AnalyticsBundle)) {
            ItvLog.w(TAG, "player report without bundle: " + message.what);
            return;
        }
        AnalyticsBundle bundle = (AnalyticsBundle) message.obj;
        JSONObject data = new JSONObject();
        try {
            PlayableCopy copy = bundle.getPlayable();
            putContent(data, copy instanceof CommonInfo ? (CommonInfo) copy : bundle.getContent());
            PlayMode mode = bundle.getMode();
            data.putOpt("playMode", mode != null ? mode.name() : null);
            if (copy instanceof Playable) {
                data.put("position", ((Playable) copy).getPosition());
            }
            switch (message.what) {
                case MSG_PLAYBACK_START:
                    report("PLAYBACK_START", data);
                    break;
                case MSG_PLAYBACK_STOP:
                    data.put("completed", message.arg1 == 0);
                    data.put("duration", message.arg2);
                    if (copy instanceof ItvPlayableObject) {
                        data.put("watchedMillis", ((ItvPlayableObject) copy).getWatchedDuration());
                    }
                    report("PLAYBACK_STOP", data);
                    break;
                case MSG_TRICK_PLAY:
                    switch (message.arg1) {
                        case TRICK_FORWARD:
                        case TRICK_BACKWARD:
                            data.put("action", message.arg1 == TRICK_FORWARD ? "FORWARD" : "BACKWARD");
                            data.put("seconds", message.arg2);
                            break;
                        case TRICK_PAUSE:
                            data.put("action", "PAUSE");
                            data.put("position", message.arg2);
                            break;
                        default:
                            data.put("action", String.valueOf(message.arg1));
                            break;
                    }
                    report("TRICK_PLAY", data);
                    break;
                default:
                    ItvLog.w(TAG, "unknown player report " + message.what);
                    break;
            }
        } catch (JSONException e) {
            ItvLog.e(TAG, "player report not made", e);
        }
    }
}
