package com.vallenex.itvfusion.tv.yourtv.login.user;

import android.os.Bundle;
import android.text.InputType;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.settings.ProfileSettingsFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.SingleInputFragment;

import java.util.List;

/**
 * The master PIN step of the account list. With a wizard listener it opens the add-user wizard
 * (name, then avatar, then the rating steps when the listener wants them) for a new user that
 * starts with the main account's settings; without one it opens the profile settings of the
 * given account. Returning to this step once the PIN was accepted closes it.
 */
public class LoginCheckMasterPINFragment extends SingleInputFragment {
    private static final String TAG = "LoginCheckMasterPINFragment";

    private String masterPin;
    private OnWizardFinishListener onWizardFinishListener;
    private List<UserAccountObject> accounts;
    private UserAccountObject initialDefaultUser;

    /**
     * Set once the PIN has matched, so onResume pops this prompt when the user comes back from
     * the screen it opened.
     */
    private boolean mIsProcessed = false;

    /**
     * @param masterPin              the PIN to type (the main account's)
     * @param currentUser            the account to edit; unused in the wizard
     * @param onWizardFinishListener non-null: add a user; null: edit currentUser
     * @param accounts               the listed accounts; a new name must differ from theirs
     * @param initialDefaultUser     the settings a new user starts with (may be null)
     */
    public static LoginCheckMasterPINFragment newInstance(String masterPin, UserAccountObject currentUser,
                                                          OnWizardFinishListener onWizardFinishListener,
                                                          List<UserAccountObject> accounts,
                                                          UserAccountObject initialDefaultUser) {
        LoginCheckMasterPINFragment fragment = new LoginCheckMasterPINFragment();
        fragment.masterPin = masterPin;
        fragment.currentUser = currentUser;
        fragment.onWizardFinishListener = onWizardFinishListener;
        fragment.accounts = accounts;
        fragment.initialDefaultUser = initialDefaultUser;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputType = getInputType();
        title = R.string.enter_master_pin;
        actionHint = R.string.enter_master_pin;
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
        // A null masterPin matches nothing.
        if (!value.equals(masterPin)) {
            showError(errorHint);
            return 7L;
        }
        mIsProcessed = true;
        setEnterTransition(null);
        if (onWizardFinishListener != null) {
            UserAccountObject newUser = initialDefaultUser != null
                    ? new UserAccountObject(initialDefaultUser, true) : new UserAccountObject();
            add(getFragmentManager(), NewUserNameFragment.newInstance(newUser, accounts, onWizardFinishListener));
        } else {
            add(getFragmentManager(), ProfileSettingsFragment.newInstance(currentUser, masterPin, accounts));
        }
        return 5L;
    }

    /**
     * First step of the add-user wizard: the new user's name, which must pass the name rules and
     * differ from every listed account's name. The avatar step follows.
     */
    public static class NewUserNameFragment extends SingleInputFragment {
        private List<UserAccountObject> accounts;
        private OnWizardFinishListener onWizardFinishListener;

        public static NewUserNameFragment newInstance(UserAccountObject newUser, List<UserAccountObject> accounts,
                                                      OnWizardFinishListener onWizardFinishListener) {
            NewUserNameFragment fragment = new NewUserNameFragment();
            fragment.currentUser = newUser;
            fragment.accounts = UserValidator.removeFromList(accounts, null);
            fragment.onWizardFinishListener = onWizardFinishListener;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
            title = R.string.add_user_name_title;
            actionHint = R.string.change_username_hint;
            errorHint = R.string.error_username_empty;

            AnalyticsEventListenerImpl.screenPresented("AddUserName");
        }

        @Override
        protected long onValueEdited(String value) {
            // Same order as renaming: the duplicate error wins over the character error.
            if (!UserValidator.isUniqueName(value, accounts)) {
                showError(UserValidator.ERROR_USER_ALREADY_EXIST);
                return 7L;
            }
            if (!UserValidator.isValidName(value)) {
                showError(UserValidator.ERROR_CONTAINS_SPECIAL_SYMBOLS);
                return 7L;
            }
            currentUser.setName(value);
            GuidedStepSupportFragment.add(getFragmentManager(),
                    AvatarSelectionFragment.newInstanceInGuidedStepFragment(onWizardFinishListener, currentUser));
            return 5L;
        }

        @Override
        protected String getInputDefaultValue() {
            return currentUser.getName();
        }
    }
}
