package com.vallenex.android.multiscreen;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.OnCommandReceivedListener;
import com.vallenex.android.interfaces.OnResyncCommandReceivedListener;
import com.vallenex.android.interfaces.OnVoiceCommandReceivedListener;
import com.vallenex.android.interfaces.RemoteKeyEmulator;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The multiscreen (MSCS) side of this screen: it long-polls the session's "mscs" end point for
 * the commands the operator and the user's other screens send to this device, and listens for
 * commands of peer screens on the local network (LocalMseCommunicator, UDP 7878). Each command
 * goes to its listener on the main thread: resyncs (account, device, general, channels, PPV),
 * emergency alerts (EAS), voice commands (search, tune), remote keys and player commands.
 *
 * <pre>
 * GET {mscs}api/mscs/v1/commands?deviceId=&lt;id&gt;&amp;wait=&lt;seconds&gt;   (Authorization: Bearer)
 *   200 {"commands":[command...]}, empty when nothing came within the wait
 * command: {"type":"RESYNC","resyncType":"ACCOUNT|DEVICE|GENERAL|CHANNELS|PPV","payload":"..."}
 *          {"type":"EAS","action":"START|SIGNAL|SWITCH|STOP","channelId":n,"message":"...","duration":s}
 *          {"type":"VOICE","action":"SEARCH|TUNE","query":"...","searchType":"ANY|MOVIE|...","autoplay":b}
 *          {"type":"KEY","key":"&lt;ItvScreenRemoteKey&gt;"}
 *          {"type":"PLAYER",...}   (to the player communicator, whose answer goes back to a local peer)
 * </pre>
 * A local peer sends one command as JSON text per datagram.
 */
public class StbManager implements OnCommandReceivedListener {
    private static final String TAG = StbManager.class.getSimpleName();

    public static final String COMMANDS_PATH = "api/mscs/v1/commands";
    /** Seconds the server may hold a poll open; below MscsUrlCommunicator's 90 s timeout. */
    private static final int POLL_WAIT_SECONDS = 60;
    /** Pause before polling again after a failed poll. */
    private static final long RETRY_DELAY_MILLIS = 5000;
    /** Connections of the MSCS communicator: the long poll and one spare. */
    private static final int MSCS_CONNECTIONS = 2;

    private static volatile StbManager sInstance;

    /**
     * Kinds of resync the server asks for.
     */
    public enum ResyncType {
        ACCOUNT, DEVICE, GENERAL, CHANNELS, PPV
    }

    /**
     * The server asks this device to read again part of its data; payLoad is "" when the command
     * has none.
     */
    public static class ResyncCommand {
        private final ResyncType type;
        public final String payLoad;

        public ResyncCommand(ResyncType type, String payLoad) {
            this.type = type;
            this.payLoad = payLoad != null ? payLoad : "";
        }

        public ResyncType getType() {
            return type;
        }

        @Override
        public String toString() {
            return "ResyncCommand{" + type + (payLoad.isEmpty() ? "" : ", " + payLoad) + "}";
        }
    }

    /**
     * One step of an emergency alert, naming the alert channel (resolved to a channel of the
     * lineup by EasController) and the alert text.
     */
    public static class EASCommand {
        public enum Action {
            START, SIGNAL, SWITCH, STOP
        }

        private final Action action;
        private final int channelId;
        private final String message;
        private final int duration;
        private TvChannel easChannel;

        public EASCommand(Action action, int channelId, String message, int duration) {
            this.action = action;
            this.channelId = channelId;
            this.message = message != null ? message : "";
            this.duration = duration;
        }

        public Action getAction() {
            return action;
        }

        public int getChannelId() {
            return channelId;
        }

        /** The alert text. */
        public String getMessage() {
            return message;
        }

        /** Seconds the alert text runs; 0 when the server set none. */
        public int getDuration() {
            return duration;
        }

        public TvChannel getEasChannel() {
            return easChannel;
        }

        void setEasChannel(TvChannel channel) {
            easChannel = channel;
        }

