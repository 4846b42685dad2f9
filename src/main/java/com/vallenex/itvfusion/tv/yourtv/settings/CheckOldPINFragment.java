/*
 * First step of a PIN change. It accepts either the master PIN passed to newInstance or the
 * current user's own PIN. On a match it pushes EnterNewPINFragment for the same user and marks
 * itself processed, so onResume pops it when the user comes back. A wrong entry shows the
 * wrong-PIN hint and keeps the prompt open. Fire TV devices get their own action hint.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class CheckOldPINFragment extends SingleInputFragment {
    private String masterPin;
    /**
     * Set when a PIN is accepted and read in onResume to skip this prompt on the way back.
     */
    private boolean mIsProcessed = false;

    public static CheckOldPINFragment newInstance(UserAccountObject currentUserInfo, String masterPin) {
        CheckOldPINFragment checkOldPINFragment = new CheckOldPINFragment();
        checkOldPINFragment.currentUser = currentUserInfo;
        checkOldPINFragment.masterPin = masterPin;
        return checkOldPINFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputType = getInputType();
        title = R.string.enter_user_or_master_pin;
        if (TvUtils.isFireTV(getActivity())) {
            actionHint = R.string.ask_current_pin_hint_ftv;
        } else {
            actionHint = R.string.pin_hint;
        }
        errorHint = R.string.wrong_pin;
        editTextFilters = UserValidator.getPinMaxLengthFilter();

        AnalyticsEventListenerImpl.screenPresented("PINMaster");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsProcessed) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected long onValueEdited(String value) {
        // Either PIN unlocks the change, so the account owner or the main account holder can reset
        // it.
        if (value.equals(masterPin) || value.equals(currentUser.getPIN())) {
            // Transition cleared before the next step is added on top, as in the master PIN
            // prompt.
            setEnterTransition(null);
            mIsProcessed = true;
            add(getFragmentManager(), EnterNewPINFragment.newInstance(currentUser));
            return 5L;
        } else {
            showError(errorHint);
            return 7L;
        }
    }
}
