package com.vallenex.android.third_party.loggly;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;

/**
 * Loggly Client is used to send error data to a Loggly server.
 * Use {@link LogglyClientImpl LogglyClientImpl} to create Loggly Client.
 */
public interface LogglyClient {
    /**
     * Reports one error. The implementation accepts null commonInfo and sessionDataManager, but
     * sends nothing without an edge manager.
     */
    void send(String playerVersion, SessionDataManager sessionDataManager, CommonInfo commonInfo, Integer errorCode, String type, String level);
}
