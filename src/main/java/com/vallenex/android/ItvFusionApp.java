/*
 * Acts as the process-wide application object: it keeps a static registry of Singleton instances
 * keyed by the class each reports from hashClass, loads audio language tracks and player feature
 * flags from resources at startup, and follows activity lifecycle callbacks. Counts of resumed
 * minus paused activities decide when a connectivity receiver is registered. That receiver polls
 * internet reachability once a second for up to 30 seconds when the broadcast reports a network
 * but SharedUtils reports no connection. Counts of created minus destroyed clients drive a delayed
 * Sepuko task: after the last client is destroyed, onSepuko runs 30 seconds later unless a new
 * client is created first. attachBaseContext creates the session before onCreate, which
 * initPlayerFeatures relies on.
 */
package com.vallenex.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.InAppNavigation;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.playback.PlayerFeaturesBase;
import com.vallenex.android.playback.Track;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.SharedUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This custom Application class gives Fusion apps a way to instantiate
 * classes only once and tracks the activity lifecycle.
 */
public abstract class ItvFusionApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ItvFusionApp.class.getSimpleName();

    /**
     * Delay between the last client being destroyed and onSepuko running; a keepAlive call inside
     * this window cancels the run.
     */
    private static final long SEPUKO_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Singletons can exist outside of the Activity lifecycle and are
     * cleaned up when released or replaced.
     */
    private final static HashMap<Class<? extends Singleton>, Singleton> singletons = new HashMap<>();

    /**
     * Classes listed here survive cleanup(); they leave the registry only through an explicit
     * release(Class) or a replacement.
     */
    private final static List<Class<? extends Singleton>> protectedSingletonClasses = Arrays.asList(
            AnalyticsDataManager.class);

    /**
     * Set in onCreate, so getInstance() returns null before that point.
     */
    protected static ItvFusionApp INSTANCE;
    /**
     * Updated on each onActivityStarted and not reset on stop or destroy; connectivity changes are
     * reported to it when it implements ConnectionListener.
     */
    protected Activity currentActivity;
    private PowerManager.WakeLock wakeLock;
    /**
     * Keyed by language code and rebuilt by loadLanguageStreams during onCreate.
     */
    public static Map<String, Track> languageStreamsMap;
    protected ItvSession mSession;
    protected IntentFilter filter;

    /**
     * Bound to the main looper, so connectivity polling and emergencyRelease run their work on the
     * UI thread.
     */
    protected static Handler mHandler = new Handler(Looper.getMainLooper());

    private CommonInfo mSelectedMovie;
    private Sepuko sepuko;

    private PlayerType playerType;

    /**
     * Weak references let the referenced activities be collected; both start empty and are filled
     * on resume.
     */
    private static WeakReference<DataUpdateListener> mDataUpdaterReference = new WeakReference<>(null);
    private static WeakReference<SessionExpireListener> mActivityReference = new WeakReference<>(null);

    @Override
    public void onCreate() {
        TrafficStats.setThreadStatsTag(1);
        super.onCreate();
        INSTANCE = this;
        registerActivityLifecycleCallbacks(this);
        final PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // The lock is only created here, not held; acquireWakeLock and releaseWakeLock toggle it.
        wakeLock = powerManager.newWakeLock(
                PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.vallenex.android");
        // Each onCreate starts from an empty registry, and any entries dropped here get no
        // cleanup() call.
        singletons.clear();
        loadLanguageStreams(getResources());
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // valueOf throws IllegalArgumentException, failing startup, if the player_type string is
        // not exactly a PlayerType constant name.
        playerType = PlayerType.valueOf(getString(R.string.player_type));

        LoginUtils.populateAvatarMaps(this);
        // Reads ItvSession.getInstance(), which attachBaseContext has already set.
        initPlayerFeatures();
    }

    /**
     * Retrieves a map of audio language track stream objects based on the
     * audio_track_language_codes and audio_track_language_names Resources arrays
     *
     * @param resources The current set of loaded resources for an Application
     */
    private void loadLanguageStreams(Resources resources) {
        languageStreamsMap = new HashMap<>();

        String[] audioTrackLanguages = resources.getStringArray(R.array.audio_track_language_codes);
        TypedArray typedArray = resources.obtainTypedArray(R.array.audio_track_language_names);

        // Codes and names are paired by index, so arrays of different lengths fail startup with an
        // exception.
        if (audioTrackLanguages.length != typedArray.length()) {
            throw new RuntimeException("audio_track_language_codes and audio_track_language_names should be with the same length");
        }

        for (int i = 0; i < audioTrackLanguages.length; ++i) {
            // The code fills both text fields, and priority counts down from the array length:
            // with three entries the priorities are 3, 2 and 1, so earlier entries rank higher;
            // the byte cast wraps once there are more than 127 entries.
            languageStreamsMap.put(audioTrackLanguages[i], new Track(audioTrackLanguages[i], audioTrackLanguages[i],
                    // resource ID of the language name
                    typedArray.getResourceId(i, -1),
                    // priority of language (Keeps order of entry into map)
                    (byte) (typedArray.length() - i)));
        }
        // Returns the TypedArray to the system; it must not be read after this.
        typedArray.recycle();
    }

    /**
     * Returns true only when this call took the lock; if it is already held, nothing changes and
     * false is returned.
     */
    public boolean acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when this call released the lock; an unheld lock is left alone and false
     * is returned.
     */
    public boolean releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
            return true;
        }
        return false;
    }

    /**
     * Registers under the class the singleton reports, so a subclass instance can fill its
     * parent's slot.
     */
    public static void onSingletonInstantiated(Singleton singleton) {
        onSingletonInstantiated(singleton.hashClass(), singleton);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Singleton> void onSingletonInstantiated(Class<T> clazz, Singleton singleton) {
        // Rejects a singleton that is not an instance of its own key class, which keeps the cast
        // in getInstance valid.
        if (clazz.isInstance(singleton)) {
            ItvLog.d(TAG, "instantiated " + singleton.toString());
            // Replacing an entry calls cleanup() on the previous instance; registering the same
            // object twice calls cleanup() on the instance now stored.
            Singleton previous = singletons.put(clazz, singleton);
            if (null != previous) { // clean up the previous instance for this key
                ItvLog.d(TAG, "clearing " + previous.toString());
                previous.cleanup();
            }
        } else {
            throw new ClassCastException(singleton.getClass().getSimpleName() + " does not extend " + clazz.getName());
        }
    }

    /**
     * Removes and cleans up the entry, and returns false when nothing was registered for the
     * class.
     */
    public static <T extends Singleton> boolean release(Class<T> clazz) {
        Singleton singleton = singletons.remove(clazz);
        if (singleton != null) {
            singleton.cleanup();
            return true;
        }
        return false;
    }

    public static <T extends Singleton> boolean isInstantiated(Class<T> clazz) {
        return singletons.containsKey(clazz);
    }

    /**
     *
     * @param clazz Desired Class to contain a Singleton instance
     * @return instance of the desired Singleton
     * @throws InstantiationException if the singleton doesn't exist
     */
    @SuppressWarnings("unchecked")
    public static <T extends Singleton> T getInstance(Class<T> clazz)
            throws InstantiationException {
        try {
            // Class.cast passes null through, so a missing entry reaches the null check and turns
            // into an InstantiationException; a mistyped entry is wrapped the same way in the
            // catch.
            T t = clazz.cast(singletons.get(clazz));
            if (t == null) {
                throw new InstantiationException(clazz.getSimpleName() + " is not instantiated");
            }
            return t;
        } catch (ClassCastException ex) {
            // Should never happen
            throw new InstantiationException(ex.toString() + " attempting to get " + clazz.getSimpleName());
        }
    }

    /**
     * Access to the singleton application instance
     *
     * @return the singleton application instance
     */
    public static ItvFusionApp getInstance() {
        return INSTANCE;
    }

    /**
     * Cleans each non-protected {@link Singleton Singleton} from Application instance
     * by calling their cleanup methods
     */
    public static void cleanup() {
        // Loops over a copy of the keys because release removes entries from the map during
        // iteration.
        for (Class<? extends Singleton> clazz : new HashSet<>(singletons.keySet())) {
            if (!protectedSingletonClasses.contains(clazz)) {
                release(clazz);
            }
        }
    }

    /**
     * Whether connectivityReceiver is currently registered
     */
    private boolean isConnectivityReceiverRegistered;

    /**
     * BroadcastReceiver to listen for network connectivity changes
     */
    protected final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // isConnected comes from a live check, while hasConnectivity comes from the
            // broadcast's EXTRA_NO_CONNECTIVITY flag and defaults to true when the extra is
            // absent.
            boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(context);
            final boolean hasConnectivity = !intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            ItvLog.d(TAG, "connectivityReceiver onReceive isConnected=" + isConnected);
            ItvLog.d(TAG, "connectivityReceiver onReceive hasConnectivity=" + hasConnectivity);

            // Report connectivity to activity if currentActivity implements interface
            if (currentActivity != null && currentActivity instanceof ConnectionListener) {
                ((ConnectionListener) currentActivity).onConnectionChanged(isConnected);
            }

            // A network is present but the live check fails, so polling starts; any other
            // combination stops polling.
            if (!isConnected && hasConnectivity) {
                startCheckInternetRunnable();
            } else {
                stopCheckInternetRunnable();
            }
        }
    };

    @Override
    public void onActivityStarted(Activity activity) {
        ItvLog.d(TAG, activity.getLocalClassName() + " started");

        currentActivity = activity;
        // Registers only when no activity is counted as resumed, that is, when the app comes back
        // to the foreground.
        if (activityLifetimeCountVisible == 0) {
            registerReceiver(connectivityReceiver, filter);
            isConnectivityReceiverRegistered = true;
        }
    }

    /**
     * Resumes minus pauses; zero means no activity is in the foreground.
     */
    protected int activityLifetimeCountVisible = 0;
    /**
     * Becomes true on pause, and on stop only when an InAppNavigation activity stops; it is false
     * on other stops and after each resume, and the next resumed MinervaActivity reads it.
     */
    private boolean navigatingBackToMain = false;
    @Override
    public void onActivityResumed(Activity activity) {
        activityLifetimeCountVisible++;

        ItvLog.d(TAG, activity.getLocalClassName() + " resumed");
        if (activity instanceof DataUpdateListener) {
            DataUpdateListener listener = (DataUpdateListener) activity;
            mDataUpdaterReference = new WeakReference<>(listener);
        }
        if (activity instanceof SessionExpireListener) {
            setSessionExpireListener((SessionExpireListener) activity);
        }
        // Hands over the value left by the previous activity's pause or stop before the flag is
        // reset below.
        if (activity instanceof MinervaActivity) {
            ((MinervaActivity) activity).setResumingFromInAppActivity(navigatingBackToMain);
        }
        navigatingBackToMain = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityLifetimeCountVisible--;
        ItvLog.d(TAG, activity.getLocalClassName() + " paused");
        navigatingBackToMain = true;
        // Drops the session-expire listener when its activity pauses, so emergencyRelease only
        // reaches a foreground activity.
        if(activity == mActivityReference.get()){
            mActivityReference.clear();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ItvLog.d(TAG, activity.getLocalClassName() + " stopped");
        // Stop comes after the next activity has resumed, so this value only matters for a later
        // resume, such as a return from the background: it is true only if the stopped activity is
        // an InAppNavigation.
        if (activity instanceof InAppNavigation) {
            navigatingBackToMain = true;
        } else {
            navigatingBackToMain = false;
        }
        // The flag prevents a second unregisterReceiver call, which would throw
        // IllegalArgumentException for a receiver that is not registered.
        if (activityLifetimeCountVisible == 0 && isConnectivityReceiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            isConnectivityReceiverRegistered = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ItvLog.d(TAG, activity.getLocalClassName() + " saveInstance");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Every activity counts as a client, alongside any other Context passed to
        // onClientCreated.
        onClientCreated(activity);
    }

    /**
     * Can be called from any thread; the listener's release() then runs on the main thread.
     */
    public static void emergencyRelease() {
        SessionExpireListener listener = mActivityReference.get();
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the reference again because the listener may have been cleared or
                    // collected between posting and running.
                    SessionExpireListener listener = mActivityReference.get();
                    if (listener != null) {
                        ItvLog.d(TAG, "Calling release() of " + listener);
                        listener.release();
                        mActivityReference.clear();
                    }
                }
            });
        }
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof DataUpdateListener) {
            // Clears whichever listener is held, even one set by a different activity.
            mDataUpdaterReference.clear();
        }
        onClientDestroyed(activity);
    }

    /**
     * Created minus destroyed clients; the atomic counter keeps the increments and decrements
     * consistent across threads.
     */
    private final AtomicInteger clientLifetimeCount = new AtomicInteger(0);

    public void onClientCreated(Context client) {
        ItvLog.d(TAG, client.getClass().getSimpleName() + " created");
        // The first client after a count of zero cancels any pending Sepuko.
        if (clientLifetimeCount.incrementAndGet() == 1) {
            keepAlive();
        }
    }

    public void onClientDestroyed(Context client) {
        ItvLog.d(TAG, client.getClass().getSimpleName() + " destroyed");
        // When the last client is gone, a Sepuko is scheduled.
        if (clientLifetimeCount.decrementAndGet() == 0) {
            getSuicidal();
        }
        ItvLog.d(TAG, "clientsCount: " + clientLifetimeCount.get());
    }

    protected abstract ItvSession createSession();

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        TrafficStats.setThreadStatsTag(1);
        // Creates and publishes the session before onCreate, so initPlayerFeatures and getSuicidal
        // find it set.
        ItvSession.setInstance(mSession = createSession());
    }


    public void initPlayerFeatures() {
        Resources resources = getResources();
        PlayableImpl.SUPPORT_ENCRYPTED_MULTICAST = resources.getBoolean(R.bool.setting_player_support_multicast_encrypted);
        // Support for encrypted multicast implies support for plain multicast.
        PlayableImpl.SUPPORT_MULTICAST = resources.getBoolean(R.bool.setting_player_support_multicast) || PlayableImpl.SUPPORT_ENCRYPTED_MULTICAST;

        boolean dash = resources.getBoolean(R.bool.setting_player_support_dash);
        boolean dashOverHls = resources.getBoolean(R.bool.setting_player_prefer_dash_over_hls);
        // Without DASH support the value is 2; with DASH it is 1 when DASH is preferred over HLS
        // and 0 otherwise, so dash=true with dashOverHls=false gives 0.
        PlayableImpl.PROTOCOL_PREFERENCE = dash ? (dashOverHls ? 1 : 0) : 2;

        PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_LIBRARY = resources.getBoolean(R.bool.setting_player_library_support_encrypted_hls);
        PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE = resources.getBoolean(R.bool.setting_player_native_support_encrypted_hls);

        PlayerFeaturesBase.CONFIG_AGAMA_OPERATOR_ID = resources.getString(R.string.agama_operator_id);
        PlayerFeaturesBase.CONFIG_AGAMA_SERVER_IP = resources.getString(R.string.agama_server_url);
        PlayerFeaturesBase.CONFIG_BUILD_DATE_TIME = "2022-01-13 21:38:03";

        // The Agama server setting is enabled only when a server URL is configured.
        PreferenceSetting.AGAMA_SERVER.isEnabled = ! TextUtils.isEmpty(PlayerFeaturesBase.CONFIG_AGAMA_SERVER_IP);

        PreferenceSetting.PLAYER_INITIAL_BITRATE.isEnabled = resources.getBoolean(R.bool.setting_player_initial_bitrate);
        PreferenceSetting.PLAYER_MINIMUM_BITRATE.isEnabled = resources.getBoolean(R.bool.setting_player_minimum_bitrate);
        PreferenceSetting.PLAYER_MAXIMUM_BITRATE.isEnabled = resources.getBoolean(R.bool.setting_player_maximum_bitrate);

        PreferenceSetting.PLAYER_INITIAL_BUFFERING_TIME.isEnabled = resources.getBoolean(R.bool.setting_player_initial_buffering_time);
        PreferenceSetting.PLAYER_PLAYBACK_BUFFERING_TIME.isEnabled = resources.getBoolean(R.bool.setting_player_playback_buffering_time);
        PreferenceSetting.PLAYER_MAX_BUFFER_TIME.isEnabled = resources.getBoolean(R.bool.setting_player_max_buffer_time);

        // Needs both the resource flag and the session's decoder preference to enable the setting.
        PreferenceSetting.PLAYER_DECODER_TYPE.isEnabled = resources.getBoolean(R.bool.setting_player_support_sw_decoder)
                && ItvSession.getInstance().isDecoderPreferenceEnabled();
    }

    public void setSessionExpireListener(SessionExpireListener listener) {
        // Replaces any earlier listener; only one is held at a time.
        mActivityReference = new WeakReference<SessionExpireListener>(listener);
    }

    public void removeSessionExpireListener(SessionExpireListener listener) {
        // Clears only when the caller is the listener currently held, so an older listener cannot
        // drop a newer one.
        if (mActivityReference.get() == listener) {
            mActivityReference.clear();
        }
    }

    public void setSelectedMovie(CommonInfo comminInfo) {
        mSelectedMovie = comminInfo;
    }

    public CommonInfo getSelectedMovie() {
        return mSelectedMovie;
    }

    /**
     * Hook that runs when a scheduled Sepuko fires without being cancelled; it does nothing by
     * default.
     */
    protected void onSepuko() {
    }

    /**
     * At most one Sepuko is pending, so a second call while one is scheduled does nothing.
     */
    protected synchronized void getSuicidal() {
        ItvLog.d(TAG, "getSuicidal()");
        if (sepuko == null) {
            sepuko = new Sepuko();
            mSession.postOnUIThread(sepuko, SEPUKO_DELAY_MILLIS);
        }
    }

    /**
     * Marks the pending task as cancelled instead of removing it from the queue, so it still runs
     * but does nothing; the lock shared with getSuicidal keeps the field swap atomic.
     */
    protected synchronized void keepAlive() {
        ItvLog.d(TAG, "keepAlive()");
        if (sepuko != null) {
            sepuko.cancel();
            sepuko = null;
        }
    }

    private class Sepuko implements Runnable {

        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        @Override
        public void run() {
            // Checks the flag set by keepAlive, so a cancelled task has no effect when its delay
            // ends.
            if (!cancelled.get()) {
                ItvLog.d(TAG, "onSepuko");
                onSepuko();
            }
        }

        public void cancel() {
            cancelled.set(true);
        }
    }

    private Runnable checkInternetRunnable = new Runnable() {

        @Override
        public void run() {
            // Rechecks once a second until connected, then reports the change and stops itself.
            boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(getApplicationContext());
            ItvLog.d(TAG, "checkInternetRunnable isConnected=" + isConnected);

            if (isConnected) {
                // Report connectivity to activity if currentActivity implements interface
                if (currentActivity != null && currentActivity instanceof ConnectionListener) {
                    ((ConnectionListener) currentActivity).onConnectionChanged(isConnected);
                }
                stopCheckInternetRunnable();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted 30 seconds after polling starts, which caps how long polling lasts.
     */
    private Runnable stopInternetRunnable = new Runnable() {
        @Override
        public void run() {
            stopCheckInternetRunnable();
        }
    };

    /**
     * Start execution of checkInternetRunnable and will stop execution in 30 seconds
     */
    private void startCheckInternetRunnable() {
        ItvLog.d(TAG, "startCheckInternet");
        // Removes earlier polls and timeouts, so repeated broadcasts keep a single poll chain and
        // restart the 30-second limit.
        stopCheckInternetRunnable(); // remove pending tasks
        // The first check runs immediately on the caller's thread; if it fails, it posts the next
        // check itself.
        checkInternetRunnable.run();
        mHandler.postDelayed(stopInternetRunnable, TimeUnit.SECONDS.toMillis(30));
    }

    /**
     * Stop execution of checkInternetRunnable
     */
    private void stopCheckInternetRunnable() {
        ItvLog.d(TAG, "stopCheckInternetRunnable");
        mHandler.removeCallbacks(checkInternetRunnable);
        mHandler.removeCallbacks(stopInternetRunnable);
    }

    /**
     * Return the PlayerType configured in the player_type string resource
     *
     * @return PlayerType enum value
     */
    public PlayerType getPlayerType() {
        return playerType;
    }

}
