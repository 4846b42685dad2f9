package com.vallenex.android.backoffice.session;

import android.content.Context;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UserAddress;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.models.CustomerTokens;
import com.vallenex.android.models.ThinkStuffSettings;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the back office says about the logged-in session: the session answer (ids, end points,
 * operator settings), the customer record (services, packages, parental control, address) and the
 * account in use. The has... questions combine the customer's subscribed services with the
 * features the device declared. It also fetches the session-level configuration: the external
 * apps list and the stream-saver settings.
 */
public class SessionDataManager {
    private static final String TAG = SessionDataManager.class.getSimpleName();

    public static final String CUSTOMER_PATH = "api/v1/customer";
    public static final String EXTAPPS_PATH = "api/config/extapps/";
    public static final String THINKSTUFF_PATH = "api/config/thinkstuff";

    /**
     * What the login's username is; value is the configuration string (R.string.default_username_type).
     */
    public enum UsernameType {
        USERNAME("username"),
        EMAIL("email"),
        ACCOUNT_ID("account_id"),
        COGNITO("cognito");

        public final String value;

        UsernameType(String value) {
            this.value = value;
        }

        /**
         * The type with that value (case ignored); USERNAME for an unknown value.
         */
        public static UsernameType getByValue(String value) {
            for (UsernameType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return USERNAME;
        }
    }

    private final ItvSession mSession;
    private final ItvEdgeManager mEdge;
    private final SessionResult mSessionResult;
    private final CustomerResult mCustomer;
    private final UsersDataManager mUsers;
    private final String mAccountId;
    private final Collection<ServicePackage.Feature> mDeviceFeatures;
    private DetailedInfoProvider mInfoProvider;
    private Promise<List<CommonInfo>> mAppListPromise;
    private volatile List<CommonInfo> mApps;
    private ItvParentObject mAppsStripeRoot;

    public SessionDataManager(ItvSession session, ItvEdgeManager edge, SessionResult sessionResult, CustomerResult customer,
                              UsersDataManager users, String accountId, Collection<ServicePackage.Feature> deviceFeatures) {
        mSession = session;
        mEdge = edge;
        mSessionResult = sessionResult;
        mCustomer = customer;
        mUsers = users;
        mAccountId = accountId;
        mDeviceFeatures = deviceFeatures != null ? deviceFeatures : Collections.<ServicePackage.Feature>emptySet();
    }

    /**
     * Reads the customer record of the session (GET edge api/v1/customer).
     */
    public static CustomerResult fetchCustomer(ItvEdgeManager edge) throws IOException, JSONException, EdgeCommException {
        URL url = new URL(edge.getSessionResult().getEndPointUrl(EndPoint.Id.edge) + CUSTOMER_PATH);
        JSONObject json = new JSONObject(readBody(edge.getBus().http.get(url, edge.getGetAuthHeadersMap(EndPoint.Id.edge))));
        CustomerResult customer = new CustomerResult(json);
        JSONObject tokens = json.optJSONObject("tokens");
        customer.setTokens(tokens != null ? new CustomerTokens(tokens) : new CustomerTokens());
        return customer;
    }

    /**
     * The body of a successful answer; any other answer becomes an EdgeCommException carrying the
     * server's error (classic format) or, without one, the HTTP code.
     */
    public static String readBody(Communicator.HttpResponse response) throws EdgeCommException {
        String body = response.getBodyAsString();
        if (response.isSuccessful()) {
            return body;
        }
        EdgeCommError error = null;
        try {
            JSONObject json = new JSONObject(body);
            error = new EdgeCommError(json, false);
            if (error.getReturnCode() == -1) {
                error = new EdgeCommError(response.code, json.optString("message"));
            }
        } catch (JSONException e) {
            error = new EdgeCommError(response.code, body);
        }
        throw new EdgeCommException(response.code, error);
    }

    public ItvEdgeManager getEdgeManager() {
        return mEdge;
    }

    public SessionResult getSessionResult() {
        return mSessionResult;
    }

    public CustomerResult getCustomerResult() {
        return mCustomer;
    }

    public String getDeviceId() {
        return mSessionResult.getDeviceId();
    }

