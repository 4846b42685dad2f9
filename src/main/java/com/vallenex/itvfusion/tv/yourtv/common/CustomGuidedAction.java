package com.vallenex.itvfusion.tv.yourtv.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;

import androidx.leanback.widget.GuidedAction;

/**
 * A guided action with the extras the app's guided steps use: a title hint, an IME option, input
 * filters and a label for the edit field, a custom check mark, a background colour for the
 * unfocused row and toggle-button rows. CustomGuidedActionsStylist applies them when it binds the row.
 */
public class CustomGuidedAction extends GuidedAction {

    private static final String TAG = "CustomGuidedAction";

    /** 0 means no hint. */
    private int titleHint;
    /** EditorInfo.IME_NULL means the stylist's default IME option is kept. */
    private int imeOption;
    private InputFilter[] editTextFilters;
    private CharSequence inputLabelText;
    private Drawable customCheckMark;
    /** Only applied when hasUnfocusedBgColor is set. */
    private int unfocusedBgColor;
    private boolean hasUnfocusedBgColor;
    private boolean toggleButton;

    protected CustomGuidedAction() {
    }

    public int getTitleHint() {
        return titleHint;
    }

    public int getImeOption() {
        return imeOption;
    }

    public InputFilter[] getEditTextFilters() {
        return editTextFilters;
    }

    public CharSequence getInputLabelText() {
        return inputLabelText;
    }

    public Drawable getCustomCheckMark() {
        return customCheckMark;
    }

    public boolean hasUnfocusedBgColor() {
        return hasUnfocusedBgColor;
    }

    public int getUnfocusedBgColor() {
        return unfocusedBgColor;
    }

    public boolean isToggleButton() {
        return toggleButton;
    }

    /**
     * Builds CustomGuidedAction. The inherited setters return this builder type, so the custom
     * setters can follow them in one chain.
     */
    public static class Builder extends GuidedAction.BuilderBase<Builder> {

        private int titleHint;
        private int imeOption;
        private InputFilter[] editTextFilters;
        private CharSequence inputLabelText;
        private Drawable customCheckMark;
        private int unfocusedBgColor;
        private boolean hasUnfocusedBgColor;
        private boolean toggleButton;

        public Builder(Context context) {
            super(context);
        }

        /**
         * The hint shown in the empty edit field, as a string resource id.
         */
        public Builder titleHint(int titleHint) {
            this.titleHint = titleHint;
            return this;
        }

        /**
         * An EditorInfo.IME_ACTION_* value for the keyboard of the edit field.
         */
        public Builder setImeOption(int imeOption) {
            this.imeOption = imeOption;
            return this;
        }

        public Builder setEditTextFilters(InputFilter[] editTextFilters) {
            this.editTextFilters = editTextFilters;
            return this;
        }

        /**
         * Text shown under the edit field while it is edited.
         */
        public Builder setInputLabelText(CharSequence inputLabelText) {
            this.inputLabelText = inputLabelText;
            return this;
        }

        /**
         * A drawable, usually a state list on state_checked, shown instead of the theme's check
         * mark.
         */
        public Builder setCustomCheckMark(Drawable customCheckMark) {
            this.customCheckMark = customCheckMark;
            return this;
        }

        public Builder setUnfocusedBgColor(int unfocusedBgColor) {
            this.unfocusedBgColor = unfocusedBgColor;
            this.hasUnfocusedBgColor = true;
            return this;
        }

        /**
         * A toggle row flips its checked state on each click, as a checkbox does.
         */
        public Builder setIsToggleButton(boolean toggleButton) {
            this.toggleButton = toggleButton;
            if (toggleButton) {
                checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID);
            }
            return this;
        }

        public CustomGuidedAction build() {
            CustomGuidedAction action = new CustomGuidedAction();
            applyValues(action);
            action.titleHint = titleHint;
            action.imeOption = imeOption;
            action.editTextFilters = editTextFilters;
            action.inputLabelText = inputLabelText;
            action.customCheckMark = customCheckMark;
            action.unfocusedBgColor = unfocusedBgColor;
            action.hasUnfocusedBgColor = hasUnfocusedBgColor;
            action.toggleButton = toggleButton;
            return action;
        }
    }
}
