/*
 * Leanback error screen for failed logins, showing a message, optionally followed by the device
 * id, and a retry button. The message comes either from a resource id or from a ready string. The
 * two factories store one of them, plus the device id and username type, in the arguments, and
 * onCreateView rebuilds the screen from them. Retry sends Cognito users back to the login fragment
 * and all others through managedLogin on the hosting SingleActivity.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.ErrorSupportFragment;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

import java.util.Locale;

public class LoginErrorFragment extends ErrorSupportFragment {
    public static final String ARG_DEVICE_ID = "args.device_id";
    public static final String ARG_ERROR_MESSAGE_ID = "args.error_message_id";
    public static final String ARG_ERROR_MESSAGE_STRING = "args.error_message_string";
    public static final String ARG_USERNAME_TYPE = "args.username_type";

    public static LoginErrorFragment newInstance(int errorMessageId, String deviceId, SessionDataManager.UsernameType usernameType) {
        LoginErrorFragment fragment = new LoginErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_MESSAGE_ID, errorMessageId);
        return setArgs(fragment, args, deviceId, usernameType);
    }

    public static LoginErrorFragment newInstance(String errorMessage, String deviceId, SessionDataManager.UsernameType usernameType) {
        LoginErrorFragment fragment = new LoginErrorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ERROR_MESSAGE_STRING, errorMessage);
        return setArgs(fragment, args, deviceId, usernameType);
    }

    /**
     * Shared tail of both factories; usernameType must not be null because its value string is
     * stored.
     */
    private static LoginErrorFragment setArgs(LoginErrorFragment fragment, Bundle args, String deviceId, SessionDataManager.UsernameType usernameType) {
        args.putString("args.device_id", deviceId);
        args.putString(ARG_USERNAME_TYPE, usernameType.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override // androidx.leanback.app.ErrorSupportFragment, androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String errorString;
        Resources res = getResources();
        Bundle args = getArguments();
        // 0 is Bundle's default for a missing int, so a zero id means the string factory was used
        // and the stored raw string is shown instead.
        int messageId = args.getInt(ARG_ERROR_MESSAGE_ID);
        if (messageId != 0) {
            errorString = ErrorStringHelper.getString(getContext(), messageId);
        } else {
            errorString = args.getString(ARG_ERROR_MESSAGE_STRING);
        }
        String deviceId = args.getString("args.device_id");
        SessionDataManager.UsernameType usernameType = SessionDataManager.UsernameType.getByValue(args.getString(ARG_USERNAME_TYPE));
        // A non-empty device id is added after a blank line, so for message "Sign-in failed" and
        // id "A1" the screen shows the message, an empty line, then A1.
        if (!TextUtils.isEmpty(deviceId)) {
            errorString = String.format(Locale.getDefault(), "%s\n\n%s", errorString, deviceId);
        }
        setTitle(res.getString(R.string.app_name));
        setImageDrawable(res.getDrawable(R.drawable.lb_ic_sad_cloud));
        setDefaultBackground(true);
        setMessage(errorString);
        // All screen content is set before super.onCreateView so the inflated error layout shows
        // it.
        setButtonText(getResources().getString(R.string.retry));
        // Both click handlers cast the host to SingleActivity, so this fragment must live in one.
        if (usernameType == SessionDataManager.UsernameType.COGNITO) {
            setButtonClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ((SingleActivity) LoginErrorFragment.this.getActivity()).selectLoginFragment(0, null);
                }
            });
        } else {
            setButtonClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ((SingleActivity) LoginErrorFragment.this.getActivity()).managedLogin();
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
