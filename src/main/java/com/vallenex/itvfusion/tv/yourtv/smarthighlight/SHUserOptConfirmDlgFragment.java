package com.vallenex.itvfusion.tv.yourtv.smarthighlight;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * The message shown after the Smart Highlights opt-in answer (what the answer means and where to
 * change it), with one OK button. The button hands control back to the listener, which removes
 * this message and goes on with the login; the back key does nothing here, so the message can
 * only be left through the button.
 */
public class SHUserOptConfirmDlgFragment extends ErrorSupportFragment {

    public static final String TAG = "SHUserOptConfirmDlgFragment";

    private static final String ARG_MESSAGE = "args.message";
    private static final boolean TRANSLUCENT = true;

    public interface FinalConfirmationListener {
        void OnSHUserOptConfirmDlgButtonClick();
    }

    private FinalConfirmationListener listener;

    public static SHUserOptConfirmDlgFragment newInstance(String message) {
        SHUserOptConfirmDlgFragment fragment = new SHUserOptConfirmDlgFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Held on the instance only; set it before the fragment is shown.
     */
    public void setUserSelectListener(FinalConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));
        setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
        setDefaultBackground(TRANSLUCENT);
        setButtonText(getString(android.R.string.ok));
        setButtonClickListener(v -> {
            if (listener != null) {
                listener.OnSHUserOptConfirmDlgButtonClick();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back is consumed before the button or the activity sees it.
        BrowseFrameLayout errorFrame = (BrowseFrameLayout) view.findViewById(R.id.error_frame);
        errorFrame.setOnDispatchKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        AnalyticsEventListenerImpl.screenPresented("SmartHighlightsOptInMessage");
    }
}
