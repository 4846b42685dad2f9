/*
 * Serves as the TV application object. It sets up the service locator, push notifications,
 * remote-key handling and the session, and watches activity lifecycles to know which screens are
 * started, resumed or visible. A player can be parked with holdPlayer, which suspends and detaches
 * it, and reclaimed with takePlayer, which attaches it to the asking activity. When the last
 * visible activity stops while a player is parked, blockRestricted schedules a parental recheck
 * through the lazily built PlaybackHandler, which calls back onParentalCheck. Incoming push
 * notifications are shown at once, cached for the next launch, or both, depending on whether a
 * SingleActivity is started and on the handler's policy.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.analytics.GoogleAnalyticsManager;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.itvfusion.devices.PlayerFeatures;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.pushnotifications.PushNotifications;
import com.vallenex.android.pushnotifications.PushNotificationsCache;
import com.vallenex.android.pushnotifications.PushNotificationsHandler;
import com.vallenex.android.pushnotifications.PushNotificationsListener;
import com.vallenex.android.third_party.dynatrace.DynatraceInitializerImpl;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.player.FullScreenPlaybackInfo;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackHandler;
import com.vallenex.itvfusion.tv.yourtv.pushnotifications.NotificationConfig;
import com.vallenex.itvfusion.tv.yourtv.pushnotifications.PushNotificationActivity;
import com.vallenex.itvfusion.tv.yourtv.remote.BrandingRemoteKeyTransformer;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements PlaybackHandler.ParentalChecker so the PlaybackHandler created in getPlaybackHandler
 * can call onParentalCheck back on this object.
 */
