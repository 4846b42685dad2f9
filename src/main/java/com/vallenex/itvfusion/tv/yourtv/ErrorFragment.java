/*
 * Leanback error screen whose content comes from its argument bundle: message, optional device id,
 * image resource, button text and a logo flag. onViewCreated sets logo visibility, watches for the
 * back key, fills in the content and reports the "Error" screen to analytics. The button first
 * goes to any registered Callbacks. Without callbacks it finishes the activity when the fragment
 * was added as root, and otherwise pops the back stack.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;

import java.util.Locale;

public class ErrorFragment extends ErrorSupportFragment {

    public static final String TAG = "ErrorFragment";

    /**
     * These keys also name ErrorActivity's intent extras, which are copied into the arguments.
     */
    public static final String ARG_ERR_MSG = "args.error_message_id";
    public static final String ARG_DEVICE_ID = "args.device_id";
    public static final String ARG_CUSTOM_IMAGE = "args.custom_image";
    public static final String ARG_BUTTON_TEXT = "args.button_text";
    public static final String ARG_SHOW_LOGO = "args.show_logo";

    private static final String ARG_ADD_AS_ROOT = "args.add_as_root";
    private static final boolean TRANSLUCENT = true;

    /**
     * Optional listener set through setCallbacks; when present, the button click goes only to
     * onButtonClicked and skips the default dismissal.
     */
    public interface Callbacks {
        void onDismissByBackKey();
        void onButtonClicked();
    }

    private Callbacks callbacks;

    /**
     * Factory for creating {@link ErrorFragment} objects.
     */
    public static ErrorFragment newInstance(CharSequence msg, String deviceId, boolean addAsRoot, int customImage, String buttonText, boolean showLogo) {
        final ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_ERR_MSG, msg);
        args.putString(ARG_DEVICE_ID, deviceId);
        args.putBoolean(ARG_ADD_AS_ROOT, addAsRoot);
        args.putInt(ARG_CUSTOM_IMAGE, customImage);
        args.putString(ARG_BUTTON_TEXT, buttonText);
        args.putBoolean(ARG_SHOW_LOGO, showLogo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the full factory, with the logo shown.
     */
    public static ErrorFragment newInstance(CharSequence msg, String deviceId, boolean addAsRoot, int customImage, String buttonText) {
        return newInstance(msg, deviceId, addAsRoot, customImage, buttonText, true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // true applies only when there is no bundle; newInstance always writes the flag.
        boolean showLogo = true;
        if (bundle != null) {
            showLogo = bundle.getBoolean(ARG_SHOW_LOGO);
        }

        view.findViewById(R.id.logo).setVisibility(showLogo ? View.VISIBLE : View.GONE);

        BrowseFrameLayout errorFrame = (BrowseFrameLayout) view.findViewById(R.id.error_frame);
        errorFrame.setOnDispatchKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on key release, so one back press notifies once, and returns false
                // so normal back handling still runs.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (callbacks != null) {
                                callbacks.onDismissByBackKey();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        showError();

        AnalyticsEventListenerImpl.screenPresented("Error");
    }

    /**
     * Package-level alias that rebuilds the content from the arguments.
     */
    void setErrorContent() {
        showError();
    }

    public void showError() {
        final Resources res = getResources();
        setTitle(res.getString(R.string.app_name));

        Bundle bundle = getArguments();
        CharSequence errorMessage = null;
        if (bundle != null) {
            errorMessage = bundle.getCharSequence(ARG_ERR_MSG);
        }
        // A null or empty message is replaced by the generic error text.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.error_fragment_message);
        }
        int customImage = getArguments().getInt(ARG_CUSTOM_IMAGE);
        // An image value of 0 selects the default warning icon, -1 shows no image, and any other
        // value is used as a drawable resource id.
        if (customImage == 0) {
            customImage = R.drawable.ic_error_warninig;
        }

        if(customImage == -1){
            setImageDrawable(null);
        }else {
            setImageDrawable(res.getDrawable(customImage, null));
        }

        final String deviceId = bundle.getString(ARG_DEVICE_ID);
        // With a device id, the message becomes the error text, a blank line, then the device-id
        // label and the id.
        setMessage(deviceId != null
                ? String.format(Locale.getDefault(), "%s\n\n%s %s", errorMessage, res.getString(R.string.login_device_id), deviceId)
                : errorMessage);

        setDefaultBackground(TRANSLUCENT);

        // The default dismiss text is set first and replaced only by a non-empty ARG_BUTTON_TEXT.
        setButtonText(getResources().getString(R.string.dismiss_error));

        String btnText = getArguments().getString(ARG_BUTTON_TEXT);
        if (!TextUtils.isEmpty(btnText)) {
            setButtonText(btnText);
        }

        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of precedence: callbacks, then finishing the activity for a root fragment,
                // then popping the back stack.
                if (callbacks != null) {
                    callbacks.onButtonClicked();
                } else if (getArguments().getBoolean(ARG_ADD_AS_ROOT, false)) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

}