        @Override
        public String toString() {
            return "EASCommand{" + action + ", channel=" + channelId + "}";
        }
    }

    /**
     * A spoken request relayed by the server: search (optionally playing the best match) or tune
     * to a channel by name.
     */
    public static class VoiceCommand {
        public enum Action {
            SEARCH, TUNE
        }

        /**
         * What a voice search looks for; ANY searches everything.
         */
        public enum SearchType {
            ANY(null),
            MOVIE(ItvObjectType.VOD),
            SERIES(ItvObjectType.VOD_SERIES),
            CHANNEL(ItvObjectType.TV_CHANNEL),
            PROGRAM(ItvObjectType.TV_SCHEDULE),
            PERSON(ItvObjectType.PERSON);

            private final ItvObjectType objectType;

            SearchType(ItvObjectType objectType) {
                this.objectType = objectType;
            }

            /** The object type searched, or null for every type. */
            public ItvObjectType getObjectType() {
                return objectType;
            }
        }

        private final Action action;
        private final String query;
        private final SearchType searchType;
        private final boolean autoplay;

        public VoiceCommand(Action action, String query, SearchType searchType, boolean autoplay) {
            this.action = action;
            this.query = query;
            this.searchType = searchType != null ? searchType : SearchType.ANY;
            this.autoplay = autoplay;
        }

        public Action getAction() {
            return action;
        }

        public String getQuery() {
            return query;
        }

        public SearchType getSearchType() {
            return searchType;
        }

        public boolean isAutoplay() {
            return autoplay;
        }

        @Override
        public String toString() {
            return "VoiceCommand{" + action + " \"" + query + "\", " + searchType + (autoplay ? ", autoplay" : "") + "}";
        }
    }

    /**
     * Receives the emergency-alert commands (EasController).
     */
    public interface OnEASCommandReceivedListener {
        void onEASCommandReceived(EASCommand command);
    }

    /**
     * Handles the player commands of other screens (what plays, play, pause, ...).
     */
    public interface PlayerCommunicator {
        /**
         * @return the answer for the sender, or null for none
         */
        String onPlayerCommand(JSONObject command);
    }

    private final SessionDataManager mSessionData;
    private final ItvEdgeManager mEdge;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile OnResyncCommandReceivedListener mResyncListener;
    private volatile OnEASCommandReceivedListener mEasListener;
    private volatile OnVoiceCommandReceivedListener mVoiceListener;
    private volatile RemoteKeyEmulator mRemoteEmulator;
    private volatile PlayerCommunicator mPlayerCommunicator;

    private MscsUrlCommunicator mCommunicator;
    private Thread mPollThread;
    private volatile boolean mRunning;
    private volatile String mIpAddress;

    private StbManager(SessionDataManager sessionData, ItvEdgeManager edge) {
        mSessionData = sessionData;
        mEdge = edge;
    }

    /**
     * Makes the manager of a session; any earlier one is released. start() sets it working.
     */
    public static synchronized void instantiate(SessionDataManager sessionData, ItvEdgeManager edge) {
        release();
        sInstance = new StbManager(sessionData, edge);
        ItvLog.d(TAG, "instantiated");
    }

    /**
     * @throws InstantiationException before instantiate and after release
     */
    public static StbManager getInstance() throws InstantiationException {
        StbManager instance = sInstance;
        if (instance == null) {
            throw new InstantiationException(StbManager.class.getSimpleName() + " not instantiated");
        }
        return instance;
    }

    public static boolean isInstantiated() {
        return sInstance != null;
    }

    /**
     * Stops polling and listening to local peers and forgets the manager.
     */
    public static synchronized void release() {
        StbManager instance = sInstance;
        sInstance = null;
        if (instance != null) {
            instance.stop();
        }
    }

