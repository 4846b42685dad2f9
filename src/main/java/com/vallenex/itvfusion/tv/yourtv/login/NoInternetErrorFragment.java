/*
 * Full-screen no-connection overlay whose button retries according to the situation that raised
 * it. newInstance stores a NoInternetCase and optional string parameters in the arguments.
 * onCreateView builds the overlay, gives it focus, hides the soft keyboard and reads those
 * arguments back. On a button press the callback first checks connectivity: if still offline it
 * re-shows the overlay. Otherwise it goes to login or managed login, or just removes the overlay,
 * depending on the case.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenOverlayInfoView;

public class NoInternetErrorFragment extends Fragment {
    private static final String ARG_NO_INTERNET_CASE_TYPE = "NoInternetErrorFragment";
    private static final String ARG_NO_INTERNET_PARAMS = "NoInternetErrorFragment.ARG_NO_INTERNET_PARAMS";
    public static final String TAG = "NoInternetErrorFragment";
    private NoInternetCase mCaseType;
    private FullscreenOverlayInfoView mErrorInfoView;
    /**
     * Case-specific extras; for PROFILE_SELECTION, element 0 holds a username type value.
     */
    private String[] mParams;
    private final FullscreenOverlayInfoView.Callbacks mCallback = new FullscreenOverlayInfoView.Callbacks() {
        @Override // com.vallenex.itvfusion.tv.yourtv.widget.FullscreenOverlayInfoView.Callbacks
        public boolean checkIfIamOnTop() {
            return false;
        }

        @Override // com.vallenex.itvfusion.tv.yourtv.widget.FullscreenOverlayInfoView.Callbacks
        public void onButtonClicked(int buttonResult, int reason) {
            // Every button ends here; buttonResult and reason are not consulted, only connectivity
            // and the case type.
            if (!SharedUtils.isConnectedToInternet(NoInternetErrorFragment.this.requireActivity())) {
                NoInternetErrorFragment.this.reshow();
                return;
            }
            SingleActivity activity = (SingleActivity) NoInternetErrorFragment.this.getActivity();
            if (activity == null) {
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            switch (NoInternetErrorFragment.this.mCaseType) {
                case LOGIN:
                    activity.selectLoginFragment(0, null);
                    return;
                case PROFILE_SELECTION:
                    // Profile selection restarts at the login fragment only when the first
                    // parameter maps to COGNITO; absent parameters or other values go through
                    // managedLogin.
                    if (NoInternetErrorFragment.this.mParams != null && NoInternetErrorFragment.this.mParams.length > 0 && SessionDataManager.UsernameType.getByValue(NoInternetErrorFragment.this.mParams[0]) == SessionDataManager.UsernameType.COGNITO) {
                        activity.selectLoginFragment(0, null);
                        return;
                    } else {
                        activity.managedLogin();
                        return;
                    }
                case AUTOLOGIN:
                    // The lookup tag equals TAG, so this finds the overlay only if it was added
                    // under that tag; it is removed before switching to login.
                    Fragment errorFragment = fragmentManager.findFragmentByTag("NoInternetErrorFragment");
                    if (errorFragment != null) {
                        fragmentManager.beginTransaction().remove(errorFragment).commit();
                    }
                    activity.selectLoginFragment(0, null);
                    return;
                case DEFAULT:
                    // DEFAULT only dismisses the overlay and leaves the screen beneath it in
                    // place.
                    Fragment overlayFragment = fragmentManager.findFragmentByTag("NoInternetErrorFragment");
                    if (overlayFragment != null) {
                        fragmentManager.beginTransaction().remove(overlayFragment).commit();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    public enum NoInternetCase {
        LOGIN("login"),
        PROFILE_SELECTION("profile"),
        AUTOLOGIN("autologin"),
        DEFAULT("default");

        public final String value;

        NoInternetCase(String value) {
            this.value = value;
        }

        /**
         * Matches case-insensitively, so "Login" yields LOGIN; unknown input, including null,
         * throws IllegalArgumentException.
         */
        public static NoInternetCase getByValue(String value) {
            for (NoInternetCase caseType : values()) {
                if (caseType.value.equalsIgnoreCase(value)) {
                    return caseType;
                }
            }
            throw new IllegalArgumentException(value + " is not a valid case for no internet");
        }
    }

    public static NoInternetErrorFragment newInstance(NoInternetCase caseType, String[] params) {
        NoInternetErrorFragment fragment = new NoInternetErrorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NO_INTERNET_CASE_TYPE, caseType.value);
        args.putStringArray(ARG_NO_INTERNET_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mErrorInfoView = new FullscreenOverlayInfoView(getContext());
        this.mErrorInfoView.setData(null, null, null, 49, null);
        this.mErrorInfoView.show(true);
        this.mErrorInfoView.requestFocus();
        this.mErrorInfoView.setCallbacks(this.mCallback);
        // mCaseType is only set from arguments, so the fragment must be created through
        // newInstance for the button routing to have a case.
        if (getArguments() != null) {
            this.mCaseType = NoInternetCase.getByValue(getArguments().getString(ARG_NO_INTERNET_CASE_TYPE));
            this.mParams = getArguments().getStringArray(ARG_NO_INTERNET_PARAMS);
        }
        // Hides the input method of whatever view had focus before the overlay took it, so no
        // keyboard stays open over the overlay.
        View focusedView = requireActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return this.mErrorInfoView;
    }

    /**
     * Restarts the overlay by hiding and then showing it; onCreateView must have run first, since
     * mErrorInfoView is created there.
     */
    public void reshow() {
        this.mErrorInfoView.hide(false);
        this.mErrorInfoView.show(true);
    }
}
