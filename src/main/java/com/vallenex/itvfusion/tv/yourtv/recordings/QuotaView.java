/*
 * Drives a quota layout. It shows the quota as text and as a progress bar, and optionally wires
 * Continue, Cancel and increase-quota buttons. Which buttons are shown is decided once, in the
 * constructor. Continue and Cancel clicks go to the listener. The increase button opens a link
 * taken from a string resource. onBind refreshes the numbers and moves focus.
 */
package com.vallenex.itvfusion.tv.yourtv.recordings;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class QuotaView implements View.OnClickListener {
    private final View view;
    private final QuotaViewListener quotaViewListener;
    private final ProgressBar quotaProgressBar;
    private final TextView quotaProgressString;
    private View quotaIncreaseBtn;
    private View quotaContinueBtn;
    private String increaseQuotaUrl;

    public QuotaView(View view) {
        this(view, false, false, null);
    }

    /**
     * Focus is requested for Cancel, then Continue, then Increase. A later request takes focus
     * from an earlier one, so the last visible button requested keeps it. Cancel and Continue are
     * used without a null check when their flag is true, so the layout must contain them. Buttons
     * whose flag is false keep the visibility set in the layout.
     */
    public QuotaView(View view, boolean showContinue, boolean showCancel, QuotaViewListener l) {
        this.view = view;
        this.quotaViewListener = l;

        quotaProgressString = (TextView) view.findViewById(R.id.stripe_quota_view_progress_string_tv);
        quotaProgressBar = (ProgressBar) view.findViewById(R.id.stripe_quota_view_progress_pb);

        quotaIncreaseBtn = view.findViewById(R.id.quota_view_increase_quota_btn);
        View quotaCancelBtn = view.findViewById(R.id.quota_view_cancel_btn);

        if (showCancel) {
            quotaCancelBtn.setVisibility(View.VISIBLE);
            quotaCancelBtn.setOnClickListener(this);
            quotaCancelBtn.requestFocus();
        }

        quotaContinueBtn = view.findViewById(R.id.quota_view_continue_btn);

        if (showContinue) {
            quotaContinueBtn.setVisibility(View.VISIBLE);
            quotaContinueBtn.setOnClickListener(this);
            quotaContinueBtn.requestFocus();
        }

        // If the string resource is empty, the increase button is neither wired nor made visible.
        increaseQuotaUrl = view.getContext().getString(R.string.ndvr_increase_quota_linkout);
        if (!TextUtils.isEmpty(increaseQuotaUrl) && quotaIncreaseBtn != null) {
            quotaIncreaseBtn.setOnClickListener(this);
            quotaIncreaseBtn.setVisibility(View.VISIBLE);
            quotaIncreaseBtn.requestFocus();
        }
    }

    public void onBind(Pair<Long, Long> quotaValue) {
        updateQuota(quotaValue);

        // Focus moves only when the layout has both buttons. It goes to Increase if that button is
        // visible, otherwise to Continue.
        if (quotaIncreaseBtn != null && quotaContinueBtn != null) {
            if (quotaIncreaseBtn.getVisibility() == View.VISIBLE) {
                quotaIncreaseBtn.requestFocus();
            } else {
                quotaContinueBtn.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The increase link works even without a listener. With no listener, Continue and Cancel
        // clicks are ignored.
        if (view.getId() == R.id.quota_view_increase_quota_btn)
            TvUtils.openUrl(this.view.getContext(), increaseQuotaUrl);
        else {
            if (quotaViewListener == null)
                return;
            switch (view.getId()) {
                case R.id.quota_view_continue_btn:
                    quotaViewListener.onInsufficientQuotaContinue();
                    break;
                case R.id.quota_view_cancel_btn:
                    quotaViewListener.onInsufficientQuotaCancel();
                    break;
            }
        }
    }

    private void updateQuota(Pair<Long, Long> quota) {
        quotaProgressString.setText(RecordingsDataManager_v3.getQuotaString(view.getContext(), R.string.ndvr_values, quota));

        // Both values are divided by 60 and rounded up before reaching the bar. Example: first
        // 3601 and second 120 give a max of 61 and a progress of 2. Any value from 1 to 60 becomes
        // 1, so a small nonzero amount still shows.
        int max = (int) Math.ceil(quota.first / 60.0);
        int progress = (int) Math.ceil(quota.second / 60.0);
        // With no quota at all, show a full bar instead of an empty one
        if (max == 0 && progress == 0) {
            max = 1;
            progress = max;
        }
        quotaProgressBar.setMax(max);
        quotaProgressBar.setProgress(progress);
    }

    /**
     * Hides or shows the whole wrapped layout, buttons included.
     */
    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public interface QuotaViewListener {
        void onInsufficientQuotaContinue();

        void onInsufficientQuotaCancel();
    }
}
