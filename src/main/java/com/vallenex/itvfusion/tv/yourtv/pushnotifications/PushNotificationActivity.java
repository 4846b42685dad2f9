/*
 * Reads the payload from the intent extra and fills the title, text and three image views from it,
 * then gives focus to the dismiss button. If the extra is missing or unreadable, the activity
 * finishes before any view is filled. Each image loads on its own through ImagePromise, and its
 * view stays hidden until that image arrives. NotificationConfig starts this activity and puts the
 * payload's JSON string under EXTRA_PAYLOAD.
 */
package com.vallenex.itvfusion.tv.yourtv.pushnotifications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.databinding.PushNotificationActivityBinding;
import com.vallenex.itvfusion.tv.yourtv.databinding.PushNotificationFragmentBinding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen push notification: title, text, the small and large icons and the big picture of
 * the payload given in EXTRA_PAYLOAD (its JSON), with a button that dismisses it.
 */
public class PushNotificationActivity extends FragmentActivity {

    private static final String TAG = "PushNotificationActivity";
    /**
     * Starters put payload.toJSON().toString() under this key, and readPayload parses it back with
     * PushNotificationPayload.fromJSON.
     */
    public static final String EXTRA_PAYLOAD = "push_notification_payload";

    private PushNotificationFragmentBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushNotificationActivityBinding activityBinding = PushNotificationActivityBinding.inflate(getLayoutInflater(), null, false);
        setContentView(activityBinding.getRoot());
        // The notification layout is inflated into the activity layout's pnContainer and attached,
        // so binding holds views that live inside the content set just above.
        binding = PushNotificationFragmentBinding.inflate(getLayoutInflater(), activityBinding.pnContainer, true);

        PushNotificationPayload payload = readPayload();
        if (payload == null) {
            // The return matters: every line below reads payload, which is null here.
            finish();
            return;
        }
        ItvLog.d(TAG, "Showing " + payload);
        binding.pnTitle.setText(payload.getTitle());
        binding.pnDescription.setText(payload.getBody());
        loadImage(binding.pnSmallIcon, payload.getSmallIcon());
        loadImage(binding.pnLargeIcon, payload.getLargeIcon());
        loadImage(binding.pnImage, payload.getBigPicture());
        binding.pnDismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focus starts on the button, so the remote's select key dismisses the notification
        // straight away.
        binding.pnDismissBtn.requestFocus();
    }

    private PushNotificationPayload readPayload() {
        // Returns null when the extra is absent or when its JSON can't be parsed; only the parse
        // failure is logged.
        String json = getIntent().getStringExtra(EXTRA_PAYLOAD);
        if (json == null) {
            return null;
        }
        try {
            return PushNotificationPayload.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            ItvLog.e(TAG, "Unreadable notification", e);
            return null;
        }
    }

    /**
     * Shows the image of the URL in the view; the view stays hidden without a URL or on failure.
     */
    private void loadImage(final ImageView view, String url) {
        // The view is hidden before any check, so it shows nothing for an empty URL or a failed
        // load.
        view.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImagePromise.forURL(url).subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                // A result with a drawable uses it; otherwise the bitmap is used.
                if (result.drawable != null) {
                    view.setImageDrawable(result.drawable);
                } else {
                    view.setImageBitmap(result.bitmap);
                }
                view.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onError(Exception e) {
                // Only logs; the view keeps the GONE state set at the start.
                ItvLog.d(TAG, "Image " + url + " failed: " + e);
            }
        });
    }
}
