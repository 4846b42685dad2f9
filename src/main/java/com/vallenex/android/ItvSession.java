package com.vallenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.vallenex.android.backoffice.CompositeCookieManager;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.EdgeCommunicator;
import com.vallenex.android.backoffice.EdgeUrlCommunicator;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SearchDataManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.vod.VodDataManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.models.PlayerAnalyticsSettingsStore;
import com.vallenex.android.multiscreen.EasController;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.offline.OfflineResponseCache;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.throwables.MissingCredentialsProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The app's session with the back office. home() is the promise every screen waits on: it asks
 * the CredentialsProvider (the activity) for the login data, logs in through the edge manager,
 * reads the customer record and the accounts, lets the provider choose an account when there are
 * several, and delivers the session's managers (ManagerHolder). The session also owns the
 * pipelines and the edge communicator everything runs on (getBus()), the image cache, the saved
 * login data and the device-level switches.
 */
public class ItvSession {
    private static final String TAG = ItvSession.class.getSimpleName();

    /** Milliseconds a delayed resync waits, so a burst of resync commands causes one reload. */
    public static final long RESYNC_DELAY = 5000;

    /** The session URL of the edge server: a form POST of the credentials logs in. */
    public static final String SESSION_PATH = "api/v1/session";

    private static final String PREFS_NAME = "itv_session";
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_LAST_USERNAME = "last_username";
    private static final String KEY_LAST_PASSWORD = "last_password";
    private static final String KEY_SMART_HIGHLIGHT = "smart_highlight_enabled";
    private static final String KEY_SMART_HIGHLIGHT_PROMPT = "smart_highlight_prompt_showed";

    private static volatile ItvSession sInstance;

    /**
     * Gives the session what only the user can: the login data, and the account to use when the
     * customer has several.
     */
    public interface CredentialsProvider {
        Promise<LoginData> promiseLoginData(ItvSession session);

        Promise<UserAccountObject> promiseSelectAccount(LoginData loginData, List<UserAccountObject> accounts);
    }

    /**
     * What a login needs. The server address is split into host, port and scheme
     * ("http://host:8080" gives host, 8080, false; without a scheme https and 443 are assumed).
     */
    public static class LoginData {
        public final String address;
        public final int port;
        public final boolean https;
        public final String username;
        public final String password;
        public final String device;
        public final SessionDataManager.UsernameType type;
        public final boolean remember;
        public final boolean autoProvision;
        public final boolean subAccountsEnabled;

        public LoginData(String server, String username, String password, String device,
                         SessionDataManager.UsernameType type, boolean remember, boolean autoProvision,
                         boolean subAccountsEnabled) {
            String host = "";
            int port = -1;
            boolean https = true;
            if (!TextUtils.isEmpty(server)) {
                String s = server.trim();
                if (!s.contains("://")) {
                    s = "https://" + s;
                }
                try {
                    URL url = new URL(s);
                    host = url.getHost();
                    https = "https".equalsIgnoreCase(url.getProtocol());
                    port = url.getPort();
                } catch (MalformedURLException e) {
                    ItvLog.w(TAG, "bad server address " + server);
                    host = server.trim();
                }
            }
            this.address = host;
            this.https = https;
            this.port = port > 0 ? port : (https ? 443 : 80);
            this.username = username;
            this.password = password;
            this.device = device;
            this.type = type;
            this.remember = remember;
            this.autoProvision = autoProvision;
            this.subAccountsEnabled = subAccountsEnabled;
        }

        /**
         * The server address as typed back: scheme, host and port.
         */
        public String getServer() {
            return ItvEdgeManager.makeAddress(address, port, https);
        }

        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("server", getServer());
            json.put("username", username);
            json.put("password", password);
            json.put("device", device);
            json.put("type", type != null ? type.value : null);
            json.put("remember", remember);
            json.put("autoProvision", autoProvision);
            json.put("subAccountsEnabled", subAccountsEnabled);
            return json;
        }

