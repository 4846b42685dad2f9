package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.TitleView;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * The title bar of the browse screens. Unlike leanback's TitleView, which shows either the badge
 * or the title, it can show the title text next to the badge (showTitle), and can give the title
 * some extra room on its left (for buttons added in front of it).
 */
public class BadgeTitleView extends TitleView {

    private boolean showTitle;
    private TextView textView;

    public BadgeTitleView(Context context) {
        super(context);
    }

    public BadgeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param show true to show the title text even while a badge is shown.
     */
    public void showTitle(boolean show) {
        showTitle = show;
        applyTitleVisibility();
    }

    public TextView getTextView() {
        if (textView == null) {
            textView = findViewById(R.id.title_text);
        }
        return textView;
    }

    /**
     * With true the title text starts further right, by title_additional_padding.
     */
    public void setUseAdditionalTitlePadding(boolean use) {
        TextView text = getTextView();
        int padding = use ? getResources().getDimensionPixelSize(R.dimen.title_additional_padding) : 0;
        text.setPaddingRelative(padding, text.getPaddingTop(), text.getPaddingEnd(), text.getPaddingBottom());
    }

    @Override
    public void setTitle(CharSequence titleText) {
        super.setTitle(titleText);
        applyTitleVisibility();
    }

    @Override
    public void setBadgeDrawable(Drawable drawable) {
        super.setBadgeDrawable(drawable);
        applyTitleVisibility();
    }

    @Override
    public void updateComponentsVisibility(int flags) {
        super.updateComponentsVisibility(flags);
        applyTitleVisibility();
    }

    /**
     * Leanback hides the text whenever a badge is set; the text comes back if asked for, and the
     * badge, which leanback puts at the end under the text, then goes to the start, the text
     * keeping clear of it.
     */
    private void applyTitleVisibility() {
        TextView text = getTextView();
        if (showTitle && text != null && getBadgeDrawable() != null) {
            text.setVisibility(View.VISIBLE);
            ImageView badge = findViewById(R.id.title_badge);
            ((LayoutParams) badge.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            // The badge shows at its view's height in its own proportions (at most its view's maximum width).
            Drawable drawable = getBadgeDrawable();
            int width = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicWidth() * badge.getLayoutParams().height / drawable.getIntrinsicHeight() : 0;
            ((LayoutParams) text.getLayoutParams()).setMarginStart(Math.min(width, badge.getMaxWidth()));
        } else if (text != null && getBadgeDrawable() != null) {
            text.setVisibility(View.GONE);
            View badge = findViewById(R.id.title_badge);
            ((LayoutParams) badge.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            badge.requestLayout();
        }
    }
}
