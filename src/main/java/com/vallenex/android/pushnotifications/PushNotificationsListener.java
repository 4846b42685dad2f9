package com.vallenex.android.pushnotifications;

/**
 * Told of each push notification that reaches this device, with the handler that says what the
 * app's policy allows for it. May be called on any thread.
 */
public interface PushNotificationsListener {

    void onNotificationReceived(PushNotificationsHandler handler, PushNotificationPayload payload);
}
