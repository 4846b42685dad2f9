package com.vallenex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallenex.android.ItvList;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UsersDataManager;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login preferences (logged-in flag, server address, device name, remember-me, stored accounts
 * and the last account that logged in) and the avatar tables used on the account screens.
 * The Bundle built by {@link #readStoredPrefs} is the argument set of the account list screen.
 */
public class LoginUtils {

    private static final String TAG = "LoginUtils";

    private static final String PREF_LOGGED_IN = "logged_in";
    private static final String PREF_DEVICE_ID = "device_id";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_REMEMBER_ME = "remember_me";
    public static final String KEY_AUTO_LOGIN = "auto_login";
    public static final String KEY_USER_ACCOUNTS = "user_accounts";
    public static final String KEY_LAST_SUCCESSFUL_LOGIN = "lastSuccessfulLogin";

    /** Avatar id to its plain picture, in the order the avatars are offered. */
    public static final Map<String, Integer> AVATARS = new LinkedHashMap<>();
    /** Avatar id to its picture for a focused or selected item. */
    public static final Map<String, Integer> AVATARS_SELECTED = new LinkedHashMap<>();
    /** Avatar id to its picture in the profile menu. */
    public static final Map<String, Integer> AVATARS_PROFILE = new LinkedHashMap<>();

    private LoginUtils() {
    }

    public static boolean getLoggedIn(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_LOGGED_IN, false);
    }

    public static void setLoggedIn(SharedPreferences prefs, boolean loggedIn) {
        prefs.edit().putBoolean(PREF_LOGGED_IN, loggedIn).apply();
    }

    /**
     * True when the build names its own server (R.string.predefined_server), so the wizard needs
     * no server step.
     */
    public static boolean hasPredefinedServer(Context context) {
        return !TextUtils.isEmpty(context.getString(R.string.predefined_server));
    }

    /**
     * The name this device reports at login: the name the user gave it in the system settings,
     * else its model.
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    /**
     * The stored login as arguments for the login screens: "server_url" (the address the session
     * last tried, else the stored one, else the predefined one), "device_name", "remember_me",
     * "auto_login" (the user was logged in when the app last stopped and chose to be remembered),
     * "user_accounts" (JSON array of the accounts: the given list when there is one, else the
     * stored one) and "lastSuccessfulLogin" (account id).
     */
    public static Bundle readStoredPrefs(Context context, SharedPreferences prefs, ItvSession session,
                                         List<UserAccountObject> users, boolean saveEachPassword) {
        Bundle bundle = new Bundle();

        String server = null;
        ItvSession.LoginData saved = session != null ? session.getSavedLoginData() : null;
        if (saved != null && !TextUtils.isEmpty(saved.address)) {
            server = ItvEdgeManager.makeAddress(saved.address, saved.port, saved.https);
        }
        if (TextUtils.isEmpty(server)) {
            server = prefs.getString(KEY_SERVER_URL, null);
        }
        if (TextUtils.isEmpty(server) && hasPredefinedServer(context)) {
            server = context.getString(R.string.predefined_server);
        }
        bundle.putString(KEY_SERVER_URL, server);
        bundle.putString(KEY_DEVICE_NAME, prefs.getString(KEY_DEVICE_NAME, getDeviceName(context)));

        boolean remember = prefs.getBoolean(KEY_REMEMBER_ME, true);
        bundle.putBoolean(KEY_REMEMBER_ME, remember);
        bundle.putBoolean(KEY_AUTO_LOGIN, remember && getLoggedIn(prefs));

        String accounts = prefs.getString(KEY_USER_ACCOUNTS, null);
        if (users != null) {
            try {
                accounts = ItvList.toJSONArray(users).toString();
            } catch (JSONException e) {
                ItvLog.e(TAG, "could not write the accounts", e);
            }
        }
        bundle.putString(KEY_USER_ACCOUNTS, accounts);
        bundle.putString(KEY_LAST_SUCCESSFUL_LOGIN, prefs.getString(KEY_LAST_SUCCESSFUL_LOGIN, null));
        ItvLog.d(TAG, "readStoredPrefs server=" + server + " saveEachPassword=" + saveEachPassword);
        return bundle;
    }

    /**
     * Stores what a successful login used: server address, device name, remember-me and the
     * device id the back office gave.
     */
    public static void updateLoginPreferences(SharedPreferences prefs, ItvSession.LoginData loginData, String deviceId) {
        SharedPreferences.Editor editor = prefs.edit();
        if (loginData != null) {
            editor.putString(KEY_SERVER_URL, ItvEdgeManager.makeAddress(loginData.address, loginData.port, loginData.https));
            editor.putString(KEY_DEVICE_NAME, loginData.device);
            editor.putBoolean(KEY_REMEMBER_ME, loginData.remember);
        }
        editor.putString(PREF_DEVICE_ID, deviceId);
        editor.apply();
    }

    /**
     * Remembers {@code account} as the last one that logged in and stores the session's account
     * list. With saveEachPassword the password of this login is kept on the account, so the
     * account list can log it in again.
     */
    public static void updateLastLoggedUser(SharedPreferences prefs, UsersDataManager users, UserAccountObject account,
                                            ItvSession.LoginData loginData, boolean saveEachPassword) {
        SharedPreferences.Editor editor = prefs.edit();
        if (account != null) {
            if (saveEachPassword && loginData != null) {
                account.setPassword(loginData.password);
            }
            editor.putString(KEY_LAST_SUCCESSFUL_LOGIN, account.getAccountId());
        }
        if (users != null && users.areAccountsAvailable()) {
            try {
                editor.putString(KEY_USER_ACCOUNTS, ItvList.toJSONArray(users.getAccounts()).toString());
            } catch (JSONException e) {
                ItvLog.e(TAG, "could not store the accounts", e);
            }
        }
        editor.apply();
    }

    /**
     * Forgets the login: always the logged-in flag and the last account; a full clear also drops
     * the stored accounts (in the preferences and in the session), the server and the device data.
     */
    public static void clearLogin(ItvSession session, boolean full, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_LOGGED_IN, false);
        editor.remove(KEY_LAST_SUCCESSFUL_LOGIN);
        if (full) {
            editor.remove(KEY_USER_ACCOUNTS);
            editor.remove(KEY_SERVER_URL);
            editor.remove(KEY_DEVICE_NAME);
            editor.remove(KEY_REMEMBER_ME);
            editor.remove(PREF_DEVICE_ID);
            if (session != null && session.getUsers() != null) {
                session.getUsers().wipeAccounts();
            }
        }
        editor.apply();
    }

    /**
     * Fills the avatar tables from R.array.avatar_ids and the three drawable arrays beside it
     * (same order, same length).
     */
    public static void populateAvatarMaps(Context context) {
        Resources res = context.getResources();
        String[] ids = res.getStringArray(R.array.avatar_ids);
        fill(res, ids, R.array.avatar_pictures, AVATARS);
        fill(res, ids, R.array.avatar_pictures_selected, AVATARS_SELECTED);
        fill(res, ids, R.array.avatar_pictures_profile, AVATARS_PROFILE);
    }

    private static void fill(Resources res, String[] ids, int arrayId, Map<String, Integer> map) {
        map.clear();
        TypedArray pictures = res.obtainTypedArray(arrayId);
        try {
            for (int i = 0; i < ids.length && i < pictures.length(); i++) {
                map.put(ids[i], pictures.getResourceId(i, 0));
            }
        } finally {
            pictures.recycle();
        }
    }

    /**
     * The picture of {@code avatarId} in {@code avatars}; an unknown or empty id gets the first
     * avatar's picture, and empty tables give 0.
     */
    public static int getImageResource(String avatarId, Map<String, Integer> avatars) {
        Integer resId = avatarId != null ? avatars.get(avatarId) : null;
        if (resId == null) {
            if (avatars.isEmpty()) {
                return 0;
            }
            resId = avatars.values().iterator().next();
        }
        return resId;
    }
}
