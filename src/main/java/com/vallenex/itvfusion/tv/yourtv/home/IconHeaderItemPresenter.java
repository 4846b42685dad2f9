/*
 * Binds leanback row headers as TextViews with a leading icon and adapts them by row type. Icons
 * come from IconHeaderItem. ParentalRow headers show a lock or unlock icon and title that follow
 * the session's parental state and update through a listener. ClickableRow headers take the row's
 * click listener with the normal color selector, or turn grey and inert when the row has none.
 * Icon sizes and padding all come from dimensions read once in the constructor.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.itvfusion.tv.yourtv.ClickableRow;
import com.vallenex.itvfusion.tv.yourtv.GoFullscreenRow;
import com.vallenex.itvfusion.tv.yourtv.ParentalRow;
import com.vallenex.itvfusion.tv.yourtv.R;

public class IconHeaderItemPresenter extends RowHeaderPresenter {

    private static final String TAG = IconHeaderItemPresenter.class.getSimpleName();

    private final int iconWidth;
    private final int iconHeight;
    private final int iconWideHeight;
    private final int compoundDrawablePadding;

    /**
     * Pixel sizes are read once here and reused for every bind.
     */
    public IconHeaderItemPresenter(Context context) {
        super(R.layout.lb_header, false);
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.header_item_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.header_item_icon_height);
        iconWideHeight = context.getResources().getDimensionPixelSize(R.dimen.header_item_wide_icon_height);
        compoundDrawablePadding = context.getResources().getDimensionPixelSize(R.dimen.header_item_compound_drawable_padding);
    }

    @Override public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        super.onBindViewHolder(holder, item);

        Row row = (Row) item;
        Drawable drawable = null;
        TextView tv = (TextView) holder.view;
        if (row.getHeaderItem() instanceof IconHeaderItem) {
            drawable = ((IconHeaderItem) row.getHeaderItem()).getDrawable(tv.getContext());
            setDrawable(tv, drawable, iconWidth, iconHeight);
        }

        if (row instanceof ParentalRow) {
            ParentalRow parentalRow = (ParentalRow) row;
            // The listener captures this TextView, so a later lock change rewrites this header's
            // icon and title directly.
            parentalRow.setParentalListener(new ParentalRow.ParentalListener() {
                @Override public void onParentalChanged(boolean isLocked) {
                    setParentalItem(tv, isLocked);
                }
            });
            tv.setOnClickListener(parentalRow.getOnClickListener());
            // Initial lock state is applied only when the session has a parental manager;
            // otherwise the header keeps the icon set above.
            ParentalControlManager pc = ItvSession.getInstance().getParental();
            if (pc != null) {
                setParentalItem(tv, pc.isLocked());
            }
        } else if (row instanceof ClickableRow) {
            final View.OnClickListener onClickListener = ((ClickableRow) row).getOnClickListener();
            // A ClickableRow without a click listener is treated as disabled.
            boolean isEnabled = onClickListener != null;
            int inactiveColor = ContextCompat.getColor(tv.getContext(), R.color.header_item_disabled_color);
            ColorStateList activeColorList = ContextCompat.getColorStateList(tv.getContext(), R.color.header_item_text_selector);

            if (isEnabled) {
                tv.setTextColor(activeColorList);
                tv.setOnClickListener(onClickListener);
            } else {
                // item disabled
                tv.setTextColor(inactiveColor);
                if (drawable != null) {
                    // mutate() keeps the multiply tint on this drawable instead of other drawables
                    // sharing its constant state.
                    drawable.mutate().setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
                }
                // Holders are recycled, so the listener is cleared to avoid keeping one from a
                // previous row.
                tv.setOnClickListener(null);
            }

            // GoFullscreenRow uses the wide icon height; the drawable is applied again so this
            // height takes effect.
            int currentIconHeight = row instanceof GoFullscreenRow ? iconWideHeight : iconHeight;
            setDrawable(tv, drawable, iconWidth, currentIconHeight);
        }

        // The padding is the same value used between icon and text.
        tv.setPadding(compoundDrawablePadding, 0, compoundDrawablePadding, 0);
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Locked state shows the locked icon with the unlock title, and unlocked shows the reverse.
     */
    private void setParentalItem(TextView tv, boolean isLocked) {
        int drawableRes;
        int title;
        if (isLocked) {
            drawableRes = R.drawable.ic_locked_parental_selector;
            title = R.string.parental_unlock_title_short;
        } else {
            drawableRes = R.drawable.ic_unlocked_parental_selector;
            title = R.string.parental_lock_title_short;
        }
        setDrawable(tv, tv.getContext().getDrawable(drawableRes), iconWidth, iconHeight);
        tv.setTextColor(ContextCompat.getColorStateList(tv.getContext(), R.color.header_item_text_selector));
        tv.setText(title);
    }

    /**
     * Bounds must be set first, because setCompoundDrawablesRelative uses the drawable's current
     * bounds; a null drawable clears the start icon.
     */
    private void setDrawable(TextView tv, Drawable drawable, int iconWidth, int iconHeight) {
        if (drawable != null) {
            drawable.setBounds(0, 0, iconWidth, iconHeight);
        }
        tv.setCompoundDrawablesRelative(drawable, null, null, null);
        tv.setCompoundDrawablePadding(compoundDrawablePadding);
    }
}
