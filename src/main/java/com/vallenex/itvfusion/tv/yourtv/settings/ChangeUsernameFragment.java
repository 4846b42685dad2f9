/*
 * Edits the current user's name. The factory stores the user and all accounts on fields. onCreate
 * sets up a person-name text input and builds the list of other accounts used for the duplicate
 * check. onValueEdited checks a submitted name, then passes the old and new names to updateUser.
 * Rejected names put an error string into the guidance breadcrumb, and finishFragment returns to
 * the profile settings step.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.text.InputType;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;

import java.util.ArrayList;
import java.util.List;

public class ChangeUsernameFragment extends SingleInputFragment {
    private List<UserAccountObject> accountsList;
    private List<UserAccountObject> filteredAccountList = new ArrayList<>();

    public static ChangeUsernameFragment newInstance(UserAccountObject currentUserInfo, List<UserAccountObject> accounts) {
        ChangeUsernameFragment fragment = new ChangeUsernameFragment();
        fragment.currentUser = currentUserInfo;
        fragment.accountsList = accounts;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        actionHint = R.string.change_username_hint;
        errorHint = R.string.error_username_empty;
        // The current user is removed first, so submitting the unchanged name does not collide
        // with itself in the uniqueness check.
        filteredAccountList = UserValidator.removeFromList(accountsList, currentUser);
    }

    @Override
    protected long onValueEdited(String value) {
        // Uniqueness is checked before the character rules, so a taken name that also has special
        // symbols reports the duplicate error.
        if (!UserValidator.isUniqueName(value, filteredAccountList)) {
            showError(UserValidator.ERROR_USER_ALREADY_EXIST);
            return 7L;
        }
        if (!UserValidator.isValidName(value)) {
            showError(UserValidator.ERROR_CONTAINS_SPECIAL_SYMBOLS);
            return 7L;
        }
        // The old name is read here, before setValue can overwrite it on the user.
        updateUser(currentUser.getName(), value);
        return 6L;
    }

    @Override
    protected void setValue(String value) {
        currentUser.setName(value);
    }

    @Override
    protected String getInputDefaultValue() {
        return currentUser.getName();
    }

    @Override
    protected void finishFragment() {
        popBackStackToGuidedStepSupportFragment(ProfileSettingsFragment.class, 0);
    }

    @Override
    protected void showError(int error) {
        // The breadcrumb line above the title is where errors are shown in this step.
        getGuidanceStylist().getBreadcrumbView().setText(error);
    }
}
