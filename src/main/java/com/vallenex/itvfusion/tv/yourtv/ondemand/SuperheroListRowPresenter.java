/*
 * Presents storefront stripes as tall "superhero" rows. Each row has extra top padding and
 * margins, a colour overlay on its focused card, a hover-card footer for the selected child,
 * optional wrap-around D-pad navigation and optional timed auto-advance. Created holders are
 * padded and wrapped in SuperheroViewHolder. Binding registers auto-advance rows with the static
 * SUPERHERO_HANDLER, and unbinding unregisters them. Selection, expansion and key events all lead
 * to updateFooterViewSwitcher and selectChildView, which move or clear the hover card. The handler
 * keeps weak references to registered holders and, after each tick, reschedules one delayed
 * message per holder, so rotation continues until the holder is removed, paused or cleared.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.graphics.ColorOverlayDimmer;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.AssetCardView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SuperheroListRowPresenter extends VodStorefrontFragment.StripeListRowPresenter {

    private static final String TAG = "StripeListRowPresenter";

    /**
     * Pixel sizes read once in the constructor and applied by setViewPadding each time a row is
     * created, selected or expanded.
     */
    private final int superheroMarginBottom;
    private final int superheroMarginLeft;
    private final int superheroPaddingTop;

    /**
     * While this is null, the footer is never initialised, selected or cleared by this presenter.
     */
    private SuperheroHoverPresenter mHoverCardPresenterSelector;

    /**
     * These belong to the presenter, not to a row, so every row bound by it overwrites them on
     * each child selection or key event.
     */
    private boolean isLastElement = false;
    private boolean isFirstElement = false;
    private int lastElementIndex = 0;


    SuperheroListRowPresenter(Context context, List<Stripe> stripes,
                              PagerPromise<List<Stripe>> stripePager, boolean horizontal, RowsAdapterProvider adapterProvider) {
        super(0, 0, stripes, stripePager, adapterProvider, false);
        final Resources resources = context.getResources();
        // The horizontal layout subtracts the vertical safe zone from the top padding. For
        // example, 120px of row padding minus a 48px safe zone gives 72px.
        if (horizontal) {
            this.superheroPaddingTop = resources.getDimensionPixelSize(R.dimen.superhero_row_top_padding)
                    - resources.getDimensionPixelSize(R.dimen.safe_zone_vertical);
        } else {
            this.superheroPaddingTop = resources.getDimensionPixelSize(R.dimen.superhero_row_top_padding);
        }
        this.superheroMarginBottom = resources.getDimensionPixelSize(R.dimen.superhero_row_bottom_margin);
        this.superheroMarginLeft = resources.getDimensionPixelSize(R.dimen.superhero_row_left_margin);


    }

    /**
     * Uses the vertical layout, so the full top padding applies.
     */
    SuperheroListRowPresenter(Context context, List<Stripe> stripes, PagerPromise<List<Stripe>> stripePager, RowsAdapterProvider adapterProvider) {
        this(context, stripes, stripePager, false, adapterProvider);
    }


    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link ListRowPresenter#applySelectLevelToChild(ListRowPresenter.ViewHolder, View) }}
     *
     * Applies overlay to the Focused image displayed in the {@link SuperheroViewHolder} and {@link SuperheroListRowPresenter}.
     *
     */

    @Override
    protected void applySelectLevelToChild(ListRowPresenter.ViewHolder holder, View view) {

        // Only AssetCardView children of superhero rows get an overlay, and any other view is left
        // untouched.
        if (view instanceof AssetCardView && holder instanceof SuperheroViewHolder) {
            // View.getForeground and setForeground need API 23, so on older devices no overlay is
            // drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final SuperheroViewHolder superheroViewHolder = (SuperheroViewHolder) holder;
                final ColorOverlayDimmer colorDimmer = superheroViewHolder.colorDimmer;
                // The dimmer's paint colour follows its active level, so the colour has to be read
                // after the level is set.
                colorDimmer.setActiveLevel(getSelectLevel(holder));
                final int overlayColor = colorDimmer.getPaint().getColor();
                final ImageView imageView = ((AssetCardView) view).getMainImageView();
                final Drawable imageOverlay = imageView.getForeground();
                // An existing ColorDrawable foreground is recoloured rather than replaced, which
                // avoids a new drawable on every select-level change.
                if (imageOverlay instanceof ColorDrawable) {
                    ((ColorDrawable) imageOverlay).setColor(overlayColor);
                } else {
                    imageView.setForeground(new ColorDrawable(overlayColor));
                }
            }
        }
    }




    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link RowPresenter#createRowViewHolder(ViewGroup)}
     *
     *  {@inheritDoc}
     *
     */
    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // The standard list row holder is built first and padded, and its view and grid are then
        // rewrapped so the handler and footer code can cast to SuperheroViewHolder.
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        setViewPadding(holder);
        return new SuperheroViewHolder(holder.view, holder.getGridView(), this);
    }


    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link RowPresenter#onBindRowViewHolder(RowPresenter.ViewHolder, Object)} )}
     *
     *  {@inheritDoc}
     *
     */
    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        // The superclass binds first, so getStripe returns this row's stripe.
        super.onBindRowViewHolder(vh, item);
        SuperheroViewHolder holder = (SuperheroViewHolder) vh;
        Stripe stripe = holder.getStripe();
        int idx = allStripes.indexOf(stripe);
        // Only the first stripe of allStripes is marked as shown and gets its footer. The update
        // is queued on the handler rather than run directly, so it happens on a later pass of the
        // handler's looper.
        if (idx == 0) {
            holder.wasShown = true;
            SUPERHERO_HANDLER.sendMessage(SUPERHERO_HANDLER.obtainMessage(SupeheroHandler.UPDATE_FOOTER, holder));
        }
        // The handler ignores a holder that is already registered, so rebinding does not restart
        // its timer.
        if (stripe.style.autoAdvance ) {
            SUPERHERO_HANDLER.add(holder);
        }
    }


    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link RowPresenter#onUnbindRowViewHolder(RowPresenter.ViewHolder)}
     *
     *  {@inheritDoc}
     *
     */
    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        super.onUnbindRowViewHolder(holder);
        // Unregistering also cancels the holder's pending AUTO_ADVANCE message, so a recycled
        // holder does not scroll.
        SUPERHERO_HANDLER.remove((SuperheroViewHolder) holder);
    }


    /**
     * Applies the superhero top padding and the bottom and left margins to the row.
     */
    private void setViewPadding(ListRowPresenter.ViewHolder viewHolder) {
        final HorizontalGridView gridView = viewHolder.getGridView();
        // Left and right padding are kept, and bottom padding is forced to zero because spacing
        // below comes from the margin.
        gridView.setPadding(gridView.getPaddingLeft(), superheroPaddingTop,
                gridView.getPaddingRight(), 0);
        ViewGroup.LayoutParams layoutParams = viewHolder.view.getLayoutParams();
        // Margins are set only when the row view already has margin layout params. Otherwise only
        // the padding changes.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            params.bottomMargin = superheroMarginBottom;
            params.leftMargin = superheroMarginLeft;
            gridView.requestLayout();
        }
    }

    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link RowPresenter#initializeRowViewHolder(RowPresenter.ViewHolder)}
     *
     *  {@inheritDoc}
     *
     */
    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        final ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder) holder;
        // Each child selection refreshes the first and last flags and moves the hover card, also
        // notifying the item-selected listener.
        rowViewHolder.getGridView().setOnChildSelectedListener(new OnChildSelectedListener() {

            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // These fields belong to the presenter, so they hold the state of whichever row
                // last changed selection or received a key. Last index is min(maxItems, itemCount) - 1. For example,
                // maxItems 10 with 4 items gives 3. An empty adapter gives -1.
                lastElementIndex = Math.min(((SuperheroViewHolder) holder).getStripe().maxItems,((SuperheroViewHolder) holder).getGridView().getAdapter().getItemCount())-1;
                isLastElement = (position==lastElementIndex)?true:false;
                isFirstElement = (position==0)?true:false;
                selectChildView(rowViewHolder, view, true);
            }
        });
        // Keys pause auto-advance while the user scrolls and implement wrap-around at either end.
        rowViewHolder.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Stripe stripe = ((SuperheroViewHolder) holder).getStripe();
                int selectedPosition = rowViewHolder.getGridView().getSelectedPosition();
                // This is the same computation as in the selection listener. For example, maxItems
                // 10 with 4 items gives 3.
                lastElementIndex = Math.min(stripe.maxItems, rowViewHolder.getGridView().getAdapter().getItemCount())-1;
                isLastElement = selectedPosition == lastElementIndex;
                isFirstElement = selectedPosition == 0;
                // Auto-advance and wrap handling are both skipped when only one item is visible,
                // which makes lastElementIndex 0.
                if(stripe.style.autoAdvance && lastElementIndex!=0) {
                    // Releasing left or right registers the holder again. Because the key press
                    // removed it, add schedules a fresh full delay, so rotation restarts after
                    // each move.
                    if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)){
                        SUPERHERO_HANDLER.add((SuperheroViewHolder) rowViewHolder);
                    }
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // Left on the first item of a non-wrapping row returns before the holder
                        // is removed, so rotation keeps running and the event falls through to
                        // default handling.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isFirstElement && !stripe.style.wrap) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            SUPERHERO_HANDLER.remove((SuperheroViewHolder) rowViewHolder);
                        }
                    }
                }
                // Wrap rows consume the key at either end. With 4 items, right on index 3 jumps to
                // 0, and left on index 0 jumps to 3 without animation.
                if(stripe.style.wrap && lastElementIndex!=0) {

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN && isLastElement)) {
                        rowViewHolder.getGridView().scrollToPosition(0);
                        // The flag is reset so a repeated press is not treated as another wrap
                        // before the selection callback recomputes it.
                        isLastElement = false;
                        return true;
                    }
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN && isFirstElement)) {
                        rowViewHolder.getGridView().scrollToPosition(lastElementIndex);
                        isFirstElement = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Until this is called, no hover footer is shown for any row.
     */
    final void setHoverCardPresenterSelector(SuperheroHoverPresenter presenter) {
        mHoverCardPresenterSelector = presenter;
    }

    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link RowPresenter#onRowViewExpanded(RowPresenter.ViewHolder, boolean)}
     *
     *  {@inheritDoc}
     *
     */
    @Override
    protected void onRowViewExpanded(RowPresenter.ViewHolder vh, boolean expanded) {
        super.onRowViewExpanded(vh, expanded);
        // Expansion can make the row active or inactive, so the footer is shown or cleared to
        // match.
        updateFooterViewSwitcher((ListRowPresenter.ViewHolder) vh);
    }


    /**
     * Override of {@link VodStorefrontFragment.StripeListRowPresenter}, {@link RowPresenter#onRowViewSelected(RowPresenter.ViewHolder, boolean)}
     *
     *  {@inheritDoc}
     *
     */
    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);
        // Selection changes are handled the same way, showing the footer on the newly selected row
        // and clearing it on the row that lost selection.
        updateFooterViewSwitcher((ListRowPresenter.ViewHolder) vh);
    }


    /**
     * Moves the hover card to the selected child (or clears it when there is none) and,
     * if requested, informs the item selected listener.
     */
    private void selectChildView(ListRowPresenter.ViewHolder rowViewHolder, View view, boolean fireEvent) {
        SuperheroViewHolder holder = (SuperheroViewHolder) rowViewHolder;
        if (view != null) {
            // For a non-null view, nothing happens unless the row is both selected and expanded.
            // That includes not notifying the listener.
            if (holder.isSelected() && holder.isExpanded()) {
                ItemBridgeAdapter.ViewHolder ibh =
                        (ItemBridgeAdapter.ViewHolder) holder.getGridView().getChildViewHolder(view);
                if (mHoverCardPresenterSelector != null) {
                    holder.mHoverCardViewSwitcher.select(holder.getGridView(),
                            view, ibh.getItem(), holder.stripe);
                }

                if (fireEvent && holder.getOnItemViewSelectedListener() != null) {
                    holder.getOnItemViewSelectedListener().onItemSelected(ibh.getViewHolder(),
                            ibh.getItem(), holder, holder.getRow());
                }
            }
        } else {
            // A null view means there is no selected child. The card is cleared and the listener
            // is told with a null item.
            if (mHoverCardPresenterSelector != null) {
                holder.mHoverCardViewSwitcher.unselect();
            }
            if (fireEvent && holder.getOnItemViewSelectedListener() != null) {
                holder.getOnItemViewSelectedListener().onItemSelected(null, null, holder,
                        holder.getRow());
            }
        }
    }


    /**
     * Shows the hover card footer for the selected child of an active row, or clears it otherwise.
     */
    private void updateFooterViewSwitcher(ListRowPresenter.ViewHolder rowViewHolder) {
        SuperheroViewHolder holder = (SuperheroViewHolder) rowViewHolder;
        setViewPadding(holder);
        // wasShown lets the first stripe show its footer after binding, even before it is selected
        // and expanded.
        if ((holder.isExpanded() && holder.isSelected())|| holder.wasShown) {
            if (mHoverCardPresenterSelector != null) {
                // Ensure footer initialized.
                holder.mHoverCardViewSwitcher.init((ViewGroup) holder.view, mHoverCardPresenterSelector);
            }
            // The lookup gives null when the selected position has no laid-out child, and the null
            // view then clears the card in selectChildView.
            ItemBridgeAdapter.ViewHolder ibh = (ItemBridgeAdapter.ViewHolder)
                    holder.getGridView().findViewHolderForPosition(holder.getGridView().getSelectedPosition());
            View view = ibh == null ? null : ibh.itemView;
            // fireEvent is false, so refreshing the footer does not report a new item selection.
            selectChildView(holder, view, false);
        } else {
            if (mHoverCardPresenterSelector != null) {
                holder.mHoverCardViewSwitcher.unselect();
            }
        }
    }

    /**
     * Returning false turns off the default select dimming, so applySelectLevelToChild draws the
     * overlay instead.
     */
    @Override
    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

    private class SuperheroViewHolder extends VodStorefrontFragment.StripeRowViewHolder {
        private final HorizontalHoverCardSwitcher mHoverCardViewSwitcher = new HorizontalHoverCardSwitcher();
        /**
         * Set true when a holder is registered, and after each tick set to the row's selection
         * state. A row therefore scrolls only if it was also selected on the previous tick.
         */
        private boolean wasShown;
        protected final ColorOverlayDimmer colorDimmer;

        SuperheroViewHolder(View rowView, HorizontalGridView gridView, ListRowPresenter rowPresenter) {
            super(rowView, gridView, rowPresenter);
            // Each holder has its own dimmer, whose colour is copied onto the focused card's
            // foreground.
            this.colorDimmer = ColorOverlayDimmer.createDefault(rowView.getContext());
        }



    }

    private static void logStripe(String msg, SuperheroViewHolder holder) {
    }


    /**
     * One handler is shared by every presenter instance. Its no-argument Handler constructor binds
     * it to the looper of the thread that loads this class.
     */
    static final SupeheroHandler SUPERHERO_HANDLER = new SupeheroHandler();

    public static class SupeheroHandler extends Handler {

        /**
         * AUTO_ADVANCE and UPDATE_FOOTER messages both carry the target holder in obj.
         */
        final static int AUTO_ADVANCE = 0, UPDATE_FOOTER = 1;
        /**
         * Weak references keep registration from holding holders alive. Cleared entries are pruned
         * during AUTO_ADVANCE and resume.
         */
        private final Set<WeakReference<SuperheroViewHolder>> holders = new HashSet<>();


        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a holder are ignored.
            if (msg.obj instanceof SuperheroViewHolder) {
                SuperheroViewHolder holder = (SuperheroViewHolder) msg.obj;
                switch (msg.what) {
                    case AUTO_ADVANCE:
                        // A holder advances only if it is still registered, so a message that
                        // outlives its removal does nothing. Cleared references are removed along
                        // the way.
                        Iterator<WeakReference<SuperheroViewHolder>> i = holders.iterator();
                        while (i.hasNext()) {
                            SuperheroViewHolder h = i.next().get();
                            if (h == null) {
                                i.remove();
                            } else {
                                if (h == holder) {
                                    advance(h);
                                }
                            }
                        }
                        break;
                    case UPDATE_FOOTER:
                        ((SuperheroListRowPresenter) holder.getListRowPresenter()).updateFooterViewSwitcher((SuperheroViewHolder) holder);
                        break;
                }
            }
        }

        private void advance(SuperheroViewHolder holder) {
            boolean selected = holder.isSelected();
            if (selected) {
                if (holder.wasShown) {
                    logStripe("Scroll ", holder);
                    // With 5 items and index 4 selected, pos becomes 5, which is at least 5. A
                    // wrapping row jumps to 0 without animation. A non-wrapping row returns
                    // without rescheduling, so its rotation stops until it is added again.
                    int pos = holder.getGridView().getSelectedPosition() + 1;
                    if (pos >= holder.getGridView().getAdapter().getItemCount()) {
                        if (!holder.getStripe().style.wrap) {
                            return;      // no further processing for this holder
                        }
                        pos = 0;
                        holder.getGridView().scrollToPosition(pos);
                    } else {
                        holder.getGridView().smoothScrollToPosition(pos);
                    }
                } else {
                    logStripe("Scroll skipped for visible stripe ", holder);
                }
            } else {
                logStripe("Scroll skipped for hidden stripe ", holder);
            }
            // Storing the selection state means a row that has just become selected waits one full
            // interval before its first scroll.
            holder.wasShown = selected;
            scheduleAutoAdvance(holder);
        }

        private void stopAutoAdvance(SuperheroViewHolder holder) {
            logStripe("Stop auto advance for ", holder);
            // Only AUTO_ADVANCE messages carrying this same holder object are removed.
            removeMessages(AUTO_ADVANCE, holder);
        }

        private void scheduleAutoAdvance(SuperheroViewHolder holder) {
            // Cancelling first keeps at most one pending advance per holder.
            stopAutoAdvance(holder);
            // The rotation frequency is in seconds, so 5 becomes 5000 ms. A null stripe or a
            // frequency of zero or less schedules nothing.
            int delay = holder.stripe != null ? (int) TimeUnit.SECONDS.toMillis(holder.stripe.style.rotationFrequency) : 0;
            if (delay > 0) {
                logStripe("Start auto advance for ", holder);
                Message msg = obtainMessage(AUTO_ADVANCE);
                msg.obj = holder;
                sendMessageDelayed(msg, delay);
            }
        }

        void add(SuperheroViewHolder holder) {
            // Registration is checked by identity, and a holder that is already present is left
            // alone with its timer running.
            boolean contains = false;
            for (WeakReference<SuperheroViewHolder> weakReference : holders) {
                if (weakReference.get() == holder) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                // Marking the holder as shown lets the first tick scroll if the row is selected.
                holder.wasShown = true;
                holders.add(new WeakReference<>(holder));
                scheduleAutoAdvance(holder);
            }
        }

        void remove(SuperheroViewHolder holder) {
            Iterator<WeakReference<SuperheroViewHolder>> i = holders.iterator();
            while (i.hasNext()) {
                if (i.next().get() == holder) {
                    i.remove();
                    break;
                }
            }
            // The holder's pending advance is cancelled even if it was not registered.
            stopAutoAdvance(holder);
        }

        public void pause() {
            // Pausing drops every pending advance but keeps registrations, and resume reschedules
            // each live holder with a full delay.
            removeMessages(AUTO_ADVANCE);
        }

        public void resume() {
            Iterator<WeakReference<SuperheroViewHolder>> i = holders.iterator();
            while (i.hasNext()) {
                SuperheroViewHolder holder = i.next().get();
                if (holder == null) {
                    i.remove();
                } else {
                    scheduleAutoAdvance(holder);
                }
            }
        }


        /**
         * Pausing before clearing ensures no queued advance remains after the holders are
         * forgotten.
         */
        public void clear() {
            pause();
            holders.clear();
        }
    }

}
