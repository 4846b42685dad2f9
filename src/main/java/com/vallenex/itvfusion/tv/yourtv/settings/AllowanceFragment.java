package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

/**
 * What a profile may do without its PIN, opened behind the master PIN (CheckMasterPinFragment
 * ALLOWANCE): two toggles, "PIN to use the profile" (login required) and "PIN to buy" (purchase
 * PIN required). A toggle is sent to the back office at once; when the update fails the old value
 * is put back on the account and on the row.
 */
public class AllowanceFragment extends CustomGuidedStepFragment {
    private static final String TAG = AllowanceFragment.class.getSimpleName();

    private static final long ACTION_LOGIN_PIN = 1;
    private static final long ACTION_PURCHASE_PIN = 2;
    private static final String ARG_ACCOUNT_ID = "account_id";

    private UserAccountObject userInfo;
    private ItvSession session;

    /**
     * The account's id travels in the arguments: a fragment the system recreates takes the
     * account of that id from the session's list.
     */
    public static AllowanceFragment newInstance(UserAccountObject userInfo) {
        AllowanceFragment fragment = new AllowanceFragment();
        fragment.userInfo = userInfo;
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_ID, userInfo.getAccountId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (userInfo == null) {
            userInfo = ItvSession.getInstance().getUsers().getCurrentAccount(getArguments().getString(ARG_ACCOUNT_ID));
        }
        super.onCreate(savedInstanceState);
        session = ItvSession.getInstance();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.allowance_title), userInfo.getName(), null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_LOGIN_PIN)
                .title(R.string.allowance_login_pin)
                .description(R.string.allowance_login_pin_description)
                .multilineDescription(true)
                .setIsToggleButton(true)
                .checked(userInfo.isLoginRequired())
                .build());
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_PURCHASE_PIN)
                .title(R.string.allowance_purchase_pin)
                .description(R.string.allowance_purchase_pin_description)
                .multilineDescription(true)
                .setIsToggleButton(true)
                .checked(userInfo.requiresPin())
                .build());
    }

    /**
     * Toggle rows arrive here already holding their new checked state.
     */
    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        super.onGuidedActionClicked(action);
        final long id = action.getId();
        if (id != ACTION_LOGIN_PIN && id != ACTION_PURCHASE_PIN) {
            return;
        }
        final boolean newValue = action.isChecked();
        setValue(id, newValue);
        progressBarManager.show();
        hope(session.getUsers().updateAccount(session.getSessionData(), userInfo, false))
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(this) {
                    @Override
                    protected void onArrival(UserAccountFullInfo updated) {
                        progressBarManager.hide();
                    }

                    @Override
                    protected void onError(Exception e) {
                        ItvLog.w(TAG, "Account update failed", e);
                        progressBarManager.hide();
                        setValue(id, !newValue);
                        action.setChecked(!newValue);
                        notifyActionChanged(findActionPositionById(id));
                        ErrorActivity.showError(getActivity(), R.string.error_account_info_update);
                    }
                });
    }

    private void setValue(long id, boolean value) {
        if (id == ACTION_LOGIN_PIN) {
            userInfo.setLoginRequired(value);
        } else {
            userInfo.setRequiresPin(value);
        }
    }
}
