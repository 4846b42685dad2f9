/*
 * Presents leanback list rows with shadows off, select effect on and a fixed row height. When
 * useCustomPadding is set, it replaces the vertical padding of each row's grid. That padding comes
 * from how much a card of rowCardHeight grows at the chosen focus zoom, so a selected row leaves
 * room for its enlarged cards while unselected rows get none.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;

import com.vallenex.itvfusion.tv.yourtv.R;

public class CustomListRowPresenter extends androidx.leanback.widget.PaddedListRowPresenter {

    private static final String TAG = "CustomListRowPresenter";
    private final int rowCardHeight;
    private final int focusZoomFactor;
    private final boolean useCustomPadding;

    public CustomListRowPresenter(Context context, boolean useCustomPadding) {
        // Uses medium focus zoom when no factor is given.
        this(context, FocusHighlight.ZOOM_FACTOR_MEDIUM, useCustomPadding);
    }

    /**
     * Takes the row height from the selected vertical medium card dimension.
     */
    public CustomListRowPresenter(Context context, int zoomFactor, boolean useCustomPadding) {
        this(zoomFactor, context.getResources().getDimensionPixelSize(
                R.dimen.selected_card_vertical_medium_height), useCustomPadding);
    }

    public CustomListRowPresenter(int zoomFactor, int rowCardHeight, boolean useCustomPadding) {
        super(zoomFactor, false);
        setShadowEnabled(false);
        setSelectEffectEnabled(true);
        setRowHeight(rowCardHeight);
        // Row height and zoom factor are kept because setVerticalPadding recomputes padding from
        // them each time.
        this.rowCardHeight = rowCardHeight;
        focusZoomFactor = zoomFactor;
        this.useCustomPadding = useCustomPadding;
    }

    @Override
    protected void setVerticalPadding(ViewHolder holder) {
        // Without custom padding the superclass behaviour applies unchanged.
        if (useCustomPadding) {
            float cardMaxZoom;
            float cardShiftDivisor; // depends on max focus zoom factor
            float verticalPaddingDivisor; // depends on max focus zoom factor
            Context context = holder.view.getContext();

            // Each zoom factor reads its leanback zoom fraction; getFraction with base 1 returns
            // it as a plain multiplier. An unmatched factor counts as no zoom, which gives zero
            // padding.
            switch (focusZoomFactor) {
                case FocusHighlight.ZOOM_FACTOR_SMALL:
                    cardMaxZoom = context.getResources().getFraction(R.fraction.lb_focus_zoom_factor_small, 1, 1);
                    cardShiftDivisor = 2;
                    verticalPaddingDivisor = 6;
                    break;
                case FocusHighlight.ZOOM_FACTOR_MEDIUM:
                    cardMaxZoom = context.getResources().getFraction(R.fraction.lb_focus_zoom_factor_medium, 1, 1);
                    cardShiftDivisor = 2;
                    verticalPaddingDivisor = 3;
                    break;
                case FocusHighlight.ZOOM_FACTOR_LARGE:
                    cardMaxZoom = context.getResources().getFraction(R.fraction.lb_focus_zoom_factor_large, 1, 1);
                    cardShiftDivisor = 2;
                    verticalPaddingDivisor = 3;
                    break;
                case FocusHighlight.ZOOM_FACTOR_XSMALL:
                    cardMaxZoom = context.getResources().getFraction(R.fraction.lb_focus_zoom_factor_xsmall, 1, 1);
                    cardShiftDivisor = 3;
                    verticalPaddingDivisor = 8;
                    break;
                default: // No zoom
                    cardMaxZoom = 1;
                    cardShiftDivisor = 1;
                    verticalPaddingDivisor = 1;
                    break;
            }

            // Example: a 300 px row at a 1.1 zoom grows by 30 px, giving a 15 px top shift and 10
            // px of bottom padding with the medium divisors.
            float cardShift = (rowCardHeight * cardMaxZoom - rowCardHeight) / cardShiftDivisor;
            float verticalPadding = (rowCardHeight * cardMaxZoom - rowCardHeight) / verticalPaddingDivisor;

            int top = holder.isSelected() ? (int) cardShift : 0;
            int bottom = holder.isSelected() ? (int) verticalPadding : 0;
            // Left and right padding come from the superclass helpers, so only top and bottom
            // change.
            holder.getGridView().setPadding(getPaddingLeft(holder), top, getPaddingRight(holder), bottom);
        } else {
            super.setVerticalPadding(holder);
        }
    }

}
