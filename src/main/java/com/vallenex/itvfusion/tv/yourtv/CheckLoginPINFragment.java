/*
 * Asks the user to re-enter a known account PIN in a single editable guided action. The listener's
 * onSuccess is called only when the trimmed entry matches the PIN passed to newInstance. The
 * expected PIN travels in the fragment arguments and survives recreation, while the listener is a
 * plain field that onCreate recovers from the hosting activity if that activity implements
 * OnPinConfirmationListener. A wrong or empty entry shows the error text in the breadcrumb view
 * instead.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.login.OnPinConfirmationListener;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class CheckLoginPINFragment extends CustomGuidedStepFragment {
	
	/**
	 * Numeric keyboard with masked digits. getInputType uses it except when TvUtils.isFireTV is
	 * true.
	 */
	private static final int INPUT_TYPE_PIN = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	
	private static final String TAG = CheckLoginPINFragment.class.getSimpleName();
	private static final String ARG_ACCOUNT_PIN = TAG + ".ARG_ACCOUNT_PIN";
	
	private OnPinConfirmationListener listener;
	/**
	 * String resource ids. Because actionHint is read in onCreate and title in onCreateGuidance,
	 * setHelpTexts must be called before the fragment is created to affect both.
	 */
	private int title = R.string.pin_request_title;
	private int actionHint = R.string.account_chooser_pin_hint;
	private int errorHint = R.string.account_chooser_incorrect_pin;
	
	/**
	 * The PIN goes into the arguments bundle so a recreated fragment can still compare against it.
	 * The listener is only kept in memory.
	 */
	public static CheckLoginPINFragment newInstance(String accountPIN, OnPinConfirmationListener listener) {
		CheckLoginPINFragment fragment = new CheckLoginPINFragment();
		fragment.listener = listener;
		Bundle bundle = new Bundle();
		bundle.putString(ARG_ACCOUNT_PIN, accountPIN);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null && getActivity() instanceof OnPinConfirmationListener) {
			listener = (OnPinConfirmationListener) getActivity();
		}
		final int inputType = getInputType();
		
		CustomGuidedAction action = new CustomGuidedAction.Builder(getActivity())
			.editable(true)
			.inputType(inputType)
			.editInputType(inputType)
			.title(getInputDefaultValue())
			.titleHint(actionHint)
			.setEditTextFilters(UserValidator.getPinMaxLengthFilter())
			.build();
		
		// The action list is filled here and not in onCreateActions, so notifyActionsChanged is
		// needed for the list to show it.
		getActions().add(action);
		notifyActionsChanged();

		AnalyticsEventListenerImpl.screenPresented("PINUser");
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		// A title of 0 falls back to the action hint, so setHelpTexts(0, hint, error) uses hint as
		// the heading.
		if (title == 0) title = actionHint;
		return new GuidanceStylist.Guidance(getString(title), null, null, null);
	}

	@Override
	public long onGuidedActionEditedAndProceed(GuidedAction action) {
		// The entry is trimmed before comparing, so " 1234 " matches an expected "1234". An empty
		// entry never succeeds, even if the expected PIN is empty.
		String pin = action.getTitle().toString().trim();
		if (!TextUtils.isEmpty(pin) && pin.equals(getNewPinTry1())) {
			
			TvUtils.hideKeyboard(getView());
			if (listener != null) listener.onSuccess();
			
		} else {
			
			showError(errorHint);
			
		}
		return 1L;
	}
	
	public void setHelpTexts(int title, int actionHint, int errorHint) {
		this.title = title;
		this.actionHint = actionHint;
		this.errorHint = errorHint;
	}
	
	private String getNewPinTry1() {
		return getArguments().getString(ARG_ACCOUNT_PIN);
	}
	
	protected void showError(int res) {
		getGuidanceStylist().getBreadcrumbView().setText(res);
	}
	
	protected int getInputType() {
		return TvUtils.isFireTV(getActivity()) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : INPUT_TYPE_PIN;
	}
	
	@Override
	public void onDestroyView() {
		// The keyboard is hidden before super tears down the view, while getView still returns it.
		TvUtils.hideKeyboard(getView());
		super.onDestroyView();
	}
	
	/**
	 * The default leaves the field empty. Subclasses can override this to prefill it.
	 */
	protected String getInputDefaultValue() {
		return "";
	}
}
