package com.vallenex.itvfusion.tv.yourtv.ppv;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

/**
 * Confirmation step of the pay-per-view flow for a programme: it shows the programme with its
 * price and offers to buy it (or, for a bought programme, to cancel the purchase) or to step
 * back. The answer goes to the PpvUiMgr, which runs the rest of the flow. SetPpvProgram and
 * SetIsPpvPurchase must be called before the step is shown.
 */
public class PpvConfirmation extends CustomGuidedStepFragment {

    private static final String TAG = "PpvConfirmation";
    private static final long ACTION_CONFIRM = 1L;
    private static final long ACTION_CANCEL = 2L;

    private PpvUiMgr mPpvUiMgr = null;
    private CommonInfo mPpvProgram = null;
    private boolean mIsPpvPurchase = true;

    public static PpvConfirmation newInstance() {
        return new PpvConfirmation();
    }

    public void SetPpvUiManager(PpvUiMgr mgr) {
        mPpvUiMgr = mgr;
    }

    public void SetPpvProgram(CommonInfo ppvProgram) {
        mPpvProgram = ppvProgram;
    }

    /**
     * True to confirm a purchase, false to confirm the cancel of a purchase.
     */
    public void SetIsPpvPurchase(boolean isPpvPurchase) {
        mIsPpvPurchase = isPpvPurchase;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = mPpvProgram != null ? mPpvProgram.getTitle() : "";
        String price = ItvSession.getInstance().getPpvController().getPpvItemPrice(mPpvProgram);
        String description = getString(mIsPpvPurchase ? R.string.purchase_ppv_program : R.string.cancel_ppv_program);
        if (!price.isEmpty()) {
            description += " " + price;
        }
        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_CONFIRM)
                .title(getString(mIsPpvPurchase ? R.string.purchase_ppv_program : R.string.cancel_ppv_program))
                .description("")
                .build());
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_CANCEL)
                .title(getString(R.string.cancel))
                .description("")
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        boolean isConfirm = action.getId() == ACTION_CONFIRM;
        ItvLog.d(TAG, "%s %s", mIsPpvPurchase ? "Purchase" : "Cancel purchase", isConfirm ? "confirmed" : "declined");
        // Without a manager the click has no effect.
        if (mPpvUiMgr == null) {
            return;
        }
        if (mIsPpvPurchase) {
            mPpvUiMgr.updatePpvPurchaseConfirmation(getActivity().getSupportFragmentManager(), isConfirm);
        } else {
            mPpvUiMgr.updatePpvCancelConfirmation(getActivity().getSupportFragmentManager(), isConfirm);
        }
    }
}
