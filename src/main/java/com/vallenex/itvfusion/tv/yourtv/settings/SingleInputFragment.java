/*
 * Abstract base for guided-step screens that edit one text value, such as a PIN, through a single
 * editable action. Subclasses fill the protected fields before onResume, implement onValueEdited
 * and override setValue to write the input into currentUser. updateUser applies the value, sends
 * the account update, and on failure puts the old value back. Success and failure both close the
 * guided steps.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public abstract class SingleInputFragment extends CustomGuidedStepFragment {

    /**
     * Numeric input with password masking, used for PIN entry.
     */
    public static final int INPUT_TYPE_PIN = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    protected ItvSession session;
    protected int actionHint;
    protected int inputType;
    protected CharSequence inputLabelText;
    protected InputFilter[] editTextFilters;
    protected UserAccountObject currentUser;
    protected int errorHint;
    protected int title;

    /**
     * Null until the first onResume; the null check there stops the action from being added again
     * on later resumes.
     */
    protected CustomGuidedAction build;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ItvSession.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (build == null) {
            build = new CustomGuidedAction.Builder(getActivity())
                    .editable(true).inputType(inputType).editInputType(inputType).title(getInputDefaultValue()).titleHint(actionHint)
                    .setInputLabelText(inputLabelText).setEditTextFilters(editTextFilters)
                    .build();
            getActions().add(build);
            notifyActionsChanged();
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // If a subclass leaves title at 0, the hint's string resource id is used as the heading.
        if (title == 0)
            title = actionHint;
        // Create a guidance and return that guidance from this method
        return new GuidanceStylist.Guidance(getString(title), null, null, null);

    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Trimmed, so input made only of spaces counts as empty.
        String input = action.getTitle().toString().trim();
        if (TextUtils.isEmpty(input)) {
            showError(errorHint);
            // Empty input shows errorHint in the breadcrumb and returns 1L without calling
            // onValueEdited.
            return 1L;
        }
        return onValueEdited(input);
    }

    protected void updateUser(final String oldValue, final String input) {
        progressBarManager.show();
        // The value goes into currentUser before the request, so updateAccount sends the new
        // value; onError restores oldValue through the same hook.
        setValue(input);
        session.getUsers().updateAccount(session.getSessionData(), currentUser, false).subscribe(new Promise.UICallback<UserAccountFullInfo>(this) {

            @Override
            protected void onArrival(UserAccountFullInfo object) {
                progressBarManager.hide();
                finishFragment();
            }

            @Override
            protected void onError(Exception ex) {
                // The error screen is shown first, then the spinner is hidden and the user object
                // is reverted before the steps close.
                ErrorActivity.showError(getActivity(), R.string.error_account_info_update);
                progressBarManager.hide();
                setValue(oldValue);
                finishFragment();
            }
        });
    }

    protected abstract long onValueEdited(String input);

    /**
     * Does nothing by default; a subclass that doesn't override it sends the account without the
     * edit.
     */
    protected void setValue(String input) {
    }

    protected void showError(int errorNessageId) {
        // Errors are written into the guidance breadcrumb view, not into a separate field.
        getGuidanceStylist().getBreadcrumbView().setText(errorNessageId);
    }

    protected void finishFragment() {
        finishGuidedStepSupportFragments();
    }

    protected int getInputType() {
        // On Fire TV the input is masked text; on other devices it is the numeric PIN type.
        return TvUtils.isFireTV(getActivity()) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : INPUT_TYPE_PIN;
    }

    protected String getInputDefaultValue() {
        return "";
    }


}
