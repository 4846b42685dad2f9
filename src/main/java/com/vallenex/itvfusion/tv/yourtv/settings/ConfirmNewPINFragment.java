/*
 * Confirms a new PIN by asking for it a second time. The first entry travels in the fragment
 * arguments, while the user and session are set on fields. A matching second entry calls
 * updateUser with the old PIN and the new one, and setValue writes the new PIN onto the user.
 * finishFragment then returns to profile settings, and a mismatch shows the does-not-match hint.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class ConfirmNewPINFragment extends SingleInputFragment {
    private static final String TAG = ConfirmNewPINFragment.class.getSimpleName();

    /**
     * The key is prefixed with the class name so it cannot clash with other argument keys.
     */
    private static final String ARG_NEW_PIN_TRY1 = TAG + ".ARG_NEW_PIN_TRY1";

    public static ConfirmNewPINFragment newInstance(String newPinTry1, UserAccountObject currentUserInfo, ItvSession session) {
        Bundle args = new Bundle();
        args.putString(ARG_NEW_PIN_TRY1, newPinTry1);
        ConfirmNewPINFragment fragment = new ConfirmNewPINFragment();
        fragment.currentUser = currentUserInfo;
        fragment.session = session;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputType = getInputType();
        title = R.string.change_pin_confirm_title;
        if (TvUtils.isFireTV(getActivity())) {
            actionHint = R.string.change_pin_confirm_hint_ftv;
        } else {
            actionHint = R.string.pin_hint;
        }
        errorHint = R.string.error_pin_does_not_match;
        editTextFilters = UserValidator.getPinMaxLengthFilter();
    }

    @Override
    protected long onValueEdited(String value) {
        // The first try is read from the arguments on each call. Bundle arguments are kept when
        // the system recreates the fragment.
        if (value.equals(getNewPinTry1())) {
            // The current PIN is passed as the old value before setValue replaces it.
            updateUser(currentUser.getPIN(), value);
            return 6L;
        } else {
            showError(errorHint);
            return 7L;
        }
    }

    private String getNewPinTry1() {
        return getArguments().getString(ARG_NEW_PIN_TRY1);
    }

    @Override
    protected void setValue(String value) {
        currentUser.setPIN(value);
    }

    @Override
    protected void finishFragment() {
        popBackStackToGuidedStepSupportFragment(ProfileSettingsFragment.class, 0);
    }
}
