/*
 * Hosts the whole TV app in one activity: it runs the login flow as a series of fragments,
 * supplies login data and account choices to ItvSession through two static promises, and builds
 * HomeFragment once session.home() delivers a ManagerHolder to loginCallback. A ViewAnimator
 * switches between main, secondary and playback children, and setDisplayedChild keeps video
 * placement, theme, in-app PiP and listeners in step with the choice. Remote keys pass through
 * dispatchKeyEvent's ordered chain of handlers before the framework sees them. Playback requests
 * travel as intent or bundle extras written by the setPlayback overloads and read back on
 * recreation, restart or onNewIntent. StbManager delivers resync, EAS, voice and key-emulation
 * commands, while timers on Promise.HANDLER restart the activity after a long stop and schedule
 * data cleanup after inactivity.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.PatternsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.lifecycle.Lifecycle;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ConnectionListener;
import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.SessionExpireListener;
import com.vallenex.android.analytics.AnalyticsEventListener;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.analytics.AnalyticsManager;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeButton;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.OnResyncCommandReceivedListener;
import com.vallenex.android.interfaces.OnVoiceCommandReceivedListener;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.RemoteKeyEmulator;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.models.PlayerAnalyticsEntry;
import com.vallenex.android.models.PlayerAnalyticsSettingsStore;
import com.vallenex.android.models.ThinkStuffSettings;
import com.vallenex.android.multiscreen.EASListener;
import com.vallenex.android.multiscreen.EasController;
import com.vallenex.android.multiscreen.ItvAndroidStationaryDevice;
import com.vallenex.android.multiscreen.ItvAndroidStbDevice;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.multiscreen.UIState;
import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.pushnotifications.PushNotifications;
import com.vallenex.android.pushnotifications.PushNotificationsCache;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.Throttler;
import com.vallenex.itvfusion.tv.yourtv.eas.EASFragment;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.home.MainSecondaryPlaybackIndexListener;
import com.vallenex.itvfusion.tv.yourtv.inactivity.StreamSaverActivityHelper;
import com.vallenex.itvfusion.tv.yourtv.login.AccountListFragment;
import com.vallenex.itvfusion.tv.yourtv.login.LoadingFragment;
import com.vallenex.itvfusion.tv.yourtv.login.LoginErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.login.NoInternetErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.login.ServerInputFragment;
import com.vallenex.itvfusion.tv.yourtv.login.UsernameFragment;
import com.vallenex.itvfusion.tv.yourtv.login.cognito.CognitoAuthFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodFiltersFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodSeriesFragment;
import com.vallenex.itvfusion.tv.yourtv.player.CustomPlayerAdapter;
import com.vallenex.itvfusion.tv.yourtv.player.ExtraStartPlaybackParams;
import com.vallenex.itvfusion.tv.yourtv.player.ExtraStopPlaybackParams;
import com.vallenex.itvfusion.tv.yourtv.player.FullScreenPlaybackInfo;
import com.vallenex.itvfusion.tv.yourtv.player.InappPipHelper;
import com.vallenex.itvfusion.tv.yourtv.player.MSCSPlayerCommunicator;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackFragment;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackHandler;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.pushnotifications.NotificationConfig;
import com.vallenex.itvfusion.tv.yourtv.pushnotifications.SmallNotificationView;
import com.vallenex.itvfusion.tv.yourtv.recommendation.RecommendationService;
import com.vallenex.itvfusion.tv.yourtv.remote.BrandingRemoteKeyTransformer;
import com.vallenex.itvfusion.tv.yourtv.search.SearchFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.DeviceSettingsFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.ParentalFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.ProfileSettingsFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.about.AboutPageFragment;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;
import com.vallenex.itvfusion.tv.yourtv.smarthighlight.SmartHighlightHome;
import com.vallenex.itvfusion.tv.yourtv.smarthighlight.SmartHighlightsEndUserOptPrompt;
import com.vallenex.itvfusion.tv.yourtv.topten.TopTenFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.EpgFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.GridView;
import com.vallenex.itvfusion.tv.yourtv.tv.LiveSeasonsFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.DataCleanupService;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.KeypadChannelSwitchView;
import com.vallenex.itvfusion.tv.yourtv.widget.PlayerAnalyticsView;
import com.vallenex.itvfusion.tv.yourtv.widget.UpdateFragment;
import com.vallenex.itvfusion.tv.yourtv.widget.UserHintPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * This will be used to host all fragments of the TV app
 */
