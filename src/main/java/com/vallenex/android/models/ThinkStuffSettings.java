package com.vallenex.android.models;

import android.content.Context;

import com.vallenex.android.R;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONObject;

/**
 * Inactivity ("are you still watching", stream saver) settings. The defaults come from the app
 * resources; a server configuration object, when given, overrides each value it holds.
 *
 * <pre>
 * { "streamSaver": { "enabled": bool, "inactivityTimeSec": int, "messageDurationSec": int } }
 * </pre>
 */
public class ThinkStuffSettings {
    private static final String TAG = "ThinkStuffSettings";

    private final boolean streamSaverEnabled;
    private final long streamSaverInactivityTimeMs;
    private final long streamSaverMessageDurationMs;

    /**
     * @param serverConfig the server's configuration, or null to use the resource defaults only.
     */
    public ThinkStuffSettings(Context context, JSONObject serverConfig) {
        boolean enabled = context.getResources().getBoolean(R.bool.stream_saver_enabled);
        long inactivitySec = context.getResources().getInteger(R.integer.stream_saver_inactivity_time_sec);
        long messageSec = context.getResources().getInteger(R.integer.stream_saver_message_duration_sec);
        JSONObject streamSaver = serverConfig != null ? serverConfig.optJSONObject("streamSaver") : null;
        if (streamSaver != null) {
            enabled = streamSaver.optBoolean("enabled", enabled);
            inactivitySec = streamSaver.optLong("inactivityTimeSec", inactivitySec);
            messageSec = streamSaver.optLong("messageDurationSec", messageSec);
        } else if (serverConfig != null) {
            ItvLog.d(TAG, "No stream saver settings in server configuration, using defaults");
        }
        this.streamSaverEnabled = enabled;
        this.streamSaverInactivityTimeMs = inactivitySec * 1000L;
        this.streamSaverMessageDurationMs = messageSec * 1000L;
    }

    public boolean isStreamSaverEnabled() {
        return streamSaverEnabled;
    }

    public long getStreamSaverInactivityTimeMs() {
        return streamSaverInactivityTimeMs;
    }

    public long getStreamSaverMessageDurationMs() {
        return streamSaverMessageDurationMs;
    }

    /**
     * True when other is not null and holds the same stream saver values.
     */
    public boolean areStreamSaverSettingsSame(ThinkStuffSettings other) {
        return other != null
                && other.streamSaverEnabled == streamSaverEnabled
                && other.streamSaverInactivityTimeMs == streamSaverInactivityTimeMs
                && other.streamSaverMessageDurationMs == streamSaverMessageDurationMs;
    }

    @Override
    public String toString() {
        return "ThinkStuffSettings{enabled=" + streamSaverEnabled
                + ", inactivityTimeMs=" + streamSaverInactivityTimeMs
                + ", messageDurationMs=" + streamSaverMessageDurationMs + "}";
    }
}
