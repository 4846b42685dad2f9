package com.vallenex.android.backoffice;

import com.vallenex.android.utils.ItvLog;

import java.net.CookieManager;
import java.net.CookieHandler;
import java.net.CookiePolicy;

/**
 * The process-wide cookie handler of the app (installed as the default CookieHandler by the
 * session): it keeps every cookie the servers set, the edge session cookie among them, in one
 * in-memory store shared by all communicators, and can drop them all at once before a new login.
 */
public class CompositeCookieManager extends CookieManager {
    private static final String TAG = CompositeCookieManager.class.getSimpleName();

    public CompositeCookieManager() {
        super(null, CookiePolicy.ACCEPT_ALL);
    }

    /**
     * Makes a CompositeCookieManager the default CookieHandler unless one already is, and returns
     * the one in place.
     */
    public static CompositeCookieManager install() {
        CookieHandler current = CookieHandler.getDefault();
        if (current instanceof CompositeCookieManager) {
            return (CompositeCookieManager) current;
        }
        CompositeCookieManager manager = new CompositeCookieManager();
        CookieHandler.setDefault(manager);
        return manager;
    }

    /**
     * Forgets every stored cookie.
     */
    public void removeAllCookies() {
        boolean removed = getCookieStore().removeAll();
        ItvLog.d(TAG, "removeAllCookies removed=" + removed);
    }
}
