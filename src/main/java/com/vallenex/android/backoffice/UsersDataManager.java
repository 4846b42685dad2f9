package com.vallenex.android.backoffice;

import android.text.TextUtils;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts (profiles) of the logged-in customer. The list is read from the back office at
 * login (GET edge api/v1/account, {"accounts":[...]}) and kept until wiped; an account is changed
 * with PUT edge api/v1/account/{id}, whose answer is the stored account.
 */
public class UsersDataManager {
    private static final String TAG = UsersDataManager.class.getSimpleName();

    public static final String ACCOUNT_PATH = "api/v1/account";

    private final ItvSession mSession;
    private volatile List<UserAccountObject> mAccounts;

    public UsersDataManager(ItvSession session) {
        mSession = session;
    }

    /**
     * Reads the customer's accounts through a logged-in edge manager and keeps them.
     */
    public List<UserAccountObject> fetchAccounts(ItvEdgeManager edge) throws IOException, JSONException, EdgeCommException {
        URL url = new URL(edge.getSessionResult().getEndPointUrl(EndPoint.Id.edge) + ACCOUNT_PATH);
        String body = SessionDataManager.readBody(edge.getBus().http.get(url, edge.getGetAuthHeadersMap(EndPoint.Id.edge)));
        JSONArray array = new JSONObject(body).getJSONArray("accounts");
        List<UserAccountObject> accounts = UserAccountObject.parseFromJSONArray(array, true);
        ItvLog.d(TAG, "fetched " + accounts.size() + " accounts");
        mAccounts = accounts;
        return accounts;
    }

    /**
     * The accounts, main account first; null before they were read or after a wipe.
     */
    public List<UserAccountObject> getAccounts() {
        return mAccounts;
    }

    public boolean areAccountsAvailable() {
        List<UserAccountObject> accounts = mAccounts;
        return accounts != null && !accounts.isEmpty();
    }

    /**
     * The account with that id, or null.
     */
    public UserAccountObject getCurrentAccount(String accountId) {
        List<UserAccountObject> accounts = mAccounts;
        if (accounts != null && accountId != null) {
            for (UserAccountObject account : accounts) {
                if (accountId.equals(account.getAccountId())) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Forgets the accounts.
     */
    public void wipeAccounts() {
        ItvLog.d(TAG, "wipeAccounts");
        mAccounts = null;
    }

    /**
     * Sends the account's current values. The answer replaces the stored entry of that account;
     * with reloadAll the whole list is read again afterwards, so every screen sees the server's
     * state.
     */
    public Promise<UserAccountFullInfo> updateAccount(final SessionDataManager sessionData, final UserAccountObject account,
                                                      final boolean reloadAll) {
        return mSession.getBus().network.makePromise(() -> {
            // On the account list no profile is picked yet: the login's edge manager serves.
            ItvEdgeManager edge = sessionData != null ? sessionData.getEdgeManager() : mSession.getEdgeManager();
            URL url = new URL(edge.getSessionResult().getEndPointUrl(EndPoint.Id.edge) + ACCOUNT_PATH + "/" + account.getAccountId());
            Map<String, String> headers = new HashMap<>(edge.getGetAuthHeadersMap(EndPoint.Id.edge));
            headers.put("Content-Type", "application/json; charset=UTF-8");
            String body = SessionDataManager.readBody(edge.getBus().http.put(url, headers, account.toJSON().toString()));
            UserAccountFullInfo updated = new UserAccountFullInfo(new JSONObject(body));
            replace(updated);
            if (reloadAll) {
                fetchAccounts(edge);
            }
            return Promise.forValue(updated);
        });
    }

    private synchronized void replace(UserAccountFullInfo updated) {
        List<UserAccountObject> accounts = mAccounts;
        if (accounts == null) {
            return;
        }
        List<UserAccountObject> copy = new ArrayList<>(accounts);
        for (int i = 0; i < copy.size(); i++) {
            if (updated.getAccountId().equals(copy.get(i).getAccountId())) {
                // The answer has no password: the entry keeps the one it logs in with.
                if (TextUtils.isEmpty(updated.getPassword())) {
                    updated.setPassword(copy.get(i).getPassword());
                }
                copy.set(i, updated);
            }
        }
        mAccounts = copy;
    }
}