    /**
     * Starts the long poll of the MSCS end point and the local listener (UDP 7878).
     *
     * @param keystoreResId raw resource of the key store whose certificates the MSCS server's
     *                      https certificate is checked against; without certificates in it the
     *                      system's trust applies
     */
    public synchronized void start(Context context, int keystoreResId) {
        if (mRunning) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCommunicator = MscsUrlCommunicator.instantiate(appContext, MSCS_CONNECTIONS);
        applyKeyStore(appContext, keystoreResId);

        mIpAddress = getIpAddress(appContext);
        try {
            InetAddress localAddress = mIpAddress != null ? InetAddress.getByName(mIpAddress) : null;
            LocalMseCommunicator.setLocalAddress(localAddress,
                    (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE));
        } catch (UnknownHostException e) {
            ItvLog.w(TAG, "bad local address " + mIpAddress, e);
        }
        if (!LocalMseCommunicator.isInstantiated()) {
            LocalMseCommunicator.instantiate();
        }
        try {
            LocalMseCommunicator.getInstance().setOnCommandReceivedListener(this);
        } catch (InstantiationException e) {
            ItvLog.e(TAG, "local communicator missing", e);
        }

        mRunning = true;
        mPollThread = new Thread(this::pollLoop, "MscsPoll");
        mPollThread.setDaemon(true);
        mPollThread.start();
        ItvLog.i(TAG, "started, ip " + mIpAddress);
    }

    private void stop() {
        mRunning = false;
        if (mPollThread != null) {
            mPollThread.interrupt();
            mPollThread = null;
        }
        LocalMseCommunicator.release();
        if (mCommunicator != null) {
            mCommunicator.cleanup();
        }
        ItvLog.d(TAG, "stopped");
    }

