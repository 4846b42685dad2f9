package com.vallenex.itvfusion.tv.yourtv.smarthighlight;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

/**
 * The opt-in question at the end of the Smart Highlights onboarding: does the user want Smart
 * Highlights, yes or no. The answer goes to the listener, which stores it and closes this step.
 */
public class SHUserOptConfirmation extends CustomGuidedStepFragment {
    private static final String TAG = "SHUserOptConfirmation";

    private static final long ACTION_ID_YES = 1;
    private static final long ACTION_ID_NO = 2;

    public interface Callbacks {
        /**
         * @param answer true when the user opted in
         */
        void onActionFinished(boolean answer);
    }

    private Callbacks listener;

    public static SHUserOptConfirmation newInstance() {
        return new SHUserOptConfirmation();
    }

    /**
     * Held on the instance only; set it right after newInstance.
     */
    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.smart_highlight_useropt_title),
                getString(R.string.smart_highlight_useropt_description), null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_ID_YES)
                .title(getString(R.string.yes))
                .build());
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_ID_NO)
                .title(getString(R.string.no))
                .build());
        AnalyticsEventListenerImpl.screenPresented("SmartHighlightsOptIn");
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() != ACTION_ID_YES && action.getId() != ACTION_ID_NO) {
            return;
        }
        boolean answer = action.getId() == ACTION_ID_YES;
        ItvLog.d(TAG, "SmartHighlight Live: user answered " + answer);
        if (listener != null) {
            listener.onActionFinished(answer);
        }
    }
}
