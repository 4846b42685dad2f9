/*
 * Shows a hover card for the item currently bound in a stripe: a title, a description and a dot
 * indicator marking the item's position. One inner presenter serves every item. Its holders read
 * the shared stripe field when binding, subscribe to that stripe's paging promise, and present the
 * bound item once its list arrives. Holders cache the arrived list and reuse it while the stripe
 * is unchanged. Unbinding drops the subscription.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.PresenterSelector;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.RecyclerDotsView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SuperheroHoverPresenter extends PresenterSelector
{
    private static final String TAG = "SuperheroHoverPresenter";

    private final ManagerHolder managers;
    private final Promise.Fragile fragile;
    /**
     * Shared by every holder and read when an item is bound. setStripe must be called before
     * binding, because bind dereferences it to subscribe.
     */
    private Stripe stripe;

    /**
     * A single presenter instance is returned for every item, whatever its type.
     */
    private Presenter presenter = new Presenter();

    SuperheroHoverPresenter(ManagerHolder managers, Promise.Fragile fragile)
    {
        this.managers = managers;
        this.fragile = fragile;
    }

    @Override
    public Presenter getPresenter(Object item)
    {
        return presenter;
    }

    public void setStripe(Stripe stripe)
    {
        this.stripe = stripe;
    }

    private class Presenter extends androidx.leanback.widget.Presenter
    {
        @Override
        public androidx.leanback.widget.Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.superhero_item, parent, false);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int padding = view.getResources().getDimensionPixelOffset(R.dimen.superhero_hovercard_top_margin);
            // Pushes the card down by the configured top margin; the inflated layout params must
            // be margin params for this cast.
            params.topMargin = padding;
            return new RecyclerDotsVH(view);
        }

        @Override
        public void onBindViewHolder(androidx.leanback.widget.Presenter.ViewHolder holder, Object item)
        {
            ItvLog.d(TAG, String.format(Locale.ROOT, "onBindViewHolder: (item: %s) (view: %s)", item, holder.view));
            ((RecyclerDotsVH)holder).bind(item);
        }

        @Override
        public void onUnbindViewHolder(androidx.leanback.widget.Presenter.ViewHolder holder)
        {
            ItvLog.d(TAG, "onUnbindViewHolder: " + holder);
            ((RecyclerDotsVH)holder).unsubscribe();
        }
    }

    private class RecyclerDotsVH extends androidx.leanback.widget.Presenter.ViewHolder
    {
        /**
         * Stays -1 until an arrived list contains the bound item. The pager reports it as both the
         * first and last visible position, so the dots view marks exactly one item.
         */
        private int visibleIndex = -1;
        private TextView title;
        private TextView description;
        private RecyclerDotsView recyclerDotsView;

        private Stripe currentStripe;
        private int currentStripeSize;
        private List<?> stripeChildren = Collections.emptyList();
        /**
         * The most recently bound item. Its position in the stripe's list decides which item is
         * presented and which dot is marked.
         */
        private Object lastHitItem;

        /**
         * Errors are only logged, so the holder keeps showing whatever it showed before.
         */
        private Promise.UICallback<List<?>> mCallback = new Promise.UICallback<List<?>>(fragile) {
            @Override
            protected void onArrival(List<?> items) {
                onItemsArrival(items);
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "Error getting current stripe:", e);
            }
        };

        private RecyclerDotsVH(View view)
        {
            super(view);
            title = (TextView)view.findViewById(R.id.superhero_item_title);
            description = (TextView)view.findViewById(R.id.superhero_item_description);
            recyclerDotsView = view.findViewById(R.id.recycler_dots_view);

            recyclerDotsView.setPager(new RecyclerDotsView.Pager()
            {
                @Override
                public int findFirstVisibleItemPosition()
                {
                    return visibleIndex;
                }

                @Override
                public int findLastVisibleItemPosition()
                {
                    return visibleIndex;
                }

                @Override
                public int getItemCount()
                {
                    return currentStripeSize;
                }
            });
        }

        private void onItemsArrival(List<?> items)
        {
            // The dot count is capped at the stripe's maxItems: 12 items with maxItems 8 gives 8.
            currentStripeSize = Math.min(items.size(), currentStripe.maxItems);
            this.stripeChildren = items;
            // indexOf matches by equals. If the bound item is not in the list, nothing is
            // presented and the previous text stays.
            int index = items.indexOf(lastHitItem);
            if(index >= 0)
            {
                setVisibleIndex(index);
            }
            else
            {
                ItvLog.d(TAG, String.format(Locale.ROOT, "currentStripe: (title: %s) (size: %d) ", currentStripe.getTitle(), currentStripeSize));
            }
        }

        private void setVisibleIndex(int index)
        {
            visibleIndex = index;
            // Stripe items are cast to CommonInfo, so this fails for items of any other type.
            presentItem((CommonInfo)stripeChildren.get(visibleIndex));
        }

        private void presentItem(CommonInfo commonInfo)
        {
            DetailedInfoProvider infoProvider = managers.sessionData.getInfoProvider();

            // The title is hidden only when neither its always-visible flag nor its on-focus flag
            // is set. INVISIBLE keeps its space in the layout, so the card does not shift.
            if(!currentStripe.style.isContentTitleVisible() && !currentStripe.style.isContentTitleVisibleOnFocus())
                title.setVisibility(View.INVISIBLE);
            else
            {
                title.setVisibility(View.VISIBLE);
                title.setText(infoProvider.getTitleAndYear(commonInfo));
            }

            if(!currentStripe.style.isMetadataVisible() && !currentStripe.style.isMetadataVisibleOnFocus())
                description.setVisibility(View.INVISIBLE);
            else
            {
                description.setVisibility(View.VISIBLE);
                description.setText(commonInfo.getDescription());
            }

            // Redraws the dots so they show the new visible index.
            recyclerDotsView.invalidate();
        }

        private void bind(Object item)
        {
            // Binding the same item instance again does nothing while still subscribed.
            if(lastHitItem != item || currentStripe == null)
            {
                this.lastHitItem = item;

                // When the stripe is the same as before, the cached list places the new item
                // without resubscribing.
                if(currentStripe == stripe)
                {
                    onItemsArrival(stripeChildren);
                }
                else
                {
                    // Removes the callback from the old stripe before subscribing to the new one,
                    // so this holder's callback is registered with only one stripe at a time.
                    unsubscribe();
                    currentStripe = stripe;
                    // Items arrive later through mCallback, which passes them to onItemsArrival.
                    currentStripe.getPagingPromise().subscribe(mCallback);
                }
            }
        }

        private void unsubscribe()
        {
            if(currentStripe != null)
            {
                currentStripe.getPagingPromise().unsubscribe(mCallback);
                // Clearing this makes the next bind subscribe again, even for the same item.
                currentStripe = null;
            }
        }
    }
}