        static LoginData fromJSON(JSONObject json) {
            return new LoginData(json.optString("server"), json.optString("username"), json.optString("password"),
                    json.optString("device"), SessionDataManager.UsernameType.getByValue(json.optString("type")),
                    json.optBoolean("remember", true), json.optBoolean("autoProvision"),
                    json.optBoolean("subAccountsEnabled"));
        }

        @Override
        public String toString() {
            return "LoginData{" + getServer() + ", user=" + username + ", type=" + type + "}";
        }
    }

    /**
     * Where the work runs: cpu for parsing and image work, network for back-office calls, serial
     * for work that must run one task at a time, and http, the edge communicator.
     */
    public static class Bus {
        public final Pipeline cpu;
        public final Pipeline network;
        public final Pipeline serial;
        public final EdgeCommunicator http;

        Bus(Context context, OfflineResponseCache offlineCache, int connections) {
            int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
            cpu = new Pipeline("cpu", cores);
            network = new Pipeline("network", connections * 2);
            serial = new Pipeline("serial", 1);
            http = EdgeUrlCommunicator.instantiate(context, connections, offlineCache);
        }
    }

    private final Context mContext;
    private final DeviceFollowData.DeviceType mDeviceType;
    private final Collection<ServicePackage.Feature> mFeatures;
    private final boolean mOfflineModeSupported;
    private final CasIdProvider mCasIdProvider;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences mPreferences;
    private final OfflineResponseCache mOfflineCache;
    private final Bus mBus;
    private final ImageCacher mImageManager;
    private final UsersDataManager mUsers;
    private final Promise<ManagerHolder> mHome;

    private volatile CredentialsProvider mCredentialsProvider;
    private volatile ManagerHolder mManagers;
    /** The edge manager of the last login, already there while the user picks or adds an account. */
    private volatile ItvEdgeManager mLoginEdge;
    /** The session data of the last login, for its own account, while the user picks or edits a profile. */
    private volatile SessionDataManager mLoginSessionData;
    private EasController mEasController;
    private PlayerAnalyticsSettingsStore mPlayerAnalyticsSettings;
    private volatile Promise.Callback<ManagerHolder> mResyncCallback;
    private volatile Boolean mSoftwareDecoder;
    private final Runnable mResyncRunnable = this::resyncImmediate;

    public ItvSession(Context context, DeviceFollowData.DeviceType deviceType, Collection<ServicePackage.Feature> features,
                      boolean offlineModeSupported, CasIdProvider casIdProvider) {
        mContext = context;
        mDeviceType = deviceType;
        mFeatures = new HashSet<>(features);
        mOfflineModeSupported = offlineModeSupported;
        mCasIdProvider = casIdProvider;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        CompositeCookieManager.install();
        mOfflineCache = new OfflineResponseCache(context);
        mBus = new Bus(context, mOfflineCache, context.getResources().getInteger(R.integer.edge_connections));
        mImageManager = new ImageCacher(context, mBus.http, new File(context.getCacheDir(), "images"), false, 2);
        mUsers = new UsersDataManager(this);
        mHome = mBus.network.makePromise(this::startHome);
        mHome.setTag(TAG + ".home");
    }

    public static ItvSession getInstance() {
        return sInstance;
    }

    public static void setInstance(ItvSession session) {
        sInstance = session;
    }

    public Context getContext() {
        return mContext;
    }

    public Bus getBus() {
        return mBus;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public ImageCacher getImageManager() {
        return mImageManager;
    }

    public UsersDataManager getUsers() {
        return mUsers;
    }

    public DeviceFollowData.DeviceType getDeviceType() {
        return mDeviceType;
    }

    public CasIdProvider getCasIdProvider() {
        return mCasIdProvider;
    }

    public OfflineResponseCache getOfflineResponseCache() {
        return mOfflineCache;
    }

    public void setCredentialsProvider(CredentialsProvider provider) {
        mCredentialsProvider = provider;
    }

    // ---- the logged-in managers ----

    /**
     * The managers of the logged-in session; the same promise object for the life of the session,
     * so callers can subscribe and unsubscribe. forgetHome makes the next request log in again.
     */
    public Promise<ManagerHolder> home() {
        return mHome;
    }

    public void forgetHome(Promise.Amnesia amnesia) {
        ItvLog.d(TAG, "forgetHome " + amnesia);
        mHome.forgetResult(amnesia);
    }

    private ManagerHolder managers() {
        return mManagers;
    }

    public ItvEdgeManager getEdgeManager() {
        ManagerHolder m = managers();
        return m != null ? m.edge : mLoginEdge;
    }

    public SessionDataManager getSessionData() {
        ManagerHolder m = managers();
        return m != null ? m.sessionData : mLoginSessionData;
    }

    public EpgDataManager getEpg() {
        ManagerHolder m = managers();
        return m != null ? m.epg : null;
    }

    public ParentalControlManager getParental() {
        ManagerHolder m = managers();
        return m != null ? m.parental : null;
    }

    public ConfigurationManager getConfigurationsManager() {
        ManagerHolder m = managers();
        return m != null ? m.configManager : null;
    }

    public VodStorefrontManager getVodStorefrontManager() {
        ManagerHolder m = managers();
        return m != null ? m.vodStorefrontManager : null;
    }

    public Ppv getPpvController() {
        ManagerHolder holder = mManagers;
        return holder != null ? holder.ppvController : null;
    }

    /** The emergency-alert state of this session, one for its whole life. */
    public synchronized EasController getEasController() {
        if (mEasController == null) {
            mEasController = new EasController(this);
        }
        return mEasController;
    }

    public synchronized PlayerAnalyticsSettingsStore getPlayerAnalyticsSettings() {
        if (mPlayerAnalyticsSettings == null) {
            mPlayerAnalyticsSettings = new PlayerAnalyticsSettingsStore(mContext);
        }
        return mPlayerAnalyticsSettings;
    }

    public AnalyticsDataManager getAnalytics() {
        return AnalyticsDataManager.getInstance();
    }

    public RecordingsDataManager_v3 getRecordings_v3() {
        ManagerHolder m = managers();
        return m != null ? m.recordings_v3 : null;
    }

    /**
     * Starts the login chain: login data from the provider, then everything else on the network
     * pipeline.
     */
    private Promise<ManagerHolder> startHome() {
        final CredentialsProvider provider = mCredentialsProvider;
        if (provider == null) {
            return Promise.forError(new MissingCredentialsProvider());
        }
        return provider.promiseLoginData(this).also(loginData -> mBus.network.makePromise(() -> {
            final ItvEdgeManager edge = login(loginData);
            final CustomerResult customer = SessionDataManager.fetchCustomer(edge);
            mLoginSessionData = new SessionDataManager(ItvSession.this, edge, edge.getSessionResult(), customer, mUsers,
                    edge.getSessionResult().getAccountId(), mFeatures);
            final List<UserAccountObject> accounts = fetchAccounts(edge, loginData);
            Promise<UserAccountObject> account;
            if (loginData.subAccountsEnabled && accounts.size() > 1) {
                account = onMainThread(() -> provider.promiseSelectAccount(loginData, accounts));
            } else {
                account = Promise.forValue(mUsers.getCurrentAccount(edge.getSessionResult().getAccountId()));
            }
            return account.also(selected -> mBus.network.makePromise(
                    () -> Promise.forValue(buildManagers(loginData, edge, customer, selected))));
        }));
    }

    /**
     * Logs in with a new edge manager: the credentials and the device go as a form POST to the
     * session URL of the typed server, whose answer (the session) the manager keeps.
     */
    private ItvEdgeManager login(LoginData loginData) throws Exception {
        ItvLog.d(TAG, "login " + loginData);
        ItvEdgeManager edge = new ItvEdgeManager(this, mBus.http);
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("username", loginData.username != null ? loginData.username : "");
        parameters.put("password", loginData.password != null ? loginData.password : "");
        parameters.put("usernameType", loginData.type != null ? loginData.type.value : "");
        parameters.put("deviceName", loginData.device != null ? loginData.device : "");
        parameters.put("deviceType", mDeviceType.value);
        parameters.put("autoProvision", String.valueOf(loginData.autoProvision));
        URL url = new URL(loginData.getServer() + "/" + SESSION_PATH);
        SessionResult result = edge.login(url, parameters);
        mLoginEdge = edge;
        ItvLog.d(TAG, "logged in: " + result);
        return edge;
    }

    /**
     * Reads the customer's accounts; those without a password of their own log in (by account id)
     * with the password of the login that read them, so the account list can log them in.
     */
    private List<UserAccountObject> fetchAccounts(ItvEdgeManager edge, LoginData loginData) throws Exception {
        List<UserAccountObject> accounts = mUsers.fetchAccounts(edge);
        for (UserAccountObject account : accounts) {
            if (TextUtils.isEmpty(account.getPassword()) && loginData != null) {
                account.setPassword(loginData.password);
            }
        }
        return accounts;
    }

    private ManagerHolder buildManagers(LoginData loginData, ItvEdgeManager edge, CustomerResult customer,
                                        UserAccountObject selected) throws Exception {
        SessionResult result = edge.getSessionResult();
        String accountId = selected != null ? selected.getAccountId() : result.getAccountId();
        SessionDataManager sessionData = new SessionDataManager(this, edge, result, customer, mUsers, accountId, mFeatures);
        ParentalControlManager parental = new ParentalControlManager(mContext, customer, sessionData::getCurrentAccount);
        ConfigurationManager configManager = new ConfigurationManager(this, edge);
        EpgDataManager epg = sessionData.hasLiveTv()
                ? new EpgDataManager(this, edge, mBus.http, result, sessionData) : null;
        VodStorefrontManager vod = sessionData.hasVod() ? new VodStorefrontManager(this, edge) : null;
        if (vod != null) {
            vod.load();
        }
        PRMManager prm = new PRMManager(mBus.http, result);
        MXRecommendationManager recommendations = sessionData.hasRecommendations() ? new MXRecommendationManager(this) : null;
        RecordingsDataManager_v3 recordings = sessionData.hasRecordings()
                ? new RecordingsDataManager_v3(this, edge, mBus.http, result) : null;
        Ppv ppv = new Ppv(this, edge, mBus.http, result);
        ManagerHolder holder = new ManagerHolder(this, loginData, edge, sessionData, epg, parental, configManager, vod, prm,
                recommendations, recordings, ppv, getEasController(), new VodDataManager(this, edge),
                new SearchDataManager());
        mManagers = holder;
        // The stripes of the configuration read the managers through the session, so they load last.
        configManager.load();
        if (epg != null) {
            epg.reloadChannelLineup();
        }
        ItvLog.d(TAG, "home ready: " + holder);
        return holder;
    }

    private <T> Promise<T> onMainThread(Callable<Promise<T>> action) {
        final Promise<T> promise = Promise.forLater();
        mHandler.post(() -> {
            try {
                promise.resolve(action.call());
            } catch (Exception e) {
                promise.resolve(Promise.<T>forError(e));
            }
        });
        return promise;
    }

    /**
     * Logs in with the login data only to read the customer's accounts (the account list screen).
     * Without force, accounts already read are answered at once.
     */
    public Promise<Pair<LoginData, List<UserAccountObject>>> requestAccounts(final LoginData loginData, boolean force) {
        if (!force && mUsers.areAccountsAvailable()) {
            return Promise.forValue(new Pair<>(loginData, mUsers.getAccounts()));
        }
        return mBus.network.makePromise(() -> {
            ItvEdgeManager edge = login(loginData);
            List<UserAccountObject> accounts = fetchAccounts(edge, loginData);
            return Promise.forValue(new Pair<>(loginData, accounts));
        });
    }

    // ---- resync ----

    /**
     * Reads the customer record and the accounts again and delivers the managers with the fresh
     * session data to the resync callback. A change of the subscribed services fails with
     * ServicePackage.ChangeException: the app must reload.
     */
    public void resyncImmediate() {
        mHandler.removeCallbacks(mResyncRunnable);
        final ManagerHolder current = mManagers;
        if (current == null) {
            return;
        }
        Promise<ManagerHolder> resync = mBus.network.makePromise(() -> {
            CustomerResult customer = SessionDataManager.fetchCustomer(current.edge);
            ServicePackage before = current.sessionData.getCustomerResult().getSubscribedServices();
            if (!before.equals(customer.getSubscribedServices())) {
                throw new ServicePackage.ChangeException(before, customer.getSubscribedServices());
            }
            fetchAccounts(current.edge, current.loginData);
            SessionDataManager sessionData = new SessionDataManager(this, current.edge, current.edge.getSessionResult(),
                    customer, mUsers, current.sessionData.getAccountId(), mFeatures);
            ManagerHolder holder = current.withSessionData(sessionData);
            mManagers = holder;
            return Promise.forValue(holder);
        });
        resync.setTag(TAG + ".resync");
        resync.subscribe(new Promise.AbstractCallback<ManagerHolder>() {
            @Override
            protected void onArrival(ManagerHolder holder) {
                Promise.Callback<ManagerHolder> callback = mResyncCallback;
                if (callback != null) {
                    Promise.forValue(holder).subscribe(callback);
                }
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.e(TAG, "resync failed", e);
                Promise.Callback<ManagerHolder> callback = mResyncCallback;
                if (callback != null) {
                    Promise.<ManagerHolder>forError(e).subscribe(callback);
                }
            }
        });
    }

    /**
     * Resyncs RESYNC_DELAY ms from now; a later call restarts the wait.
     */
    public void resyncDelayed() {
        mHandler.removeCallbacks(mResyncRunnable);
        mHandler.postDelayed(mResyncRunnable, RESYNC_DELAY);
    }

    /**
     * The callback resync results go to; null stops delivering them.
     */
    public void setResyncCallback(Promise.Callback<ManagerHolder> callback) {
        mResyncCallback = callback;
    }

    /**
     * Ends the session: drops the managers and the home result, the cookies and the pending
     * resync. The saved login data stays (see clearProvisionCredentials).
     */
    public void shutdown() {
        ItvLog.d(TAG, "shutdown");
        mHandler.removeCallbacks(mResyncRunnable);
        mManagers = null;
        mLoginEdge = null;
        mLoginSessionData = null;
        mHome.cancel();
        mHome.forgetResult(Promise.Amnesia.FULL);
        ((CompositeCookieManager) java.net.CookieHandler.getDefault()).removeAllCookies();
    }

    // ---- work helpers ----

    /**
     * A promise of work on the network pipeline, tagged with name. The work may return a promise,
     * whose result is taken, or a plain value.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Promise makePromise(String name, final Callable callable) {
        Promise promise = mBus.network.makePromise(() -> {
            Object result = callable.call();
            return result instanceof Promise ? (Promise) result : Promise.forValue(result);
        });
        promise.setTag(name);
        return promise;
    }

    /**
     * Runs the work off the main thread, one task at a time in posting order.
     */
    public void postOnBackgroundThread(final Runnable runnable) {
        mBus.serial.submit(new Pipeline.Task(() -> {
            runnable.run();
            return null;
        }, Pipeline.Priority.MEDIUM));
    }

    public void postOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postOnUIThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    // ---- saved login ----

    /**
     * Keeps the login data for the next start (server, device, user).
     */
    public void saveLoginData(LoginData loginData) {
        try {
            JSONObject json = loginData.toJSON();
            // The password is not stored: nothing reads it back from the saved login.
            json.remove("password");
            mPreferences.edit().putString(KEY_LOGIN_DATA, json.toString()).apply();
        } catch (JSONException e) {
            ItvLog.e(TAG, "could not save the login data", e);
        }
    }

    /**
     * The login data saved last, or null.
     */
    public LoginData getSavedLoginData() {
        String saved = mPreferences.getString(KEY_LOGIN_DATA, null);
        if (saved == null) {
            return null;
        }
        try {
            return LoginData.fromJSON(new JSONObject(saved));
        } catch (JSONException e) {
            ItvLog.e(TAG, "bad saved login data", e);
            return null;
        }
    }

    /**
     * Forgets the saved login data, so the next start asks for the server again.
     */
    public void clearProvisionCredentials() {
        mPreferences.edit().remove(KEY_LOGIN_DATA).apply();
    }

    public void saveLastLoggedCredentials(String username, String password) {
        mPreferences.edit().putString(KEY_LAST_USERNAME, username).putString(KEY_LAST_PASSWORD, password).apply();
    }

    public String getLastLoggedUsername() {
        return mPreferences.getString(KEY_LAST_USERNAME, null);
    }

    public String getLastLoggedPassword() {
        return mPreferences.getString(KEY_LAST_PASSWORD, null);
    }

    public void clearLastLoggedCredentials() {
        mPreferences.edit().remove(KEY_LAST_USERNAME).remove(KEY_LAST_PASSWORD).apply();
    }

    // ---- device switches ----

    /**
     * A device the operator manages logs in by itself and hides logout.
     */
    public boolean isMangedDevice() {
        return mContext.getResources().getBoolean(R.bool.managed_device);
    }

    public boolean isMobileDevice() {
        return mDeviceType.isMobile();
    }

    public boolean isOfflineModeSupported() {
        return mOfflineModeSupported;
    }

    public boolean isDecoderPreferenceEnabled() {
        return mContext.getResources().getBoolean(R.bool.decoder_preference_enabled);
    }

    /**
     * The user (or the player, after a hardware decoder failure) may switch decoders.
     */
    public boolean canChangePlayerDecoder() {
        return PreferenceSetting.PLAYER_DECODER_TYPE.isEnabled;
    }

    public boolean isSoftwareDecoderEnabled() {
        Boolean chosen = mSoftwareDecoder;
        if (chosen != null) {
            return chosen;
        }
        return !"decoder_type_hardware".equals(PreferenceSetting.PLAYER_DECODER_TYPE.getValue(mContext));
    }

    /**
     * Chooses the software (true) or hardware decoder; with persist the choice is also stored as
     * the decoder setting, otherwise it holds until the next start.
     */
    public void setSoftwareDecoderEnabled(boolean enabled, boolean persist) {
        String value = enabled ? "decoder_type_software" : "decoder_type_hardware";
        if (persist) {
            PreferenceSetting.PLAYER_DECODER_TYPE.setValue(mContext, value);
        }
        mSoftwareDecoder = enabled;
    }

    public boolean isWatchListEnabled() {
        return mContext.getResources().getBoolean(R.bool.watch_list_enabled);
    }

    public boolean showEmptyWatchListStripe() {
        return mContext.getResources().getBoolean(R.bool.show_empty_watch_list_stripe);
    }

    public boolean isDisableCancelPurchase() {
        return mContext.getResources().getBoolean(R.bool.disable_cancel_purchase);
    }

    public boolean isAdultChannelsAllowed() {
        return mContext.getResources().getBoolean(R.bool.adult_channels_allowed);
    }

    public boolean isHeroStripeSupported() {
        return mContext.getResources().getBoolean(R.bool.hero_stripe_supported);
    }

    /**
     * The user's answer to the smart-highlights opt-in (false until answered).
     */
    public boolean isSmartHighlightEnabled() {
        return mPreferences.getBoolean(KEY_SMART_HIGHLIGHT, false);
    }

    public void toggleSmartHighlight(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_SMART_HIGHLIGHT, enabled).apply();
    }

    public boolean isSmartHighlightPromptShowed() {
        return mPreferences.getBoolean(KEY_SMART_HIGHLIGHT_PROMPT, false);
    }

    public void toggleSmartHighlightPrompt(boolean showed) {
        mPreferences.edit().putBoolean(KEY_SMART_HIGHLIGHT_PROMPT, showed).apply();
    }
}
