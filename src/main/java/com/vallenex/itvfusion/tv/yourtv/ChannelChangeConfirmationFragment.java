/*
 * Shows a yes/no guided-step dialog that asks the user to confirm a channel change. It keeps the
 * requested direction across recreation, reports the choice to a listener, and then pops itself
 * off the back stack. Only the two-argument constructor supplies a listener, so after system
 * recreation the direction is restored from saved state but any click just closes the dialog.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

public class ChannelChangeConfirmationFragment  extends CustomGuidedStepFragment {
    /**
     * Opaque value that is handed back unchanged to onConfirmationToChangeChannel. It is saved
     * under KEY_DIRECTION so it survives recreation.
     */
    private int direction;
    private ChangeChannelConfirmationListener listener;
    private static final String KEY_DIRECTION = "direction";

    /**
     * Used by the system when it recreates the fragment; no listener is set then.
     */
    public ChannelChangeConfirmationFragment() {
    }

    /**
     * The listener should be non-null, otherwise the chosen action notifies no one.
     */
    public ChannelChangeConfirmationFragment(int direction, ChangeChannelConfirmationListener listener) {
        this.direction = direction;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, the current value is kept as the default rather than being
            // reset to zero.
            direction = savedInstanceState.getInt(KEY_DIRECTION, direction);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_DIRECTION, direction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title line count is applied after super has built the view, because the stylist's
        // title view does not exist before that.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // set the number of title lines in the channel change confirmation dialog
        getGuidanceStylist().getTitleView().setLines(getResources().getInteger(R.integer.change_channel_confirm_title_num_Lines));
        return v;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String message = getString(R.string.change_channel_confirmation_msg);
        return new GuidanceStylist.Guidance(message, null, null, null);
    }

    /**
     * The YES and NO ids set here are the ones onGuidedActionClicked compares against to pick the
     * listener method.
     */
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(GuidedAction.ACTION_ID_YES)
                .title(getContext().getString(R.string.yes))
                .build());
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(GuidedAction.ACTION_ID_NO)
                .title(getContext().getString(R.string.no))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (listener == null) {
            // Recreated by the system without a listener; just close the dialog.
        } else if (action.getId() == GuidedAction.ACTION_ID_YES) {
            listener.onConfirmationToChangeChannel(direction);
        } else if (action.getId() == GuidedAction.ACTION_ID_NO) {
            listener.onChannelChangeCanceled();
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Receives the outcome: the confirmed direction, or a cancel with no value.
     */
    public interface ChangeChannelConfirmationListener {
        void onConfirmationToChangeChannel(int direction);

        void onChannelChangeCanceled();
    }
}
