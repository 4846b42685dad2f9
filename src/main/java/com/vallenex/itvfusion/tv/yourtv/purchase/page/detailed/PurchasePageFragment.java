/*
 * The page is a row list with the item row always first, followed by one card row per stripe. Rows
 * are filled once the session's managers arrive in onViewCreated. That arrival sets the buy flags
 * and redraws row 0, starts the background download, adds the stripe rows once and tells the host
 * the data is ready. Each stripe row refills from its own paging promise, held in mHopes. The buy
 * button goes through startPurchase to PpvUiMgr with this fragment as the status listener, and
 * each purchase status opens the result fragment.
 */
package com.vallenex.itvfusion.tv.yourtv.purchase.page.detailed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.ondemand.AssetViewPresenter;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.utils.PurchaseCommon;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase page of the stripes template, hosted by the home browse fragment: a first row shows
 * what the page sells (title, description, price, buy button, background image), the page's
 * stripes follow as rows of cards. The buy button starts the PpvUiMgr purchase flow when a
 * purchase is both required and allowed on the device; otherwise the not-available message shows
 * instead of the button.
 */
public class PurchasePageFragment extends RowsSupportFragment implements Promise.Hopeful, PpvUiMgr.PpvTxStatusListener {

    private static final String TAG = PurchasePageFragment.class.getSimpleName();

    /**
     * May be null, in which case card clicks do nothing.
     */
    private ActionListener mClickListener;
    /**
     * Starts empty, so null stripes from newInstance give a page with only the item row.
     */
    private List<Stripe> mStripes = new ArrayList<>();
    private PurchasePageItem mPurchaseItem;
    /**
     * Null until the home promise arrives; until then the price stays hidden and startPurchase
     * returns without doing anything.
     */
    private ManagerHolder mManagers;
    private PurchaseCommon mCommon;
    /**
     * Created in onCreate, so hope and createStripeRows must not run before onCreate.
     */
    private Promise.Holder mHopes;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * A single instance whose fields are changed in place; because it sits at index 0,
     * notifyArrayItemRangeChanged(0, 1) redraws it.
     */
    private final PurchaseItemRow mItemRow = new PurchaseItemRow();

