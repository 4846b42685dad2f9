package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * A small hint shown at the bottom centre of the screen (for example "press 0 to go back to the
 * alert channel"). It does not take the focus, so the keys keep going to the screen under it.
 */
public class UserHintPopupWindow extends PopupWindow {

    private final int marginBottom;

    public UserHintPopupWindow(Context context, String text) {
        super(createContent(context, text), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        setTouchable(false);
        marginBottom = context.getResources().getDimensionPixelSize(R.dimen.user_hint_margin_bottom);
    }

    private static View createContent(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.user_hint_text));
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.user_hint_background));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.user_hint_padding);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Shows the hint at the bottom centre of the window that parent is in.
     */
    public void showAtLocation(View parent) {
        if (!isShowing() && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginBottom);
        }
    }
}
