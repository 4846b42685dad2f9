package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.vallenex.android.utils.ItvLog;

/**
 * Watches the system settings for a change of the music stream volume, so a volume key press
 * handled by the system (which never reaches the activity) still counts as user activity. Other
 * settings changes reach the observer too; only a changed volume is passed on.
 */
public class VolumeSettingsContentObserver extends ContentObserver {

    private static final String TAG = "VolumeSettingsContentObserver";

    /**
     * Told of each change of the volume.
     */
    public interface Callbacks {
        void onVolumeChanged(int volume);
    }

    private final AudioManager audioManager;
    private final Callbacks callbacks;
    private int previousVolume;

    public VolumeSettingsContentObserver(Context context, Callbacks callbacks, Handler handler) {
        super(handler);
        this.callbacks = callbacks;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume != previousVolume) {
            ItvLog.d(TAG, "Volume changed from %d to %d", previousVolume, currentVolume);
            previousVolume = currentVolume;
            if (callbacks != null) {
                callbacks.onVolumeChanged(currentVolume);
            }
        }
    }
}
