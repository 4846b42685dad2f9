/*
 * Shows an account-creation error screen with a title, a sad-cloud image, a message and a dismiss
 * button. The message resource comes from the arguments that newInstance sets. Pressing the button
 * removes the fragment registered under TAG and then calls the optional Callbacks.onDismiss.
 */
package com.vallenex.itvfusion.tv.yourtv.login.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.ErrorSupportFragment;

import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Fragment showing account creation error
 */
public class AddUserErrorFragment extends ErrorSupportFragment {

    public static final String TAG = "AddUserErrorFragment";
    private static final String ARG_ERROR_STRING_RES = "arg_error_string_res";
    private Callbacks callbacks;
    /**
     * Fallback message, used when no arguments are set or the key is missing.
     */
    private int errorStringRes = R.string.error_fragment_message;

    public static AddUserErrorFragment newInstance(@StringRes int errorStringRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_STRING_RES, errorStringRes);
        AddUserErrorFragment fragment = new AddUserErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Resources res = getResources();
        setTitle(res.getString(R.string.app_name));
        setImageDrawable(res.getDrawable(R.drawable.lb_ic_sad_cloud));
        setDefaultBackground(true);
        if (getArguments() != null) {
            errorStringRes = getArguments().getInt(ARG_ERROR_STRING_RES, R.string.error_fragment_message);
        }
        // The resource id is resolved through ErrorStringHelper, the same helper that turns login
        // error codes into text.
        setMessage(ErrorStringHelper.getString(getContext(), errorStringRes));
        setButtonText(getResources().getString(R.string.dismiss_error));
        setButtonClickListener(view -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Removal goes by tag, so the fragment is removed only if it was added under TAG; the
            // callback runs in either case.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
            if (callbacks != null) {
                callbacks.onDismiss();
            }
        });
        // All content is set before super.onCreateView, which builds the view from these values.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Optional; when it is null, dismissing only removes the fragment.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onDismiss();
    }
}
