/*
 * Asks for the main account's PIN before an account action. newInstance stores the PIN, an action
 * id (one of the four constants) and the target account, and saves the id and account id in the
 * arguments so onCreate can rebuild the state from the session. A matching PIN either pushes a
 * ratings or allowance step on top of this one or, for DELETE, asks the edge manager to remove the
 * account. A wrong PIN shows the wrong-PIN hint. After a match, onResume pops this prompt, and
 * Callbacks reports whether a delete succeeded.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;

public class CheckMasterPinFragment extends SingleInputFragment {
    /**
     * These values are passed as the id to newInstance, and onValueEdited switches on them to
     * choose what follows a correct PIN.
     */
    public static final int MOVIE_RATING = 1;
    public static final int TV_RATING = 2;
    public static final int ALLOWANCE = 3;
    public static final int DELETE = 4;
    private static final String ARG_ID = "id";
    private static final String ARG_ACCOUNT_ID = "account_id";

    private UserAccountObject userInfo;
    private String masterPin;
    private int fragmentId;
    private Callbacks callbacks;

    /**
     * Set once the PIN has matched, so onResume pops this prompt instead of showing it again when
     * the user comes back from the pushed step.
     */
    private boolean mIsProcessed = false;

    public interface Callbacks {
        void onActionFinished(int fragmentId, boolean success);
    }

    public static CheckMasterPinFragment newInstance(String masterPin, int id, UserAccountObject userInfo) {
        CheckMasterPinFragment checkMasterPinFragment = new CheckMasterPinFragment();
        checkMasterPinFragment.masterPin = masterPin;
        checkMasterPinFragment.fragmentId = id;
        checkMasterPinFragment.userInfo = userInfo;
        // A prompt the system recreates takes the account of this id, and the main account's PIN,
        // from the session's accounts.
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_ACCOUNT_ID, userInfo.getAccountId());
        checkMasterPinFragment.setArguments(args);
        return checkMasterPinFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // userInfo is null only when the fields set by newInstance are gone, as when the system
        // recreates the fragment. The state is rebuilt before super.onCreate runs.
        if (userInfo == null) {
            fragmentId = getArguments().getInt(ARG_ID);
            userInfo = ItvSession.getInstance().getUsers().getCurrentAccount(getArguments().getString(ARG_ACCOUNT_ID));
            // The account at index 0 of the session's list is taken as the main account, and its
            // PIN guards these actions.
            masterPin = ItvSession.getInstance().getUsers().getAccounts().get(0).getPIN();
        }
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
        if(mIsProcessed)
            getFragmentManager().popBackStack();
    }

    @Override
    protected long onValueEdited(String value) {
        // String.equals is false for a null masterPin, so a prompt without a PIN rejects every
        // entry.
        if (value.equals(masterPin)) {
            mIsProcessed = true;
            switch (fragmentId) {
                case MOVIE_RATING:
                    setEnterTransition(null);
                    // The rating steps need a UserAccountFullInfo, so for these ids a userInfo of
                    // any other type throws ClassCastException here.
                    add(getFragmentManager(), RatingsFragment.newInstance(ItvObjectType.MOVIE_RATING, (UserAccountFullInfo) userInfo));
                    return 5L;
                case TV_RATING:
                    setEnterTransition(null);
                    add(getFragmentManager(), RatingsFragment.newInstance(ItvObjectType.TV_RATING, (UserAccountFullInfo) userInfo));
                    return 5L;
                case ALLOWANCE:
                    setEnterTransition(null);
                    add(getFragmentManager(), AllowanceFragment.newInstance(userInfo));
                    return 5L;
                // Delete pushes no step: it returns 6L at once while the removal finishes
                // asynchronously in deleteAccount.
                case DELETE:
                    deleteAccount();
                    return 6L;
            }
        } else {
            showError(errorHint);
            return 7L;
        }
        // Reached only when the PIN matches but the id is none of the four constants.
        return 5L;
    }

    private void deleteAccount() {
        // Removal needs the account id, the customer id from the session data and the master PIN.
        // The UICallback, tied to this fragment, delivers the result.
        session.getEdgeManager()
                .removeAccountPromise(userInfo.getAccountId(), session.getSessionData().getCustomerId(), masterPin)
                .subscribe(new Promise.UICallback<String>(this) {
                    @Override
                    protected void onArrival(String accountId) {
                        // Index -1 means "not found" here
                        int indexToDelete = -1;
                        // The loop keeps scanning after a hit, so if ids repeat, the last match is
                        // removed. The local list is trimmed to match the server-side removal.
                        for (int i = 0; i < session.getUsers().getAccounts().size(); i++) {
                            if (accountId.equals(session.getUsers().getAccounts().get(i).getAccountId())) {
                                indexToDelete = i;
                            }
                        }
                        if (indexToDelete != -1) {
                            session.getUsers().getAccounts().remove(indexToDelete);
                        }
                        // After a successful delete, the prompt is popped and the activity logs
                        // out with both flags false. Only then is the callback told of success.
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((SingleActivity) getActivity()).logout(false, false);
                        // The callback fires only while this fragment is still attached to an
                        // activity.
                        if (callbacks != null && isAdded()) {
                            callbacks.onActionFinished(DELETE, true);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        // On failure the error screen is shown and the session's account list
                        // stays as it was.
                        ErrorActivity.showError(getActivity(), R.string.error_account_delete);
                        if (callbacks != null && isAdded()) {
                            callbacks.onActionFinished(DELETE, false);
                        }
                    }
                });
    }

    /**
     * Optional. Without it, a delete finishes without telling anyone.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
