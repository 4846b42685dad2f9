/*
 * Draws a centred row of rounded-rectangle page dots for a horizontally scrolling list and
 * highlights the dots of the first and last visible positions. onDraw reads only the Pager, which
 * supplies the item count and visible positions. attachToRecyclerView builds a Pager over the
 * list's layout manager and adapter and adds a scroll listener that invalidates the view, so each
 * scroll step redraws the dots.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.itvfusion.tv.yourtv.R;

public class RecyclerDotsView extends View {

    private int dotDefaultColor;
    private int dotSelectedColor;
    private int dotHeight;

    /**
     * Serves both as the gap between dots and as the top inset of every dot, since each dot spans
     * y = dotItemOffset to dotItemOffset + dotHeight.
     */
    private int dotItemOffset;
    private int dotItemWidthUnselected;
    private int dotItemWidthSelected;

    private float dotRoundRectRadius;

    /**
     * Reused for every dot so drawing allocates no rectangles per frame.
     */
    private final RectF dotItemCoords = new RectF();

    private Paint paint;
    private Pager pager;

    public RecyclerDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        dotDefaultColor = ResourcesCompat.getColor(resources, R.color.superhero_stripe_dot_unselected_color, null);
        dotSelectedColor = ResourcesCompat.getColor(resources, R.color.superhero_stripe_dot_selected_color, null);
        dotHeight = resources.getDimensionPixelSize(R.dimen.superhero_stripe_dot_height);

        dotItemOffset = resources.getDimensionPixelSize(R.dimen.superhero_stripe_dot_horizontal_spacing);

        dotItemWidthUnselected = resources.getDimensionPixelSize(R.dimen.superhero_stripe_dot_width_unselected);
        dotItemWidthSelected = resources.getDimensionPixelSize(R.dimen.superhero_stripe_dot_width_selected);
        dotRoundRectRadius = resources.getDimensionPixelSize(R.dimen.superhero_stripe_dot_rect_radius);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dotDefaultColor);
    }

    /**
     * The layout manager must be a LinearLayoutManager because it is cast, and an adapter must
     * already be set; both are read once here and held by the Pager, so replacing either later is
     * not reflected.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        setPager(new RecyclerDotsView.Pager() {
            @Override
            public int findFirstVisibleItemPosition() {
                return layoutManager.findFirstVisibleItemPosition();
            }

            @Override
            public int findLastVisibleItemPosition() {
                return layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public float getFraction() {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                final View firstVisibleChild = layoutManager.findViewByPosition(firstVisibleItem);
                // Share of the first visible child scrolled past the left edge, e.g. left -30 and
                // width 120 give 0.25.
                return (firstVisibleChild.getLeft() * -1) / (float) firstVisibleChild.getWidth();
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    public void setPager(final Pager pager) {
        this.pager = pager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null) {
            return;
        }

        int totalItemCount = pager.getItemCount();
        // Zero or one item draws nothing, which also keeps the modulo divisor below non-zero.
        if (totalItemCount <= 1) {
            return;
        }

        // Positions are wrapped into the dot range, so with 4 items position 9 maps to dot 1.
        int firstItem = pager.findFirstVisibleItemPosition() % totalItemCount;
        int lastItem = pager.findLastVisibleItemPosition() % totalItemCount;

        // Draw unselected items
        int totalWidth = totalItemCount * dotItemWidthUnselected + (totalItemCount - 1) * dotItemOffset;
        // Centres the row by its unselected width, e.g. 4 dots of width 8 with gaps of 6 give
        // totalWidth 50 and, in a 100 px view, a start of 25.
        int left = (getWidth() - totalWidth) / 2;
        int right;
        int bottom = dotItemOffset + dotHeight;

        paint.setColor(dotDefaultColor);
        paint.setAlpha(0xFF);

        // X where the first visible position's dot starts; with the numbers above and firstItem 1
        // it is 25 + 14 = 39.
        int scrolledPartOfSelectedItemX = (dotItemWidthUnselected + dotItemOffset) * firstItem + left;

        for (int i = 0; i < totalItemCount; i++) {
            // Only the dot starting exactly at that X gets the selected width, so later dots shift
            // right by the difference; with selected width 24 the dots start at 25, 39, 69 and 83.
            right = left + (left == scrolledPartOfSelectedItemX ? dotItemWidthSelected : dotItemWidthUnselected);
            dotItemCoords.set(left, dotItemOffset, right, bottom);
            canvas.drawRoundRect(dotItemCoords, dotRoundRectRadius, dotRoundRectRadius, paint);
            left += right - left + dotItemOffset;
        }

        // Draw first selected item
        paint.setColor(dotSelectedColor);
        right = scrolledPartOfSelectedItemX + dotItemWidthSelected;
        dotItemCoords.set(scrolledPartOfSelectedItemX, dotItemOffset, right, bottom);
        canvas.drawRoundRect(dotItemCoords, dotRoundRectRadius, dotRoundRectRadius, paint);

        // Draw second selected item
        if (firstItem != lastItem) {
            // Adds selected minus unselected width for the widened dot before it, e.g. lastItem 2
            // gives 25 + 28 + 16 = 69, the loop's position when firstItem is 1.
            int secondLeft = (getWidth() - totalWidth) / 2 + (dotItemWidthUnselected + dotItemOffset) * lastItem + dotItemWidthSelected - dotItemWidthUnselected;
            int secondRight = secondLeft + dotItemWidthSelected;
            dotItemCoords.set(secondLeft, dotItemOffset, secondRight, bottom);
            canvas.drawRoundRect(dotItemCoords, dotRoundRectRadius, dotRoundRectRadius, paint);
        }
    }

    public interface Pager {
        int getItemCount();

        int findFirstVisibleItemPosition();

        int findLastVisibleItemPosition();

        /**
         * Math.max keeps the divisor at least 1 so an empty pager does not divide by zero.
         */
        default float getFraction() {
            return findFirstVisibleItemPosition() / Math.max(1, getItemCount());
        }
    }
}
