package com.vallenex.android.pushnotifications;

/**
 * The app's policy for notifications that arrive while it is in the background (the policy given
 * to PushNotifications.init): "show_on_background" shows them at once, "show_on_next_launch"
 * keeps the latest for the next launch; any other value drops them.
 */
public class PushNotificationsHandler {
    private static final String TAG = PushNotificationsHandler.class.getSimpleName();

    public static final String POLICY_SHOW_ON_BACKGROUND = "show_on_background";
    public static final String POLICY_SHOW_ON_NEXT_LAUNCH = "show_on_next_launch";

    private final String mPolicy;

    public PushNotificationsHandler(String policy) {
        mPolicy = policy;
    }

    public boolean shouldShowNotificationWhenOnBackground() {
        return POLICY_SHOW_ON_BACKGROUND.equals(mPolicy);
    }

    public boolean shouldShowNotificationOnNextLaunch() {
        return POLICY_SHOW_ON_NEXT_LAUNCH.equals(mPolicy);
    }

    @Override
    public String toString() {
        return "PushNotificationsHandler{" + mPolicy + "}";
    }
}
