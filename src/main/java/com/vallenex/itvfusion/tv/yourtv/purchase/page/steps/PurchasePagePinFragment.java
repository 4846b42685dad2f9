/*
 * Asks for a PIN before a purchase and compares it with the PIN given to newInstance, kept in the
 * arguments Bundle. A match calls the listener's onSuccess; any other entry writes the wrong_pin
 * text into the breadcrumb view. The listener and item are plain fields set only by newInstance,
 * and the guidance dereferences the item, so it must be non-null.
 */
package com.vallenex.itvfusion.tv.yourtv.purchase.page.steps;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.itvfusion.tv.yourtv.CheckLoginPINFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.login.OnPinConfirmationListener;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class PurchasePagePinFragment extends CustomGuidedStepFragment {

    /**
     * TAG uses CheckLoginPINFragment's name, so the argument key carries that class name as
     * prefix.
     */
    private static final String TAG = CheckLoginPINFragment.class.getSimpleName();
    private static final String ARG_ACCOUNT_PIN = TAG + ".ARG_ACCOUNT_PIN";
    /**
     * Numeric password input; getInputType swaps in a text password on Fire TV.
     */
    private static final int INPUT_TYPE_PIN = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    private OnPinConfirmationListener listener;
    private PurchasePageItem purchaseItem;

    public static PurchasePagePinFragment newInstance(String pin, PurchasePageItem purchaseItem, final OnPinConfirmationListener listener) {
        PurchasePagePinFragment instance = new PurchasePagePinFragment();
        instance.listener = listener;
        instance.purchaseItem = purchaseItem;

        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_PIN, pin);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int inputType = getInputType();

        // A non-focusable label above the input carries the prompt text.
        getActions().add(new GuidedAction.Builder(getActivity())
                .title(R.string.enter_master_pin_to_confirm_transaction)
                .focusable(false)
                .multilineDescription(true)
                .build());

        // The cast brings back the custom builder so setEditTextFilters can add the PIN length
        // limit after the leanback setters.
        GuidedAction input = ((CustomGuidedAction.Builder) new CustomGuidedAction.Builder(getActivity())
                .editable(true)
                .inputType(inputType)
                .editInputType(inputType)
                .title(getInputDefaultValue()))
                .setEditTextFilters(UserValidator.getPinMaxLengthFilter())
                .build();

        getActions().add(input);
        // Actions are added after onCreate's setup, so the list is told it changed.
        notifyActionsChanged();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String breadcrumb;
        String title;
        String description;

        description = purchaseItem.getTitle();

        if (purchaseItem.getPrice() > 0.0) {
            description += "\n" + ItvSession.getInstance().getPpvController().getPpvItemPrice(purchaseItem);
        }

        title = getString(R.string.charge_to_future_invoice);
        breadcrumb = null;

        return new GuidanceStylist.Guidance(description, title, breadcrumb, null);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // The entered value is the edited action's title, trimmed of surrounding spaces.
        String enteredPin = action.getTitle().toString().trim();

        // With stored "1234", entering " 1234 " succeeds; an empty entry always fails, and a
        // missing stored PIN makes every entry fail.
        if (TextUtils.isEmpty(enteredPin) || !enteredPin.equals(getNewPinTry1())) {
            showError(R.string.wrong_pin);
        } else {
            listener.onSuccess();
        }

        return 1L;
    }

    private String getNewPinTry1() {
        return getArguments().getString(ARG_ACCOUNT_PIN);
    }

    public void showError(int errorMessageId) {
        // Errors reuse the breadcrumb view, which this page leaves empty.
        getGuidanceStylist().getBreadcrumbView().setText(errorMessageId);
    }

    protected int getInputType() {
        return TvUtils.isFireTV(getActivity()) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : INPUT_TYPE_PIN;
    }

    protected String getInputDefaultValue() {
        return "";
    }

    @Override
    public void onDestroyView() {
        // Runs before super so getView still returns the view whose keyboard is hidden.
        TvUtils.hideKeyboard(getView());
        super.onDestroyView();
    }
}
