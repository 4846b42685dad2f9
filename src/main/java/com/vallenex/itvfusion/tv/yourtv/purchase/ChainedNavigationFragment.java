package com.vallenex.itvfusion.tv.yourtv.purchase;

import androidx.fragment.app.Fragment;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.utils.ItvLog;

/**
 * One step of a chained navigation shown in the right pane of a GuidanceContainerFragment (a
 * choice list, a PIN entry...). The step reports its outcome to its OnChoiceConfirmationListener;
 * the owner decides what comes next (another step, or closing the chain).
 */
public abstract class ChainedNavigationFragment extends Fragment {

    private static final String TAG = "ChainedNavigationFragment";

    protected ManagerHolder managers;
    protected OnChoiceConfirmationListener listener;

    /**
     * Sets the managers the step works with and the listener told of its outcome.
     */
    protected void init(ManagerHolder managers, OnChoiceConfirmationListener listener) {
        this.managers = managers;
        this.listener = listener;
    }

    /**
     * Reports the confirmed choice.
     */
    protected void notifySuccess(ChoiceDefinition choice) {
        ItvLog.d(TAG, "Choice confirmed: " + choice.getChoiceId());
        if (listener != null) {
            listener.onSuccess(choice);
        }
    }

    /**
     * Reports an error or a cancel.
     */
    protected void notifyError(ChoiceDefinition error) {
        ItvLog.d(TAG, "Choice failed: " + error.getChoiceId());
        if (listener != null) {
            listener.onError(error);
        }
    }
}
