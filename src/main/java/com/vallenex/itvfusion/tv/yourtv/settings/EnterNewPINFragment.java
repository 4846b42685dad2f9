package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

/**
 * Second PIN-change step, opened by CheckOldPINFragment: the new PIN, which must be
 * UserValidator.PIN_MAX_LENGTH digits. It only passes the entry on to ConfirmNewPINFragment; the
 * user's PIN is not touched here, so leaving the steps keeps the old PIN.
 */
public class EnterNewPINFragment extends SingleInputFragment {
    private static final String TAG = EnterNewPINFragment.class.getSimpleName();

    public static EnterNewPINFragment newInstance(UserAccountObject currentUserInfo) {
        EnterNewPINFragment fragment = new EnterNewPINFragment();
        fragment.currentUser = currentUserInfo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputType = getInputType();
        title = R.string.change_pin_new_title;
        if (TvUtils.isFireTV(getActivity())) {
            actionHint = R.string.change_pin_new_hint_ftv;
        } else {
            actionHint = R.string.pin_hint;
        }
        errorHint = R.string.error_pin_format;
        editTextFilters = UserValidator.getPinMaxLengthFilter();
    }

    @Override
    protected long onValueEdited(String value) {
        if (value.length() != UserValidator.PIN_MAX_LENGTH || !TextUtils.isDigitsOnly(value)) {
            showError(errorHint);
            return 7L;
        }
        setEnterTransition(null);
        add(getFragmentManager(), ConfirmNewPINFragment.newInstance(value, currentUser, session));
        return 5L;
    }
}
