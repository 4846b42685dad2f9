/*
 * Asks the user to confirm a pay-per-view purchase with a buy and a cancel action and passes the
 * choice to PpvUiMgr. The item and the manager are set through setters after newInstance.
 * purchaseItem must be set before guidance and actions are built, since both dereference it. When
 * the manager is null, a click changes nothing in the purchase flow.
 */
package com.vallenex.itvfusion.tv.yourtv.purchase.page.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;

import java.util.ArrayList;
import java.util.List;

public class PurchasePageConfirmationFragment extends CustomGuidedStepFragment {
    private static final long ACTION_BUY = 1L;
    private static final long ACTION_CANCEL = 2L;
    /**
     * Set through setPpvUiManager; clicks are forwarded only when it is non-null.
     */
    PpvUiMgr mPpvUiMgr = null;
    PurchasePageItem purchaseItem = null;

    public static PurchasePageConfirmationFragment newInstance() {
        return new PurchasePageConfirmationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        GuidanceStylist guidanceStylist = getGuidanceStylist();
        TextView title = guidanceStylist.getTitleView();
        // The title view holds the item title and price line built in onCreateGuidance, so it may
        // take several lines.
        title.setMaxLines(5);

        return view;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        actions.addAll(getActionsList());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        String accountId = ItvSession.getInstance().getSessionData().getAccountId();
        ItvSession.getInstance().getUsers().getCurrentAccount(accountId);

        if (mPpvUiMgr != null) {
            // Only ACTION_BUY confirms; cancel or any other action id sends false.
            mPpvUiMgr.updatePpvPurchaseConfirmation(getActivity().getSupportFragmentManager(), action.getId() == ACTION_BUY);
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String breadcrumb;
        String title;
        String description;

        description = purchaseItem.getTitle();

        // Free items show only their title; a positive price adds a second line, for example
        // "Match\n" followed by the controller's price text.
        if (purchaseItem.getPrice() > 0.0) {
            description += "\n" + ItvSession.getInstance().getPpvController().getPpvItemPrice(purchaseItem);
        }

        title = getString(R.string.charge_to_future_invoice);
        breadcrumb = null;

        // The item text goes into Guidance's title slot and the invoice notice into its
        // description slot.
        return new GuidanceStylist.Guidance(description, title, breadcrumb, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setBreadcrumb(String name) {
        // Works only once the guidance views exist.
        getGuidanceStylist().getBreadcrumbView().setText(name);
    }

    private List<GuidedAction> getActionsList() {
        // Buy comes first and cancel second, each with an empty description.
        List<GuidedAction> actions = new ArrayList<>();
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_BUY)
                .title(getBuyButtonText())
                .description("")
                .build()
        );

        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(ACTION_CANCEL)
                .title(getContext().getString(R.string.cancel))
                .description("")
                .build()
        );

        return actions;
    }

    private String getBuyButtonText() {
        String buyButtonText = purchaseItem.getButtonText();
        // A null item label falls back to the buy_now string.
        if (buyButtonText == null) {
            buyButtonText = getString(R.string.buy_now);
        }
        return buyButtonText;
    }

    public void setPpvUiManager(PpvUiMgr mgr) {
        mPpvUiMgr = mgr;
    }

    public void setPpvProgram(CommonInfo ppvProgram) {
        // Throws ClassCastException if the object is not a PurchasePageItem.
        purchaseItem = (PurchasePageItem) ppvProgram;
    }
}