    /**
     * Reads the key store and, when it holds certificates, makes the MSCS communicator trust those.
     */
    private void applyKeyStore(Context context, int keystoreResId) {
        try (InputStream in = context.getResources().openRawResource(keystoreResId)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(in, null);
            if (Collections.list(keyStore.aliases()).isEmpty()) {
                ItvLog.d(TAG, "key store holds no certificate, system trust applies");
                return;
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), null);
            mCommunicator.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            ItvLog.w(TAG, "key store not usable, system trust applies", e);
        }
    }

    private void pollLoop() {
        while (mRunning) {
            SessionResult session = mEdge.getSessionResult();
            String base = session != null ? session.getEndPointUrl(EndPoint.Id.mscs) : null;
            if (base == null) {
                ItvLog.w(TAG, "session names no mscs end point, no polling");
                return;
            }
            try {
                URL url = new URL(base + COMMANDS_PATH + "?deviceId="
                        + URLEncoder.encode(String.valueOf(mSessionData.getDeviceId()), "UTF-8")
                        + "&wait=" + POLL_WAIT_SECONDS);
                Communicator.HttpResponse response = mCommunicator.get(url, session.getAuthHeaders());
                if (!mRunning) {
                    return;
                }
                if (response.code == 401 || response.code == 403) {
                    ItvLog.w(TAG, "MSCS refused the session (%d), polling stops", response.code);
                    return;
                }
                if (!response.isSuccessful()) {
                    ItvLog.w(TAG, "MSCS poll answered %d", response.code);
                    pause();
                    continue;
                }
                JSONArray commands = new JSONObject(response.getBodyAsString()).optJSONArray("commands");
                if (commands != null) {
                    for (int i = 0; i < commands.length(); i++) {
                        handleCommand(commands.getJSONObject(i), null);
                    }
                }
            } catch (IOException e) {
                ItvLog.w(TAG, "MSCS poll failed: " + e);
                pause();
            } catch (JSONException e) {
                ItvLog.e(TAG, "bad MSCS answer", e);
                pause();
            }
        }
    }

    private void pause() {
        try {
            Thread.sleep(RETRY_DELAY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mRunning = false;
        }
    }

    /**
     * A command of a local peer: JSON text as the server sends it.
     */
    @Override
    public String onCommandReceived(InetAddress sender, String command, Class<?> source) {
        try {
            return handleCommand(new JSONObject(command.trim()), sender);
        } catch (JSONException e) {
            ItvLog.w(TAG, "unreadable command from " + sender + ": " + command);
            return null;
        }
    }

    /**
     * Hands one command to its listener.
     *
     * @param sender the local peer, or null for a command of the MSCS server
     * @return the answer for a local peer, or null
     */
    private String handleCommand(JSONObject json, InetAddress sender) throws JSONException {
        String type = json.optString("type", "").toUpperCase(Locale.ROOT);
        ItvLog.d(TAG, "command %s from %s", type, sender != null ? sender.getHostAddress() : "MSCS");
        switch (type) {
            case "RESYNC": {
                ResyncType resyncType = enumValue(ResyncType.class, json.optString("resyncType", null));
                if (resyncType == null) {
                    ItvLog.w(TAG, "unknown resync type in " + json);
                    return null;
                }
                final ResyncCommand command = new ResyncCommand(resyncType, json.optString("payload", ""));
                mMainHandler.post(() -> {
                    OnResyncCommandReceivedListener listener = mResyncListener;
                    if (listener != null) {
                        listener.onResyncCommandReceived(command);
                    }
                });
                return null;
            }
            case "EAS": {
                EASCommand.Action action = enumValue(EASCommand.Action.class, json.optString("action", null));
                if (action == null) {
                    ItvLog.w(TAG, "unknown EAS action in " + json);
                    return null;
                }
                final EASCommand command = new EASCommand(action, json.optInt("channelId", 0),
                        json.optString("message", ""), json.optInt("duration", 0));
                mMainHandler.post(() -> {
                    OnEASCommandReceivedListener listener = mEasListener;
                    if (listener != null) {
                        listener.onEASCommandReceived(command);
                    }
                });
                return null;
            }
            case "VOICE": {
                VoiceCommand.Action action = enumValue(VoiceCommand.Action.class, json.optString("action", null));
                String query = json.optString("query", "");
                if (action == null || query.isEmpty()) {
                    ItvLog.w(TAG, "unusable voice command " + json);
                    return null;
                }
                final VoiceCommand command = new VoiceCommand(action, query,
                        enumValue(VoiceCommand.SearchType.class, json.optString("searchType", null)),
                        json.optBoolean("autoplay", false));
                mMainHandler.post(() -> {
                    OnVoiceCommandReceivedListener listener = mVoiceListener;
                    if (listener != null) {
                        listener.onVoiceCommandReceived(command);
                    }
                });
                return null;
            }
            case "KEY": {
                final ItvScreenRemoteKey key = enumValue(ItvScreenRemoteKey.class, json.optString("key", null));
                if (key == null) {
                    ItvLog.w(TAG, "unknown key in " + json);
                    return null;
                }
                mMainHandler.post(() -> {
                    RemoteKeyEmulator emulator = mRemoteEmulator;
                    if (emulator != null) {
                        emulator.emulateKey(key);
                    }
                });
                return null;
            }
            case "PLAYER": {
                PlayerCommunicator communicator = mPlayerCommunicator;
                return communicator != null ? communicator.onPlayerCommand(json) : null;
            }
            default:
                ItvLog.w(TAG, "unknown command " + json);
                return null;
        }
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setOnResyncCommandReceivedListener(OnResyncCommandReceivedListener listener) {
        mResyncListener = listener;
    }

    public void removeOnResyncCommandReceivedListener() {
        mResyncListener = null;
    }

    public void setOnEASCommandReceivedListener(OnEASCommandReceivedListener listener) {
        mEasListener = listener;
    }

    public void setOnVoiceCommandReceivedListener(OnVoiceCommandReceivedListener listener) {
        mVoiceListener = listener;
    }

    public void setRemoteEmulator(RemoteKeyEmulator emulator) {
        mRemoteEmulator = emulator;
    }

    public void setPlayerCommunicator(PlayerCommunicator communicator) {
        mPlayerCommunicator = communicator;
    }

    /**
     * The IPv4 address of this device on its network: the Wi-Fi address when Wi-Fi is connected,
     * else the first address of an interface that is up; null when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
            }
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            ItvLog.w(TAG, "no network interface readable", e);
        }
        return null;
    }
}
