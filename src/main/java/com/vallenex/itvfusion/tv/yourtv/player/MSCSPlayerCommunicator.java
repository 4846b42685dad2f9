package com.vallenex.itvfusion.tv.yourtv.player;

import android.os.Handler;
import android.os.Looper;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Answers the player commands the user's other screens send to this one through MSCS: STATUS
 * tells what plays here, PLAY and PAUSE resume and pause the playback, STOP stops it. Each command
 * runs on the main thread; the answer is this screen's player status after the command.
 *
 * <pre>
 * command: {"type":"PLAYER","action":"STATUS|PLAY|PAUSE|STOP"}   (no action: STATUS)
 * answer:  {"type":"PLAYER_STATUS","deviceId":"...","deviceType":"STB|STATIONARY","address":"...",
 *           "active":b,"playing":b,"contentId":"...","contentType":"...","title":"...",
 *           "mode":"LIVE|VOD|...","position":seconds}   (content fields only while active)
 * </pre>
 * The activity is held weakly: StbManager keeps the communicator beyond the activity's life.
 */
public class MSCSPlayerCommunicator implements StbManager.PlayerCommunicator {
    private static final String TAG = MSCSPlayerCommunicator.class.getSimpleName();

    /** How long a command waits for the main thread before it goes unanswered. */
    private static final long ANSWER_TIMEOUT_MILLIS = 5000;

    private final WeakReference<SingleActivity> activityRef;
    private final ManagerHolder managers;
    private final ItvScreenDevice screenDevice;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MSCSPlayerCommunicator(SingleActivity activity, ManagerHolder managers, ItvScreenDevice screenDevice) {
        this.activityRef = new WeakReference<>(activity);
        this.managers = managers;
        this.screenDevice = screenDevice;
    }

    /**
     * Runs on the thread that received the command.
     *
     * @return the status as JSON text, or null for an unknown action, a gone activity or a main
     * thread that did not answer in time
     */
    @Override
    public String onPlayerCommand(JSONObject command) {
        final String action = command.optString("action", "STATUS").toUpperCase(Locale.ROOT);
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws JSONException {
                return handle(action);
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
        try {
            return task.get(ANSWER_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | TimeoutException e) {
            ItvLog.w(TAG, "player command " + action + " not answered", e);
            return null;
        }
    }

    private String handle(String action) throws JSONException {
        SingleActivity activity = activityRef.get();
        if (activity == null) {
            ItvLog.w(TAG, "player command " + action + " dropped, no activity");
            return null;
        }
        PlaybackFragment playbackFragment = activity.getPlaybackFragment();
        boolean active = playbackFragment != null && playbackFragment.isActive();
        ItvLog.d(TAG, "player command %s (playback %s)", action, active ? "active" : "inactive");
        switch (action) {
            case "STATUS":
                break;
            case "PLAY":
                if (active && !playbackFragment.getPlayerAdapter().isPlaying()) {
                    playbackFragment.getPlayerAdapter().play();
                }
                break;
            case "PAUSE":
                if (active && playbackFragment.getPlayerAdapter().isPlaying()) {
                    playbackFragment.getPlayerAdapter().pause();
                }
                break;
            case "STOP":
                if (active) {
                    playbackFragment.stopPlayback();
                }
                break;
            default:
                ItvLog.w(TAG, "unknown player action " + action);
                return null;
        }
        return status(playbackFragment).toString();
    }

    private JSONObject status(PlaybackFragment playbackFragment) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "PLAYER_STATUS");
        json.put("deviceId", managers.sessionData.getDeviceId());
        json.put("deviceType", screenDevice.getType().name());
        if (screenDevice.getAddress() != null) {
            json.put("address", screenDevice.getAddress().getHostAddress());
        }
        boolean active = playbackFragment != null && playbackFragment.isActive();
        json.put("active", active);
        json.put("playing", active && playbackFragment.getPlayerAdapter().isPlaying());
        CommonInfo content = active ? playbackFragment.getCurrentPlayback() : null;
        if (content != null) {
            json.put("contentId", content.getContentId());
            json.put("contentType", content.getType() != null ? content.getType().name() : null);
            json.put("title", content.getTitle());
            PlayMode mode = playbackFragment.getCurrentPlayMode();
            json.put("mode", mode != null ? mode.name() : null);
            json.put("position", playbackFragment.getCurrentPosition());
        }
        return json;
    }
}
