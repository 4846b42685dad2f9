package com.vallenex.itvfusion.tv.yourtv.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.vallenex.android.utils.ItvLog;

/**
 * Actions stylist of the app's guided steps. It applies the extras of CustomGuidedAction (hint,
 * IME option, input filters, input label, custom check mark, unfocused background) and opens the
 * first editable action for editing once, unless that was disabled (Fire TV with an error shown).
 */
public class CustomGuidedActionsStylist extends GuidedActionsStylist {

    private static final String TAG = "CustomGuidedActionsStylist";

    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    private static final int[] STATE_UNCHECKED = {};

    private boolean disableFirstEditActionOpened;
    private boolean firstEditActionOpened;

    public CustomGuidedActionsStylist() {
        this(false);
    }

    /**
     * @param backKeyCollapsesSubActions true if back closes an expanded sub-action list before it
     *                                   leaves the step.
     */
    public CustomGuidedActionsStylist(boolean backKeyCollapsesSubActions) {
        setBackKeyToCollapseSubActions(backKeyCollapsesSubActions);
    }

    /**
     * When set, the first editable action is not opened for editing on its own.
     */
    public void setDisableFirstEditActionOpened(boolean disable) {
        disableFirstEditActionOpened = disable;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
        super.onBindViewHolder(vh, action);
        if (action.isEditable() && vh.getEditableTitleView() != null) {
            // A touch on the field (which takes it before its row) opens it for editing with the
            // focus, which in touch mode only a view focusable in touch mode keeps.
            vh.getEditableTitleView().setOnClickListener(field -> {
                if (!field.hasFocus()) {
                    field.setFocusableInTouchMode(true);
                    openInEditMode(action);
                }
            });
        }
        if (!(action instanceof CustomGuidedAction)) {
            return;
        }
        CustomGuidedAction customAction = (CustomGuidedAction) action;

        EditText editText = vh.getEditableTitleView();
        if (editText != null) {
            if (customAction.getTitleHint() != 0) {
                editText.setHint(customAction.getTitleHint());
            }
            if (customAction.getEditTextFilters() != null) {
                editText.setFilters(customAction.getEditTextFilters());
            }
        }

        TextView description = vh.getDescriptionView();
        if (description != null && action.isEditable() && !TextUtils.isEmpty(customAction.getInputLabelText())) {
            description.setText(customAction.getInputLabelText());
            description.setVisibility(View.VISIBLE);
        }

        if (customAction.hasUnfocusedBgColor()) {
            vh.itemView.setBackgroundColor(vh.itemView.hasFocus() ? Color.TRANSPARENT : customAction.getUnfocusedBgColor());
        }

        if (action.isEditable() && !firstEditActionOpened && !disableFirstEditActionOpened) {
            firstEditActionOpened = true;
            vh.itemView.post(() -> {
                if (getActionsGridView() != null) {
                    ItvLog.d(TAG, "Opening the first editable action");
                    openInEditMode(action);
                }
            });
        }
    }

    @Override
    protected void setupImeOptions(ViewHolder vh, GuidedAction action) {
        super.setupImeOptions(vh, action);
        if (action instanceof CustomGuidedAction && ((CustomGuidedAction) action).getImeOption() != 0) {
            EditText editText = vh.getEditableTitleView();
            if (editText != null) {
                editText.setImeOptions(((CustomGuidedAction) action).getImeOption());
            }
        }
    }

    @Override
    public void onBindCheckMarkView(ViewHolder vh, GuidedAction action) {
        super.onBindCheckMarkView(vh, action);
        Drawable checkMark = getCustomCheckMark(action);
        if (checkMark != null && vh.getCheckmarkView() != null) {
            vh.getCheckmarkView().setImageDrawable(checkMark);
            vh.getCheckmarkView().setVisibility(View.VISIBLE);
            checkMark.setState(action.isChecked() ? STATE_CHECKED : STATE_UNCHECKED);
        }
    }

    @Override
    public void onAnimateItemChecked(ViewHolder vh, boolean checked) {
        super.onAnimateItemChecked(vh, checked);
        Drawable checkMark = getCustomCheckMark(vh.getAction());
        if (checkMark != null) {
            checkMark.setState(checked ? STATE_CHECKED : STATE_UNCHECKED);
        }
    }

    @Override
    public void onAnimateItemFocused(ViewHolder vh, boolean focused) {
        super.onAnimateItemFocused(vh, focused);
        GuidedAction action = vh.getAction();
        if (action instanceof CustomGuidedAction && ((CustomGuidedAction) action).hasUnfocusedBgColor()) {
            vh.itemView.setBackgroundColor(focused ? Color.TRANSPARENT : ((CustomGuidedAction) action).getUnfocusedBgColor());
        }
    }

    private static Drawable getCustomCheckMark(GuidedAction action) {
        return action instanceof CustomGuidedAction ? ((CustomGuidedAction) action).getCustomCheckMark() : null;
    }
}