public class SingleActivity extends BaseTvActivity
        implements ItvSession.CredentialsProvider, Promise.Hopeful, ActionListener, SessionExpireListener,
        PlaybackHandler.ParentalChecker, PlaybackFragment.PlaybackDelegate, KeypadChannelSwitchView.Callbacks,
        TrackingDataManager.StreamStatusListener, ConnectionListener, OnResyncCommandReceivedListener,
        SearchFragment.Callbacks, GridView.EpgNavigationListener, OnVoiceCommandReceivedListener, RemoteKeyEmulator {

	/**
	 * Extra key for the ExtraStartPlaybackParams parcelable; every setPlayback overload writes or
	 * copies it, so it survives restarts, recreation and onNewIntent together with the other
	 * playback extras.
	 */
	public final static String EXTRA_START_PLAYBACK_PARAMS = "extra_start_playback_params";

	/**
	 * Records the code, source and time of the last accepted key so that dispatchKeyEvent can drop
	 * the same key arriving again from another input source shortly afterwards.
	 */
	private static final class KeyEventLog {
		int keyCode;
		int keyEventSource;
		long timeOccurred;

		/**
		 * Accepts the event and records it when the code differs, or when at least
		 * MIN_KEY_REPEAT_INTERVAL_MILLIS (1000 ms) has passed, or when the source matches the
		 * stored one. It rejects only the same code from a different source within the window:
		 * DPAD_UP from source A at t=0 and then from source B at t=300 ms returns false. Each
		 * acceptance restarts the window, and repeats from the same source always pass, so held
		 * keys keep repeating.
		 */
		boolean setIfNew(KeyEvent evt) {
			if(evt.getKeyCode() != keyCode || System.currentTimeMillis() - timeOccurred >= MIN_KEY_REPEAT_INTERVAL_MILLIS || keyEventSource == evt.getSource()) {
				set(evt);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Uses wall-clock time; setIfNew compares against this same clock, so both stay consistent
		 * even though it is not the event's own timestamp.
		 */
		void set(KeyEvent evt) {
			timeOccurred = System.currentTimeMillis();
			keyCode = evt.getKeyCode();
			keyEventSource = evt.getSource();
		}
	}

	private static final String TAG = "SingleActivity";

	/**
	 * Boolean intent extra read by isAutoPlay. While it is true, onPlaybackRequested leaves the
	 * player behind the navigation, and onHomeEntrance starts autoplay; onPlaybackStart clears it
	 * and onFinishPlayback sets it again.
	 */
	private static final String EXTRA_AUTO_PLAY = SingleActivity.class.getSimpleName() + ".auto_play";
	public static final String FULL_SCREEN_INFO_FRAGMENT_TAG = "full_screen_info_tag";

	/**
	 * Trigger hysteresis: a trigger counts as pressed above 0.5 and as released only when both
	 * triggers fall below 0.45. A reading that hovers between the two thresholds changes nothing,
	 * so a trigger held near halfway does not fire rewind or fast-forward repeatedly.
	 */
	private static final float GAMEPAD_TRIGGER_INTENSITY_ON = 0.5F;
	private static final float GAMEPAD_TRIGGER_INTENSITY_OFF = 0.45F;

	/**
	 * Carries the fragment tag chosen by getDetailsType, so a details request started from another
	 * activity opens the same kind of screen when onNewIntent handles it.
	 */
	private static final String EXTRA_DETAILS_TYPE = SingleActivity.class.getSimpleName() + ".details_type";

	/**
	 * Static, so it outlives activity restarts. ItvSession obtains it through promiseLoginData,
	 * login() resolves it, and waitHome calls forgetResult on it before each new wait for home.
	 */
	private static Promise<ItvSession.LoginData> mLoginPromise;

	/**
	 * Static promise handed to the session by promiseSelectAccount; selectLoginFragment calls
	 * forgetResult on it before showing any login screen.
	 */
	private static Promise<UserAccountObject> mSelectAccountPromise;

	private ViewGroup secondaryContainer;
	private ViewGroup mainContainer;

	/**
	 * Read once at class initialisation through the application instance; autoHideTrickplayBar
	 * waits this long before hiding the playback controls overlay.
	 */
	private static final long AUTO_HIDE_CONTROLS_MS = AndroidTvApp.getInstance().getResources().getInteger(R.integer.auto_hide_controls_ms);
	/**
	 * Static, so duplicate filtering carries over to a new instance created by restartActivity.
	 */
	private static final KeyEventLog LAST_KEY = new KeyEventLog();

	/**
	 * Filled from the login error's additional info when login fails with the force-update error,
	 * and passed to the update screen on devices without the feature checked in isFireTV.
	 */
	private String loginRestrictedUpdateUrl;

    /**
     * Children sit at indices 0 to 2 in the INDEX_* order below; setDisplayedChild switches by
     * index while the isXxxToFront checks compare the current child's view id.
     */
    private ViewAnimator viewSwitcher;
    private static final int INDEX_MAIN_VIEW = 0;
    private static final int INDEX_SECONDARY_VIEW = 1;
    private static final int INDEX_PLAYBACK_VIEW = 2;

	/**
	 * When true, a stripe button with no recognised target type on an APPLICATION stripe opens the
	 * device's apps menu instead of the filtered grid in seeAllClickProcess.
	 */
	private static final boolean APPLICATION_STRIPE_SHOW_ALL_OPENS_APPS = AndroidTvApp.getInstance().getResources().getBoolean(R.bool.applications_stripe_show_all_opens_device_apps);
    /**
     * Preference key; loginCallback and mResyncCallback reset it to false when smart highlights
     * are configured but the session no longer offers them, so the prompt can appear again later.
     */
    public static final String SMART_HIGHLIGHT_END_USER_PROMPT_SHOWN = "pref_smart_highlight_prompt_showed";

    /**
     * Latch for the trigger hysteresis in onPlayGenericMotionEvent; set on one press and cleared
     * only once both triggers are released.
     */
    private boolean gamepadTriggerPressed = false;
	/**
	 * Set in onStart when this activity was the last one created and its intent carries a data
	 * string. While it is true, channel and escape keys start live TV on the last channel;
	 * handleIntentWithKeyCode, tryPlayFirstChannelIfComingFromOutside and onStop clear it.
	 */
	private boolean isKeyCodeCommingFromOutsideApp = false;

	/**
	 * Keeps the next onPlaybackRequested from bringing the player to the front; that call resets
	 * it, so it affects a single playback request.
	 */
	private boolean oneTimePlaybackOnBackground = false;
	/**
	 * Back-stack size recorded when a screen was opened from fullscreen. onBackPressed returns to
	 * the player when the stack is exactly one entry larger and goBackToFullscreen is set; showing
	 * the playback child clears the flag.
	 */
	private int fullscreenBackStackEntryCount = 0;
	private boolean goBackToFullscreen;

	private AboutPageFragment aboutPageFragment;

	private PlayerAnalyticsView analyticsView;
	private UserHintPopupWindow popupWindowBackToEas;
	private UserHintPopupWindow popupWindowBackToNow;
	/**
	 * Static, so the boot relaunch in preventEarlyLaunch happens at most once per process and the
	 * relaunched instance is not finished again.
	 */
	private static boolean earlyLaunchOnBootDetected;

	/**
	 * Main-container backgrounds read in onCreate; showNavigation picks the translucent one while
	 * playback is active so the video shows through the navigation.
	 */
	private int bgOpaque;
	private int bgTranslucent;
	private int bgSidebar;
	private int bgTranslucentSidebar;

	/**
	 * Registered in onResume and unregistered in onPause, so parental auto-lock broadcasts are
	 * handled only while the activity is in the foreground.
	 */
	private BroadcastReceiver parentalChangeReceiver;
	private StreamSaverActivityHelper streamSaverActivityHelper;

	/**
	 * Throttler built with a 10-second interval and poked from onStop to schedule syncing of
	 * launcher recommendations.
	 */
	private Throttler mUpdateWatchNext = new Throttler("Update Watch Next", () -> {
		RecommendationService.scheduleSyncingRecommendations(SingleActivity.this);
	}, 10, TimeUnit.SECONDS);

	/**
	 * Finishes a launcher-style launch (FLAG_ACTIVITY_RESET_TASK_IF_NEEDED set) that arrives
	 * within 60 000 ms of uptime, and posts a fresh leanback launch of the package 2 s later. With
	 * an uptime of 45 000 ms the activity finishes and relaunches; at 61 000 ms, or once the
	 * static flag is set, it proceeds normally.
	 */
	private void preventEarlyLaunch(Intent intent) {
		if (intent != null
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) == Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				&& SystemClock.uptimeMillis() < 1000 * 60 && !earlyLaunchOnBootDetected) {
			earlyLaunchOnBootDetected = true;
			handler.postDelayed(() -> startActivity(
                    getPackageManager().getLeanbackLaunchIntentForPackage(getPackageName())), 2000);
			finish();
		}
	}

	//========================================== activity life cycle ==========================================



	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order matters: saved-state extras are fixed up before session state is read, the
        // screen device is chosen before layout initialisation, content is set before views are
        // looked up, and the fragments declared in the layout are wired only after that.
        ItvLog.d(TAG, "onCreate");
        logIntent(getIntent());
		super.onCreate(savedInstanceState);

	    // May call finish(), but the rest of onCreate still runs so the activity reaches a
	    // consistent state before it is torn down.
	    preventEarlyLaunch(getIntent());

		Intent intent = getIntent();
        // On recreation, the details extra and the data URI are dropped so the restored activity
        // does not reopen the same details screen or deep link, and the playback extras saved by
        // onSaveInstanceState are copied back into the intent.
        if (savedInstanceState != null && intent != null) {
			intent.removeExtra("movie_details");
			intent.setData(null);
            setPlayback(intent, savedInstanceState);
        } else if (savedInstanceState == null && intent != null) {
		    // On a fresh launch, auto-play is marked so the first playback stays behind the
		    // navigation until onHomeEntrance decides what to do with it.
		    setAutoplay(intent, true);
        }

		// Promises passed through hope() are held here; onStop drops them, which is why onResume
		// subscribes to home again via waitHome.
		hopes = new Promise.Holder(Promise.Fragile.from(this));

		session = ItvSession.getInstance();
		// Decides both the screen device type in getCurrentScreenDevice and whether
		// selectLoginFragment takes the managedLogin path, so it must be set before the next line
		// calls getCurrentScreenDevice.
		mManagedDevices = session.isMangedDevice();
		analyticsListener = new ATVAnalyticsEventListenerImpl(session.getAnalytics());

        LayoutUtils.initialize(this, getResources().getDisplayMetrics(), true, getCurrentScreenDevice().getType());
        // The users list is later passed to LoginUtils.readStoredPrefs when a login screen is
        // built.
        initSavedUsers();
		setContentView(R.layout.activity_main);

		viewSwitcher = (ViewAnimator) findViewById(R.id.view_switcher);

        mVideoParent = findViewById(R.id.video_parent);
        inappPipHelper = new InappPipHelper(this, mVideoParent, inappPipCallbacks);

		// When the back stack changes outside presentFragment and the secondary child is in front,
		// showNavigation re-evaluates the view; popping the last secondary fragment then falls
		// back to the main child.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (!mIsPresentingFragment && isSecondaryViewToFront()) {
					showNavigation();
				}
			}
		});

		saveEachPassword = getResources().getBoolean(R.bool.save_each_password);

		// From here on the session asks this activity for credentials through promiseLoginData and
		// promiseSelectAccount.
		session.setCredentialsProvider(this);

        // Error passed by restartActivity(int); it is removed so a later recreation does not show
        // the same error again.
        int errorMessage = getIntent().getIntExtra("args.error", 0);
        getIntent().removeExtra("args.error");
        selectLoginFragment(errorMessage, null);

        bgOpaque = ResourcesCompat.getColor(getResources(), R.color.common_background, null);
        bgTranslucent = ResourcesCompat.getColor(getResources(), R.color.common_background_translucent_playback, null);

		bgSidebar = ResourcesCompat.getColor(getResources(), R.color.fastlane_background, null);
		bgTranslucentSidebar = ResourcesCompat.getColor(getResources(), R.color.fastlane_background_translucent, null);

		FragmentManager fm = getSupportFragmentManager();
		// The playback fragment is declared in the layout, so it exists right after
		// setContentView; the info fragment is added below it and receives the playback fragment
		// as its playable listener.
		playbackFragment =
                (PlaybackFragment) fm.findFragmentById(R.id.playback_controls_fragment);
		playbackFragment.setPlaybackDelegate(this);
		fullScreenInfoFragment = new FullScreenPlaybackInfo();
		fm.beginTransaction().add(R.id.playback_below_container, fullScreenInfoFragment, "EASFragment").commit();
		fullScreenInfoFragment.setPlayableListener(playbackFragment);
		playbackContainer = findViewById(R.id.activity_playback_container);
		mainContainer = findViewById(R.id.main);
		secondaryContainer = findViewById(R.id.secondary);

		// Called after the playback, main and secondary containers have been looked up.
		playbackFragment.onRootViewCreated();

		ViewGroup keypadContainer = findViewById(R.id.keypad_container);
		// The keypad view is inflated hidden and becomes visible only from onKeyUp when a number
		// key is accepted.
		mKeypadChannelSwitchView = (KeypadChannelSwitchView) getLayoutInflater().inflate(R.layout.keypad_channel_switch, keypadContainer, false);
		mKeypadChannelSwitchView.setCallbacks(this);
		keypadContainer.addView(mKeypadChannelSwitchView);
		mKeypadChannelSwitchView.setVisibility(View.GONE);

        analyticsView = findViewById(R.id.player_analytics_view);
        // The analytics overlay follows the settings store; the callbacks added here are removed
        // in onDestroy.
        updatePlayerAnalyticsViewVisibility();
        playerAnalyticsSettings.addCallbacks(playerAnalyticsStoreCallbacks);

        AnalyticsEventListenerImpl.applicationStarted(session);
		PpvUiMgr.getInstance().setContext(this);
        // Reacts only to a lock broadcast (the extra defaults to locked) that the parental manager
        // reports as automatic: it shows a toast and refreshes the EPG and home so restricted
        // items are hidden again.
        parentalChangeReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(intent.getAction())) {
                    boolean locked = intent.getBooleanExtra("PARENTAL_LOCKED", true);
                    if (locked) {
                        ParentalControlManager parental = ItvSession.getInstance().getParental();
                        if (parental != null && parental.isLockedAutomatically()) {
                            Toast.makeText(SingleActivity.this, R.string.parental_auto_locked_message, Toast.LENGTH_LONG).show();
                            refreshEpgFragment();
                            refreshHome();
                        }
                    }
                }
            }
        };

        // Stream-saver handling is driven by this activity's lifecycle calls and by key events in
        // dispatchKeyEvent.
        streamSaverActivityHelper = new StreamSaverActivityHelper(this);
		streamSaverActivityHelper.onCreate();
        mNeedRestart = false;
        // Resource minutes converted to milliseconds, for example 60 becomes 3 600 000. A value of
        // zero or less disables scheduling in scheduleDataCleanup and cleanupData.
        dataCleanupInactivityIntervalMillis = TimeUnit.MINUTES.toMillis(getResources().getInteger(R.integer.data_cleanup_inactive_app_interval_minutes));
    }

	//----------------------------------------- PIP methods start --------------------------------------------

	private View mVideoParent;
	/**
	 * Moves the video into an in-app picture-in-picture window; its callbacks forward activation
	 * changes to the playback fragment.
	 */
	private InappPipHelper inappPipHelper;
	private InappPipHelper.Callbacks inappPipCallbacks = new InappPipHelper.Callbacks() {
        @Override
        public void onInappPipActivationChanged(boolean activated) {
            if (playbackFragment != null) {
                playbackFragment.onInappPipActivationChanged(activated);
            }
        }
    };
    /**
     * Posted by notifyInappPipFullscreenVisiblityChange after each view switch.
     */
    private Runnable inappPipFullscreenVisibilityChangeRunnable = new Runnable() {
        @Override
        public void run() {
            inappPipHelper.refreshInappPipMode(true);
        }
    };

	/**
	 * Debounces PiP refreshes: the pending run is removed before a new one is posted 200 ms later,
	 * so several quick view switches lead to a single refresh after the last of them.
	 */
	private void notifyInappPipFullscreenVisiblityChange() {
        handler.removeCallbacks(inappPipFullscreenVisibilityChangeRunnable);
        handler.postDelayed(inappPipFullscreenVisibilityChangeRunnable, 200);
	}

	@Override
	protected void onDestroy() {
        // The restart and cleanup timers are posted on Promise.HANDLER, not on this activity's
        // handler, so they have to be removed explicitly.
        Promise.HANDLER.removeCallbacks(mRestartAutoplayRunnable);
        Promise.HANDLER.removeCallbacks(mCleanupDataRunnable);
        streamSaverActivityHelper.onDestroy();
        playerAnalyticsSettings.removeCallbacks(playerAnalyticsStoreCallbacks);
		super.onDestroy();
	}

	/**
	 * Re-attaches everything onPause detached; the StbManager and tracking steps do nothing until
	 * loginCallback has stored managers.
	 */
	@Override
    protected void onResume() {
		super.onResume();
        ItvLog.d(TAG, "onResume");

		session.getAnalytics().resume();

		ensureStbManager();
		setResyncCommandReceivedListener();

		ensureTrackingDataManager();

        registerReceiver(parentalChangeReceiver, new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));

		// wasStopped starts true and onStop sets it, so this block runs on the first resume and
		// after each return from the background, but not after a plain pause.
		if (wasStopped) {
			if (getHomeFragment() != null) {
                viewSwitcher.requestFocus(INDEX_PLAYBACK_VIEW);
			}

			autoHideTrickplayBar();

			// After a stop the held home subscription was dropped, so a logged-in user needs
			// loginCallback subscribed again.
			if (LoginUtils.getLoggedIn(getLoginPreferences())) {
                waitHome();
			}

			showPushNotificationIfNeeded();
		}
		wasStopped = false;
	}

	/**
	 * Wires callbacks as fragments attach, which also covers fragments the framework restores
	 * after recreation.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).setCallbacks(this);
        } else if (fragment instanceof DeviceSettingsFragment) {
			((DeviceSettingsFragment) fragment).setCallbacks(deviceSettingsFragmentCallback);
		}
	}

	/**
	 * Creates the player communicator once and hands it to the StbManager on every call, so a
	 * re-instantiated manager receives it as well.
	 */
	protected void ensureStbManager() {
		if(managers != null) {
			ensureStbManager(this, managers.sessionData, managers.edge);
			if (playerCommunicator == null) {
                playerCommunicator = new MSCSPlayerCommunicator(this, managers, getCurrentScreenDevice());
			}
			try {
				StbManager.getInstance().setPlayerCommunicator(playerCommunicator);
			} catch (InstantiationException e) {
			}
		}
	}

    /**
     * Instantiates and starts the StbManager only when the edge session result exists, the session
     * has MSCS and no instance exists yet; start loads the raw edgekeystore resource. A failed
     * instantiation is logged and leaves the manager absent.
     */
    public static void ensureStbManager(Context context, SessionDataManager sessionData, ItvEdgeManager edgeManager) {
		ItvLog.d(TAG, "ensureStbManager()");
		if(sessionData != null && edgeManager != null && (edgeManager.getSessionResult() != null) &&
                sessionData.hasMSCS() && !StbManager.isInstantiated()) {
			try {
                StbManager.instantiate(sessionData, edgeManager);
                StbManager.getInstance().start(context, R.raw.edgekeystore);
			} catch(InstantiationException ie) {
				ItvLog.d(TAG, "Unable to instantiate StbManager!", ie);
			}
		}
	}

	/**
	 * Also takes the EAS controller from the managers and registers the EAS, voice-command and
	 * remote-emulation listeners; uses the same conditions as ensureStbManager.
	 */
	private void setResyncCommandReceivedListener() {
		if(managers != null && managers.edge.getSessionResult() != null && managers.sessionData.hasMSCS()) {
			try {
				StbManager manager = StbManager.getInstance();
				manager.setOnResyncCommandReceivedListener(this);
				mEASController = managers.easController;
				mEASController.setEasListener(mEasListener);
				manager.setOnEASCommandReceivedListener(mEASController);
				manager.setOnVoiceCommandReceivedListener(this);
				manager.setRemoteEmulator(this);
			} catch(InstantiationException ie) {
			}
		}
	}

	/**
	 * Clears only the resync listener and the controller's EAS listener; the voice listener and
	 * remote emulator stay registered on the manager.
	 */
	private void removeResyncCommandReceivedListener() {
		if(managers != null && managers.edge.getSessionResult() != null && managers.sessionData.hasMSCS()) {
			try {
				StbManager manager = StbManager.getInstance();
				manager.removeOnResyncCommandReceivedListener();
				managers.easController.setEasListener(null);
			} catch(InstantiationException ie) {
			}
		}
	}

	/**
	 * Mirrors onResume in reverse; the controls fragment tagged "CONTROLS" is popped immediately
	 * so it is gone before the activity pauses.
	 */
	@Override
	protected void onPause() {
		ItvLog.d(TAG, "onPause");
		AbsDataManager.setDataUpdateListener(null);
		removeResyncCommandReceivedListener();
		if (getSupportFragmentManager().findFragmentByTag("CONTROLS") != null) {
			getSupportFragmentManager().popBackStackImmediate();
		}
        stopInactiveEventRunnable();
		session.getAnalytics().pause();
        unregisterReceiver(parentalChangeReceiver);
		super.onPause();
	}

    /**
     * setIntent runs first so later getIntent calls, such as isAutoPlay, read the new extras. The
     * work is posted to Promise.HANDLER and picks exactly one branch: details, playback,
     * recommendation or search, in that order of priority.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        logIntent(newIntent);
        CommonInfo newMovie = newIntent.getParcelableExtra("movie_details");
        setIntent(newIntent);
        Promise.HANDLER.post(() -> {
            ItvFusionApp.getInstance().getSelectedMovie();
            if (newMovie != null) {
                presentDetails(this, newMovie, newIntent.getIntExtra("NotificationId", -1), newIntent.getStringExtra(EXTRA_DETAILS_TYPE));
            } else if (newIntent.hasExtra("movie_play")) {
                if (newIntent.getParcelableExtra("movie_play") != null) {
                    // Forced start of the playback already described by the intent; continue-play
                    // follows the auto-play extra, so an auto-play request stays behind the
                    // navigation.
                    startPlayback(true, newIntent.getBooleanExtra(EXTRA_AUTO_PLAY, false));
                }
            } else if ("launcher_recommendation".equals(newIntent.getAction()) && newIntent.hasExtra("launcher_recommendation_movie_uri")) {
                showDetailsFromRecommendation(newIntent);
            } else if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
                // valueOfOpt is given the raw "query_type" extra; presentSearch leaves the type
                // out of its arguments when this is null.
                ItvObjectType objType = ItvObjectType.valueOfOpt(newIntent.getStringExtra("query_type"));
                presentSearch(newIntent.getStringExtra("query"), objType, null);
            }
        });
    }

	/**
	 * Converts the intent into a key event and injects it through instrumentation. The result is
	 * true whenever managers exist, even though injection from the main thread runs later on a
	 * background thread.
	 */
	public boolean handleIntentWithKeyCode(Intent intent) {
		KeyEvent event = IntentWithKeyCodeHelper.getKeyEventFromIntent(intent, 0);
		ItvLog.d(TAG, "handleIntentWithKeyCode() (data: %s) (keyEvent: %s)", intent, event);
		boolean handled = false;
		if (event != null) {
			handled = emulateKey(event.getKeyCode());
		}

        isKeyCodeCommingFromOutsideApp = false;

        // clean up the data to avoid dismissing the same channel if back pressed
        if (handled) {
            // Replacing the intent keeps a later back press or restart from replaying the same key
            // action.
            setIntent(new Intent());
        }
		return handled;
	}

	/**
	 * Builds a stub CommonInfo holding only the URI, fetches full details through the edge manager
	 * once home resolves, then re-enters onNewIntent with "movie_details" set so the details
	 * branch handles it. Empty URIs do nothing, and fetch errors are only logged.
	 */
	private void showDetailsFromRecommendation(Intent recommendationIntent) {
		String uri = recommendationIntent.getStringExtra("launcher_recommendation_movie_uri");
		if (!TextUtils.isEmpty(uri)) {
			CommonInfo raw = new ItvCommonObject();
			raw.setUri(uri);
			hope(session.home().also(managers -> managers.edge.getDetailsPromise(raw), null))
                    .subscribe(new Promise.UICallback<CommonInfo>(this) {
                        @Override
                        protected void onArrival(CommonInfo movie) {
                            Intent intent = new Intent(recommendationIntent);
                            intent.putExtra("movie_details", movie);
                            onNewIntent(intent);
                        }

                        @Override
                        protected void onError(Exception e) {
                            ItvLog.w(TAG, "Failed getting detailed info");
                        }
                    });
		}
	}

	/**
	 * Saves the playback extras; the Bundle overload of setPlayback stores the position as -2
	 * rather than the intent's position.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setPlayback(outState, getIntent());
	}

	/** Back as the user presses it, from any thread (the Watch With Me page's Android.goBack). */
	public void performBackPressed() {
		runOnUiThread(this::onBackPressed);
	}

	/**
	 * Back is offered to a chain of handlers, and the first that acts ends the call: return to
	 * fullscreen, top fragment, home, guidance container, keypad, playback, guided steps, then the
	 * default.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		int bfCount = getSupportFragmentManager().getBackStackEntryCount();
		// Example: details were opened from fullscreen with 3 entries recorded; the details entry
		// makes 4 = 3 + 1, so it is popped and the player returns. The flag keeps the back-stack
		// listener from calling showNavigation during the synchronous pop.
		if(goBackToFullscreen && bfCount == fullscreenBackStackEntryCount + 1 && playbackFragment != null && playbackFragment.isActive()) {
			mIsPresentingFragment = true;
			fm.popBackStackImmediate();
			mIsPresentingFragment = false;

			bringPlaybackToFront();
			playbackFragment.showControlsOverlay(false);
			return;
		}
		// The most recently added fragment gets the first chance when it implements
		// BackNavigation.
		Fragment f = getTopFragment();
		if (f instanceof BackNavigation) {
			boolean handled = ((BackNavigation) f).handleBackKey();
			if (handled) return;
		}
		if(isMainViewToFront() && getHomeFragment() != null && getHomeFragment().handleBackKey()) {
			return;
		}
		// Closes the guidance container when one is showing.
		if (GuidanceContainerFragment.removeInstance(this)) {
			return;
		}
		if (mKeypadChannelSwitchView.isVisible()) {
			mKeypadChannelSwitchView.setVisibility(View.GONE);
			return;
		}
		// With the player in front, back is handled by onPlaybackBackPressed and never reaches the
		// framework.
		if(isPlaybackToFront()) {
			onPlaybackBackPressed();
			return;
		}

		GuidedStepSupportFragment topFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm);
		int entryCount = fm.getBackStackEntryCount();
		// A guided-step flow that holds the only back-stack entry is closed completely; only the
		// username screen also continues to the default handling below.
		if (topFragment != null && entryCount == 1) {
			finishGuidedStepFragments();

			// only the username screen falls through to the default back handling
			if (!(topFragment instanceof UsernameFragment)) {
				return;
			}
		} else if (topFragment instanceof ProfileSettingsFragment) {
			// Closing profile settings returns to the account list, which reloads its data so any
			// edits show up.
			finishGuidedStepFragments();
			Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main);
			if (mainFragment instanceof AccountListFragment) {
				((AccountListFragment) mainFragment).reloadUserDataOnEdit();
			}
			return;
		} else if (entryCount == 0 && playbackFragment != null && playbackFragment.isActive()) {
			// No back stack with playback running in the background: playback is requested again,
			// and onPlaybackRequested brings the player to the front unless auto-play is set.
			startPlayback(false, false);
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Returns the last fragment in the manager's list, or null when the list is empty.
	 */
	private Fragment getTopFragment() {
		List<Fragment> allFragments = getSupportFragmentManager().getFragments();
		Fragment f = allFragments.size() > 0 ? allFragments.get(allFragments.size() - 1) : null;

		return f;
	}

	public FragmentTransaction beginTransaction(Fragment fragment, String tag, boolean addToBackStack) {
		return beginTransaction(R.id.main, fragment, tag, addToBackStack);
	}

    /**
     * With a tag, back-stack entries up to and including that tag are popped first, so presenting
     * the same screen again does not stack copies. Nothing is committed; the caller must call
     * commit.
     */
    public FragmentTransaction beginTransaction(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        ItvLog.d(TAG, String.format(Locale.US, "beginTransaction() (TAG: %s) (fragment: %s) (addToBackStack: %s)", tag, fragment, addToBackStack));
        FragmentManager fm = getSupportFragmentManager();
        if (tag != null) {
           fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        return ft;
    }

	/**
	 * Runs the outside-app and timer bookkeeping that onStop prepared for.
	 */
	@Override
	protected void onStart() {
		ItvLog.d(TAG, "onStart");
		super.onStart();

		Intent intent = getIntent();
		// The "content/home" data marks a launch to home; the next HOME key-up is then swallowed
		// once in dispatchKeyEvent and the data is cleared so it is not reused.
		if(intent != null && "content/home".equals(intent.getDataString())) {
            intent.setData(null);
            skipNavigateHomeKeyWhenAppWasInBackground = true;
        }

		isKeyCodeCommingFromOutsideApp = getClass().getSimpleName().equalsIgnoreCase(AndroidTvApp.getInstance().getLastCreatedActivityName())
                && intent != null && intent.getDataString() != null;

		streamSaverActivityHelper.onStart();
		// Cancels the restart timer that onStop started; if the timer already fired, mNeedRestart
		// is set and the activity restarts below.
		Promise.HANDLER.removeCallbacks(mRestartAutoplayRunnable);
        // Restarts the inactivity cleanup countdown on every start.
        scheduleDataCleanup(dataCleanupInactivityIntervalMillis);
        if (mNeedRestart) {
            mNeedRestart = false;
            restartActivity();
        }
	}

	/**
	 * Order matters: promises are dropped and listeners cleared before the singletons are
	 * released, and the restart timer starts last so a long stay in the background leads to a
	 * restart.
	 */
	@Override
	protected void onStop() {
		ItvLog.d(TAG, "onStop");
		wasStopped = true;
		session.setResyncCallback(null);
		// Unsubscribes everything held through hope(), including the login callback and EPG lineup
		// subscriptions.
		hopes.drop();
        unsubscribeOldThinkStuffConfigurationPromise();
		SourcedListRow.removeRunnables();
		isKeyCodeCommingFromOutsideApp = false;
        dismissEasPopup();
		// During restartActivity the new instance keeps the tracking and StbManager singletons, so
		// they are released only on a real stop.
		if (!isRestarting) {
			TrackingDataManager.release();
			StbManager.release();
		}
		streamSaverActivityHelper.onStop();
        startRestartAutoplayCounter();
        mUpdateWatchNext.poke();
		super.onStop();
	}

	/**
	 * Snapshot of saved accounts read from the session; saveLogin replaces it and clearCredentials
	 * sets it to null.
	 */
	private void initSavedUsers() {
    	users = ItvSession.getInstance().getUsers().getAccounts();
	}

    public void restartActivity() {
		restartActivity(0);
    }

    /**
     * isRestarting is set before finish so onStop keeps the singletons. The new intent carries the
     * optional error and the current playback extras; the isFinishing guard keeps a second call
     * from launching another instance.
     */
    public void restartActivity(int error) {
		if(!isFinishing()) {
            isRestarting = true;
            finish();
            Intent intent = new Intent(this, getClass());
			if (error != 0) {
				// pass error for initial login
				intent.putExtra("args.error", error);
			}
            // use the original intent with the "movie_play" parcelable which has item data
            setPlayback(intent, getIntent());
            startActivity(intent);
		}
	}

	/**
	 * Reads back what setPlayback(Bundle, Intent) stored, including the -2 position.
	 */
	public static void setPlayback(Intent to, Bundle bf) {
		setPlayback("setPlayback in Intent from Bundle", to, (CommonInfo) bf.getParcelable("movie_play"),
				bf.getInt("movie_position"), bf.getString("playback_mode"),
				bf.getParcelable(EXTRA_START_PLAYBACK_PARAMS),
				bf.getBoolean("can_purchase_item"),
				bf.getInt("NotificationId"),
				bf.getBoolean(EXTRA_AUTO_PLAY));

	}


	/**
	 * Copies playback extras between intents with defaults of position 0, notification -1, no
	 * purchase and the source's auto-play flag.
	 */
	public static void setPlayback(Intent to, Intent from) {
		setPlayback("setPlayback in Intent from Intent", to,
				(CommonInfo) from.getParcelableExtra("movie_play"),
				from.getIntExtra("movie_position", 0),
				from.getStringExtra("playback_mode"),
				from.getParcelableExtra(EXTRA_START_PLAYBACK_PARAMS),
				from.getBooleanExtra("can_purchase_item", false),
				from.getIntExtra("NotificationId", -1),
				isAutoPlay(from));
	}

	/**
	 * Everything except item, position and mode comes from the target intent itself; with a null
	 * item those values fall back to null params, no purchase and notification -1.
	 */
	public static void setPlayback(String alias, Intent to, CommonInfo play, int position, String mode) {
		setPlayback(alias, to, play, position, mode,play!= null ? to.getParcelableExtra(EXTRA_START_PLAYBACK_PARAMS):null,
				play != null && to.getBooleanExtra("can_purchase_item", false),
				play != null ? to.getIntExtra("NotificationId", -1) : -1,
						isAutoPlay(to));
	}

	/**
	 * A non-null item writes item, position and mode; a null item removes those three. The params,
	 * purchase flag, notification id and auto-play flag are written in both cases, so a null
	 * params value replaces any earlier one.
	 */
	public static void setPlayback(String alias, Intent to, CommonInfo play, int position, String mode, ExtraStartPlaybackParams extraStartPlaybackParams,
								   boolean canPurchase, int notificationId, boolean autoPlay) {
		if (play != null) {
			to.putExtra("movie_play", play);
			to.putExtra("movie_position", position);
			to.putExtra("playback_mode", mode);
		} else {
			to.removeExtra("movie_play");
			to.removeExtra("playback_mode");
			to.removeExtra("movie_position");
		}
		to.putExtra(EXTRA_START_PLAYBACK_PARAMS, extraStartPlaybackParams);
		to.putExtra("can_purchase_item", canPurchase);
		to.putExtra("NotificationId", notificationId);
		setAutoplay(to, autoPlay);
		logPlayback(alias, to);
	}

	/**
	 * The position is always -2 here, the same value passed as position when playback is replayed
	 * after a resync or when EAS ends, not the intent's own position.
	 */
	public static void setPlayback(Bundle to, Intent from) {
		to.putParcelable("movie_play", from.getParcelableExtra("movie_play"));
		to.putInt("movie_position", -2);
		to.putString("playback_mode", from.getStringExtra("playback_mode"));
        to.putParcelable(EXTRA_START_PLAYBACK_PARAMS, from.getParcelableExtra(EXTRA_START_PLAYBACK_PARAMS));
		to.putBoolean("can_purchase_item", from.getBooleanExtra("can_purchase_item", false));
		to.putInt("NotificationId", from.getIntExtra("NotificationId", -1));
		to.putBoolean(EXTRA_AUTO_PLAY, isAutoPlay(from));
		logPlayback("setPlayback in Bundle", from);
	}

    /**
     * Window within which setIfNew treats the same key code from a different source as a
     * duplicate.
     */
    private static final long MIN_KEY_REPEAT_INTERVAL_MILLIS = 1000;

    /**
     * Runs while the activity is stopped; it only sets the flag, and onStart performs the restart
     * once the activity is visible again.
     */
    private void restartAutoplay() {
        Promise.HANDLER.removeCallbacks(mRestartAutoplayRunnable);
        mNeedRestart = true;
    }

    /**
     * RESTART_AFTER is a resource in minutes; for example 240 gives a delay of 14 400 000 ms.
     * onStart removes the callback if the user returns earlier.
     */
    private void startRestartAutoplayCounter() {
        Promise.HANDLER.postDelayed(mRestartAutoplayRunnable, TimeUnit.MINUTES.toMillis(RESTART_AFTER));
    }

    /**
     * Replaces any pending cleanup with a new delay; a value of zero or less changes nothing and
     * leaves any pending run in place.
     */
    private void scheduleDataCleanup(long inputInterval) {
        if (inputInterval > 0) {
            ItvLog.d(TAG, "scheduleDataCleanup() after: " + inputInterval);
            Promise.HANDLER.removeCallbacks(mCleanupDataRunnable);
            Promise.HANDLER.postDelayed(mCleanupDataRunnable, inputInterval);
        }
    }

	/**
	 * Resets app state and the logged-in flag, then prefills the username screen with the stored
	 * server and the last credentials. The title asks for the server when none is predefined, and
	 * the loading screen is removed before the guided step is added into the main container.
	 */
	private void showLoginFragment(int errorMessage, String details) {
		ItvLog.d(TAG, "showLoginFragment()");

		ItvFusionApp.cleanup();
		dismissEasPopup();

		LoginUtils.setLoggedIn(getLoginPreferences(), false);

		Bundle prefsBundle = LoginUtils.readStoredPrefs(this, getLoginPreferences(), session, users, saveEachPassword);
		String server = prefsBundle.getString("server_url");
		String savedUsername = ItvSession.getInstance().getLastLoggedUsername();
        String savedPassword = ItvSession.getInstance().getLastLoggedPassword();

		int inputTitle = LoginUtils.hasPredefinedServer(this) ? R.string.username : R.string.server_address;
		UsernameFragment fragment = UsernameFragment.newInstance(inputTitle, null, server, savedUsername, savedPassword, errorMessage, details);

	    finishGuidedStepFragments();

		FragmentManager fm = getSupportFragmentManager();

		// remove loading screen
		Fragment fragmentLoading = fm.findFragmentByTag("LoadingFragment");
		if (fragmentLoading != null) {
			fm.beginTransaction().remove(fragmentLoading).commit();
		}

		GuidedStepSupportFragment.add(fm, fragment, R.id.main);
	}

	private void showCognitoFragment() {
		ItvLog.d(TAG, "showCognitoFragment()");
		FragmentTransaction ft = beginTransaction(new CognitoAuthFragment(), "CognitoAuthFragment", false);
		ft.commit();
	}

	private void showChooserAuthFragment(boolean initiallyDoNotForceRequestAccount, boolean skipAutologinOnStart) {
		ItvLog.d(TAG, "showChooserAuthFragment()");

		Bundle prefsBundle = LoginUtils.readStoredPrefs(this, getLoginPreferences(), session, users, saveEachPassword);
		prefsBundle.putBoolean("initiallyDoNotForceRequestAccount", initiallyDoNotForceRequestAccount);
		prefsBundle.putBoolean("skipAutologinOnStart", skipAutologinOnStart);

		AccountListFragment fragment = new AccountListFragment();
		fragment.setArguments(prefsBundle);

		FragmentTransaction ft = beginTransaction(fragment, "AccountListFragment", false);
		ft.commit();
	}


    /**
     * Does nothing unless the feature is enabled in resources. Highlight data is fetched through a
     * session promise using the configured server, app id and key plus the program's content id;
     * on arrival SmartHighlightHome is presented in the secondary container, and an error only
     * shows a toast.
     */
    public void showSmartHighlightFragment(CommonInfo program) {
        boolean smartHighlightConfigurable = getResources().getBoolean(R.bool.enable_smart_highlights_feature);
        if (!smartHighlightConfigurable) {
            return;
        }

		ItvLog.d(TAG, "showSmartHighlightFragment()");
        ItvSession.getInstance().makePromise("promisePurchaseSinglePpv", () -> {
            ItvSmartHighlightData consentData = ItvSession.getInstance().getEdgeManager().getSmartHighlightData(
                    getString(R.string.smart_highlight_server),
                    getString(R.string.smart_highlights_minerva_app_id),
                    getString(R.string.smart_highlights_minerva_app_key),
                    program.getContentId());
            return Promise.forValue(consentData);
        }).subscribe(new Promise.UICallback<ItvSmartHighlightData>(this) {
            @Override
            protected void onArrival(ItvSmartHighlightData smartHighlights) {
                SmartHighlightHome smartHighlightHome = new SmartHighlightHome();
                smartHighlightHome.setSmartHighlightData(program, smartHighlights);
                presentFragment(smartHighlightHome ,"SmartHighlightHome");
            }

            @Override
            protected void onError(Exception e) {
                Toast.makeText(SingleActivity.this, getResources().getString(R.string.smart_highlight_error_message), Toast.LENGTH_LONG).show();
            }
        });
	 }

	private void serverInputFragment() {
    	ItvLog.d(TAG, "serverInputFragment()");
		FragmentTransaction ft = beginTransaction(new ServerInputFragment(), "ServerInputFragment", false);
		ft.commit();
	}

	/**
	 * Replaces the main container; a second error screen replaces the first because of the shared
	 * tag.
	 */
	public void showErrorFragment(int errorId, String errorDetails, SessionDataManager.UsernameType usernameType) {
        ItvLog.d(TAG, "showErrorFragment()");

		LoginErrorFragment fragment = LoginErrorFragment.newInstance(errorId, errorDetails, usernameType);
		FragmentTransaction ft = beginTransaction(fragment, "LoginErrorFragment", false);
		ft.commit();
    }

    public void showErrorFragment(String modelAsJson, String deviceId, SessionDataManager.UsernameType usernameType)  {
        ItvLog.d(TAG, "showErrorFragment(): " );

        LoginErrorFragment fragment = LoginErrorFragment.newInstance(modelAsJson, deviceId, usernameType);
        FragmentTransaction ft = beginTransaction(fragment, "LoginErrorFragment", false);
        ft.commit();
    }

	/**
	 * Shown only while the stored logged-in flag is false and the same screen is not already
	 * visible; realm and device id are passed through to the fragment.
	 */
	public void showNoInternetErrorFragment(NoInternetErrorFragment.NoInternetCase cause, String... realmAndDeviceId) {
		ItvLog.d(TAG, "showNoInternetErrorFragment(): ");

		FragmentManager fm = getSupportFragmentManager();
		Fragment noInternetFragment = fm.findFragmentByTag("NoInternetErrorFragment");
		if (noInternetFragment != null && noInternetFragment.isVisible())
		{
			return;
		}
		if (isLoggedIn(this))
		{
			return;
		}
		else
		{
			NoInternetErrorFragment fragment = NoInternetErrorFragment.newInstance(cause, realmAndDeviceId);
			FragmentTransaction ft = beginTransaction(fragment, "NoInternetErrorFragment", false);
			ft.commit();
		}

	}

	/**
	 * Acts in any lifecycle state except DESTROYED and is deferred while the smart-highlight
	 * opt-in is in progress. waitHome calls forgetResult on the login promise, so the resolve
	 * comes last and the session receives this data; the loading screen is added only once.
	 */
	public void login(ItvSession.LoginData data) {
        switch (getLifecycle().getCurrentState()) {
            case INITIALIZED:
            case CREATED:
            case STARTED:
            case RESUMED:
                ItvLog.d(TAG, "starting login...");

                SmartHighlightsEndUserOptPrompt promptFragment = (SmartHighlightsEndUserOptPrompt) getSupportFragmentManager()
                        .findFragmentByTag("SmartHighlightsEndUserOptPrompt");

                if ((null != promptFragment) && (true == promptFragment.isShUserOptInProgress()))
                {
                    // defer the login while the Smart Highlight opt-in prompt is in progress
                    ItvLog.d(TAG, "Smart highlight prompt is in on display.Log in deferred...");
                    return;
                }

				finishGuidedStepFragments();
                if (getSupportFragmentManager().findFragmentByTag("LoadingFragment") == null) {
                    FragmentTransaction ft = beginTransaction(LoadingFragment.newInstance(true),
                                                              "LoadingFragment", false);

                    ft.commit();
                }
                session.forgetHome(Promise.Amnesia.FULL);
                waitHome();
                getLoginPromise().resolve(Promise.forValue(data));
        }
	}

	/**
	 * Managed devices log in with empty username and password against the stored server, and are
	 * asked for a server when none is stored.
	 */
	public void managedLogin() {

		Bundle prefsBundle = LoginUtils.readStoredPrefs(this, getLoginPreferences(), session, users, saveEachPassword);
		String server = prefsBundle.getString("server_url");
		if (TextUtils.isEmpty(server)) {
			serverInputFragment();
		} else {
			ItvSession.LoginData data = generateLoginData(server, "", "");
			login(data);
		}
	}

	/**
	 * Auto-provisioning is on unless the configured username type is ACCOUNT_ID, in which case the
	 * resource flag decides: ACCOUNT_ID with the flag false gives false, any other type gives
	 * true.
	 */
	public ItvSession.LoginData generateLoginData(String server, String username, String password) {
		SessionDataManager.UsernameType usernameType = SessionDataManager.UsernameType.getByValue(getString(R.string.default_username_type));
		boolean supportsSubAccounts = getResources().getBoolean(R.bool.support_subaccounts);
        boolean autoProvisionWithAccountId = getResources().getBoolean(R.bool.auto_provision_with_account_id);
        boolean autoProvision = usernameType != SessionDataManager.UsernameType.ACCOUNT_ID || autoProvisionWithAccountId;
		ItvSession.LoginData data = new ItvSession.LoginData(server, username, password,
                LoginUtils.getDeviceName(this), usernameType, true, autoProvision, supportsSubAccounts);
		return data;
	}

	/**
	 * Clears caches and analytics and shuts the session down before any credentials are touched.
	 * An intentional logout also clears provisioning and stored credentials, and
	 * eraseSessionAccounts additionally forgets the last-logged credentials; the flow ends on the
	 * login screens.
	 */
	public void logout(boolean intentionally, boolean eraseSessionAccounts) {
        AndroidTvApp.getInstance().clear();
        getAnalyticsListener().onLogout();

        RecommendationService.cleanUpRecommendations(this);

		ItvSession session = ItvSession.getInstance();
        session.getImageManager().clearHardCache();
		EpgDataManager epg = session.getEpg();
		if (epg != null) {
            epg.getRecentlyWatchedChannelManager().logout();
		}
		session.shutdown();

        if (intentionally) {
            session.clearProvisionCredentials();
            clearCredentials(true);

			if (eraseSessionAccounts) {
                session.clearLastLoggedCredentials();
            }
        }

        LoginUtils.setLoggedIn(getLoginPreferences(), false);
        PushNotifications.logout();
		AndroidTvApp.cancelLockParentalCheck();
        initiateLogin();
	}

	/**
	 * Replaces the whole main view area and adds an unnamed back-stack entry, so back returns to
	 * the previous screen.
	 */
	public void showAboutPage() {
        aboutPageFragment = new AboutPageFragment();
		aboutPageFragment.setManagers(managers);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_main_view, aboutPageFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

	/**
	 * waitHome runs before the login screen is chosen so loginCallback is subscribed when the next
	 * login completes.
	 */
	public void initiateLogin() {
		PushNotifications.unsubscribe();
        waitHome();
		selectLoginFragment(0, null);
	}

	public void openDeviceSettings() {
		addGuidedStepFragmentInContainer(new DeviceSettingsFragment());
	}

	public void addGuidedStepFragmentInContainer(GuidedStepSupportFragment fragment) {
		GuidedStepSupportFragment.add(getSupportFragmentManager(), fragment, R.id.activity_main_view);
	}

	/**
	 * Pops any earlier entry named "ErrorFragment" before adding the new one, so repeated errors
	 * do not pile up on the back stack.
	 */
	public void showErrorFragmentInContainer(int errorStrId, boolean showExternalConsequencesOfContinuation) {
		ErrorFragment fragment = ErrorFragment.newInstance(ErrorStringHelper.getString(this, errorStrId),
				null, false, 0, getString(R.string.ok), showExternalConsequencesOfContinuation);
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack("ErrorFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().add(R.id.activity_main_view, fragment, "ErrorFragment")
			.addToBackStack("ErrorFragment").commit();
	}

	/**
	 * Created lazily and kept in a static field, so every instance and the session share the same
	 * promise.
	 */
	private static Promise<ItvSession.LoginData> getLoginPromise() {
		if(mLoginPromise == null) {
			mLoginPromise = Promise.forLater();
			mLoginPromise.setTag(SingleActivity.class.getSimpleName() + ".mLoginPromise");
		}
		return mLoginPromise;
	}

	/**
	 * The session obtains login data from here; login() resolves the same promise.
	 */
	@Override
	public Promise<ItvSession.LoginData> promiseLoginData(ItvSession session) {
		return getLoginPromise();
	}

	/**
	 * With one or more accounts, the stored login data is forgotten and the account chooser opens
	 * unless an account is already selected. A null or empty list just returns the pending
	 * promise.
	 */
	@Override
	public Promise<UserAccountObject> promiseSelectAccount(final ItvSession.LoginData loginData, final List<UserAccountObject> accounts) {
		if (accounts != null && accounts.size() > 0) {
			// forget old loginData on switching accounts
			getLoginPromise().forgetResult(Promise.Amnesia.FULL);
			if (!mAccountSelected) {
				selectLoginFragment(0, null, true, false);
			}
		}
		return getSelectAccountPromise();
	}
	public Promise<UserAccountObject> getSelectAccountPromise() {
		if(mSelectAccountPromise == null) {
			mSelectAccountPromise = Promise.forLater();
			mSelectAccountPromise.setTag(SingleActivity.class.getSimpleName() + ".mSelectAccountPromise");
		}
		return mSelectAccountPromise;
	}


	/**
	 * Finishing the topmost guided step closes its whole chain of steps.
	 */
	private void finishGuidedStepFragments() {
		GuidedStepSupportFragment topGuidedStepFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
		if (topGuidedStepFragment != null) {
			topGuidedStepFragment.finishGuidedStepSupportFragments();
		}
	}

	public void selectLoginFragment(int errorId, String errorDetails) {
        selectLoginFragment(errorId, errorDetails, false, false);
    }

	/**
	 * Picks one login screen. An existing username screen stays, an existing account list
	 * refreshes, an existing home restarts the activity with the error, and an update screen
	 * switches to the username screen; otherwise playback stops and the choice depends on saved
	 * accounts, managed mode, username type and connectivity.
	 */
	private void selectLoginFragment(int errorId, String errorDetails, boolean initiallyDoNotForceRequestAccount, boolean skipAutologinOnStart) {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main);
        ItvLog.d(TAG, "mainFragment is: " + mainFragment);
        if(mainFragment instanceof UsernameFragment) {
            ItvLog.d(TAG, "showLoginFragment() already shown");
            return;
        } else if (mainFragment instanceof AccountListFragment) {
            ItvLog.d(TAG, "showChooserAuthFragment() already shown");
            ((AccountListFragment) mainFragment).refresh();
            return;
        }

        if (getHomeFragment() != null) {
            restartActivity(errorId);
            return;
        }

        if(mainFragment instanceof UpdateFragment) {
            showLoginFragment(errorId, errorDetails);
            return;
        }

        if(playbackFragment != null) {
        	playbackFragment.stopPlayback();
		}

        // Any non-zero resource id counts as an error to show.
        boolean hasErrorToShow = errorId != 0;
        // forget old loginData on switching accounts or showing the account list
        getSelectAccountPromise().forgetResult(Promise.Amnesia.FULL);

        List<UserAccountObject> userAccounts = session.getUsers().getAccounts();
		boolean hasRegisteredAccounts = userAccounts != null && userAccounts.size() > 0;
        boolean hasLoggedInBefore = session.getSavedLoginData() != null && !TextUtils.isEmpty(session.getSavedLoginData().address);
		// The chooser needs both registered accounts and a saved login with a non-empty address;
		// otherwise the flow starts from credentials or the server.
		if (hasRegisteredAccounts && hasLoggedInBefore) {
			showChooserAuthFragment(initiallyDoNotForceRequestAccount, skipAutologinOnStart);
			if (hasErrorToShow) {
				if (!SharedUtils.isConnectedToInternet(this))
				{
				    final NoInternetErrorFragment.NoInternetCase errorCase = NoInternetErrorFragment.NoInternetCase.PROFILE_SELECTION;

				    showNoInternetErrorFragment(errorCase);
				}
				else
				{
			    	Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
				}
			}
        } else {
        	SessionDataManager.UsernameType usernameType = SessionDataManager.UsernameType.getByValue(getResources().getString(R.string.default_username_type));
        	// Managed devices log in automatically when there is no error; with an error they show
        	// the no-internet or error screen instead of a form.
        	if (mManagedDevices) {
				if (!hasErrorToShow) {
					managedLogin();
				} else {
				    if (!SharedUtils.isConnectedToInternet(this)) {
                        final NoInternetErrorFragment.NoInternetCase errorCase = NoInternetErrorFragment.NoInternetCase.PROFILE_SELECTION;
                        showNoInternetErrorFragment(errorCase, usernameType.value);
				    } else {
                        showErrorFragment(errorId, errorDetails, usernameType);
                    }
				}
			} else {
        		// For the COGNITO type the auth fragment opens only when there is no error; errors
        		// use the same screens as managed devices.
        		if (usernameType == SessionDataManager.UsernameType.COGNITO) {
        			if (hasErrorToShow) {
        				if (!SharedUtils.isConnectedToInternet(this)) {
                            final NoInternetErrorFragment.NoInternetCase errorCase = NoInternetErrorFragment.NoInternetCase.PROFILE_SELECTION;
                            showNoInternetErrorFragment(errorCase, usernameType.value);
		    			} else {
                            showErrorFragment(errorId, errorDetails, usernameType);
                        }
                    } else {
						showCognitoFragment();
                    }
				} else {
					if (!SharedUtils.isConnectedToInternet(this)) {
                        final NoInternetErrorFragment.NoInternetCase errorCase = NoInternetErrorFragment.NoInternetCase.LOGIN;
                        showNoInternetErrorFragment(errorCase, usernameType.value);
                    } else {
                        showLoginFragment(errorId, errorDetails);
                    }
				}
            }
        }
    }

	/**
	 * Unsubscribes before subscribing so loginCallback is never attached twice. A recently-watched
	 * fragment left over from a previous home is removed while no home exists, and loginCallback
	 * adds a new one.
	 */
	private void waitHome() {
		// forget old loginData on switching accounts or showing the account list
		getLoginPromise().forgetResult(Promise.Amnesia.FULL);
		session.home().unsubscribe(loginCallback);

		if (getHomeFragment() == null && recentlyWatchedFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(recentlyWatchedFragment).commit();
			recentlyWatchedFragment = null;
		}

		hope(session.home()).subscribe(loginCallback);
	}

	private boolean isFireTV() {
		return getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
	}

    private void unsubscribeOldThinkStuffConfigurationPromise() {
        if (thinkStuffConfigurationPromise != null) {
            thinkStuffConfigurationPromise.unsubscribe(thinkStuffConfigurationPromiseCallback);
        }
    }

	/**
	 * Shows the latest cached payload only after push notifications are initialised, a home exists
	 * and the app does not already count the notification screen as shown.
	 */
	private void showPushNotificationIfNeeded() {
        if (!PushNotifications.isInitialized()) {
            return;
        }

    	PushNotificationPayload payload;
		if (getHomeFragment() == null) {
			return;
		}

		boolean pushNotificationActivityConsideredAsShown =
				AndroidTvApp.getInstance().isPushNotificationActivityConsideredAsShown();
		if (pushNotificationActivityConsideredAsShown) {
			return;
		}

		payload = PushNotificationsCache.getInstance().loadLatestNotification();
		if (payload!= null) {
			NotificationConfig.showNotification(this, payload);
		}
    }

	/**
	 * Records the account and login for the next start; the local users copy is refreshed only
	 * when accounts are available.
	 */
	protected void saveLogin(UserAccountObject account, ItvSession.LoginData loginData) {
		UsersDataManager users = session.getUsers();
		LoginUtils.updateLastLoggedUser(getLoginPreferences(), users, account, loginData, saveEachPassword);

		if(users.areAccountsAvailable()) {
			this.users = new ArrayList<>(users.getAccounts());
		}
	}

	protected void clearCredentials(boolean full) {
        this.users = null;
        LoginUtils.clearLogin(session, full, getLoginPreferences());
    }

    protected SharedPreferences getLoginPreferences() {
        return getLoginPreferences(this);
    }

    /**
     * The preferences file is named after this class, so every instance and the static helpers
     * read the same login state.
     */
    public static SharedPreferences getLoginPreferences(Context context) {
        return context.getSharedPreferences(SingleActivity.class.getName(), Context.MODE_PRIVATE);
    }

	public static boolean isLoggedIn(Context context) {
        return LoginUtils.getLoggedIn(getLoginPreferences(context));
	}

	public void setAccountSelected(boolean value) {
		mAccountSelected = value;
	}

	/**
	 * Created on first use and cached; the type depends on mManagedDevices, which onCreate sets
	 * before the first call.
	 */
	private ItvScreenDevice getCurrentScreenDevice() {
		if(screenDevice != null) {
			return screenDevice;
		} else {
			ItvScreenDevice screenDevice;
			if (mManagedDevices) {
				screenDevice = new ItvAndroidStbDevice();
			} else {
				screenDevice = new ItvAndroidStationaryDevice();
			}

			this.screenDevice = screenDevice;
			return screenDevice;
		}
	}

    public static boolean supportsPictureInPicture(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

	/**
	 * Asks the session for an immediate resync and re-attaches the resync callback.
	 */
	@Override
	public void release() {
		resyncSession(false);
	}

	@Override
	public <T, P extends Promise<T>> P hope(P promise) {
		return hopes.hold(promise);
	}

	/**
	 * Errors that require it clear all stored credentials, while the email-login error clears them
	 * partially. Any device id is appended to a label as details, the account selection is reset
	 * and automatic login is skipped on the next screen.
	 */
	public void showError(int errorId, String deviceId) {
		if (EdgeCommError.isErrorRequiringClearCredentials(errorId)) {
			clearCredentials(true);
		}
		if (errorId == R.string.email_login_required) {
			clearCredentials(false);
		}
		String details = deviceId != null ? getString(R.string.login_device_id) + deviceId : null;
		setAccountSelected(false);
		selectLoginFragment(errorId, details, false, true);
	}

	@Override
	public void presentDetails(CommonInfo video, View view) {
		presentDetails(this, video, -1, false);
	}

	@Override
	public void presentDetails(Stripe stripe, View view) {
		seeAllClickProcess(stripe);
	}

	/**
	 * Routes a stripe's button by target type: a page header, the EPG, an app, or by default the
	 * apps menu or a filtered grid tagged with the stripe category's details type.
	 */
	private void seeAllClickProcess(Stripe stripe) {
		switch (stripe.button.targetType) {
			case StripeButton.TARGET_PAGE:
				getHomeFragment().selectHeaderByPageId(stripe);
				break;
			case StripeButton.TARGET_EPG:
				getHomeFragment().selectEPG();
				break;
			case StripeButton.TARGET_APPLICATION:
				openApp(stripe.button.targetObjectId);
				break;
			default:
				if (APPLICATION_STRIPE_SHOW_ALL_OPENS_APPS && stripe.contentType == Stripe.ContentType.APPLICATION) {
					TvUtils.openAppsMenu(this);
				} else {
					presentGOPFragment(stripe, getDetailsType(stripe.category, false));
				}
				break;
		}
	}

	/**
	 * Launches the app with a link that carries the app-stripe event found for the item.
	 */
	public static void openApp(Context context, AppLibraryItem item) {
		TvUtils.startApplication(context, AppLibraryItem.constructLinkWithParams(item,
				AppLibraryItem.findEventByAppItem(AppLibraryItem.AppEvents.Source.AppStripe, item)));
	}

	/**
	 * Waits for the app list, casts its entries to AppLibraryItem and launches the first one whose
	 * id matches; when none matches nothing happens.
	 */
	@SuppressWarnings("unchecked")
	private void openApp(String appId) {
		managers.sessionData.getAppListPromise().subscribe(new Promise.UICallback<List<CommonInfo>>(this) {
			@Override
			protected void onArrival(List<CommonInfo> apps) {
				for (AppLibraryItem item : (List<AppLibraryItem>) (List) apps) {
					if (item.getId().equals(appId)) {
						openApp(SingleActivity.this, item);
						break;
					}
				}
			}

			@Override
			protected void onError(Exception e) {
				ItvLog.e(TAG, "Can't open app '" + appId + "'", e);
			}
		});
	}

	/**
	 * Only single recordings have a parent model (their season); every other item gets null.
	 */
	private static CommonInfo getParentModel(CommonInfo video) {
		if (video instanceof SingleRecording) {
			return ((SingleRecording) video).getParentSeason();
		}
		return null;
	}

	public static void setIntentExtras(Intent intent, CommonInfo video, String detailsType, int notificationId) {
		intent.putExtra("movie_details", video);
		intent.putExtra(EXTRA_DETAILS_TYPE, detailsType);
		intent.putExtra("NotificationId", notificationId);
		intent.putExtra("EXTRA_IS_TV_OBJECT", video.getType().isTVObject());
		intent.putExtra("movie_parent", getParentModel(video));
	}

	public static void presentDetails(Activity activity, CommonInfo video, int notificationId, boolean videoDetailsOnly) {
		presentDetails(activity, video, notificationId, getDetailsType(video, videoDetailsOnly));
	}

	/**
	 * Without an item the global parental lock decides; with one, the item's own restriction flag
	 * does.
	 */
	public boolean isParentallyLocked(CommonInfo video) {
		// without an item the global parental lock decides
		if (video == null) {
			return managers.parental.isLocked();
		}
		return video.isRestricted();
	}

	/**
	 * Unlocked items resolve at once. Otherwise the PIN screen is presented after the playback
	 * view's next layout pass, and its promise is returned right away; when that screen is already
	 * on top, its existing promise is returned so two requests share one prompt.
	 */
	public Promise<CommonInfo> unlockParental(CommonInfo video) {
		if (!isParentallyLocked(video)) {
			return Promise.forValue(video);
		}
		if (!isFragmentWithTagShown("UnlockParentalFragment")) {
			ParentalFragment parentalFragment = ParentalFragment.newInstance(video);
			playbackFragment.getView().post(() -> presentFragment(parentalFragment, "UnlockParentalFragment"));
			return parentalFragment.getUnlockPromise();
		}
		return ((ParentalFragment) getSupportFragmentManager().findFragmentByTag("UnlockParentalFragment"))
				.getUnlockPromise();
	}

	/**
	 * Inside this activity the unlock runs first. If the same content is already showing in the
	 * secondary VideoDetailsFragment, it is simply brought back and the recorded fullscreen count
	 * is lowered by one: with 3 recorded and no new entry added, the stack of 3 then equals 2 + 1,
	 * so back still returns to fullscreen. Other activities launch this one with the extras.
	 */
	public static void presentDetails(Activity activity, CommonInfo video, int notificationId, String detailsType) {
		if (video == null) {
			return;
		}
		if (detailsType == null) {
			detailsType = getDetailsType(video, false);
		}
		if (activity instanceof SingleActivity) {
			SingleActivity singleActivity = (SingleActivity) activity;
			String finalDetailsType = detailsType;
			singleActivity.hope(singleActivity.unlockParental(video))
					.subscribe(new Promise.UICallback<CommonInfo>(activity) {
						@Override
						protected void onArrival(CommonInfo unlocked) {
							Fragment secondaryFragment = singleActivity.getSupportFragmentManager().findFragmentById(R.id.secondary);
							boolean sameContentShown = "VideoDetailsFragment".equals(finalDetailsType)
									&& secondaryFragment instanceof VideoDetailsFragment
									&& ((VideoDetailsFragment) secondaryFragment).isDisplayingSameContent(video);
							if (sameContentShown) {
								singleActivity.showSecondaryView();
								if (singleActivity.goBackToFullscreen) {
									singleActivity.setFullscreenBackStackEntryCount(singleActivity.fullscreenBackStackEntryCount - 1);
								}
							} else {
								singleActivity.presentDetailsFragment(video, finalDetailsType);
							}
						}

						@Override
						protected void onError(Exception e) {
						}
					});
		} else {
			Intent intent = new Intent(activity, SingleActivity.class);
			setIntentExtras(intent, video, detailsType, notificationId);
			activity.startActivity(intent);
		}
	}

	/**
	 * Checks run in order: series first, then seasons, parent objects, highlights, and video
	 * details as the fallback. A VodAsset with a series URI gives "VodSeriesFragment", or
	 * "VideoDetailsFragment" when only the video details are wanted.
	 */
	private static String getDetailsType(CommonInfo video, boolean videoDetailsOnly) {
		boolean isSeries = video instanceof ItvVodSeriesObject
				|| (video instanceof VodAsset && !TextUtils.isEmpty(((VodAsset) video).getSeriesUri()));
		if (isSeries) {
			return videoDetailsOnly ? "VideoDetailsFragment" : "VodSeriesFragment";
		}
		if (video instanceof ItvTvSeasonItemObject || video instanceof SeasonRecording) {
			return videoDetailsOnly ? "VideoDetailsFragment" : "LiveSeasonsFragment";
		}
		if (video instanceof ItvParentObject) {
			return "VodFiltersFragment";
		}
		if (video instanceof ItvSmartHighlightObject) {
			return "SmartHighlightHome";
		}
		return "VideoDetailsFragment";
	}

	public void presentSearch(String query, String filters) {
		presentSearch(query, null, filters);
	}

	/**
	 * The type is stored by enum name and the filters are stored even when null.
	 */
	public void presentSearch(String query, ItvObjectType objectType, String filters) {
		Bundle args = new Bundle();
		args.putString("query", query);
		if (objectType != null) {
			args.putString("query_type", objectType.name());
		}
		args.putString("search_filters", filters);
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		presentFragment(fragment, "SearchFragment");
	}

	/**
	 * Returns the first visible fragment in the manager's list order, or null when none is
	 * visible.
	 */
	public Fragment getVisibleFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isVisible()) {
					return fragment;
				}
			}
		}
		return null;
	}

	/**
	 * Builds details arguments and picks the fragment for the tag. An existing SmartHighlightHome
	 * is reused without a back-stack entry; if none exists, showSmartHighlightFragment fetches
	 * data and presents a new one later, so nothing is presented here.
	 */
	private void presentDetailsFragment(CommonInfo video, String detailsType) {
		boolean isTvObject = video.getType().isTVObject();
		Bundle args = VideoDetailsFragment.makeArguments(video, getParentModel(video), isTvObject);
		Fragment fragment;
		switch (detailsType) {
			case "LiveSeasonsFragment":
				fragment = new LiveSeasonsFragment();
				break;
			case "VodSeriesFragment":
				fragment = new VodSeriesFragment();
				break;
			case "SmartHighlightHome":
				fragment = getSupportFragmentManager().findFragmentByTag("SmartHighlightHome");
				if (fragment != null) {
					fragment.setArguments(args);
					presentFragmentNoBackstack(fragment, detailsType);
					return;
				}
				showSmartHighlightFragment(video);
				break;
			default:
				fragment = new VideoDetailsFragment();
				break;
		}
		if (fragment != null) {
			fragment.setArguments(args);
			presentFragment(fragment, detailsType);
		}
	}

	private void presentGOPFragment(Stripe stripe, String tag) {
		presentFragment(VodFiltersFragment.newInstance(stripe), tag);
	}

	public void presentFragment(Fragment fragment, String tag) {
		presentFragment(fragment, tag, true);
	}

	public void presentFragmentNoBackstack(Fragment fragment, String tag) {
		presentFragment(fragment, tag, false);
	}

	/**
	 * Replaces the secondary container and shows it. mIsPresentingFragment is true only for the
	 * duration of this call, which keeps the back-stack listener from calling showNavigation
	 * meanwhile.
	 */
	public void presentFragment(Fragment fragment, String tag, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		mIsPresentingFragment = true;
		FragmentTransaction ft = fm.beginTransaction().replace(R.id.secondary, fragment, tag);
		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		ft.commit();
		showSecondaryView();
		mIsPresentingFragment = false;
	}

	public void stopPlayback() {
		playbackFragment.stopPlayback();
	}

	public static void startPlayback(Context context, CommonInfo play, int position, PlayMode mode) {
		startPlayback(context, play, position, mode, false, -1, false, null);
	}

	/**
	 * Inside this activity, the current data and flags are copied onto the new intent and it goes
	 * straight to onNewIntent; other contexts start the activity, adding FLAG_ACTIVITY_NEW_TASK
	 * when the context is not an activity.
	 */
	public static void startPlayback(Context context, CommonInfo play, int position, PlayMode mode, boolean canPurchase,
									 int notificationId, boolean autoPlay, ExtraStartPlaybackParams extraStartPlaybackParams) {
		Intent intent = new Intent(context, SingleActivity.class);
		setPlayback("startPlayback()", intent, play, position, mode.name(), extraStartPlaybackParams, canPurchase,
				notificationId, autoPlay);
		if (context instanceof SingleActivity) {
			SingleActivity activity = (SingleActivity) context;
			Intent current = activity.getIntent();
			if (current != null) {
				intent.setData(current.getData());
				intent.setFlags(current.getFlags());
			}
			activity.onNewIntent(intent);
		} else {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Waits for the session's home; when the session has no playback feature the request is only
	 * logged.
	 */
	private void startPlayback(boolean isForceStart, boolean isContinuePlay) {
		ItvLog.d(TAG, "startPlayback()");
		hope(session.home()).subscribe(new Promise.UICallback<ManagerHolder>(this) {
			@Override
			protected void onArrival(ManagerHolder mgrs) {
				if (mgrs.sessionData.hasPlayback()) {
					onPlaybackRequested(isContinuePlay);
					fullScreenInfoFragment.updatePlayable(isForceStart);
				} else {
					ItvLog.d(TAG, "Playback feature disabled! Ignoring playback request!");
				}
			}

			@Override
			protected void onError(Exception e) {
			}
		});
	}

	/**
	 * Asset most recently focused in a row; getFocusedAsset hides it while the headers menu is
	 * open.
	 */
	private CommonInfo focusedAsset;

	private ItvSession session;
	private ManagerHolder managers;
	private List<UserAccountObject> users = null;
	private Promise<ThinkStuffSettings> thinkStuffConfigurationPromise;
    /**
     * Created in onCreate, so hope() can only be used from onCreate onwards.
     */
    private Promise.Holder hopes = null;

	private boolean mAccountSelected;
	private boolean mManagedDevices;
	private AnalyticsEventListener analyticsListener;
	private boolean saveEachPassword;

	private ItvScreenDevice screenDevice;
	private FullScreenPlaybackInfo fullScreenInfoFragment;
	private MSCSPlayerCommunicator playerCommunicator;
	private Stripe mEpgLineupStripe;
	private TvChannel[] channelLineup;
	/**
	 * Starts true so the first onResume runs its foreground-return block.
	 */
	private boolean wasStopped = true;
	private boolean isRestarting = false;
	/**
	 * Minutes in the background before the next onStart restarts the activity.
	 */
	private static final int RESTART_AFTER = AndroidTvApp.getInstance().getResources().
			getInteger(R.integer.restart_after);

	/**
	 * Episodes played back-to-back since the last key press; setUserActive resets it and
	 * isUserIdle compares it with the binge limit.
	 */
	private int consecutiveContentCount;
	/**
	 * Wall-clock time of the last accepted key. It starts at 0, so until a key is pressed
	 * cleanupData and isUserIdle see a very long idle time.
	 */
	private long lastUserActivityTime;
	/**
	 * Set while presentFragment runs or during the fullscreen pop in onBackPressed, so the
	 * back-stack listener does not call showNavigation at those moments.
	 */
	private boolean mIsPresentingFragment;
	private EasController mEASController;
	private EASFragment mEASFragment;
	private MediaPlayer mEasSoundPlayer;
	/**
	 * Created by loginCallback when an EPG exists, and removed by waitHome while no home fragment
	 * is present.
	 */
	private RecentlyWatchedChannelsFragment recentlyWatchedFragment;

    /**
     * Created with the activity on the main thread's looper; carries the boot relaunch, the PiP
     * refresh and the delayed EPG headers transition.
     */
    private Handler handler = new Handler();

    private ViewGroup playbackContainer;
    private PlaybackFragment playbackFragment;
	private KeypadChannelSwitchView mKeypadChannelSwitchView;

	private boolean skipNavigateHomeKeyWhenAppWasInBackground = false;

    private PlayerAnalyticsSettingsStore playerAnalyticsSettings = ItvSession.getInstance().getPlayerAnalyticsSettings();

    /**
     * State captured before an EAS began; onEasStop restores mute, subtitles, playback and the
     * displayed child from it and then clears it.
     */
    private UIState mPreEasState;

    /**
     * Set by the restart timer while the activity is stopped and consumed by the next onStart.
     */
    private boolean mNeedRestart = false;
    private Runnable mRestartAutoplayRunnable = () -> restartAutoplay();
    private Runnable mCleanupDataRunnable = () -> cleanupData();

	/**
	 * Given to DeviceSettingsFragment in onAttachFragment so settings changes reach the player and
	 * the PiP helper immediately.
	 */
	private DeviceSettingsFragment.Callbacks deviceSettingsFragmentCallback =
			new DeviceSettingsFragment.Callbacks() {
		@Override
		public void onVideoSizingChanged(int videoSizing) {
			PlaybackFragment playbackFragment = getPlaybackFragment();
			if (playbackFragment != null) {
				playbackFragment.setVideoSizing(videoSizing);
			}
		}

		@Override
		public void onInappPipActivated(boolean activated) {
			inappPipHelper.setActivatedStatusAndApply(activated);
		}
	};
	/**
	 * Runs each time session.home() delivers managers after login. It stores managers, sets up the
	 * singletons, saves the login, then either ends with a no-features error, shows the
	 * smart-highlight opt-in prompt, or builds home if none exists; the ThinkStuff settings
	 * subscription, resync callback and push check follow in every case.
	 */
	private Promise.Callback<ManagerHolder> loginCallback = new Promise.UICallback<ManagerHolder>(this) {
		@Override
		protected void onArrival(ManagerHolder mgrs) {
			ItvLog.d(TAG, "loginCallback.onArrival");
			managers = mgrs;

			ensureTrackingDataManager();

			ensureStbManager();
			setResyncCommandReceivedListener();

			// The account matching the session's account id; the prompt branch calls isPrimaryAcc
			// on it.
			UserAccountObject userAccount = session.getUsers().getCurrentAccount(mgrs.sessionData.getAccountId());

			saveLogin(userAccount, mgrs.loginData);
			LoginUtils.updateLoginPreferences(getLoginPreferences(), mgrs.loginData, mgrs.sessionData.getDeviceId());
			boolean smartHighlightConfigurable = getResources().getBoolean(R.bool.enable_smart_highlights_feature);

			if (!managers.sessionData.hasAnyFeature()) {
				ErrorActivity.finishWithError(SingleActivity.this, R.string.no_features_enabled);
				LoginUtils.setLoggedIn(getLoginPreferences(), false);
				ItvSession.getInstance().shutdown();
			} else if (smartHighlightConfigurable && userAccount.isPrimaryAcc() && managers.sessionData.hasSmartHighlights()
					&& !isSmartHighlightEndUserPromptShown()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment existingSHPromptFragment = fragmentManager.findFragmentByTag("SmartHighlightsEndUserOptPrompt");
				// no need to relaunch the sh prompt fragment via configuration change
				if (existingSHPromptFragment == null) {
					if (LoadingFragment.isShowing(fragmentManager)) {
						Fragment loadingFragment = fragmentManager.findFragmentByTag("LoadingFragment");
						if (loadingFragment != null) {
							fragmentManager.beginTransaction().remove(loadingFragment).commit();
						}
					}
					SmartHighlightsEndUserOptPrompt shPromptFragment = new SmartHighlightsEndUserOptPrompt();
					ItvLog.d(TAG, "SmartHighlight Live: Create SmartHighlightsEndUserOptPrompt instance");
					shPromptFragment.SetCurrentUser(userAccount, mgrs.loginData);
					shPromptFragment.SetContext(SingleActivity.this, mgrs);
					presentFragment(shPromptFragment, "SmartHighlightsEndUserOptPrompt");
				}
			} else {
				if (smartHighlightConfigurable && !managers.sessionData.hasSmartHighlights() && isSmartHighlightEndUserPromptShown()) {
					PreferenceManager.getDefaultSharedPreferences(SingleActivity.this).edit()
											.putBoolean(SMART_HIGHLIGHT_END_USER_PROMPT_SHOWN, false).apply();
				}

				// Home is built only once, so a later arrival (for example after a resync) leaves
				// the existing screen and its state in place.
				if (getHomeFragment() == null) {
					if (!managers.sessionData.hasAnyFeature()) {
						ErrorActivity.finishWithError(SingleActivity.this, R.string.no_features_enabled);
						LoginUtils.setLoggedIn(getLoginPreferences(), false);
						ItvSession.getInstance().shutdown();
					} else {
						HomeFragment homeFragment = HomeFragment.newInstance();
						if (managers.epg != null && mKeypadChannelSwitchView != null) {
							mKeypadChannelSwitchView.setChannels(Arrays.asList(managers.epg.getAllChannels()));
						}

						LoginUtils.setLoggedIn(getLoginPreferences(), true);
						FragmentTransaction ft = beginTransaction(homeFragment, HomeFragment.TAG, false);

						ft.commit();
						// Replays the launch intent now that home exists, so a pending details,
						// playback or search request is handled.
						onNewIntent(getIntent());
						RecommendationService.scheduleSyncingRecommendations(SingleActivity.this);
						if (managers.sessionData.hasPlayback()) {
							managers.sessionData.getInfoProvider().setCompanionDevice(getCurrentScreenDevice());
						}
						// A username that matches the email pattern is also registered with push
						// notifications as the user's email.
						if (PatternsCompat.EMAIL_ADDRESS.matcher(mgrs.loginData.username).matches()) {
							ItvLog.d(TAG, "OneSignal.setEmail [" + mgrs.loginData.username + "]");
							PushNotifications.setEmail(mgrs.loginData.username);
						}
						TvUtils.subscribeForPushNotifications();
						getAnalyticsListener().onLogin();
						if (session.getSessionData().hasAnalytics()) {
							AnalyticsManager.startWorkerThread();
						}
						// The recently-watched channels row exists only when the session has an
						// EPG.
						if (managers.epg != null) {
							recentlyWatchedFragment = new RecentlyWatchedChannelsFragment();
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							transaction.add(R.id.recently_watched_container, recentlyWatchedFragment);
							transaction.commit();
						}
					}
				}
			}
			// The previous settings subscription is removed before a new promise is subscribed, so
			// only the latest session's settings reach the stream saver.
			if(managers.sessionData != null) {
                unsubscribeOldThinkStuffConfigurationPromise();
                thinkStuffConfigurationPromise = managers.sessionData.getThinkStuffSettingsPromise(
                        getResources().getBoolean(R.bool.stream_saver_ignore_server_config));
                thinkStuffConfigurationPromise.subscribe(thinkStuffConfigurationPromiseCallback);
			}
			resumeResync();
			showPushNotificationIfNeeded();
		}

		// Maps the failure to a message. Deprovisioned or inactive devices add details; the
		// force-update error opens an update screen and returns without changing the logged-in
		// flag; a failed login with HTTP 403 uses the generic error message. Without a connection
		// the no-internet screen is shown instead.
		@Override
		protected void onError(Exception e) {
			int errorMessageResId = EdgeCommError.getMessageForError(e);
			String errorDetails = null;
			if(errorMessageResId == R.string.deprovisioned_devices_contact_provider ||
					errorMessageResId == R.string.inactive_device_error) {
				errorDetails = EdgeCommError.getAdditionalInfo(e);
			} else if (errorMessageResId == R.string.app_force_update_error_message) {
				loginRestrictedUpdateUrl = EdgeCommError.getAdditionalInfo(e);
				if (isFireTV()) {
					showUpdateFragment(getString(R.string.update_needed),
							getString(R.string.update_application_visit_store_msg), null, false);
				} else {
					showUpdateFragment(loginRestrictedUpdateUrl);
				}

				return;
			} else if(errorMessageResId == R.string.login_failed && e instanceof EdgeCommException
					&& ((EdgeCommException) e).getResponseCode() == 403) {
				errorMessageResId = R.string.error_fragment_message;
			}

			LoginUtils.setLoggedIn(getLoginPreferences(), false);
			if (!SharedUtils.isConnectedToInternet(SingleActivity.this)) {
				showNoInternetErrorFragment(NoInternetErrorFragment.NoInternetCase.PROFILE_SELECTION);
			} else {
				showError(errorMessageResId, errorDetails);
			}
		}
	};

	/**
	 * Posted on the playback view by autoHideTrickplayBar; it hides the overlay unless the
	 * activity is finishing or the view is gone.
	 */
	private final Runnable mInactiveEventRunnable = new Runnable() {
		@Override
		public void run() {
            if (!isFinishing()) {
                if (playbackFragment.getView() != null) {
                    playbackFragment.hideControlsOverlay(true);
                }
            }
		}
	};

	private long dataCleanupInactivityIntervalMillis;

	/**
	 * Subscribed recurrently through setStripe; setChannelLineup unsubscribes it after the first
	 * delivery, so only the first page of channels is taken.
	 */
	private final Promise.Callback<List<?>> epgLineupCallback =
			new Promise.UICallback<List<?>>(this) {
		@Override
		protected void onArrival(List<?> lineup) {
			setChannelLineup(lineup.toArray(new TvChannel[0]));
		}

		@Override
		protected void onError(Exception e) {
		}
	};

	/**
	 * Remembers the last settings applied; a null value or an error falls back to default
	 * settings, and the stream-saver helper is told only when the stream-saver part differs from
	 * the last one.
	 */
	private final Promise.UICallback<ThinkStuffSettings> thinkStuffConfigurationPromiseCallback = new Promise.UICallback<ThinkStuffSettings>(this) {
		private ThinkStuffSettings previousThinkStuffSettings;

		private void onThinkStuffSettingsCreated(ThinkStuffSettings settings) {
			if (settings == null) {
				settings = new ThinkStuffSettings(AndroidTvApp.getInstance(), null);
			}
			boolean thinkStuffSettingsChanged =
					!settings.areStreamSaverSettingsSame(previousThinkStuffSettings);
			previousThinkStuffSettings = settings;
			if (streamSaverActivityHelper != null && thinkStuffSettingsChanged) {
				streamSaverActivityHelper.onThinkStuffSettingsLoaded(settings);
			}
		}

		@Override
		protected void onArrival(ThinkStuffSettings thinkStuffSettings) {
			ItvLog.v(TAG, "thinkStuffConfiguration value=" + thinkStuffSettings);
			onThinkStuffSettingsCreated(thinkStuffSettings);
		}

		@Override
		protected void onError(Exception e) {
			ItvLog.v(TAG, "thinkStuffConfiguration error=" + e);
			onThinkStuffSettingsCreated(null);
		}
	};

	/**
	 * Runs after each session resync. It shows the smart-highlight prompt when it is newly due,
	 * otherwise resets the prompt flag if needed and refreshes the screens. On failure the home is
	 * forgotten and the activity restarts, with a reload message when the service package changed.
	 */
	private Promise.UICallback<ManagerHolder> mResyncCallback = new Promise.UICallback<ManagerHolder>(this) {
		@Override
		protected void onArrival(ManagerHolder mgrs) {
			UserAccountObject userAccount = session.getUsers().getCurrentAccount(mgrs.sessionData.getAccountId());
			boolean smartHighlightConfigurable = ItvFusionApp.getInstance().getResources().getBoolean(R.bool.enable_smart_highlights_feature);
			if (smartHighlightConfigurable && userAccount.isPrimaryAcc()
					&& ItvSession.getInstance().getSessionData().hasSmartHighlights()
					&& !isSmartHighlightEndUserPromptShown()) {
				if (getSupportFragmentManager().findFragmentByTag("SmartHighlightsEndUserOptPrompt") == null) {
					SmartHighlightsEndUserOptPrompt shPromptFragment = new SmartHighlightsEndUserOptPrompt();
					ItvLog.d(TAG, "SmartHighlight Live: Create SmartHighlightsEndUserOptPrompt instance");
					shPromptFragment.SetCurrentUser(userAccount, null);
					shPromptFragment.SetContext(SingleActivity.this, mgrs);
					presentFragment(shPromptFragment, "SmartHighlightsEndUserOptPrompt");
				}
			} else {
				if (ItvFusionApp.getInstance().getResources().getBoolean(R.bool.enable_smart_highlights_feature)
						&& !ItvSession.getInstance().getSessionData().hasSmartHighlights()
						&& isSmartHighlightEndUserPromptShown()) {
					PreferenceManager.getDefaultSharedPreferences(SingleActivity.this).edit()
							.putBoolean(SMART_HIGHLIGHT_END_USER_PROMPT_SHOWN, false).apply();
				}
				RefreshAfterResync(mgrs);
			}
		}

		@Override
		protected void onError(Exception e) {
			ItvLog.e(TAG, "Unable to resync session!", e);
			session.forgetHome(Promise.Amnesia.FULL);
			if (e instanceof ServicePackage.ChangeException) {
				restartActivity(R.string.app_will_reload_with_updated_info);
			} else {
				restartActivity();
			}
		}
	};

    public ViewAnimator getViewSwitcher() {
    	return viewSwitcher;
    }

    /**
     * The guidance container is looked up by its tag; while it exists, back in playback pops it
     * first.
     */
    private Fragment getChooserFragment() {
    	return getSupportFragmentManager().findFragmentByTag(GuidanceContainerFragment.TAG);
	}

    /**
     * Walks the back stack from the top and queues one pop per entry until it reaches an entry
     * whose name contains the home tag. popBackStack is asynchronous, so indices stay valid during
     * the loop. With [Home, Search, Details], Details and Search are popped and the loop stops at
     * Home; with no home entry, every entry is popped.
     */
    public void popBackstackToHome() {
    	int fmBackStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
    	if (fmBackStackEntryCount > 0) {
			for (int i = fmBackStackEntryCount - 1; i >= 0; i--) {
				FragmentManager.BackStackEntry entryAt = getSupportFragmentManager().getBackStackEntryAt(i);
				String name = entryAt.getName();
				if (name == null) {
					name = "";
				}
				if (name.contains(HomeFragment.TAG)) {
					return;
				}

				getSupportFragmentManager().popBackStack();
			}
		}
	}

    /**
     * Each key passes through an ordered chain and the first handler that consumes it ends the
     * call. Remote mapping comes first, then the duplicate filter, then EAS, stream saver, loading
     * screen, guidance, exit, fullscreen info, stop, menu and TV keys, then the framework, and
     * channel and background-playback keys last.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent originalEvent) {

        final KeyEvent event = BrandingRemoteKeyTransformer.transform(RemoteControllerKeyHandler.getKey(originalEvent));

        // A rejected duplicate is consumed outright, so no handler and not even the framework sees
        // it.
        boolean valueSet = LAST_KEY.setIfNew(event);
        if(!valueSet) {
            return true;
        }

        // Every accepted key resets the binge counter and the idle clock used by isUserIdle and
        // cleanupData.
        setUserActive();

        // The HOME key-up following a "content/home" launch is swallowed once; any other key
        // clears the flag.
        if(skipNavigateHomeKeyWhenAppWasInBackground && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
            return true;
        }
        skipNavigateHomeKeyWhenAppWasInBackground = false;

        // The EAS fragment handles keys only when an EAS is active, the info fragment is not
        // waiting for a key-up, and either the EAS channel is not playing or the player is in
        // front.
        boolean isEasActive = TvChannelUnit.ChannelType.isEasChannel(getPlaybackFragment().getCurrentPlayback());
        boolean easHandling = !fullScreenInfoFragment.isExpectingKeyUpEvent()
                && mEASController != null && mEASController.isEasActive()
                && ((!isEasActive) || viewSwitcher.getDisplayedChild() == INDEX_PLAYBACK_VIEW)
                && mEASFragment != null;

        if(easHandling && mEASFragment.dispatchKeyEvent(event, isEasActive)) return true;

        if (streamSaverActivityHelper.handleKey(event)) return true;
        if (customLongPressHandle(event)) return true;

        // While the loading screen shows, every key except BACK is consumed without an action.
        if(LoadingFragment.isShowing(getSupportFragmentManager()) && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            ItvLog.d(TAG, "LoadingFragment is on display. Blocking all key press except BACK key");
            return true;
        }

        if (GuidanceContainerFragment.handleKeyEventsOnSelectionVisible(this, event)) {
            return true;
        }

        // During a PPV purchase, back in playback is passed to the purchase UI but not consumed,
        // so the chain continues.
        if(isPlaybackToFront() && PpvUiMgr.getInstance().isPurchaseProcessInProgress() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            PpvUiMgr.getInstance().handleBackKey();
        }

        if(handleExitKey(event)) {
            return true;
        }

        // With the player in front, the info fragment gets the key unless the keypad is open or
        // the key is a channel number, which onKeyUp handles.
        if(isPlaybackToFront() && !mKeypadChannelSwitchView.isVisible() && !KeypadChannelSwitchView.isChannelNumberKey(event.getKeyCode()) &&
                fullScreenInfoFragment.dispatchKeyEvent(event, playbackFragment.isControlsOverlayVisible())) {
            return true;
        }

        if(isStopPressed(event)) {
            return true;
        }

        if (handleOpenMenu(event)) {
            return true;
        }
        if (handleBackToLive(event)) {
        	return true;
        }

        // Back while the PIN screen is on top cancels it and returns to the player; the key still
        // continues to the framework.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	if(isFragmentWithTagShown("UnlockParentalFragment")) {
				Fragment parentalFragment = getSupportFragmentManager().findFragmentByTag("UnlockParentalFragment");
				if (parentalFragment instanceof ParentalFragment) {
					bringPlaybackToFront();
					((ParentalFragment) parentalFragment).cancelParentalFragment();
				}
			}
		}
		// Only keys the framework leaves unhandled reach the channel keys and the
		// background-playback buttons.
		boolean result = super.dispatchKeyEvent(event);
        if(!result) {
            if (handleChannelKeys(event)) {
                return true;
            }

			boolean toFront = playbackFragment.isActive() && PlaybackFragment.isAdditionalButtonActionInBackgroundPlayback(event.getKeyCode());
			if (toFront) {
				if (playbackFragment.dispatchKeyEvent(event))
				{
				    result = true;
                }
			}
		}
        return result;
    }

    /**
     * Consumes both the down and up events of channel keys but acts only on down. Keys from
     * outside the app start the last channel; otherwise, with playback running behind another
     * view, any PIN screen is dismissed, VOD switches back to live, and the player comes to the
     * front.
     */
    private boolean handleChannelKeys(KeyEvent event) {
    	if (playbackFragment == null || fullScreenInfoFragment == null)
    		return false;

		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP) {
			if (isKeyCodeCommingFromOutsideApp) {
				if (down) {
					fullScreenInfoFragment.setSkipHandlingForKeyEvent(true);
					fullScreenInfoFragment.playLastChannelOrFirstAvailable();
					bringPlaybackToFront();
				}
				return true;
			} else if (!isPlaybackToFront() && playbackFragment.isActive()) {
				if (down) {
					if (isFragmentWithTagShown("UnlockParentalFragment")) {
						getSupportFragmentManager().popBackStack();
						fullScreenInfoFragment.hideScheduleInfoIfPresented();
					}
					fullScreenInfoFragment.setSkipHandlingForKeyEvent(true);
					if (fullScreenInfoFragment.isCurrentPlayableVOD()) {
						bringPlaybackToFront();
						fullScreenInfoFragment.playLastChannelOrFirstAvailable();
					} else {
						bringPlaybackToFront();
					}
				}
				return true;
			}
		}

        return false;
    }

    /**
     * Handles ESCAPE on key-up: keys from outside the app start the last channel, and active
     * playback comes to the front with info and controls hidden. Both events are consumed only
     * when the key came from outside or playback is active.
     */
    private boolean handleExitKey(KeyEvent event) {
    	if (fullScreenInfoFragment == null || playbackFragment == null) {
    		return false;
		} else if(mKeypadChannelSwitchView.isVisible() || KeypadChannelSwitchView.isChannelNumberKey(event.getKeyCode())) {
			return false;
		}

        boolean handleExitKey = false;

        if(event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            handleExitKey = true;

            if(event.getAction() == KeyEvent.ACTION_UP) {
                if(isKeyCodeCommingFromOutsideApp) {
                    // key sent from outside the app goes to live tv on the last channel
                    fullScreenInfoFragment.playLastChannelOrFirstAvailable();
                }
                if(playbackFragment.isActive()) {
                    bringPlaybackToFront();
                    fullScreenInfoFragment.hideScheduleInfoIfPresented();
                    playbackFragment.hideControlsOverlay(false);
                }
            }
        }

        handleExitKey = handleExitKey && (isKeyCodeCommingFromOutsideApp || playbackFragment.isActive());
        return handleExitKey;
    }

    /**
     * Starts the default channel without bringing the player forward when the key came from
     * outside, and always clears the flag.
     */
    public void tryPlayFirstChannelIfComingFromOutside() {
        if(isKeyCodeCommingFromOutsideApp) {
            fullScreenInfoFragment.playDefaultChannelOrFirstAvailable(new ExtraStartPlaybackParams()
					.setDontBringPlaybackToFront(true));
        }
        isKeyCodeCommingFromOutsideApp = false;
    }

    /**
     * MENU with a home present pops back to home and opens the headers on key-down; both events
     * are consumed. Without a home, MENU passes on.
     */
    public boolean handleOpenMenu(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
        	final HomeFragment homeFragment = getHomeFragment();
        	if (homeFragment != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					popBackstackToHome();
					showNavigation();
					homeFragment.startHeadersTransition(true);
				}
				return true;
			}
        }
        return false;
    }

    /**
     * The TV key while active playback is in front switches to the last channel on key-down and
     * consumes both events.
     */
    public boolean handleBackToLive(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_TV && isPlaybackToFront() && fullScreenInfoFragment != null && playbackFragment != null && playbackFragment.isActive()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				fullScreenInfoFragment.playLastChannelOrFirstAvailable();
			}
			return true;
		}
		return false;
	}

	/**
	 * Number keys open the channel keypad either over live channel playback with no guidance or
	 * purchase in progress, or on the EPG while the headers menu is closed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keypadAllowed = (isPlaybackToFront()
				&& GuidanceContainerFragment.getInstance(getSupportFragmentManager()) == null
				&& fullScreenInfoFragment.isChannelPlayback()
				&& !PpvUiMgr.getInstance().isPurchaseProcessInProgress())
				|| (isEpgToFront() && !isShowingHeadersMenu());
		if (keypadAllowed && KeypadChannelSwitchView.isKeypadChannelSwitchKey(keyCode)) {
			showKeypadChannelSwitchView(keyCode);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A delete key never opens a hidden keypad; keys reach the view only while it is visible.
	 */
	private void showKeypadChannelSwitchView(int keyCode) {
		if (!KeypadChannelSwitchView.isDelKey(keyCode)) {
			mKeypadChannelSwitchView.setVisibility(View.VISIBLE);
		}
		if (mKeypadChannelSwitchView.getVisibility() == View.VISIBLE) {
			mKeypadChannelSwitchView.onKeyUp(keyCode);
		}
	}

	/**
	 * MEDIA_STOP is always consumed, on both down and up; playback stops unless it is live TV.
	 */
	private boolean isStopPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (playbackFragment != null) {
				playbackFragment.stopPlaybackIfNotLiveTv();
			}
			return true;
		}
		return false;
	}

	private void stopInactiveEventRunnable() {
		if (playbackFragment != null && playbackFragment.getView() != null) {
			playbackFragment.getView().removeCallbacks(mInactiveEventRunnable);
		}
	}

	/**
	 * Cancels any pending hide and posts a new one AUTO_HIDE_CONTROLS_MS later, only when
	 * auto-hiding is allowed and the overlay is currently visible.
	 */
	private void autoHideTrickplayBar() {
		if (playbackFragment != null && playbackFragment.allowAutoHideControlsOverlay()) {
			stopInactiveEventRunnable();
			if (playbackFragment != null && playbackFragment.getView() != null
					&& playbackFragment.isControlsOverlayVisible()) {
				playbackFragment.getView().postDelayed(mInactiveEventRunnable, AUTO_HIDE_CONTROLS_MS);
			}
		}
	}

	/**
	 * Compares the current child's view id, so the checks hold whichever index the child occupies.
	 */
	public boolean isMainViewToFront() {
	    return viewSwitcher.getCurrentView().getId() == R.id.main;
    }

    public boolean isPlaybackToFront() {
	    return viewSwitcher.getCurrentView().getId() == R.id.activity_playback_container;
    }

    public boolean isSecondaryViewToFront() {
	    return viewSwitcher.getCurrentView().getId() == R.id.secondary;
    }

    /**
     * Picks backgrounds (transparent behind video details, translucent main while playing), then
     * shows the secondary child when it holds a fragment and the main child otherwise.
     */
    public void showNavigation() {
	    if (isDetailsInfoShown()) {
	    	secondaryContainer.setBackgroundColor(Color.TRANSPARENT);
		} else {
            mainContainer.setBackgroundColor(hasPlayback() ? bgTranslucent : bgOpaque);
            secondaryContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color
                .common_background_secondary_translucent_playback, null));
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.secondary);

        if (currentFragment == null) {
            ItvLog.d(TAG, "showNavigation() hasPlayback(): " + hasPlayback());
            setDisplayedChild(INDEX_MAIN_VIEW);
        } else {
            showSecondaryView();
        }
    }

	private void showSecondaryView() {
		ItvLog.d(TAG, "showSecondaryView()");
		setDisplayedChild(INDEX_SECONDARY_VIEW);
	}

	private boolean isDetailsInfoShown() {
		return isFragmentWithTagShown("VideoDetailsFragment");
	}

	private boolean isSmartHighlightShown() {
		return isFragmentWithTagShown("SmartHighlightHome");
	}

	/**
	 * Name of the top back-stack entry, or "" when the stack is empty or the entry has no name, so
	 * callers can use equals without null checks. Fragments added without a back-stack entry are
	 * not seen here.
	 */
	private String getTopFragmentName() {
		FragmentManager fm = getSupportFragmentManager();
		String name = fm.getBackStackEntryCount() > 0 ? fm.
				getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName() : null;
		if (name == null) name = "";
		return name;
	}

	private boolean isFragmentWithTagShown(String tag) {
		String currentFragment = getTopFragmentName();
		return currentFragment.equals(tag);
	}

	/**
	 * Chooses a theme from the top entry while the secondary child is shown: seasons and series
	 * use VodSeriesTheme, filters use GridTheme, video details use the fragment's own theme, and
	 * anything else, or any other child, uses AppTheme. The video-details case casts the secondary
	 * fragment, relying on that tag naming a VideoDetailsFragment.
	 */
	private void setCurrentTheme() {
		int newTheme;
		if (viewSwitcher.getDisplayedChild() == INDEX_SECONDARY_VIEW) { // secondary fragment
			FragmentManager fm = getSupportFragmentManager();
			String currentFragment = getTopFragmentName();
			int mode = -1;
			switch (currentFragment) {
				case "LiveSeasonsFragment":
					mode = 0; break;
				case "VideoDetailsFragment":
					mode = 3; break;
				case "VodFiltersFragment":
					mode = 2; break;
				case "VodSeriesFragment":
					mode = 1; break;
			}
			if (mode == 0 || mode == 1) {
				newTheme = R.style.VodSeriesTheme;
			} else {
				if (mode == 2) {
					newTheme = R.style.GridTheme;
				} else if (mode == 3) {
					newTheme = ((VideoDetailsFragment) fm.findFragmentById(R.id.secondary)).getTheme();
				} else {
					newTheme = R.style.AppTheme;
				}
			}
		} else {
			newTheme = R.style.AppTheme;
		}

		setTheme(newTheme);
	}

	@Override
	public void setTheme(int resid) {
			super.setTheme(resid);
	}

	public void disableInappPip(boolean condition) {
		if (inappPipHelper != null) {
			inappPipHelper.setDisabled(condition);
		}
	}

	@Override
	public void activateDeactivateInappPip() {
		inappPipHelper.activateDeactivateInappPip();
	}

    /**
     * Switching the child also schedules a PiP refresh, applies the theme and tells the info
     * fragment about z-order. Playback visibility is updated on every call, even without a change.
     * Showing playback clears the fullscreen-return flag; going from playback to secondary
     * refreshes the secondary screen; going to main clears the background and refreshes home.
     */
    private void setDisplayedChild(int index) {
    	int previousChild = viewSwitcher.getDisplayedChild();
    	boolean changed = previousChild != index;
    	boolean mainShown = index == INDEX_SECONDARY_VIEW;

    	if(changed) {
			ItvLog.d(TAG, "setDisplayedChild: " + index);
    		viewSwitcher.setDisplayedChild(index);
    		notifyInappPipFullscreenVisiblityChange();
			setCurrentTheme();
            if (fullScreenInfoFragment != null) {
                fullScreenInfoFragment.playbackZOrderChanged();
            }
		}

		if (index == INDEX_PLAYBACK_VIEW) {
    		setGoBackToFullscreen(false);
		}
    	updatePlaybackVisibility();
    	if(changed) {
			if (mainShown && previousChild == INDEX_PLAYBACK_VIEW) {
				refreshSecondaryView();
			}

			if (index == INDEX_MAIN_VIEW) {
				clearBackground();
				refreshHome();
			}

			notifyDisplayedIndexChanged(index);
		}
    }

    /**
     * Passes the new index to home's current main fragment when it listens for index changes and
     * has a view.
     */
    private void notifyDisplayedIndexChanged(int index) {
    	HomeFragment homeFragment = getHomeFragment();
    	if(homeFragment != null) {
    		Fragment mainFragment = homeFragment.getCurrentMainFragment();
    		if (mainFragment instanceof MainSecondaryPlaybackIndexListener && mainFragment.getView() != null) {
    			MainSecondaryPlaybackIndexListener mainSecondaryPlaybackIndexListener = (MainSecondaryPlaybackIndexListener) mainFragment;
    			mainSecondaryPlaybackIndexListener.onIndexViewChanged(index);
			}
		}
	}

    /**
     * Video is hidden while the secondary child shows and there is no playback, or video details
     * or smart highlights are on top; in every other case it is shown full size.
     */
    public void updatePlaybackVisibility() {
        boolean mainShown = viewSwitcher.getDisplayedChild() == INDEX_SECONDARY_VIEW;
        // hidePlayback when not hasPlayback or playback is shorted behind the Details Fragment
        if ((mainShown && (!hasPlayback() || isDetailsInfoShown() || isSmartHighlightShown()))) {
            hidePlayback();
        } else {
            unhidePlayback();
        }

    }

    /**
     * Moves the video parent almost off screen, leaving a 4 by 4 pixel corner: on a 1920 by 1080
     * screen the margins become 1916 left and 1076 top. It does nothing while the player is in
     * front or in-app PiP is active.
     */
    public void hidePlayback() {
		if (isPlaybackToFront() || inappPipHelper.isInappPipActivated()) {
			return;
		}
        ItvLog.d(TAG, "hidePlayback()");
        ViewGroup.MarginLayoutParams videoLayoutParams = getMarginParams();
        videoLayoutParams.setMargins(mScrenWidth - 4, mScreenHeight - 4, 0, 0);
        mVideoParent.setLayoutParams(videoLayoutParams);
    }

    /**
     * Restores full-size video by zeroing the margins, except while in-app PiP controls the
     * video's placement.
     */
    public void unhidePlayback() {
    	if (inappPipHelper.isInappPipActivated()) {
			return;
		}
        ItvLog.d(TAG, "unhidePlayback()");

        ViewGroup.MarginLayoutParams videoLayoutParams = getMarginParams();
        videoLayoutParams.setMargins(0, 0, 0, 0);
        mVideoParent.setLayoutParams(videoLayoutParams);
    }

    /**
     * Parameters that are not margin parameters are wrapped in new ones with the same width and
     * height, so the margins can be set either way.
     */
    private ViewGroup.MarginLayoutParams getMarginParams() {
        ViewGroup.LayoutParams lp = mVideoParent.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams ?
                (ViewGroup.MarginLayoutParams) lp :
                new ViewGroup.MarginLayoutParams(lp.width, lp.height);
    }

    /**
     * In order: close the guidance container, save the bookmark, dismiss the binge overlay, then
     * hide schedule info; only when no info was hidden does back leave the player for the
     * navigation.
     */
    private void onPlaybackBackPressed() {
    	if (getChooserFragment() != null) {
    		getSupportFragmentManager().popBackStack();
    		return;
		}
    	if (playbackFragment != null && playbackFragment.isActive()) {
    		playbackFragment.updateBookmark();
		}
    	if (playbackFragment != null && playbackFragment.isBingeVisible()) {
    		playbackFragment.dismissBinge();
    		return;
		}
    	if (!hideScheduleInfo()) {
    		showNavigation();
		}
	}

	public CommonInfo getCurrentPlayback() {
		if (playbackFragment != null) {
			return playbackFragment.getCurrentPlayback();
		}
		return null;
	}

	public boolean currentPlaybackIsAdult() {
		CommonInfo currentPlayback = getCurrentPlayback();
		return currentPlayback != null && currentPlayback.isAdultOrRatingIsAdult();
	}

    /**
     * Assumes the playback fragment exists, which onCreate ensures.
     */
    public boolean hasPlayback() {
    	return playbackFragment.isActive();
    }

    public HomeFragment getHomeFragment() {
		return HomeFragment.getHomeFragment(getSupportFragmentManager());
	}

    private EpgFragment getEpgFragment() {
    	HomeFragment homeFragment = getHomeFragment();
    	return homeFragment != null ? homeFragment.getEpgFragment() : null;
	}

	/**
	 * True only when the main child is in front and home currently holds an EPG.
	 */
	private boolean isEpgToFront() {
		return isMainViewToFront() && getEpgFragment() != null;
	}

    public boolean isShowingHeadersMenu() {
		HomeFragment homeFragment = getHomeFragment();
		return homeFragment != null && homeFragment.isShowingHeaders();
	}

    public void selectHome() {
		HomeFragment homeFragment = getHomeFragment();
    	if(homeFragment != null) {
    		popBackstackToHome();
    		showNavigation();

            homeFragment.selectHome();
            homeFragment.startHeadersTransition(true);

        }
	}

    /**
     * The headers transition waits 300 ms and runs only if the activity is still resumed by then.
     */
    public void selectEpgFragment() {
        HomeFragment homeFragment = getHomeFragment();
        if(homeFragment != null) {
            popBackstackToHome();
            showNavigation();
            homeFragment.selectEPG();
            handler.postDelayed(() -> {
                final Lifecycle.State state = getLifecycle().getCurrentState();
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    homeFragment.startHeadersTransition(false);
                }
                }, 300);
        }

    }

    /**
     * With the EPG already in front and headers closed, the guide key brings back the player or
     * opens the headers; otherwise it opens the EPG on the current or first schedule. Either way,
     * a key from outside the app then starts the default channel.
     */
    public void handleGuideKeyPress() {
		boolean adoptMode = isEpgToFront();
		boolean hasPlayback = hasPlayback();
		HomeFragment homeFragment = getHomeFragment();
		if (homeFragment != null) {
			if (adoptMode && !homeFragment.isShowingHeaders()) {
				if (hasPlayback) {
					bringPlaybackToFront();
				} else {
					homeFragment.startHeadersTransition(true);
				}
			} else {
				EpgFragment epgFragment = getEpgFragment();
				if (epgFragment != null) {
					epgFragment.selectCurrentOrFirstSchedule(true);
				}
				selectEpgFragment();
			}

			tryPlayFirstChannelIfComingFromOutside();
		}
	}

	/**
	 * Requires both the session flag and the session data's smart-highlight support.
	 */
	public Boolean isSmartHighlightEnabled(){
		boolean isSmartHighlightEnabled = session.isSmartHighlightEnabled();
		if (isSmartHighlightEnabled) {
			return ItvSession.getInstance().getSessionData().hasSmartHighlights();
		}
		return isSmartHighlightEnabled;

	}

    public Boolean isSmartHighlightEndUserPromptShown(){
        return session.isSmartHighlightPromptShowed();
    }

	public void selectVod() {
		HomeFragment homeFragment = getHomeFragment();
		if (homeFragment != null) {
			popBackstackToHome();
			showNavigation();
			homeFragment.selectHeader(false, true, Stripe.ContentType.VOD);
		}
	}

	public void selectRecordings() {
		HomeFragment homeFragment = getHomeFragment();
		if (homeFragment != null) {
			popBackstackToHome();
			showNavigation();
			homeFragment.selectHeader(false, false, Stripe.ContentType.RECORDINGS);
		}
	}

	/**
	 * Replaces the main container without a back-stack entry, so back does not return to the login
	 * screens.
	 */
	private void showUpdateFragment(String message) {
		Fragment updateFragment = UpdateFragment.newInstance(message);
		getSupportFragmentManager().beginTransaction().replace(R.id.main, updateFragment).commit();
	}

	private void showUpdateFragment(String title, String message, String button, boolean showConsequencesPopup) {
		Fragment updateFragment = UpdateFragment.newInstance(title, message, button, showConsequencesPopup);
		getSupportFragmentManager().beginTransaction().replace(R.id.main, updateFragment).commit();
	}

    /**
     * Account, device and general commands resync the session after a delay, channel commands
     * reload the lineup, and PPV commands go to the purchase UI; other command types are only
     * logged.
     */
    @Override
    public void onResyncCommandReceived(StbManager.ResyncCommand command) {
        ItvLog.d(TAG, "Resync command received: " + command.toString());
        switch(command.getType()) {
            case ACCOUNT:
            case DEVICE:
            case GENERAL:
                resyncSession(true);
                break;
            case CHANNELS:
                resyncEpgChannelLineup();
                break;
            case PPV:
                ItvLog.i(TAG, "PPV Live: MSCS PPV Resync Command is received\n");
                ItvLog.d(TAG, "PPV Live: MSCS PPV Payload : "  + (command.payLoad.isEmpty()? "No payload received":command.payLoad));
                PpvUiMgr.getInstance().processPpvResyncCommand(command);
                break;
        }
    }

    /**
     * Runs only while the main child is in front and home exists, and reads the account from
     * managers, so it needs a completed login.
     */
    private void refreshHome() {
        if (isMainViewToFront()) {
            HomeFragment homeFragment = getHomeFragment();
            if (homeFragment != null) {
                homeFragment.refresh();
                homeFragment.onUserUpdated(managers.sessionData.getCurrentAccount());
            }
        }
    }

    private void refreshSecondaryView() {
        if (isSecondaryViewToFront()) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment currentFragment = fm.findFragmentById(R.id.secondary);
			if(currentFragment instanceof Refreshable) {
				Refreshable refreshable = (Refreshable) currentFragment;
				refreshable.refresh();
			}
        }
    }

	private void refreshEpgFragment() {
		EpgFragment epgFragment = getEpgFragment();
		if (epgFragment != null) {
			epgFragment.refresh();
		}
	}

    /**
     * Reloads the lineup through a session promise and refreshes the EPG in the UI callback; the
     * promise is held, so a stop drops the refresh. Before login nothing happens.
     */
    private void resyncEpgChannelLineup() {
    	if(managers == null) {
    	    return;
        }
		Promise.UICallback<Void> resyncEpgChannelLineUpCallback = new Promise.UICallback<Void>(this) {
			@Override
			protected void onArrival(Void channels) {
				ItvLog.d(TAG,"resyncEpgChannelLineup");
				refreshEpgFragment();
			}

			@Override
			protected void onError(Exception e) {
				ItvLog.e(TAG, "Can't resync channel lineup", e);
			}
		};
		Callable<Void> resyncEpgChannelLineupAction = () -> {
			managers.epg.reloadChannelLineup();
			return null;
		};
        hope(session.makePromise("resyncEpgChannelLineup", resyncEpgChannelLineupAction))
                .subscribe(resyncEpgChannelLineUpCallback);
    }

    /**
     * Delayed or immediate resync; in both cases mResyncCallback is attached again, because onStop
     * cleared it.
     */
    public void resyncSession(boolean delayed) {
    	if (delayed) {
            session.resyncDelayed();
		} else {
    		session.resyncImmediate();
		}
		resumeResync();
	}

    private void resumeResync() {
        session.setResyncCallback(mResyncCallback);
    }

    /**
     * Refreshes the screens, re-registers the companion device, and replays any active playback
     * with positions of -2 under the current play mode, so the player picks up the updated
     * session.
     */
    public void RefreshAfterResync(ManagerHolder managers) {
		HomeFragment homeFragment = getHomeFragment();

		if(homeFragment != null) {
			homeFragment.refresh();
			refreshSecondaryView();
		}
		if(managers.sessionData.hasPlayback()) {
			managers.sessionData.getInfoProvider().setCompanionDevice(getCurrentScreenDevice());
		}

		if(playbackFragment.isActive()) {
			fullScreenInfoFragment.play(playbackFragment.getCurrentPlayback(), null, playbackFragment.getCurrentPlayMode(), -2, -2, false, null);
		}
		AndroidTvApp.getInstance().setSessionExpireListener(this);
    }

    /**
     * A result for request code 342 restarts the activity and asks for an immediate resync.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 342) {
            restartActivity();
            resyncSession(false);
        }
    }

    public void updateRecentlyWatchedFragment() {
    	recentlyWatchedFragment.update();
    }

    public void switchChannel(CommonInfo gridPlayable) {
    	fullScreenInfoFragment.playChannel(gridPlayable);
    }

    public void hideRecentlyWatchedFragment(boolean animate) {
    	if (recentlyWatchedFragment != null && recentlyWatchedFragment.getView() != null) {
			recentlyWatchedFragment.hide(animate);
		}
    }

	public void showRecentlyWatchedFragment(boolean animate) {
		if (recentlyWatchedFragment != null && recentlyWatchedFragment.getView() != null) {
			recentlyWatchedFragment.show(animate);
		}
	}

	@Override
	public void playbackMute() {
		if (playbackFragment != null) {
			playbackFragment.mute();
		}
	}

	@Override
	public void playbackUnmute() {
		if (playbackFragment != null) {
			playbackFragment.unmute();
		}
	}

	/**
	 * Stream-saver prompts are skipped while an EAS channel plays or the crawler runs.
	 */
	public boolean needStreamSaverSkip() {
		return TvChannelUnit.ChannelType.isEasChannel(getPlaybackFragment().getCurrentPlayback()) ||
				(mEASController != null && mEASController.isCrawlerRunning());
	}

	/**
	 * The jump-to-EAS hint shows only when an EAS is active, no crawler runs, the viewer has not
	 * switched to the EAS channel and it is not playing. It is created once with the EAS channel
	 * number, and the EPG hint is hidden because both anchor on the view switcher.
	 */
	private void updateEasPopup() {
		if(mEASController != null && mEASController.isEasActive() && !mEASController.isCrawlerRunning()
				&& !mEASController.isSwitchedToEasChannel() && !TvChannelUnit.ChannelType.isEasChannel(getPlaybackFragment().getCurrentPlayback())) {
			if(popupWindowBackToEas == null) {
				String text = getString(R.string.jump_to_eas_hint, mEASController.getEasCommand().getEasChannel().getChannelNumber());
				popupWindowBackToEas = new UserHintPopupWindow(this, text);
			}
			popupWindowBackToEas.showAtLocation(viewSwitcher);
			setEpgNavigationHintVisible(false);
		} else {
			dismissEasPopup();
		}
		ItvLog.d(TAG, "updateEasPopup() visible:" + (popupWindowBackToEas != null));
	}

	private void dismissEasPopup() {
		if (popupWindowBackToEas != null) {
			popupWindowBackToEas.dismiss();
			popupWindowBackToEas = null;
		}
	}

	/**
	 * The EPG hint is hidden on request, and shown only when it is not already showing and no EAS
	 * hint exists.
	 */
	@Override
	public void setEpgNavigationHintVisible(boolean visible) {
		if (popupWindowBackToNow != null && popupWindowBackToNow.isShowing() && !visible) {
			popupWindowBackToNow.dismiss();
		} else if ((popupWindowBackToNow == null || !popupWindowBackToNow.isShowing()) && visible && popupWindowBackToEas == null) {
			if (popupWindowBackToNow == null) {
				String text = getString(R.string.jump_to_now_hint);
				popupWindowBackToNow = new UserHintPopupWindow(this, text);
			}
			popupWindowBackToNow.showAtLocation(viewSwitcher);
		}
	}

	/**
	 * Applies the mute state captured before the EAS; without a snapshot nothing changes.
	 */
	private void restorePreEasMuteState() {
		if (mPreEasState != null) {
			if (mPreEasState.isPlayerMuted) {
				playbackMute();
			} else {
				playbackUnmute();
			}
		}
	}

	/**
	 * Swaps to the EAS channel lineup while an EAS is active and back otherwise, then refreshes
	 * the EPG.
	 */
	private void updateChannelLineup() {
		if (mEASController != null && mEASController.isEasActive()) {
			managers.epg.setChannelLineup(managers.epg.getEasChannelLineup());
		} else {
			managers.epg.restoreChannelLineup();
		}
		refreshEpgFragment();
	}

	public void setGoBackToFullscreen(boolean goBackToFullscreen) {
		this.goBackToFullscreen = goBackToFullscreen;
	}

	public void setFullscreenBackStackEntryCount(int fullscreenBackStackEntryCount) {
		this.fullscreenBackStackEntryCount = fullscreenBackStackEntryCount;
	}

	public void hideFullScreenControls() {
		if (playbackFragment != null) {
			playbackFragment.hideControlsOverlay(true);
		}
	}

	public boolean focusOnPlayPauseButton() {
		if (playbackFragment != null) {
			return playbackFragment.focusOnPlayPauseButton();
		}
		return false;
	}

	public boolean allowChildFragmentReceiveFocus() {
		return !isShowingHeadersMenu();
	}

    /**
     * Reacts to the controller's EAS lifecycle: start adds the overlay fragment and swaps the
     * lineup, switch and signal capture the pre-EAS state, stop restores state and decides what
     * plays next, and key blocking handles the alert sound.
     */
    private EASListener mEasListener = new EASListener() {
        private String TAG = "SingleActivity.EASListener";

        // The snapshot is taken only once per EAS, by whichever of switch or signal comes first,
        // so later calls do not overwrite the original state.
        private void initPreEasState() {
            if (mPreEasState == null) {
                mPreEasState = new UIState();
                CustomPlayerAdapter playerAdapter = getPlaybackFragment().getPlayerAdapter();
                mPreEasState.isSubtitlesEnabled = playerAdapter.isSubsEnabled();
                mPreEasState.isPlayerMuted = playerAdapter.isMuted();
                mPreEasState.lastPlayable = getPlaybackFragment().getCurrentPlayback();
                mPreEasState.lastPlayMode = getPlaybackFragment().getCurrentPlayMode();
                mPreEasState.lastDisplayedChild = viewSwitcher.getDisplayedChild();
            }
        }

        private boolean isEasFragmentAdded() {
            return mEASFragment != null && mEASFragment.isAdded();
        }

        // The EAS fragment is created once and added again whenever it is not attached.
        @Override
        public void onEasStart() {
            ItvLog.d(TAG, "onEasStart()");
            if (!isEasFragmentAdded()) {
                if (mEASFragment == null) {
                    mEASFragment = new EASFragment();
                    mEASFragment.setEASListener(this);
                    mEASFragment.setEasController(mEASController);
                    mEASFragment.setInfoVisibilityListener(playbackFragment);
                }
                getSupportFragmentManager().beginTransaction().add(R.id.activity_main_view, mEASFragment, "EASFragment").commit();
            }
            updateChannelLineup();
            updateEasPopup();
            streamSaverActivityHelper.onShowEasPopup();
        }

        // Raises the volume to at least 70 percent. With max 15 and current 8, 8/15 = 0.53 is
        // below 0.7, so the volume becomes ceil(10.5) = 11; a maximum of 0 is left alone.
        @Override
        public void onEasSwitchToChannel(StbManager.EASCommand command) {
            initPreEasState();
            startPlayback(SingleActivity.this, command.getEasChannel(), 0, PlayMode.LIVE);
            playbackUnmute();
            AudioManager am = ((AudioManager) getSystemService(AUDIO_SERVICE));
            int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (max > 0 && 0.7f > (float)current / max) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(max * 0.7f),
                        AudioManager.FLAG_SHOW_UI);
            }
            mEASFragment.switchToChannel();
        }

        // Subtitles are switched off during the alert; the snapshot keeps the earlier setting for
        // onEasStop.
        @Override
        public void onEasSignal(StbManager.EASCommand command) {
            initPreEasState();
            getPlaybackFragment().getPlayerAdapter().setSubsEnabled(false);
            if (playbackFragment.isActive()) {
                bringPlaybackToFront();
            }

            mEASFragment.signal(command);
        }

		// Removes the overlay once the controller reports no active EAS and restores mute and
		// subtitles. If the EAS channel is still playing, the key decides the next item: BACK or
		// STOP return to the previous live item or its details, channel keys move from the first
		// EAS-type channel, and any other key replays the previous item.
		@Override
        public void onEasStop(int keycode) {
            boolean isEasFragmentAdded = isEasFragmentAdded();
            if (isEasFragmentAdded) {
                mEASFragment.stopEas();
            }
            if (!mEASController.isEasActive()) {
                if (isEasFragmentAdded) {
                    getSupportFragmentManager().beginTransaction().remove(mEASFragment).commit();
                }

                updateChannelLineup();
            }

            if(mPreEasState != null) {
                restorePreEasMuteState();
                if (mPreEasState.isSubtitlesEnabled) {
                    getPlaybackFragment().getPlayerAdapter().setSubsEnabled(true);
                }
            }

            // A value of -1 means the displayed child is left unchanged.
            int displayedChild = mPreEasState != null ?
                    mPreEasState.lastDisplayedChild : -1;
            if (TvChannelUnit.ChannelType.isEasChannel(getPlaybackFragment().getCurrentPlayback())) {
                TvChannel[] easChannels = managers.epg.getEasChannelLineup();
                CommonInfo playable = null;
				PlayMode playMode = null;
                switch (keycode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
						if (mPreEasState != null) {
							if (mPreEasState.lastPlayMode == PlayMode.LIVE) {
								playable = mPreEasState.lastPlayable;
								playMode = mPreEasState.lastPlayMode;
							} else if (mPreEasState.lastPlayable != null) {
								presentDetails(mPreEasState.lastPlayable, null);
								displayedChild = INDEX_SECONDARY_VIEW;
							}
						}
						break;
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        // Example: in a lineup [EAS_A, News, Sports] the start index is 0, and
                        // CHANNEL_UP asks EpgDataManager for the next playable channel after it.
                        int easChannelIndexToStartFrom = -1;
                        for (int i = 0; i < easChannels.length; i++) {
                            if (easChannels[i].getChannelType() == TvChannelUnit.ChannelType.EAS) {
                                easChannelIndexToStartFrom = i;
                                break;
                            }
                        }
                        if (easChannelIndexToStartFrom > -1) {
                            displayedChild = INDEX_PLAYBACK_VIEW;
                            playable = keycode == KeyEvent.KEYCODE_CHANNEL_UP ?
                                    EpgDataManager.getNextPlayableChannel(easChannels, easChannelIndexToStartFrom, true) :
                                    EpgDataManager.getPrevPlayableChannel(easChannels, easChannelIndexToStartFrom, true);
                            playMode = PlayMode.LIVE;
                        }
                        break;
					default:
						if (mPreEasState != null) {
							playable = mPreEasState.lastPlayable;
							playMode = mPreEasState.lastPlayMode;
						}
                }

                if (playable != null && playMode != null) {
                    // play in background unless the player was in front
                    boolean autoPlay = displayedChild != INDEX_PLAYBACK_VIEW;
                    startPlayback(SingleActivity.this, playable, -2, playMode, false, -1, autoPlay, null);
                } else {
                    getPlaybackFragment().stopPlayback();
                    // Nothing to go back to: playback stops and the view stays where it is.
                    displayedChild = -1;
                }
            }
            mPreEasState = null;

            updateEasPopup();
            if (displayedChild != -1) {
                setDisplayedChild(displayedChild);
            }
        }

        // Any alert sound playing is released first. While keys are blocked and the crawler runs,
        // the player is muted and the raw alert sound loops; unblocking restores mute and, without
        // a crawler, subtitles.
        @Override
        public void onEasKeyBlock(boolean blocked) {
            if (mEasSoundPlayer != null) {
                mEasSoundPlayer.release();
                mEasSoundPlayer = null;
            }

            if (blocked) {
                if (mEASController.isCrawlerRunning()) {
                    playbackMute();
                    mEasSoundPlayer = MediaPlayer.create(SingleActivity.this, R.raw.eas_sound);
                    mEasSoundPlayer.setLooping(true);
                    mEasSoundPlayer.start();
                }
            } else {
                if (mPreEasState != null) {
                    restorePreEasMuteState();
                    if (mPreEasState.isSubtitlesEnabled && !mEASController.isCrawlerRunning()) {
                        getPlaybackFragment().getPlayerAdapter().setSubsEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onEasMenuKey() {
            ItvLog.d(TAG, "onEasMenuKey()");
            FragmentManager fm = getSupportFragmentManager();
            // Immediate pops run synchronously, so the loop ends once the secondary container is
            // empty or no back-stack entry is left to pop.
            while (fm.findFragmentById(R.id.secondary) != null) {
                if (!fm.popBackStackImmediate()) {
                    break;
                }
            }
            showNavigation();
            HomeFragment homeFragment = getHomeFragment();
            homeFragment.selectHome();
            homeFragment.startHeadersTransition(true);
        }
    };

    /**
     * Its result decides in onPlaybackBackPressed whether back also leaves the player.
     */
    @Override
    public boolean hideScheduleInfo() {
		return fullScreenInfoFragment.hideScheduleInfoIfPresented();
    }

    /**
     * With the player in front, gamepad shoulder buttons drive the media transport.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (isPlaybackToFront()) {
            return onPlayKeyDown(keyCode, keyEvent);
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * R1 and L1 skip and are consumed; L2 and R2 start rewind or fast-forward and also pass to the
     * framework.
     */
    private boolean onPlayKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            getMediaController().getTransportControls().skipToNext();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            getMediaController().getTransportControls().skipToPrevious();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            getMediaController().getTransportControls().rewind();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            getMediaController().getTransportControls().fastForward();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (isPlaybackToFront()) {
            return onPlayGenericMotionEvent(event);
        } else {
            return super.onGenericMotionEvent(event);
        }
    }

    /**
     * Example: a left trigger at 0.6 rewinds once; a reading of 0.48 keeps the latch; only when
     * both triggers fall below 0.45 can another press fire. The event always passes to the
     * framework too.
     */
    private boolean onPlayGenericMotionEvent(MotionEvent event) {
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON &&
                !gamepadTriggerPressed) {
            getMediaController().getTransportControls().rewind();
            gamepadTriggerPressed = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON &&
                !gamepadTriggerPressed) {
            getMediaController().getTransportControls().fastForward();
            gamepadTriggerPressed = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF &&
                event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF) {
            gamepadTriggerPressed = false;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Parental state is rechecked, interactively unless auto-play is set.
     */
    @Override
    public void onParentalCheck(CommonInfo video) {
        getFullScreenInfoFragment().recheckParental(video, !isAutoPlay());
    }

    public FullScreenPlaybackInfo getFullScreenInfoFragment() {
    	return fullScreenInfoFragment;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        inappPipHelper.onUserLeaveHint();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        inappPipHelper.onNormalPipModeChanged(isInPictureInPictureMode);
    }

    /**
     * The player comes to the front unless auto-play, a one-time background request or
     * continue-play applies; the one-time flag is consumed here.
     */
    @Override
    public void onPlaybackRequested(boolean isContinuePlay) {
        ItvLog.d(TAG, "onPlaybackRequested");
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            homeFragment.setGoFullscreenRowEnabled(true);
        }

        if (!isAutoPlay() && !oneTimePlaybackOnBackground && !isContinuePlay) {
            bringPlaybackToFront();
        }

        updateEasPopup();
        inappPipHelper.refreshInappPipMode(false);
        oneTimePlaybackOnBackground = false;
    }

    /**
     * Starting anything other than the EAS channel after switching to it ends the EAS and discards
     * the snapshot. Auto-play is cleared so later requests come to the front, and the EPG focuses
     * the playing program.
     */
    @Override
    public void onPlaybackStart() {
        if (!isPlaybackToFront()) {
            showNavigation();
        }
        if (mEASController != null && mEASController.isSwitchedToEasChannel()
                && !TvChannelUnit.ChannelType.isEasChannel(getPlaybackFragment().getCurrentPlayback())) {
            mPreEasState = null;
            mEASController.stopEas();
        }
        updateEasPopup();
        setAutoplay(getIntent(), false);
        selectCurrentProgram();
        if (fullScreenInfoFragment != null) {
            fullScreenInfoFragment.onPlaybackStart();
        }
    }

	@Override
	public void onPlaybackPause() {
        stopInactiveEventRunnable();
	}

	/**
	 * Returns home's top-ten fragment only when it is the current main fragment and has a view.
	 */
	public TopTenFragment getTopTenFragment() {
		HomeFragment homeFragment = getHomeFragment();
		if (homeFragment != null) {
			Fragment mainFragment = homeFragment.getCurrentMainFragment();
			if (mainFragment instanceof TopTenFragment && mainFragment.getView() != null) {
				return (TopTenFragment) mainFragment;
			}
		}

		return null;
	}

	private boolean isShowingTopTenFragment() {
		return getTopTenFragment() != null && isMainViewToFront();
	}

	/**
	 * Prefers the top-ten screen's last request and otherwise plays the last channel or the first
	 * available one.
	 */
	private void playLastAsset() {
		TopTenFragment topTenFragment = getTopTenFragment();
		if (topTenFragment != null) {
			topTenFragment.playLastRequestedBeforeTopTen();
		} else {
			fullScreenInfoFragment.playLastChannelOrFirstAvailableSafe();
		}
	}

    /**
     * The intent is reset, which also clears auto-play. When playback ended on its own or the
     * player was behind, the navigation shows and the last asset restarts in the background,
     * unless the stop source forbids it or top ten is showing.
     */
    @Override
    public void onFinishPlayback(boolean userAbandoned, ExtraStopPlaybackParams extraStopPlaybackParams) {
        ItvLog.d(TAG, "onFinishPlayback");
        if(playbackFragment != null) {
            setIntent(new Intent()); // drop the playback extras of the finished item
            playbackFragment.updatePlayable(null, null, null, 0, null);

            if (!userAbandoned || !isPlaybackToFront()) {
				fullScreenInfoFragment.updatePlayable(true);
				boolean showingTopTenFragment = isShowingTopTenFragment();
				showNavigation();
				if ((extraStopPlaybackParams == null || extraStopPlaybackParams.playbackStopSourceAllowAutoPlay())
						&& !showingTopTenFragment) {
					setAutoplay(getIntent(), true);
					playLastAsset();
				}
			}

			HomeFragment homeFragment = getHomeFragment();
			if (homeFragment != null) {
				homeFragment.setGoFullscreenRowEnabled(false);
			}
        }

        streamSaverActivityHelper.onFinishPlayback();
		inappPipHelper.onFinishPlayback();

		TopTenFragment topTenFragment = getTopTenFragment();
		if (topTenFragment != null) {
			topTenFragment.onFinishPlayback();
		}
		updateEasPopup();
		PpvUiMgr.getInstance().onFinishPlayback(getCurrentPlayback());
    }

    /**
     * Over an EAS channel the EAS info is shown instead of the schedule.
     */
    @Override
    public void showScheduleInfo() {
        if (isPlaybackToFront()) {
            if(TvChannelUnit.ChannelType.isEasChannel(playbackFragment.getCurrentPlayback())) {
            	mEASFragment.showEasInfo();
			} else {
				fullScreenInfoFragment.showScheduleInfoIfPresented();
			}
        }
    }

    @Override
    public void onControlsOverlayDisplayed() {
    	autoHideTrickplayBar();
	}

    /**
     * The flag is read by the next onPlaybackRequested, which keeps that playback behind the
     * navigation.
     */
    public void playCurrentPlaybackInBackground(Boolean playLastChanelInBackground) {
	this.oneTimePlaybackOnBackground = playLastChanelInBackground;
    }

    /**
     * Sets the one-time background flag before starting the channel so onPlaybackRequested keeps
     * the player behind.
     */
    @Override
    public void playLastChannelWithoutChangingPlayerZOrder() {
    	if (fullScreenInfoFragment != null) {
    		oneTimePlaybackOnBackground = true;
    		fullScreenInfoFragment.playLastChannelOrFirstAvailable();
		}
	}

    @Override
    public void playLastChannel() {
        if (fullScreenInfoFragment != null) {
            fullScreenInfoFragment.playLastChannel();
        }
    }

    @Override
    public void onControlsRowMoved(float oldValue) {
		if (fullScreenInfoFragment != null) {
			fullScreenInfoFragment.onDependantViewChanged(oldValue);
		}
	}

    @Override
    public void onControlsRowWillMove(boolean isOpening) {
		if (fullScreenInfoFragment != null) {
			fullScreenInfoFragment.onDependantViewWillChange(isOpening);
		}
	}

	@Override
	public void onAnalyticsEvent(List<PlayerAnalyticsEntry> data) {
		if (analyticsView != null) {
			analyticsView.setData(data);
		}
	}

    @Override
	public String getCurrentChannelLineupDisplayName() {
		if (fullScreenInfoFragment != null) {
			return fullScreenInfoFragment.getCurrentChannelLineupDisplayName();
		}
		return null;
	}

    @Override
    public boolean isRecentlyChannelsFocusedOnFistItem() {
        if (recentlyWatchedFragment != null && recentlyWatchedFragment.getView() != null) {
			return recentlyWatchedFragment.isFocusedToFirstItem();
		}

		return false;
	}

    @Override
    public void tryRecentlyChannelsFocusFirstItem() {
    	if (recentlyWatchedFragment != null && recentlyWatchedFragment.getView() != null) {
			recentlyWatchedFragment.tryFocusToFirstItem();
		}
	}

	/**
	 * On the EPG the channel's current schedule is selected; elsewhere the channel plays and its
	 * schedule info shows.
	 */
	@Override
	public void tuneToChannel(TvChannel channel) {
		EpgFragment epg = getEpgFragment();
		if (isEpgToFront() && epg != null) {
			epg.selectCurrentSchedule(channel, true, true);
		} else {
			fullScreenInfoFragment.playChannel(channel);
			fullScreenInfoFragment.showScheduleInfoIfPresented();
		}
	}

    public PlaybackFragment getPlaybackFragment() {
        return playbackFragment;
    }

	public void bringPlaybackToFront() {
		ItvLog.d(TAG, "bringPlaybackToFront() isAutoPlay: " + isAutoPlay());
		if(!isPlaybackToFront()) {
			setDisplayedChild(INDEX_PLAYBACK_VIEW);
		}
	}

    /**
     * Ignores a null intent.
     */
    public static void setAutoplay(Intent intent, boolean value) {
        if(intent != null) {
        	ItvLog.d(TAG, "setAutoPlay: " + value);
            intent.putExtra(EXTRA_AUTO_PLAY, value);
        }
    }

    private boolean isAutoPlay() {
        return isAutoPlay(getIntent());
    }

    /**
     * A null intent or a missing extra counts as no auto-play.
     */
    public static boolean isAutoPlay(Intent intent) {
        boolean isSet = intent != null && intent.getBooleanExtra(EXTRA_AUTO_PLAY, false);
        return isSet;
    }

    /**
     * With auto-play set, the player is moved to the front and the navigation is posted on top of
     * it. An active EAS clears auto-play instead of starting autoplay and in-app PiP.
     */
    public void onHomeEntrance() {
		if (isAutoPlay()) {
			bringPlaybackToFront();
			ItvSession.getInstance().postOnUIThread(this::showNavigation);
			if (mEASController != null && mEASController.isEasActive()) {
				setAutoplay(getIntent(), false);
			} else {
				getFullScreenInfoFragment().autoplay();
				inappPipHelper.tryEnterInappPipOnAppStart();
			}
		}
    }

    public void setUserActive() {
		lastUserActivityTime = System.currentTimeMillis();
		consecutiveContentCount = 0;
	}

    public void increaseConsecutiveContentCount() {
    	consecutiveContentCount++;
	}

    /**
     * A limit of -1 disables that check. With a binge limit of 3 and 3 consecutive items the user
     * is idle; with a 3600 s limit and the last key two hours ago, the user is idle as well.
     */
    public boolean isUserIdle() {
		int bingeLimit = managers.sessionData.getBingeAutoplayEpisodesCount();
		long timeLimit = managers.sessionData.getBingeAutoplayTimeLimitSeconds();
		// -1 disables the corresponding limit
		return (bingeLimit != -1 && consecutiveContentCount >= bingeLimit) ||
				(timeLimit != -1L && lastUserActivityTime +
						TimeUnit.SECONDS.toMillis(timeLimit) < System.currentTimeMillis());
	}

    /**
     * Only live programs (not single recordings) and channels are focused. Focus moves unless the
     * user navigated the visible EPG since resume, and never to an EAS-type channel after
     * switching to EAS.
     */
    private void selectCurrentProgram() {
        CommonInfo currentPlayback = playbackFragment.getCurrentPlayback();
        if ((currentPlayback instanceof TvProgram && !(currentPlayback instanceof SingleRecording))
				|| currentPlayback instanceof TvChannel) {
			EpgFragment epgFragment = getEpgFragment();
			if (epgFragment != null) {
				final boolean focusSchedule = !isMainViewToFront() || !epgFragment.isUserNavigatedInEPGAfterResume();
				epgFragment.selectCurrentSchedule(currentPlayback, !(managers.easController.isSwitchedToEasChannel()
						&& FullScreenPlaybackInfo.getChannel(currentPlayback) != null &&
						FullScreenPlaybackInfo.getChannel(currentPlayback).getChannelType() == TvChannelUnit.ChannelType.EAS) && focusSchedule);
			}
		}
    }

	/**
	 * Creates the tracking singleton once managers exist and attaches this activity as
	 * stream-status listener on every call.
	 */
	protected void ensureTrackingDataManager() {
		ItvLog.d(TAG, "ensureTrackingDataManager()");
		try {
			if(!TrackingDataManager.isInstantiated() && managers != null) {
                ItvLog.d(TAG, "ensureTrackingDataManager() | instantiate");
                TrackingDataManager.TrackingInfoProvider trackingInfoProvider =
                        new TrackingDataManager.TrackingInfoProvider(managers.sessionData.getDeviceId(),
                                PlayerType.VisualOn);
                TrackingDataManager.instantiate(this, trackingInfoProvider, managers.sessionData,
                        managers.edge, false);
			}
			if(TrackingDataManager.isInstantiated()) {
                ItvLog.d(TAG, "ensureTrackingDataManager() | attach listener");
                TrackingDataManager.getInstance().attachListener(this);
			}
		} catch (InstantiationException e) {
		    ItvLog.d(TAG, "ensureTrackingDataManager() failed");
			e.printStackTrace();
		}
	}

	/**
	 * The stream is stopped before the concurrency error is shown.
	 */
	@Override
	public void onStreamForbidden(int errorCode, int prmConcurrencyLimit, List<IdTitle> platforms) {
		if (playbackFragment != null) {
			playbackFragment.stopPlayback(false, true);
			playbackFragment.showPrmConcurrencyError(prmConcurrencyLimit, platforms);
		}
	}

	public AnalyticsEventListener getAnalyticsListener() {
		return analyticsListener;
	}

	/**
	 * Subscribes to the stripe's paging promise; setChannelLineup unsubscribes after the first
	 * page.
	 */
	public void setStripe(Stripe stripe) {
		if (stripe != null) {
			mEpgLineupStripe = stripe;
			hope(stripe.getPagingPromise()).subscribeRecurring(epgLineupCallback);
		}
	}

	/**
	 * The lineup name is the stripe title only when both stripe and lineup are present, otherwise
	 * null, which the EPG manager receives as the current name.
	 */
	public void setChannelLineup(TvChannel[] channelLineup) {
		this.channelLineup = channelLineup;
		String lineupName = mEpgLineupStripe != null && channelLineup != null ? mEpgLineupStripe.getTitle() : null;
		if (managers != null && managers.epg != null) {
			managers.epg.setCurrentLineupName(lineupName);
		}
		if (mEpgLineupStripe != null) {
			mEpgLineupStripe.getPagingPromise().unsubscribe(epgLineupCallback);
			mEpgLineupStripe = null;
		}
	}

	/**
	 * An explicitly set lineup takes precedence over the EPG manager's; before login this returns
	 * null.
	 */
	public TvChannel[] getChannelLineup() {
		if (channelLineup != null) {
			return channelLineup;
		}
		if (managers != null && managers.epg != null) {
			return managers.epg.getChannelLineup();
		}
		return null;
	}

	/**
	 * A lost connection shows the no-internet screen, which appears only while logged out. The
	 * main fragment hears about every change, and a regained connection retries playback unless a
	 * play request is pending or top ten is showing.
	 */
	@Override
	public void onConnectionChanged(final boolean connected) {
		if (!connected) {
		    if (!isLoggedIn(this)) {
                showNoInternetErrorFragment(NoInternetErrorFragment.NoInternetCase.AUTOLOGIN);
			} else {
                showNoInternetErrorFragment(NoInternetErrorFragment.NoInternetCase.DEFAULT);
			}
		}

		Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main);
		if (mainFragment instanceof ConnectionListener) {
			((ConnectionListener) mainFragment).onConnectionChanged(connected);
		}
		if (connected && getPlaybackFragment() != null && !getPlaybackFragment().isActive() && fullScreenInfoFragment != null
				&& !fullScreenInfoFragment.isRequestingPlay() && !isShowingTopTenFragment()) {
			playbackFragment.retryPlayback();
		}
	}

	public View getVideoParent() {
		return mVideoParent;
	}

	/**
	 * Search either starts search-and-play or opens the search screen. Tune plays the named
	 * channel and shows a no-results toast on failure; other actions are ignored.
	 */
	@Override
	public void onVoiceCommandReceived(StbManager.VoiceCommand command) {
		final String query = command.getQuery();
		switch (command.getAction()) {
			case SEARCH:
                ItvObjectType searchType = command.getSearchType().getObjectType();
				if (command.isAutoplay()) {
                    TvUtils.promiseSearchAndPlay(this, query, searchType).poke();
				} else {
                    presentSearch(query, searchType, null);
				}
				break;

			case TUNE:
				TvUtils.promisePlayChannel(this, query, null).subscribe(new Promise.UICallback<Void>(this) {
					@Override
					protected void onArrival(Void res) {
					}

					@Override
					protected void onError(Exception e) {
						Toast.makeText(SingleActivity.this, getString(R.string.search_no_results) + ": " + query, Toast.LENGTH_SHORT).show();
					}
				});
				break;
		}
	}

    /**
     * Sends down and up with the same timestamp from the virtual keyboard device; sendKeySync
     * blocks until each event is delivered.
     */
    private void emulateKeyDownUpSync(final int keyCode) {
        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, 0);
        instrumentation.sendKeySync(downEvent);

        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, 0);
        instrumentation.sendKeySync(upEvent);
    }

	private Instrumentation instrumentation;

	/**
	 * The instrumentation is created on first use. The result is true whenever managers exist,
	 * even when injection runs later on a background thread, and false before login.
	 */
	private boolean emulateKeyWithInstrumentation(final int keyCode) {
		if (instrumentation == null) {
			instrumentation = new Instrumentation();
		}
		if (managers != null) {
			// synchronous key injection must not run on the main thread
			if (getMainLooper() == Looper.myLooper()) {
                managers.itvSession.postOnBackgroundThread(() -> emulateKeyDownUpSync(keyCode));
			} else {
				emulateKeyDownUpSync(keyCode);
			}
			return true;
		}
		return false;
	}

	private boolean emulateKey(int key) {
		return emulateKeyWithInstrumentation(key);
	}

	/**
	 * Keycodes of zero or less are ignored. When the activity is not resumed, the key goes to
	 * IntentWithKeyCodeHelper as a key-up event instead of being injected.
	 */
	@Override
	public void emulateKey(ItvScreenRemoteKey key) {
		int keycode = key.getAndroidKeycode();
		if (keycode > 0) {
			if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                IntentWithKeyCodeHelper.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode), this, 1);
			} else {
				emulateKey(keycode);
			}
		}
	}

	private void openContent(String uri) {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            homeFragment.openContent(uri);
        }
	}

	public int getPlaybackGuidanceContainerId() {
		return R.id.playback_guidance_container;
	}

    public void setMainFragmentCustomAlignment(int alignment) {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            homeFragment.setMainFragmentCustomAlignment(alignment);
        }
    }

    public void setMainFragmentCustomTitle(CharSequence title) {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            homeFragment.setTitle(title);
        }
    }

    private void updatePlayerAnalyticsViewVisibility() {
    	analyticsView.setShow(playerAnalyticsSettings.shouldShowPlayerAnalyticsView());
	}

	private PlayerAnalyticsSettingsStore.Callbacks playerAnalyticsStoreCallbacks = new PlayerAnalyticsSettingsStore.Callbacks() {
		@Override
		public void onSettingsChanged() {
			updatePlayerAnalyticsViewVisibility();
		}
	};

	/**
	 * While the headers menu is open no asset counts as focused.
	 */
	public CommonInfo getFocusedAsset() {
		if (!isShowingHeadersMenu()) {
			return focusedAsset;
		}

		return null;
	}

	/**
	 * App library items and non-CommonInfo objects clear the focus.
	 */
	public void setFocusedAsset(Object focusedAsset) {
		if (focusedAsset instanceof CommonInfo && !(focusedAsset instanceof AppLibraryItem)) {
			this.focusedAsset = (CommonInfo) focusedAsset;
		} else {
			this.focusedAsset = null;
		}
	}

	private SmallNotificationView smallNotificationView;

	/**
	 * The stub is inflated once and the view is cached, because an inflated ViewStub leaves the
	 * hierarchy and could not be found again.
	 */
	public void showSmallNotificationView(PushNotificationPayload payload) {
		if (smallNotificationView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub_small_notification_view);
			smallNotificationView = (SmallNotificationView) stub.inflate();
		}
		if (smallNotificationView != null) {
			smallNotificationView.setData(payload);
		}
	}

	/**
	 * Example with a 60-minute interval: 20 minutes idle reschedules in 40; 60 minutes idle with
	 * the last cleanup 90 minutes ago runs cleanup and schedules the next in 60; with the last
	 * cleanup 30 minutes ago it reschedules in 30.
	 */
	private void cleanupData() {
        if (dataCleanupInactivityIntervalMillis > 0) {
            long currentTime = System.currentTimeMillis();
            long idleTime = currentTime - lastUserActivityTime;

            if (idleTime < dataCleanupInactivityIntervalMillis) {
                scheduleDataCleanup(dataCleanupInactivityIntervalMillis - idleTime);
                ItvLog.d(TAG, "clearApplicationUserData() rescheduled" +
                        " to run after %s because user was not idle.",
                        DetailedInfoProvider.formatDuration(this, (int)((dataCleanupInactivityIntervalMillis - idleTime)/DateUtils.SECOND_IN_MILLIS), 1));
                return;
            }

            // Time since the last cleanup recorded by the service; the next step compares it with
            // the interval.
            long lastDataCleanupInterval = currentTime - DataCleanupService.getDataCleanupTimestamp(
                        this);

            // starting app cleanup scheduling
            if (lastDataCleanupInterval >= dataCleanupInactivityIntervalMillis) {
                final String cleanupReason = "Reached app inactivity clear interval of " +
                        DetailedInfoProvider.formatDuration(this, (int)(dataCleanupInactivityIntervalMillis/DateUtils.SECOND_IN_MILLIS), 1);
                // cleanup
                DataCleanupService.scheduleDataCleanup(this, cleanupReason);
                // scheduling next cleanup
                scheduleDataCleanup(dataCleanupInactivityIntervalMillis);
            } else { // rescheduling app inactivity cleanup on recent data cleanup
                ItvLog.d(TAG, "clearApplicationUserData() delayed on inactivity interval" +
                        " since it occurred more recently - before %s",
                        DetailedInfoProvider.formatDuration(this, (int)(lastDataCleanupInterval/DateUtils.SECOND_IN_MILLIS), 1));

                scheduleDataCleanup(dataCleanupInactivityIntervalMillis - lastDataCleanupInterval);
            }
        }
    }

    private boolean customLongPressHandle(KeyEvent keyEvent) {
        // no custom long-press handling; returning true would consume the event
        return false;
    }

	private void logIntent(Intent intent) {
        // intentionally empty
    }
    
    public static void logPlayback(String alias, Intent intent) {
        // intentionally empty
    }
}