public class AndroidTvApp extends ItvFusionApp implements PlaybackHandler.ParentalChecker {
    private static final String TAG = "AndroidTvApp";
    /**
     * Starts as an empty weak reference so get() returns null instead of failing before any player
     * is parked. A parked player is not kept alive by this field alone.
     */
    private WeakReference<MinervaPlayer> holdPlayer = new WeakReference<MinervaPlayer>(null);
    /**
     * Activity that was stopping when a recheck was scheduled. blockRestricted sets it, and
     * onActivityStarted clears it when that same activity comes back.
     */
    private WeakReference<Activity> mainActivity;
    private PlaybackHandler mPlaybackHandler;
    /**
     * Number of SingleActivity instances between start and stop. isSingleActivityActive treats any
     * value above zero as active.
     */
    private int mSingleActivityInstances;
    /**
     * True only between resume and pause of a PushNotificationActivity.
     * processNotificationReceived reads it on whichever thread handles the notification, and while
     * it is true a new notification is cached but not posted for display.
     */
    private AtomicBoolean isPushNotificationActivityActive = new AtomicBoolean();
    /**
     * Reset to false whenever a PushNotificationActivity resumes or a SingleActivity starts. Only
     * the public setter sets it to any other value.
     */
    private boolean isPushNotificationActivityConsideredAsShown;
    /**
     * Simple class names, appended on create and removed on destroy. remove() drops the first
     * equal name, so after creating A, B, A and destroying one A, the list is B, A.
     */
    private List<String> activityNamesList = new ArrayList<>();
    private static LockParentalHandler lockParentalHandler;
    private GoogleAnalyticsManager mGoogleAnalytics = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AtvServiceLocator.initialize();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks are registered before the other services start, so every activity launched
        // afterwards is counted. The push background policy comes from BuildConfig.
        registerActivityLifecycleCallbacks(activityLifeCycleCallbacks);
        PushNotifications.init(this, BuildConfig.PUSH_NOTIFICATIONS_ON_BACKGROUND_POLICY,
                pushNotificationsListener);
        RemoteControllerKeyHandler.init();
        BrandingRemoteKeyTransformer.init(this);
        ErrorStringHelper.init(this);
        new DynatraceInitializerImpl().init();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ItvLog.d(TAG, "onTrimMemory level=" + level);
        ItvSession session = ItvSession.getInstance();
        if (session != null) {
            ImageCacher imageManager = session.getImageManager();
            if (imageManager != null) {
                ItvLog.d(TAG, "onTrimMemory - Purge in-memory image cache");
                imageManager.purgeCache();
            }
        }
    }

    @Override
    public void initPlayerFeatures() {
        super.initPlayerFeatures();
        // super runs first so the base setup is in place. The decoder-type preference then stays
        // enabled only if it already was and TvUtils.isFireTV reports false.
        PreferenceSetting.PLAYER_DECODER_TYPE.isEnabled = PreferenceSetting.PLAYER_DECODER_TYPE.isEnabled && !TvUtils.isFireTV(this);
        PlayerFeatures.loadNativeLibs();
        IntentWithKeyCodeHelper.init(this);
    }

    public void clear() {
        AtvServiceLocator.getInstance().clear();
    }

    @Override
    protected ItvSession createSession() {
        Collection<ServicePackage.Feature> features = new HashSet<>();
        features.add(ServicePackage.Feature.MXRECOMMENDATIONS);
        if (!TvUtils.isFireTV(this)) {
            features.add(ServicePackage.Feature.PURCHASE_ALLOWED);
        }
        EpgDataManager.setDefaultScheduleBrowseClass(AndroidTvSchedule.class);
        final ItvSession session = new ItvSession(this, getDeviceType(), features, false, new CasIdProvider());
        mGoogleAnalytics = new GoogleAnalyticsManager(this, session.getAnalytics(), 0, getDeviceType());
        return session;
    }

    public static AndroidTvApp getInstance() {
        return (AndroidTvApp) INSTANCE;
    }

    /**
     * A null player is ignored and any previously parked player stays parked. Otherwise the new
     * player replaces the reference and is suspended with mode 3, which also detaches it from its
     * activity.
     */
    public void holdPlayer(MinervaPlayer player, Activity a) {
        if (player != null) {
            holdPlayer = new WeakReference<MinervaPlayer>(player);
            doSuspend(3);
        }
    }

    /**
     * Suspends the parked player with the given mode and detaches it with onAttach(null). Does
     * nothing if no player is parked or it has been collected.
     */
    private void doSuspend(int mode) {
        MinervaPlayer hold = holdPlayer.get();
        if (hold != null) {
            hold.suspend(mode);
            hold.onAttach(null);
        }
    }

    /**
     * Hands the parked player to activity a and clears the slot, so a second call returns null. If
     * the player is still attached to a different activity, it is first suspended with mode 1
     * before being attached to a.
     */
    public MinervaPlayer takePlayer(Activity a) {
        MinervaPlayer ret = holdPlayer.get();
        if (ret == null) {
            return null;
        }
        if (ret.getActivity() != null && ret.getActivity() != a) {
            doSuspend(1);
        }
        holdPlayer = new WeakReference<MinervaPlayer>(null);
        ret.onAttach(a);
        return ret;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the visible count reaches zero, a parked player's current content is scheduled for
        // a parental recheck against the activity being stopped.
        super.onActivityStopped(activity);
        if (activityLifetimeCountVisible == 0) {
            getSuicidal();
            MinervaPlayer player = holdPlayer.get();
            if (player != null) {
                blockRestricted(activity, player.getCurrentContent());
            }
        }
        ItvLog.d(TAG, "activityLifetimeCountVisible: " + activityLifetimeCountVisible);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        ItvLog.i(TAG, "Starting main activity for app '%s', version: %s, package name: %s, activity: %s", getString(R.string.app_name),
                BuildConfig.VERSION_NAME, getPackageName(), activity.getClass().getSimpleName());
        // Returning to the activity remembered by blockRestricted cancels the pending recheck, so
        // the content is not blocked while the user is back on that screen.
        if (mainActivity != null && activity == mainActivity.get()) {
            mainActivity = null;
            getPlaybackHandler().cancelParentalCheck();
        }
        keepAlive();
    }

    /**
     * Tracks activity names, the SingleActivity count and PushNotificationActivity state for the
     * notification logic further down.
     */
    private Application.ActivityLifecycleCallbacks activityLifeCycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityNamesList.add(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity instanceof SingleActivity) {
                mSingleActivityInstances++;
                setPushNotificationActivityConsideredAsShown(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof PushNotificationActivity) {
                isPushNotificationActivityActive.set(true);
                isPushNotificationActivityConsideredAsShown = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof PushNotificationActivity) {
                isPushNotificationActivityActive.set(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof SingleActivity) {
                mSingleActivityInstances--;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityNamesList.remove(activity.getClass().getSimpleName());
        }
    };

    /**
     * Needs both a parked player and content, otherwise nothing is scheduled. It remembers
     * activity a for onParentalCheck and passes the player's mode to the handler. onArrival calls
     * it again to reschedule after a passed check.
     */
    private void blockRestricted(Activity a, CommonInfo info) {
        MinervaPlayer p = holdPlayer.get();
        if (p != null && info != null) {
            ItvLog.d(TAG, "Schedule parental recheck content: " + info);
            mainActivity = new WeakReference<Activity>(a);
            getPlaybackHandler().startParentalRecheck(info, p.getMode());
        }
    }

    private PlaybackHandler getPlaybackHandler() {
        if (mPlaybackHandler == null) {
            mPlaybackHandler = new PlaybackHandler(this);
        }
        return mPlaybackHandler;
    }

    /**
     * Checks the channel from FullScreenPlaybackInfo.getChannel, or info itself when that returns
     * null, then fetches fresh playback details through the home holder's edge and checks them
     * again. A pass reschedules the block. A ParentallyRestrictedException finishes the remembered
     * activity, but only while a player is still parked.
     */
    @Override
    public void onParentalCheck(final CommonInfo info) {
        final Activity context = mainActivity.get();
        if (context == null) {
            return;
        }
        // The holder from home() arrives only in the first stage, so it is stored here for the
        // later stage that builds the playback-details promise.
        final AtomicReference<ManagerHolder> holderRef = new AtomicReference<>();


        CommonInfo t = FullScreenPlaybackInfo.getChannel(info);
        if (t == null) {
            t = info;
        }

        final CommonInfo target = t;

        ItvSession.getInstance().home().also(holder -> {
            holderRef.set(holder);
            return checkParental(target);
        }).also(t1 -> holderRef.get().edge.createPlaybackDetailsPromise(t1)).also(t2 -> checkParental(t2)).subscribe(new Promise.UICallback<CommonInfo>(context) {
            @Override
            protected void onArrival(CommonInfo detail) {
                // It's not restricted
                ItvLog.d(TAG, "Parental is not restricted for content: " + detail);

                // Rescheduling of block due new start time.
                blockRestricted(context, detail);
            }

            @Override
            protected void onError(Exception e) {
                // Errors other than ParentallyRestrictedException, or any error after the player
                // has been taken back, leave the activity open.
                if (holdPlayer.get() != null && e instanceof ParentallyRestrictedException) {
                    context.finish();
                }
            }
        });
    }

    /**
     * Null content counts as restricted. For example, both checkParental(null) and a program whose
     * isRestricted() is true produce a ParentallyRestrictedException error promise, while any
     * other program is passed through as a value.
     */
    private static Promise<CommonInfo> checkParental(CommonInfo info) {
        ItvLog.d(TAG, "checkParental(), program: " + info);
        if (info != null && !info.isRestricted()) {
            // Not restricted
            return Promise.forValue(info);
        } else {
            return Promise.forError(new ParentallyRestrictedException(null));
        }

    }


    @Override
    protected void onSepuko() {
        holdPlayer.get();
        super.onSepuko();
    }

    /**
     * A notification arriving on the main looper is moved to the session bus's network pipeline at
     * MEDIUM priority. One arriving on any other thread is processed where it arrives.
     */
    private PushNotificationsListener pushNotificationsListener = new PushNotificationsListener() {
        @Override
        public void onNotificationReceived(final PushNotificationsHandler handler, final PushNotificationPayload payload) {
            ItvLog.d("DebugPushNotifications", "notification received on thread: " + Thread.currentThread());
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ItvSession.getInstance().getBus().network.submit(new Pipeline.Task(()->{
                    processNotificationReceived(handler, payload);
                    return null;
                }, Pipeline.Priority.MEDIUM));
            } else {
                processNotificationReceived(handler, payload);
            }
        }
    };

    /**
     * With a SingleActivity started, or a handler that allows background display, the payload is
     * cached and, unless a PushNotificationActivity is resumed, posted to mHandler to show over
     * currentActivity. Otherwise it is only cached when the handler wants it on the next launch,
     * and dropped in every other case.
     */
    private void processNotificationReceived(final PushNotificationsHandler handler, final PushNotificationPayload payload) {
        if (isSingleActivityActive() || handler.shouldShowNotificationWhenOnBackground()) {
            PushNotificationsCache.getInstance().save(payload);
            if (!isPushNotificationActivityActive.get()) {
                mHandler.post(() -> NotificationConfig.showNotification(currentActivity, payload));
            }
        } else if (!isSingleActivityActive() && handler.shouldShowNotificationOnNextLaunch()) {
            PushNotificationsCache.getInstance().save(payload);
        }
    }

    public synchronized boolean isSingleActivityActive() {
        return mSingleActivityInstances > 0;
    }

    public void setPushNotificationActivityConsideredAsShown(boolean isPushNotificationActivityConsideredAsShown) {
        this.isPushNotificationActivityConsideredAsShown = isPushNotificationActivityConsideredAsShown;
    }

    public boolean isPushNotificationActivityConsideredAsShown() {
        return isPushNotificationActivityConsideredAsShown;
    }

    private DeviceFollowData.DeviceType getDeviceType() {
        return DeviceFollowData.DeviceType.ANDROID_TV;
    }

    /**
     * Created on first use and shared by both static entry points below.
     */
    private static LockParentalHandler getLockParentalHandler() {
        if (lockParentalHandler == null) {
            lockParentalHandler = new LockParentalHandler();
        }
        return lockParentalHandler;
    }

    public static void cancelLockParentalCheck() {
        getLockParentalHandler().cancelLockParentalCheck();
    }

    /**
     * inactivityTimeout is passed unchanged to the shared handler.
     */
    public static void startLockParentalCheck(int inactivityTimeout) {
        getLockParentalHandler().startLockParentalCheck(inactivityTimeout);
    }

    /**
     * Returns the newest name still in the list, or null when no tracked activity remains.
     */
    public String getLastCreatedActivityName() {
        if (activityNamesList.size() > 0) {
            return activityNamesList.get(activityNamesList.size() - 1);
        }
        return null;
    }
}
