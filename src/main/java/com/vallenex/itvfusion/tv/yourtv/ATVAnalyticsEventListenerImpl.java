package com.vallenex.itvfusion.tv.yourtv;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV app's analytics listener: the shared listener, whose login and logout events also say
 * which device kind (Android TV) and which account they come from, so the TV's sessions can be
 * told apart from those of other devices of the same customer.
 */
public class ATVAnalyticsEventListenerImpl extends AnalyticsEventListenerImpl {
    private static final String TAG = "ATVAnalyticsEventListenerImpl";

    public ATVAnalyticsEventListenerImpl(AnalyticsDataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void onLogin() {
        mDataManager.report("LOGIN", getSessionData());
    }

    @Override
    public void onLogout() {
        mDataManager.report("LOGOUT", getSessionData());
    }

    /**
     * {"deviceType", "accountId"}, each left out when not known.
     */
    private static JSONObject getSessionData() {
        JSONObject data = new JSONObject();
        ItvSession session = ItvSession.getInstance();
        if (session == null) {
            return data;
        }
        try {
            if (session.getDeviceType() != null) {
                data.put("deviceType", session.getDeviceType().value);
            }
            SessionDataManager sessionData = session.getSessionData();
            if (sessionData != null) {
                data.putOpt("accountId", sessionData.getAccountId());
            }
        } catch (JSONException e) {
            ItvLog.e(TAG, "session data not made", e);
        }
        return data;
    }
}
