package com.vallenex.itvfusion.tv.yourtv.purchase;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

/**
 * The PIN step of a VOD purchase, shown in the right pane of a GuidanceContainerFragment. The
 * entered PIN is compared with the PIN of the account signed in: a match confirms the purchase
 * (reported as the choice R.string.yes), anything else is refused (reported as the error
 * R.string.wrong_pin) and the field is cleared for another try.
 */
public class PurchasePinFragment extends ChainedNavigationFragment {

    private static final String TAG = "PurchasePinFragment";
    private static final int INPUT_TYPE_PIN = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    private EditText pinInput;

    public static PurchasePinFragment newInstance(ManagerHolder managers, OnChoiceConfirmationListener listener) {
        PurchasePinFragment fragment = new PurchasePinFragment();
        fragment.init(managers, listener);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_purchase_pin, container, false);
        pinInput = root.findViewById(R.id.purchase_pin_input);
        // Fire TV gets a masked text field, other devices a masked numeric one.
        pinInput.setInputType(TvUtils.isFireTV(getActivity())
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : INPUT_TYPE_PIN);
        pinInput.setFilters(UserValidator.getPinMaxLengthFilter());
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getAction() == KeyEvent.ACTION_UP
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    checkPin(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        pinInput.requestFocus();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden while getView() still returns the view.
        TvUtils.hideKeyboard(getView());
        super.onDestroyView();
        pinInput = null;
    }

    /**
     * Compares the entry with the PIN of the current account. An empty entry, or an account
     * without a PIN, is always refused.
     */
    void checkPin(String value) {
        String enteredPin = value.trim();
        UserAccountObject account = managers.sessionData.getCurrentAccount();
        String accountPin = account != null ? account.getPIN() : null;
        if (!TextUtils.isEmpty(enteredPin) && enteredPin.equals(accountPin)) {
            ItvLog.d(TAG, "Purchase PIN accepted");
            notifySuccess(new ChoiceDefinition(R.string.yes));
        } else {
            ItvLog.d(TAG, "Purchase PIN refused");
            if (pinInput != null) {
                pinInput.setText("");
            }
            notifyError(new ChoiceDefinition(R.string.wrong_pin));
        }
    }
}
