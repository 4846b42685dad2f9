/*
 * Builds a two-row confirmation step and acts on the clicked row's id. Both answers close the
 * whole chain of guided steps. A yes then calls the host activity's logout with both flags set,
 * after logging the choice.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

/**
 * The Log out entry of the settings row: asks for confirmation, then logs out intentionally, so
 * the provisioning and the stored credentials and accounts are forgotten and the next start asks
 * for them again. No closes the step.
 */
public class ForgetCredentialsFragment extends CustomGuidedStepFragment {
    private static final String TAG = ForgetCredentialsFragment.class.getSimpleName();

    /**
     * The row ids only tell the two answers apart; a click on any other id does nothing beyond the
     * base class handling.
     */
    private static final long ACTION_YES = 1;
    private static final long ACTION_NO = 2;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.logout),
                getString(R.string.forget_credentials_message), null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_YES)
                .title(R.string.yes)
                .build());
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_NO)
                .title(R.string.no)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (action.getId() == ACTION_YES) {
            ItvLog.i(TAG, "Logging out and forgetting the credentials");
            // The activity is taken before the steps are finished, because this fragment may no
            // longer be attached once that call removes it. The cast requires the host to be a
            // SingleActivity.
            SingleActivity activity = (SingleActivity) getActivity();
            finishGuidedStepSupportFragments();
            // Logout runs only after the guided steps are closed, so it does not start with this
            // confirmation still on screen.
            activity.logout(true, true);
        } else if (action.getId() == ACTION_NO) {
            finishGuidedStepSupportFragments();
        }
    }
}