    public String getCustomerId() {
        return mCustomer.getCustomerId();
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getRegionId() {
        return mSessionResult.getRegionId();
    }

    /**
     * The MAC address the device sent at login, as the back office recorded it.
     */
    public String getMacAddress() {
        return mSessionResult.getSettings().optString("macAddress", "");
    }

    public UserAccountObject getCurrentAccount() {
        return mUsers.getCurrentAccount(mAccountId);
    }

    /**
     * Null when the customer record has no address.
     */
    public UserAddress getUserAddress() {
        return mCustomer.getUserAddress();
    }

    /**
     * Days of past guide the session may show (catch-up window); default 7.
     */
    public int getReverseEpgDays() {
        return mSessionResult.getSettings().optInt("reverseEpgDays", 7);
    }

    /**
     * Days of future guide; default 7.
     */
    public int getForwardEpgDays() {
        return mSessionResult.getSettings().optInt("forwardEpgDays", 7);
    }

    /**
     * Episodes played in a row before asking whether the user still watches; default 3.
     */
    public int getBingeAutoplayEpisodesCount() {
        return mSessionResult.getSettings().optInt("bingeAutoplayEpisodes", 3);
    }

    /**
     * Seconds of autoplay before asking whether the user still watches; default 3 hours.
     */
    public long getBingeAutoplayTimeLimitSeconds() {
        return mSessionResult.getSettings().optLong("bingeAutoplayTimeLimitSeconds", TimeUnit.HOURS.toSeconds(3));
    }

    /**
     * A purchase asks for the PIN.
     */
    public boolean isPinRequired() {
        return mSessionResult.getSettings().optBoolean("purchasePinRequired", true);
    }

    public DetailedInfoProvider getInfoProvider() {
        if (mInfoProvider == null) {
            mInfoProvider = new DetailedInfoProvider(mSession.getContext(), this);
        }
        return mInfoProvider;
    }

    private boolean subscribed(ServicePackage.Feature feature) {
        return mCustomer.getSubscribedServices().hasFeature(feature);
    }

    public boolean hasAnyFeature() {
        return !mCustomer.getSubscribedServices().getFeatures().isEmpty();
    }

    public boolean hasLiveTv() {
        return subscribed(ServicePackage.Feature.LIVE_TV);
    }

    public boolean hasVod() {
        return subscribed(ServicePackage.Feature.VOD) && mCustomer.isEnableVOD();
    }

    public boolean hasCatchupTV() {
        return subscribed(ServicePackage.Feature.CATCHUP_TV);
    }

    public boolean hasMSCS() {
        return subscribed(ServicePackage.Feature.MSCS) && mSessionResult.getEndPoint(EndPoint.Id.mscs) != null;
    }

    public boolean hasPlayback() {
        return subscribed(ServicePackage.Feature.PLAYBACK);
    }

    public boolean hasSmartHighlights() {
        return subscribed(ServicePackage.Feature.SMART_HIGHLIGHTS);
    }

    public boolean hasTop10() {
        return subscribed(ServicePackage.Feature.TOP10);
    }

    public boolean hasWatchWithMe() {
        return subscribed(ServicePackage.Feature.WATCH_WITH_ME);
    }

    public boolean hasAnalytics() {
        return subscribed(ServicePackage.Feature.ANALYTICS) && mSessionResult.getEndPoint(EndPoint.Id.analytics) != null;
    }

    /**
     * Needs the service and a device that declared it supports recommendations.
     */
    public boolean hasRecommendations() {
        return subscribed(ServicePackage.Feature.MXRECOMMENDATIONS)
                && mDeviceFeatures.contains(ServicePackage.Feature.MXRECOMMENDATIONS);
    }

    public boolean hasRecordings() {
        return subscribed(ServicePackage.Feature.RECORDINGS) && mSessionResult.getEndPoint(EndPoint.Id.rs) != null;
    }

    /**
     * Pay-per-view is on for the customer and the device may purchase.
     */
    public boolean isPpvEnabled() {
        return mCustomer.isEnablePPV() && mDeviceFeatures.contains(ServicePackage.Feature.PURCHASE_ALLOWED);
    }

    public boolean isPurchaseAllowed() {
        return mDeviceFeatures.contains(ServicePackage.Feature.PURCHASE_ALLOWED);
    }

    /**
     * The operator's external apps (GET edge api/config/extapps/), fetched once per session.
     */
    public synchronized Promise<List<CommonInfo>> getAppListPromise() {
        if (mAppListPromise == null) {
            mAppListPromise = mSession.getBus().network.makePromise(() -> {
                URL url = new URL(mSessionResult.getEndPointUrl(EndPoint.Id.edge) + EXTAPPS_PATH);
                JSONArray array = new JSONArray(readBody(mEdge.getBus().http.get(url, mEdge.getGetAuthHeadersMap(EndPoint.Id.edge))));
                List<CommonInfo> apps = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    apps.add(new AppLibraryItem(array.getJSONObject(i)));
                }
                ItvLog.d(TAG, "apps: " + apps.size());
                mApps = apps;
                return Promise.forValue(apps);
            });
        }
        return mAppListPromise;
    }

    /**
     * The app with that id from the app list, once the list has arrived; null otherwise.
     */
    public AppLibraryItem getAppById(String appId) {
        List<CommonInfo> apps = mApps;
        if (apps != null) {
            for (CommonInfo app : apps) {
                if (app instanceof AppLibraryItem && appId != null && appId.equals(((AppLibraryItem) app).getId())) {
                    return (AppLibraryItem) app;
                }
            }
        }
        return null;
    }

    /**
     * The parent of the apps stripe: its children are read from the external apps list.
     */
    public synchronized ItvParentObject getAppsStripeRoot() {
        if (mAppsStripeRoot == null) {
            mAppsStripeRoot = new AppLibraryItem.AppLibraryRoot(mSessionResult.getEndPointUrl(EndPoint.Id.edge) + EXTAPPS_PATH) {
                @Override
                protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
                    // The apps answer is an array, not a content list: pages are cut from the app list.
                    return new PagerPromise.CategoryPageFactory(mSession, this) {
                        @Override
                        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) throws Exception {
                            List<CommonInfo> apps = SyncAdapter.valueForPromise(getAppListPromise());
                            return new ArrayList<>(apps.subList(Math.min(offset, apps.size()), Math.min(offset + limit, apps.size())));
                        }
                    };
                }
            };
        }
        return mAppsStripeRoot;
    }

    /**
     * The stream-saver settings: the server's (GET edge api/config/thinkstuff) unless
     * ignoreServerConfig, in which case only the app's defaults apply.
     */
    public Promise<ThinkStuffSettings> getThinkStuffSettingsPromise(boolean ignoreServerConfig) {
        final Context context = mSession.getContext();
        if (ignoreServerConfig) {
            return Promise.forValue(new ThinkStuffSettings(context, null));
        }
        return mSession.getBus().network.makePromise(() -> {
            URL url = new URL(mSessionResult.getEndPointUrl(EndPoint.Id.edge) + THINKSTUFF_PATH);
            JSONObject json = new JSONObject(readBody(mEdge.getBus().http.get(url, mEdge.getGetAuthHeadersMap(EndPoint.Id.edge))));
            return Promise.forValue(new ThinkStuffSettings(context, json));
        });
    }
}
