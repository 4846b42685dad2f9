package com.vallenex.itvfusion.tv.yourtv.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

import org.json.JSONException;

/**
 * Decides how a push notification is shown: a notification with a big picture fills the screen
 * in PushNotificationActivity; any other one is shown as the small notification at the edge of
 * the main screen while SingleActivity is in front (full screen otherwise).
 */
public class NotificationConfig {

    private static final String TAG = "NotificationConfig";

    private NotificationConfig() {
    }

    /**
     * Shows the notification over the given activity (the activity in front; may be null, then
     * the full-screen activity is started from the application).
     */
    public static void showNotification(Activity activity, PushNotificationPayload payload) {
        if (payload == null) {
            return;
        }
        if (TextUtils.isEmpty(payload.getBigPicture()) && activity instanceof SingleActivity && !activity.isFinishing()) {
            ItvLog.d(TAG, "Showing small notification " + payload);
            ((SingleActivity) activity).showSmallNotificationView(payload);
            return;
        }
        ItvLog.d(TAG, "Showing full screen notification " + payload);
        Context context = activity != null ? activity : AndroidTvApp.getInstance();
        Intent intent = new Intent(context, PushNotificationActivity.class);
        try {
            intent.putExtra(PushNotificationActivity.EXTRA_PAYLOAD, payload.toJSON().toString());
        } catch (JSONException e) {
            ItvLog.e(TAG, "Can't pass " + payload, e);
            return;
        }
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Until the activity is resumed, the notification counts as shown, so the main screen
        // does not show the same one again in between.
        AndroidTvApp.getInstance().setPushNotificationActivityConsideredAsShown(true);
        context.startActivity(intent);
    }
}