    public static PurchasePageFragment newInstance(ActionListener clickListener, List<Stripe> stripes, PurchasePageItem purchaseItem) {
        PurchasePageFragment fragment = new PurchasePageFragment();
        fragment.mClickListener = clickListener;
        if (stripes != null) {
            // A copy, so later changes to the caller's list do not change which rows are built.
            fragment.mStripes = new ArrayList<>(stripes);
        }
        fragment.mPurchaseItem = purchaseItem;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public PurchasePageFragment() {
        // Set in the constructor, so every instance has it. Only CommonInfo and Stripe items open
        // details, and the item view is passed as null when there is no holder.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (mClickListener == null) {
                    return;
                }
                View view = itemViewHolder != null ? itemViewHolder.view : null;
                if (item instanceof CommonInfo) {
                    mClickListener.presentDetails((CommonInfo) item, view);
                } else if (item instanceof Stripe) {
                    mClickListener.presentDetails((Stripe) item, view);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHopes = new Promise.Holder(Promise.Fragile.from(this));
        mCommon = new PurchaseCommon();

        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(PurchaseItemRow.class, new PurchaseItemRowPresenter());
        selector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(selector);
        // Added first and only here, which the index 0 redraws and the size() == 1 check both rely
        // on.
        mRowsAdapter.add(mItemRow);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ItvSession.getInstance().home().subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder managers) {
                mManagers = managers;
                // The buy action is decided once the managers are known; the row is drawn again.
                mItemRow.purchasable = TvUtils.isPurchaseRequired(mPurchaseItem) && managers.edge.isPurchaseAllowed();
                mItemRow.notAvailable = TvUtils.isPurchaseRequired(mPurchaseItem) && !managers.edge.isPurchaseAllowed();
                mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
                downloadBackgroundImage();
                // Only the item row means the stripe rows are not built yet. A later arrival, as
                // after the view is created again, adds no duplicates; with no stripes the call
                // repeats but adds nothing.
                if (mRowsAdapter.size() == 1) {
                    createStripeRows();
                }
                // The host is told the data is ready on the error path too, so it is never left
                // waiting for a page that has no managers.
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.w(TAG, "No managers for the purchase page", e);
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        });
    }

    private void createStripeRows() {
        for (final Stripe stripe : mStripes) {
            final ArrayObjectAdapter cards = new ArrayObjectAdapter(new AssetViewPresenter(Promise.Fragile.from(this)));
            // A stripe whose title is not shown gets a header with an empty name.
            HeaderItem header = new HeaderItem(stripe.isTitleShown() ? stripe.getTitle() : "");
            mRowsAdapter.add(new ListRow(header, cards));
            Promise<List<?>> list = stripe.getPagingPromise();
            // The subscription is recurring, so each arrival replaces the row's cards with the new
            // result.
            mHopes.hold(list).subscribeRecurring(new Promise.UICallback<List<?>>(this) {
                @Override
                protected void onArrival(List<?> result) {
                    List<Object> items = new ArrayList<>();
                    for (Object item : result) {
                        // The cap is checked before the type filter, so skipped items do not
                        // count. With maxItems 3 and [a, x, b, c, d] (x not a CommonInfo), the row
                        // shows a, b, c; a maxItems of 0 or less shows none.
                        if (items.size() >= stripe.maxItems) {
                            break;
                        }
                        if (item instanceof CommonInfo) {
                            items.add(item);
                        }
                    }
                    cards.setItems(items, null);
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.w(TAG, "Stripe " + stripe.id + " failed", e);
                }
            });
        }
    }

    private void downloadBackgroundImage() {
        // The id -1 means there is no image. A detached fragment has no window to size the image
        // by, so no download starts.
        if (mPurchaseItem.getBackgroundImageId() == -1 || getActivity() == null) {
            ItvLog.d(TAG, "No background image for the purchase page");
            return;
        }
        Size size = mCommon.getWindowSize(getActivity());
        mCommon.downloadImage(mManagers.edge, mPurchaseItem.getBackgroundImageId(), size,
                new Promise.UICallback<ImagePromise.Result>(this) {
                    @Override
                    protected void onArrival(ImagePromise.Result result) {
                        // Stored on the row so that later rebinds show it too, not only the redraw
                        // that follows.
                        mItemRow.background = result;
                        mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
                    }

                    @Override
                    protected void onError(Exception e) {
                        ItvLog.d(TAG, "Background image: download failed: " + e);
                    }
                });
    }

    private void startPurchase() {
        // The condition is read again at click time, as the flags were set on arrival.
        if (mManagers == null || !(TvUtils.isPurchaseRequired(mPurchaseItem) && mManagers.edge.isPurchaseAllowed())) {
            return;
        }
        ItvLog.d(TAG, "Purchase click");
        // Relies on an attached activity at click time; this fragment is both the purchase's host
        // and its status listener.
        PpvUiMgr.getInstance().startPurchaseProcess(getActivity().getSupportFragmentManager(),
                this, mPurchaseItem, this);
    }

    private String getButtonText() {
        String buyButtonText = mPurchaseItem.getButtonText();
        if (buyButtonText == null) {
            buyButtonText = getString(R.string.buy_now);
        }
        // With no button text from the item, the buy_now string is used. Uppercasing follows the
        // device's default locale.
        return buyButtonText.toUpperCase();
    }

    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return mHopes.hold(promise);
    }

    @Override
    public void OnPpvPurchase(CommonInfo commonInfo, Ppv.PpvPurchaseTxnStatus status) {
        // The result fragment opens for every purchase status, success or failure; cancel-purchase
        // statuses are ignored.
        PpvUiMgr.getInstance().showPurchaseResultFragment(status);
    }

    @Override
    public void OnPpvCancelPurchase(CommonInfo commonInfo, Ppv.PpvPurchaseTxnStatus status) {
    }

    /**
     * The first row: the item sold, with what the managers decided about buying it.
     */
    private static class PurchaseItemRow extends Row {
        boolean purchasable;
        boolean notAvailable;
        ImagePromise.Result background;
    }

    private class PurchaseItemRowPresenter extends RowPresenter {

        PurchaseItemRowPresenter() {
            // The item row has no header and is not dimmed when selection moves to other rows.
            setHeaderPresenter(null);
            setSelectEffectEnabled(false);
        }

        @Override
        protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_page_item, parent, false);
            return new RowPresenter.ViewHolder(view);
        }

        @Override
        protected void onBindRowViewHolder(@NonNull RowPresenter.ViewHolder vh, Object item) {
            super.onBindRowViewHolder(vh, item);
            PurchaseItemRow row = (PurchaseItemRow) item;
            View view = vh.view;
            ((TextView) view.findViewById(R.id.purchase_item_title)).setText(mPurchaseItem.getTitle());
            ((TextView) view.findViewById(R.id.purchase_item_description)).setText(mPurchaseItem.getDescription());

            TextView priceView = view.findViewById(R.id.purchase_item_price);
            // A price of 0.0 or less, or managers not yet known, leaves the price view gone; the
            // row is redrawn once the managers arrive.
            String price = mPurchaseItem.getPrice() > 0.0 && mManagers != null
                    ? mManagers.ppvController.getPpvItemPrice(mPurchaseItem) : null;
            priceView.setText(price);
            priceView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);

            Button button = view.findViewById(R.id.purchase_item_button);
            button.setText(getButtonText());
            button.setVisibility(row.purchasable ? View.VISIBLE : View.GONE);
            // Startup rechecks the purchase condition on each click, so a visible button cannot
            // start a purchase that is no longer allowed.
            button.setOnClickListener(v -> startPurchase());

            TextView errorView = view.findViewById(R.id.purchase_item_error);
            // When the item is available, the error text is cleared and its view hidden.
            errorView.setText(row.notAvailable ? getString(R.string.fire_tv_purchase_not_available_error) : null);
            errorView.setVisibility(row.notAvailable ? View.VISIBLE : View.GONE);

            ImageView background = view.findViewById(R.id.purchase_item_background);
            // Without a downloaded image the view is left as it is, and a drawable is preferred
            // over the bitmap when the result has both.
            if (row.background != null) {
                if (row.background.drawable != null) {
                    background.setImageDrawable(row.background.drawable);
                } else {
                    background.setImageBitmap(row.background.bitmap);
                }
            }
        }
    }
}
