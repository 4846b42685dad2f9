package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

/**
 * A vertical grid whose children's drawing order a ChildDrawingOrderCallback may set (leanback's
 * grid otherwise always draws the selected child last). A callback answer below 0 keeps the
 * grid's own order.
 */
public class MinervaVerticalGridView extends VerticalGridView {

    private ChildDrawingOrderCallback drawingOrderCallback;

    public MinervaVerticalGridView(Context context) {
        super(context);
    }

    public MinervaVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinervaVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChildDrawingOrderCallback(ChildDrawingOrderCallback childDrawingOrderCallback) {
        super.setChildDrawingOrderCallback(childDrawingOrderCallback);
        drawingOrderCallback = childDrawingOrderCallback;
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (drawingOrderCallback != null) {
            int order = drawingOrderCallback.onGetChildDrawingOrder(childCount, i);
            if (order >= 0) {
                return order;
            }
        }
        return super.getChildDrawingOrder(childCount, i);
    }
}
