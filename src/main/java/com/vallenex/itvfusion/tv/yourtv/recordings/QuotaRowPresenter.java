/*
 * Presents a QuotaRow as a strip as wide as the screen. Each view holder wraps the inflated layout
 * in a QuotaView built with no buttons and no listener, and gives it a dotted divider. Binding
 * pushes the row's quota pair into that QuotaView. The screen width is measured once, when the
 * presenter is built.
 */
package com.vallenex.itvfusion.tv.yourtv.recordings;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.DotedDividerDrawable;

public class QuotaRowPresenter extends RowPresenter {
    private final LayoutInflater inflater;
    private final int displayWidth;
    private final int topMargin;

    public QuotaRowPresenter(Activity activity) {
        // The display size is read only here, so later changes to it are not reflected in rows
        // created afterwards.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        inflater = activity.getLayoutInflater();
        // Turns off the Leanback select effect, so the row is not dimmed or highlighted when it
        // gains or loses selection.
        setSelectEffectEnabled(false);

        // 90 dp converted to pixels for the current density. Example: at density 2.0 this gives
        // 180 px.
        topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0f, activity.getResources().getDisplayMetrics());
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        View quotaView = inflater.inflate(R.layout.row_quota_view, parent, false);
        // Overrides whatever width the layout declares, so the row spans the screen width measured
        // in the constructor.
        quotaView.getLayoutParams().width = displayWidth;

        return new QuotaViewHolder(quotaView);
    }

    @Override
    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);

        // The adapter must hand this presenter only QuotaRow items, or the cast throws.
        QuotaRow quotaRow = (QuotaRow) item;
        QuotaViewHolder quotaVH = (QuotaViewHolder) vh;

        Pair<Long, Long> quotaValue = quotaRow.getQuotaPair();
        quotaVH.quotaView.onBind(quotaValue);
    }

    @Override
    protected boolean isClippingChildren() {
        return true;
    }

    private static class QuotaViewHolder extends RowPresenter.ViewHolder {
        private final QuotaView quotaView;

        QuotaViewHolder(View view) {
            super(view);
            // The one-argument QuotaView wires neither Continue nor Cancel. The increase button
            // still appears if the link string is non-empty.
            quotaView = new QuotaView(view);
            View divider = view.findViewById(R.id.quota_divider);
            divider.setBackground(new DotedDividerDrawable(view.getContext()));
        }
    }
}
