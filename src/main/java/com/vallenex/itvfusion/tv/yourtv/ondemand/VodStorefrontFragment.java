/*
 * Shows a page of configurable stripes as vertically stacked leanback rows, one row per Stripe,
 * and routes card clicks to playback, app launch or detail screens. refresh waits for the
 * session's ManagerHolder, builds the keyed rows adapter once, and hands the page's stripes to
 * openStripes. On its first run openStripes subscribes mCallback to parentObjects, the paging
 * promise over all stripes, and createRows builds one empty row per stripe. When parentObjects
 * delivers the stripes to show, mCallback subscribes to each stripe's own paging promise and
 * clears rows for stripes left out. subscribe then fills each stripe's row and places it in the
 * adapter under the stripe's index. Opening a page with another id pushes the previous stripes and
 * arguments onto pageStack, and handleBackKey pops them.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvList;
import com.vallenex.android.ItvPageAd;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvPresetObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.GroupPager;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeButton;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.DetailsPromised;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.BackNavigation;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.RegularStripeAssetViewPresenter;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.SourcedListRow;
import com.vallenex.itvfusion.tv.yourtv.recordings.QuotaRow;
import com.vallenex.itvfusion.tv.yourtv.recordings.QuotaRowPresenter;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.AssetCardView;
import com.vallenex.itvfusion.tv.yourtv.widget.CustomListRowPresenter;
import com.vallenex.itvfusion.tv.yourtv.widget.MinervaVerticalGridView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * refresh is public and is also called by the parental receiver. getRowsAdapter lets
 * StripeListRowPresenter look up the row above the one it binds. handleBackKey walks pageStack
 * before the host handles a back press.
 */
public class VodStorefrontFragment extends androidx.leanback.app.TitleRowsSupportFragment implements Refreshable, RowsAdapterProvider, BackNavigation {
    private static final String TAG = VodStorefrontFragment.class.getSimpleName();

    /**
     * Each key is the simple class name plus a suffix. openStripes rewrites the page id, title and
     * type when another page opens, so the arguments always describe the page currently shown.
     */
    public static final String ARG_NO_RESULTS_MESSAGE_RESOURCE = TAG + ".no_results_msessage_resourse";
    public static final String ARG_PAGE_ID = TAG + ".page_id";
    public static final String ARG_PAGE_TITLE = TAG + ".page_title";
    public static final String ARG_FRAGMENT_TYPE = TAG + ".fragment_type";

    /**
     * Stripe rows use their stripe index, 0 and up, as key. SparseArrayObjectAdapter keeps its
     * entries sorted by key, so -10 places the quota row above every stripe row.
     */
    private static final int QUOTA_ADAPTER_KEY = -10;

    private ManagerHolder managers;
    /**
     * createRows builds one row per stripe at the same index as in allStripes, and subscribe finds
     * a stripe's row through that shared index. A row only appears on screen once subscribe puts
     * it into mRowsAdapter.
     */
    private List<Row> allRows = new ArrayList<>();
    /**
     * The same list instance is handed to parentObjects and to the stripe, superhero and
     * advertising presenters. openStripes changes it in place with clear and addAll rather than
     * replacing it, so those holders keep seeing the current page.
     */
    private List<Stripe> allStripes;
    private ActionListener clickListener;
    /**
     * refresh, subscribe, setQuotaRow and openStripes pass their promises through this holder;
     * onDestroyView calls drop on it.
     */
    private Promise.Holder hopes;
    /**
     * Subscribed recurring to parentObjects on the first run of openStripes; it receives the list
     * of stripes to show.
     */
    private Promise.UICallback<List<Stripe>> mCallback;
    /**
     * Row binding and item selection report hits to it through itemHit. openStripes cancels it,
     * forgets its result and pokes it when the page changes.
     */
    private PagerPromise<List<Stripe>> parentObjects;
    /**
     * Keyed by stripe index, plus QUOTA_ADAPTER_KEY. It stays null until the first refresh
     * delivers managers, because the presenters built in initAdapter need them.
     */
    private SparseArrayObjectAdapter mRowsAdapter;
    /**
     * Content id of the last clicked card. subscribe uses it to move focus back to the same card
     * when that stripe reloads; null means there is nothing to restore.
     */
    private String mSelectedItemId;
    /**
     * openStripes pushes an entry when a page with a different id opens, and handleBackKey pops
     * it.
     */
    private Stack<PageEntry> pageStack = new Stack<>();

    /**
     * Top alignment sent to SingleActivity. It starts at the default margin and createCardRow
     * replaces it when the first stripe is a superhero. onStart reapplies it and onDestroy
     * restores the default.
     */
    private int mainFragmentAlignmentValue;
    private int mainFragmentAlignmentDefault;
    /**
     * Read from resources. When false, setExpand ignores requests to collapse.
     */
    private boolean rowScalingEnabled;
    /**
     * Only RECORDING changes behaviour in this class: it adds the focus alignment facet, sets the
     * title row index, adds the quota row and sets the no-results margin.
     */
    private int fragmentType;
    public static final int RECOMMENDATIONS = 1;
    public static final int VOD_STOREFRONT = 2;
    public static final int RECORDING = 3;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
     * broadcasts while the fragment is resumed.
     */
    private BroadcastReceiver parentalChangeReceiver;

    /**
     * Source-only marker placed on the fragmentType parameters of newInstance and openStripes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StripeFragmentType {
    }

    /**
     * Takes the stripes and id from the NavigationPage and passes 0 as the message id.
     * onViewCreated treats 0 as keeping the layout's own no-results text.
     */
    public static VodStorefrontFragment newInstance(ActionListener clickListener, NavigationPage page, String pageTitle, int fragmentType) {
        return newInstance(clickListener, page.getStripes(), page.id, pageTitle, fragmentType, 0);
    }

    /**
     * Copies the stripes into a fresh list before building parentObjects over it, so later changes
     * to the caller's list do not reach this fragment. The listener, stripes and pager are set as
     * fields; the id, title, type and message id go into the arguments Bundle.
     */
    public static VodStorefrontFragment newInstance(ActionListener clickListener, List<Stripe> stripes, String pageId, String pageTitle,
                                                    @StripeFragmentType int fragmentType, int noRecordsMessageId) {
        Bundle args = new Bundle();
        final VodStorefrontFragment fragment = new VodStorefrontFragment();
        fragment.clickListener = clickListener;
        fragment.allStripes = new ArrayList<>(stripes);
        // Built over the copied list, the same instance that initAdapter later passes to the row
        // presenters.
        fragment.parentObjects = GroupPager.makePromise(fragment.allStripes);
        fragment.fragmentType = fragmentType;
        args.putInt(ARG_NO_RESULTS_MESSAGE_RESOURCE, noRecordsMessageId);
        args.putString(ARG_PAGE_ID, pageId);
        args.putString(ARG_PAGE_TITLE, pageTitle);
        args.putInt(ARG_FRAGMENT_TYPE, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The click and selection listeners are installed in the constructor, so they are in place
     * before any row is bound.
     */
    public VodStorefrontFragment() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            // Casts the card to AssetCardView and returns its main image, which is passed to
            // presentDetails as the shared view.
            private View getSharedView(Presenter.ViewHolder itemViewHolder) {
                return ((AssetCardView) itemViewHolder.view).getMainImageView();
            }

            // Clears the activity's channel lineup and stores the stripe on it, then starts
            // playback of position at offset 0 in the given mode.
            private void playLiveTv(CommonInfo position, Stripe stripe, PlayMode mode) {
                ((SingleActivity) getActivity()).setChannelLineup(null);
                ((SingleActivity) getActivity()).setStripe(stripe);
                SingleActivity.startPlayback(getActivity(), position, 0, mode);
            }

            // Running programs play as RESTART_TV when restart is enabled, otherwise LIVE. A
            // program that is not running plays as CUTV when catch-up is enabled now and its start
            // time is not after now, e.g. a show that ended an hour ago. A show starting tomorrow
            // has a start after now and opens details instead.
            private void handleLiveTv(TvProgram selectedProgram, Presenter.ViewHolder itemViewHolder, Stripe stripe) {
                long now = System.currentTimeMillis();
                boolean canStartCutv = selectedProgram.isCatchupEnabled(now);
                boolean canTimeshiftTv = selectedProgram.isRestartEnabled();
                boolean isRunning = selectedProgram.isCurrentlyRunning();
                // True when the start time lies after now; the CUTV branch needs it to be false.
                boolean hasStarted = selectedProgram.getStartDateTime() > now;
                if (isRunning) {
                    playLiveTv(selectedProgram, stripe, canTimeshiftTv ? PlayMode.RESTART_TV : PlayMode.LIVE);
                } else if (canStartCutv && !hasStarted) {
                    playLiveTv(selectedProgram, stripe, PlayMode.CUTV);
                } else {
                    clickListener.presentDetails(selectedProgram, getSharedView(itemViewHolder));
                }
            }

            // Resolves the ad's target asynchronously and acts on it through a UICallback bound to
            // the fragment, according to the stripe style's onClick. DETAILED_PAGE opens details
            // for an asset or a stripe. PLAY starts live TV for a program, plays any other asset
            // through TvUtils, and opens details for a stripe. Other onClick values and other
            // target types do nothing.
            private void handlePageAd(ItvPageAd targetPageAd, Stripe stripe, Presenter.ViewHolder itemViewHolder) {
                Promise<Object> target = targetPageAd.promiseTarget();
                target.subscribe(new Promise.UICallback<Object>(VodStorefrontFragment.this) {
                    @Override
                    protected void onArrival(Object adTarget) {
                        // A button with TARGET_NONE disables the ad click; this is checked only
                        // after the target has arrived.
                        if (stripe.button.targetType == StripeButton.TARGET_NONE) {
                            return;
                        }
                        switch (stripe.style.onClick) {
                            case DETAILED_PAGE:
                                if (adTarget instanceof CommonInfo) {
                                    clickListener.presentDetails((CommonInfo) adTarget, getSharedView(itemViewHolder));
                                } else if (adTarget instanceof Stripe) {
                                    clickListener.presentDetails((Stripe) adTarget, getSharedView(itemViewHolder));
                                }
                                break;
                            case PLAY:
                                if (adTarget instanceof TvProgram) {
                                    playLiveTv((CommonInfo) adTarget, stripe, PlayMode.LIVE);
                                } else if (adTarget instanceof CommonInfo) {
                                    TvUtils.playContent(getActivity(), (CommonInfo) adTarget);
                                } else if (adTarget instanceof Stripe) {
                                    clickListener.presentDetails((Stripe) adTarget, getSharedView(itemViewHolder));
                                }
                                break;
                        }
                    }

                    @Override
                    protected void onError(Exception error) {
                        ItvLog.e(TAG, "Failed to get Page Ad target!", error);
                    }
                });
            }

            // Resolves the item's target and feeds it back into onItemClicked as if it had been
            // clicked in the same row, so the full dispatch below applies to it.
            private void handleStripeItem(Presenter.ViewHolder itemViewHolder, StripeItem stripeItem, RowPresenter.ViewHolder rowViewHolder, Row row) {
                Promise<Object> target = stripeItem.promiseTarget();
                target.subscribe(new Promise.UICallback<Object>(VodStorefrontFragment.this) {
                    @Override
                    protected void onArrival(Object adTarget) {
                        onItemClicked(itemViewHolder, adTarget, rowViewHolder, row);
                    }

                    @Override
                    protected void onError(Exception error) {
                        ItvLog.e(TAG, "Failed to get Stripe Item target!", error);
                    }
                });
            }

            // Dispatch order: ignore the empty watch-list card, decide whether the click counts,
            // then handle apps, channels and live-stripe programs. Everything else goes to page
            // ads, stripe details, smart highlight, stripe items or plain details. Nothing happens
            // when clickListener is null.
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof WatchListEmptyRow) {
                    return;
                }
                if (clickListener != null) {
                    Stripe stripe;
                    boolean clickable;
                    CommonInfo position;
                    // A Stripe item is the header or adult card that subscribe inserts. It counts
                    // as clickable when the stripe is adult, or the row's last card is a parent
                    // object without its own image or a StripeItem. For example, a row ending in
                    // an imageless parent card makes its header card clickable.
                    if (item instanceof Stripe) {
                        stripe = (Stripe) item;
                        position =  stripe.category;
                        SourcedListRow listRow = (SourcedListRow) row;
                        int customObjectAdapterLastIndex = listRow.getCustomObjectAdapter().size() - 1;
                        Object listRowSelectedItem = listRow.getCustomObjectAdapter().get(customObjectAdapterLastIndex);
                        clickable = stripe.isAdult() ||
                                (listRowSelectedItem instanceof ItvParentObject &&
                                !((ItvParentObject) listRowSelectedItem).hasOwnImage()) ||
                                listRowSelectedItem instanceof StripeItem;
                    } else {
                        // Any other item is treated as a CommonInfo card. The row holder is cast
                        // to StripeRowViewHolder to get its stripe, and the card's content id is
                        // remembered so subscribe can refocus it after a reload.
                        stripe = ((StripeRowViewHolder) rowViewHolder).getStripe();
                        position = (CommonInfo) item;
                        clickable = true;
                        setClickedItem(item);
                    }
                    if (clickable) {
                        // The superhero handler is paused before leaving for another screen;
                        // mCallback resumes it on the next stripe delivery.
                        SuperheroListRowPresenter.SUPERHERO_HANDLER.pause();
                        // Apps open directly. Channels start live playback after the lineup is
                        // reset and the stripe is stored, whatever kind of stripe they sit in.
                        if (item instanceof AppLibraryItem) {
                            SingleActivity.openApp(getActivity(), (AppLibraryItem) item);
                        } else if (item instanceof TvChannel) {
                            ((SingleActivity) getActivity()).setChannelLineup(null);
                            ((SingleActivity) getActivity()).setStripe(stripe);
                            SingleActivity.startPlayback(getActivity(), position, 0, PlayMode.LIVE);
                        } else if (item instanceof TvProgram &&
                                stripe.category instanceof VodStorefrontManager.VodStorefrontCategoryStripe &&
                                VodStorefrontManager.StripeType.FIXED_LIVE_TV == (((VodStorefrontManager.VodStorefrontCategoryStripe) stripe.category).getStripeType())) {
                            // Reached only for programs whose stripe category is a FIXED_LIVE_TV
                            // storefront stripe; programs in other stripes fall through to the
                            // details path.
                            handleLiveTv((TvProgram) item, itemViewHolder, stripe);
                        } else {
                            // For a recording whose end time has passed, the cached details result
                            // is fully forgotten before anything opens, so the next screen loads
                            // the details again.
                            if (position instanceof RecAsset
                                    && ((RecAsset) position).getEndDateTime() < System.currentTimeMillis()) {
                                ((DetailsPromised) position).getDetailsPromise(managers).forgetResult(Promise.Amnesia.FULL);
                            }
                            if (position instanceof ItvPageAd) {
                                handlePageAd((ItvPageAd) position, stripe, itemViewHolder);
                            } else if (position instanceof ItvPresetObject ||
                                    position instanceof AppLibraryItem.AppLibraryRoot ||
                                    stripe.isAdult() ||
                                    position == ItvParentObject.DUMMY) {
                                // Presets, app library roots, adult stripes and the DUMMY parent
                                // open the stripe's own detail page rather than the clicked
                                // position.
                                clickListener.presentDetails(stripe, getSharedView(itemViewHolder));
                            } else {
                                // Smart highlight live stripes open the activity's smart highlight
                                // view for the position instead of the detail page.
                                if (VodStorefrontManager.isSmartHighlightLiveStripe(stripe)) {
                                    ((SingleActivity)getActivity()).showSmartHighlightFragment(position);
                                } else if (position instanceof StripeItem) {
                                    handleStripeItem(itemViewHolder, (StripeItem) position, rowViewHolder, row);
                                } else {
                                    clickListener.presentDetails(position, getSharedView(itemViewHolder));
                                }
                            }
                        }
                    }
                }
            }
        });

        // On each selection, reports a hit for the stripe to parentObjects and the card's index to
        // the stripe's paging promise, then tells the activity which asset has focus. Rows that
        // are not StripeSourcedListRow skip the hit reports but still update the focused asset.
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object selectedRow) {
                if (selectedRow instanceof StripeSourcedListRow) {
                    StripeSourcedListRow stripeRow = (StripeSourcedListRow) selectedRow;
                    Stripe stripe = stripeRow.getStripe();

                    parentObjects.itemHit(stripe);

                    CustomObjectAdapter rowAdapter = (CustomObjectAdapter) stripeRow.getAdapter();
                    int itemPosition = rowAdapter.indexOf(item);
                    stripe.getPagingPromise().itemHit(itemPosition);
                }

                SingleActivity activity = ((SingleActivity) getActivity());
                if (activity != null) {
                    // A null activity means the fragment is no longer attached, so the focus
                    // update is skipped.
                    activity.setFocusedAsset(item);
                }
            }
        });
    }

    /**
     * Returns the list itself, not a copy, so callers also see the in-place changes made by
     * openStripes.
     */
    public List<Stripe> getStripeList() {
        return allStripes;
    }

    /**
     * Row holder that remembers the stripe bound to it. The click handler and subscribe read that
     * stripe to tell which stripe a row shows.
     */
    static class StripeRowViewHolder extends ListRowPresenter.ViewHolder {
        protected Stripe stripe;

        StripeRowViewHolder(View view, HorizontalGridView gridView, ListRowPresenter p) {
            super(view, gridView, p);
        }

        void setStripe(Stripe stripe) {
            this.stripe = stripe;
        }

        public Stripe getStripe() {
            return stripe;
        }
    }

    /**
     * Stores the content id of a CommonInfo, or null for anything else including null. subscribe
     * calls it with null after each refocus attempt.
     */
    private void setClickedItem(Object item) {
        if (item instanceof CommonInfo) {
            mSelectedItemId = ((CommonInfo) item).getContentId();
        } else {
            mSelectedItemId = null;
        }
    }

    /**
     * Builds a row presenter with the given span count and maximum row height over allStripes and
     * parentObjects, with sync set to true. For RECORDING it also attaches the fixed focus
     * alignment.
     */
    private StripeListRowPresenter makeStripePresenter(int spans, int maxRowHeight) {
        StripeListRowPresenter presenter = new StripeListRowPresenter(spans, maxRowHeight, allStripes, parentObjects, this, true);
        if (fragmentType == RECORDING) {
            setupRecordingFacetItemAlignment(presenter);
        }
        return presenter;
    }

    /**
     * Builds one StripeListRowPresenter for each item shape (square, horizontal, vertical), poster
     * scaling (small, medium, large) and metadata on or off, 18 in all. It adds superhero,
     * first-superhero, quota and advertising presenters, maps each row class to one of them, then
     * installs and returns the adapter. Square and vertical rows use 2 spans and horizontal rows
     * 1. Row height is the poster height for that shape and scaling, plus the title height when
     * metadata is shown.
     */
    private SparseArrayObjectAdapter initAdapter() {
        StripeListRowPresenter squareNoMetadataSmall = makeStripePresenter(2,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.SMALL), StripeStyle.SQUARE, StripeStyle.SMALL).getHeight());
        StripeListRowPresenter squareMetadataSmall = makeStripePresenter(2,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.SQUARE, StripeStyle.SMALL) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.SMALL), StripeStyle.SQUARE, StripeStyle.SMALL).getHeight());

        StripeListRowPresenter squareNoMetadataMedium = makeStripePresenter(2,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.MEDIUM), StripeStyle.SQUARE, StripeStyle.MEDIUM).getHeight());
        StripeListRowPresenter squareMetadataMedium = makeStripePresenter(2,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.SQUARE, StripeStyle.MEDIUM) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.MEDIUM), StripeStyle.SQUARE, StripeStyle.MEDIUM).getHeight());

        StripeListRowPresenter squareNoMetadataLarge = makeStripePresenter(2,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.LARGE), StripeStyle.SQUARE, StripeStyle.LARGE).getHeight());
        StripeListRowPresenter squareMetadataLarge = makeStripePresenter(2,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.SQUARE, StripeStyle.LARGE) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.LARGE), StripeStyle.SQUARE, StripeStyle.LARGE).getHeight());

        StripeListRowPresenter horizontalNoMetadataSmall = makeStripePresenter(1,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.SMALL), StripeStyle.HORIZONTAL, StripeStyle.SMALL).getHeight());
        StripeListRowPresenter horizontalMetadataSmall = makeStripePresenter(1,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.HORIZONTAL, StripeStyle.SMALL) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.SMALL), StripeStyle.HORIZONTAL, StripeStyle.SMALL).getHeight());

        StripeListRowPresenter horizontalNoMetadataMedium = makeStripePresenter(1,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.MEDIUM), StripeStyle.HORIZONTAL, StripeStyle.MEDIUM).getHeight());
        StripeListRowPresenter horizontalMetadataMedium = makeStripePresenter(1,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.HORIZONTAL, StripeStyle.MEDIUM) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.MEDIUM), StripeStyle.HORIZONTAL, StripeStyle.MEDIUM).getHeight());

        StripeListRowPresenter horizontalNoMetadataLarge = makeStripePresenter(1,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.LARGE), StripeStyle.HORIZONTAL, StripeStyle.LARGE).getHeight());
        StripeListRowPresenter horizontalMetadataLarge = makeStripePresenter(1,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.HORIZONTAL, StripeStyle.LARGE) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.LARGE), StripeStyle.HORIZONTAL, StripeStyle.LARGE).getHeight());

        StripeListRowPresenter verticalNoMetadataSmall = makeStripePresenter(2,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.SMALL), StripeStyle.VERTICAL, StripeStyle.SMALL).getHeight());
        StripeListRowPresenter verticalMetadataSmall = makeStripePresenter(2,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.VERTICAL, StripeStyle.SMALL) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.SMALL), StripeStyle.VERTICAL, StripeStyle.SMALL).getHeight());

        StripeListRowPresenter verticalNoMetadataMedium = makeStripePresenter(2,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.MEDIUM), StripeStyle.VERTICAL, StripeStyle.MEDIUM).getHeight());
        StripeListRowPresenter verticalMetadataMedium = makeStripePresenter(2,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.VERTICAL, StripeStyle.MEDIUM) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.MEDIUM), StripeStyle.VERTICAL, StripeStyle.MEDIUM).getHeight());

        StripeListRowPresenter verticalNoMetadataLarge = makeStripePresenter(2,
                AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.LARGE), StripeStyle.VERTICAL, StripeStyle.LARGE).getHeight());
        StripeListRowPresenter verticalMetadataLarge = makeStripePresenter(2,
                AssetCardView.getTitleHeight(getActivity(), StripeStyle.VERTICAL, StripeStyle.LARGE) +
                        AssetCardView.calculatePosterSize(getActivity(), StripeStyle.getHorizontalSpacing(StripeStyle.LARGE), StripeStyle.VERTICAL, StripeStyle.LARGE).getHeight());

        // Two superhero presenters: the one built with true serves
        // FirstPositionSuperheroSourcedListRow, the other serves superhero rows further down.
        SuperheroListRowPresenter superheroListRowPresenter = new SuperheroListRowPresenter(getActivity(), allStripes, parentObjects, this);
        superheroListRowPresenter.setHoverCardPresenterSelector(new SuperheroHoverPresenter(managers, Promise.Fragile.from(this)));

        SuperheroListRowPresenter firstSuperheroListRowPresenter = new SuperheroListRowPresenter(getActivity(), allStripes, parentObjects, true, this);
        firstSuperheroListRowPresenter.setHoverCardPresenterSelector(new SuperheroHoverPresenter(managers, Promise.Fragile.from(this)));

        AdvertisingListRowPresenter advertisingListRowPresenter = new AdvertisingListRowPresenter(getActivity(), allStripes, parentObjects, this);

        // Presenters are chosen by row class, so the row subclass that createCardRow picks decides
        // the layout.
        ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();
        rowPresenterSelector
                .addClassPresenter(HorizontalMetadataSmallListRow.class, horizontalMetadataSmall)
                .addClassPresenter(HorizontalNoMetadataSmallListRow.class, horizontalNoMetadataSmall)
                .addClassPresenter(HorizontalMetadataMediumListRow.class, horizontalMetadataMedium)
                .addClassPresenter(HorizontalNoMetadataMediumListRow.class, horizontalNoMetadataMedium)
                .addClassPresenter(HorizontalMetadataLargeListRow.class, horizontalMetadataLarge)
                .addClassPresenter(HorizontalNoMetadataLargeListRow.class, horizontalNoMetadataLarge)

                .addClassPresenter(VerticalMetadataSmallListRow.class, verticalMetadataSmall)
                .addClassPresenter(VerticalNoMetadataSmallListRow.class, verticalNoMetadataSmall)
                .addClassPresenter(VerticalMetadataMediumListRow.class, verticalMetadataMedium)
                .addClassPresenter(VerticalNoMetadataMediumListRow.class, verticalNoMetadataMedium)
                .addClassPresenter(VerticalMetadataLargeListRow.class, verticalMetadataLarge)
                .addClassPresenter(VerticalNoMetadataLargeListRow.class, verticalNoMetadataLarge)

                .addClassPresenter(SquareMetadataSmallListRow.class, squareMetadataSmall)
                .addClassPresenter(SquareNoMetadataSmallListRow.class, squareNoMetadataSmall)
                .addClassPresenter(SquareMetadataMediumListRow.class, squareMetadataMedium)
                .addClassPresenter(SquareNoMetadataMediumListRow.class, squareNoMetadataMedium)
                .addClassPresenter(SquareMetadataLargeListRow.class, squareMetadataLarge)
                .addClassPresenter(SquareNoMetadataLargeListRow.class, squareNoMetadataLarge)

                .addClassPresenter(FirstPositionSuperheroSourcedListRow.class, firstSuperheroListRowPresenter)
                .addClassPresenter(SuperheroSourcedListRow.class, superheroListRowPresenter)
                .addClassPresenter(QuotaRow.class, new QuotaRowPresenter(getActivity()))
                .addClassPresenter(AdvertisingListRow.class, advertisingListRowPresenter);
        // Ids come from each row's own id rather than its position. Together with setHasStableIds,
        // this lets the grid keep views for rows that only move or change content.
        SparseArrayObjectAdapter rowsAdapter = new SparseArrayObjectAdapter(rowPresenterSelector) {
            @Override
            public long getId(int position) {
                Row row = (Row) get(position);
                ItvLog.d(TAG, "mRowsAdapter.getId() (id: %d) (pos: %d) (row: %s)", row.getId(), position, row);
                return row.getId();
            }
        };
        rowsAdapter.setHasStableIds(true);
        setAdapter(rowsAdapter);
        return rowsAdapter;
    }

    /**
     * Aligns focused items at a fixed pixel offset from their top edge, since the offset percent
     * is 0, using the recordings alignment dimension. The result is attached as the presenter's
     * ItemAlignmentFacet.
     */
    protected void setupRecordingFacetItemAlignment(Presenter presenter) {
        ItemAlignmentFacet recordingsFacet = new ItemAlignmentFacet();
        ItemAlignmentFacet.ItemAlignmentDef itemAlignment = new ItemAlignmentFacet.ItemAlignmentDef();
        int highlightedCardOffsetPixels = getResources().getDimensionPixelOffset(R.dimen.recordings_fragment_item_alignment_offset);
        itemAlignment.setItemAlignmentOffset(highlightedCardOffsetPixels);
        itemAlignment.setItemAlignmentOffsetPercent(0);
        recordingsFacet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{itemAlignment});
        presenter.setFacet(ItemAlignmentFacet.class, recordingsFacet);
    }

    /**
     * Sets up the alignment values, the promise holder bound to the activity, the parental
     * receiver and mCallback. No data is requested here; loading starts in onResume through
     * refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowScalingEnabled = getResources().getBoolean(R.bool.row_scaling_enabled);
        ItvLog.d(TAG, "onCreate()");
        Resources res = getResources();
        // Both values start at the default top margin; only mainFragmentAlignmentValue can change
        // later.
        mainFragmentAlignmentDefault = mainFragmentAlignmentValue = (int) res.getDimension(R.dimen.lb_browse_rows_margin_top);
        hopes = new Promise.Holder(Promise.Fragile.from(getActivity()));
        if (fragmentType == RECORDING) {
            setMaxFocusedRowIndexToShowTitle(1);
        }
        // Calls refresh when the parental-change broadcast carries PARENTAL_LOCKED true. A missing
        // extra counts as true, and false does nothing.
        parentalChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(intent.getAction())) {
                    boolean isParentalEnabled = intent.getBooleanExtra("PARENTAL_LOCKED", true);
                    if (isParentalEnabled) {
                        refresh();
                    }
                }
            }
        };

        // Runs on each delivery of the list of stripes to show from parentObjects, which
        // openStripes subscribes to recurring.
        mCallback = new Promise.UICallback<List<Stripe>>(this) {

            @Override
            protected void onArrival(List<Stripe> result) {
                ItvLog.d(TAG, "Receive result with size " + result.size());

                // Subscribes each delivered stripe's own paging promise. Smart highlight live
                // stripes are skipped while the activity has smart highlight disabled.
                for (int i = 0; i < result.size(); i++) {
                    Stripe stripe = result.get(i);
                    if (VodStorefrontManager.isSmartHighlightLiveStripe(stripe)) {
                        if (((SingleActivity) getActivity()).isSmartHighlightEnabled()) {
                            subscribe(stripe);
                        }
                    } else {
                        subscribe(stripe);
                    }
                }

                // Walks allStripes from the end and uses the index as the adapter key. Rows are
                // cleared for stripes missing from the result and for smart highlight stripes
                // while the feature is off. PPV stripes get a change notification for maxItems
                // adapter items starting at position 0.
                for (int i = allStripes.size() - 1; i >= 0; i--) {
                    Stripe stripe = allStripes.get(i);
                    if (!result.contains(stripe)) {
                        mRowsAdapter.clear(i);
                    } else if (stripe != null && stripe.contentType == Stripe.ContentType.PPV) {
                        mRowsAdapter.notifyArrayItemRangeChanged(0, stripe.maxItems);
                    } else if (VodStorefrontManager.isSmartHighlightLiveStripe(stripe) &&
                            !((SingleActivity) getActivity()).isSmartHighlightEnabled()) {
                        mRowsAdapter.clear(i);
                    }
                }

                // Recording pages fetch and place the quota row again on each delivery.
                if (fragmentType == RECORDING) {
                    setQuotaRow();
                }
                getLoadingView().setVisibility(View.GONE);
                // The loading view is hidden in every case; the no-results view shows only when no
                // stripe was delivered.
                getNoResultsView().setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
                SuperheroListRowPresenter.SUPERHERO_HANDLER.resume();
            }

            // On failure the loading view gives way to the no-results view, and rows already on
            // screen stay.
            @Override
            protected void onError(Exception error) {
                ItvLog.d(TAG, "Unable to show results", error);
                getLoadingView().setVisibility(View.GONE);
                getNoResultsView().setVisibility(View.VISIBLE);
            }
        };

    }

    /**
     * Uses the message id from the arguments when it is non-zero. On a MinervaVerticalGridView it
     * also installs the drawing-order callback below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int noResultsMessageResource = getArguments().getInt(ARG_NO_RESULTS_MESSAGE_RESOURCE);
        if (noResultsMessageResource != 0) {
            ((TextView) getNoResultsView()).setText(noResultsMessageResource);
        }

        VerticalGridView verticalGridView = getVerticalGridView();
        if (verticalGridView instanceof MinervaVerticalGridView) {
            verticalGridView.setChildDrawingOrderCallback(new RecyclerView.ChildDrawingOrderCallback() {
                @Override
                public int onGetChildDrawingOrder(int childCount, int i) {
                    // while a superhero row is selected the children keep their own index order,
                    // otherwise -1 is reported
                    int selectedPosition = getSelectedPosition();
                    if (selectedPosition >= 0 && selectedPosition < getAdapter().size() && (getAdapter().get(selectedPosition) instanceof SuperheroSourcedListRow)) {
                        return i;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    /**
     * Reapplies the stored alignment, which may be the reduced superhero value set by
     * createCardRow.
     */
    @Override
    public void onStart() {
        super.onStart();
        setMainFragmentAlignment(mainFragmentAlignmentValue);
    }

    /**
     * Reloads content on every resume, then listens for parental changes until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        refresh();
        getActivity().registerReceiver(parentalChangeReceiver, new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
    }

    /**
     * Pauses the superhero handler first. The receiver is only unregistered while an activity is
     * attached.
     */
    @Override
    public void onPause() {
        SuperheroListRowPresenter.SUPERHERO_HANDLER.pause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(parentalChangeReceiver);
        }
        super.onPause();
    }

    /**
     * Does nothing without a view. Otherwise it hides no-results, schedules the loading view when
     * no rows exist yet and waits for the session's ManagerHolder. With managers in hand it builds
     * mRowsAdapter on first use, then opens the page named in the arguments if the configuration
     * knows it, or else the stripes already held. The host is told data is ready on success and on
     * error alike.
     */
    @Override
    public void refresh() {
        ItvLog.d(TAG, "refresh()");
        View view = getView();
        if (view == null) {
            return;
        }
        getNoResultsView().setVisibility(View.GONE);
        // The 750 ms delay keeps the loading view hidden for loads that finish sooner, because
        // mShowLoadingRunnable checks the row count again before showing it.
        if (mRowsAdapter == null || mRowsAdapter.size() == 0) {
            view.postDelayed(mShowLoadingRunnable, 750);
        }

        Promise<ManagerHolder> getManager = ItvSession.getInstance().home();
        hopes.hold(getManager).subscribe(new Promise.UICallback<ManagerHolder>(getActivity()) {
            @Override
            protected void onArrival(ManagerHolder result) {
                managers = result;
                if (mRowsAdapter == null) {
                    mRowsAdapter = initAdapter();
                }
                String pageId = getArguments().getString(ARG_PAGE_ID);
                String pageTitle = getArguments().getString(ARG_PAGE_TITLE);
                // This local shadows the field and is read from the arguments, which openStripes
                // rewrites on page changes.
                int fragmentType = getArguments().getInt(ARG_FRAGMENT_TYPE);
                NavigationPage page = null;
                // An empty or null id skips the lookup, and the stripes already held are shown.
                if (!TextUtils.isEmpty(pageId)) {
                    page = managers.itvSession.getConfigurationsManager().getPage(pageId);
                }
                if (page != null) {
                    openPage(page, pageTitle, fragmentType);
                } else {
                    openStripes(allStripes, pageTitle, pageId, fragmentType, false);
                }
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }

            @Override
            protected void onError(Exception error) {
                ItvLog.d(TAG, "Won't resume  because of error", error);
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        });
    }

    /**
     * Rebuilds the stripe's row on every delivery of its paging promise. The row is looked up
     * through the stripe's current index in allStripes, so deliveries for a stripe no longer on
     * the page, or whose row is not a SourcedListRow, are dropped.
     */
    private void subscribe(final Stripe stripe) {
        Promise<List<?>> list = stripe.getPagingPromise();
        hopes.hold(list).subscribeRecurring(
                new Promise.UICallback<List<?>>(this) {
                    @Override
                    protected void onArrival(List<?> result) {
                        int position = allStripes.indexOf(stripe);
                        Row row = null;
                        if (position >= 0 && position < allRows.size()) {
                            row = allRows.get(position);
                        }
                        if (!(row instanceof SourcedListRow)) {
                            return;
                        }
                        ItvParentObject parent = stripe.category;

                        // An advertising stripe shows only its first item, and an adult stripe
                        // with content shows one stripe card. Other stripes show an optional
                        // header card (never on superhero stripes), at most maxItems items, then
                        // the parent as a button when SHOWN, or when CONDITIONAL and items were
                        // cut. E.g. maxItems 10, 15 results, header on and CONDITIONAL give
                        // header, 10 items and parent, 12 cards; 8 results give 9 cards.
                        List<Object> newObjects = new ArrayList<>();
                        if (isAdvertisingStripe(stripe)) {
                            if (!result.isEmpty()) {
                                newObjects.add(result.get(0));
                            }
                        } else {
                            if (stripe.isAdult() && result.size() > 0) {
                                newObjects.add(stripe);
                            } else {
                                if (((!isSuperhero(stripe) && stripe.header != null && stripe.header.isHeaderItemPresented))) {
                                    newObjects.add(stripe);
                                }
                                if (result.size() > stripe.maxItems) {
                                    newObjects.addAll(result.subList(0, stripe.maxItems));
                                } else {
                                    newObjects.addAll(result);
                                }
                                if (!isSuperhero(stripe)) {
                                    if (stripe.button.visibility.equals(StripeButton.Visibility.SHOWN)) {
                                        newObjects.add(parent);
                                    } else if (stripe.button.visibility.equals(StripeButton.Visibility.CONDITIONAL)) {
                                        if (result.size() > stripe.maxItems) {
                                            newObjects.add(parent);
                                        }
                                    }
                                }
                            }
                        }
                        boolean isProgressBarVisible = stripe.style.isProgressBarVisible();
                        SourcedListRow sourcedListRow = (SourcedListRow) row;
                        // Replaces the whole card list and passes along the style's progress bar
                        // flag.
                        sourcedListRow.getCustomObjectAdapter().replaceAll(newObjects, isProgressBarVisible);
                        // A non-empty stripe puts its row under its index key. An empty favourites
                        // stripe keeps its row with the empty watch-list card appended when the
                        // session allows it. Any other empty stripe has its row removed.
                        if (!result.isEmpty()) {
                            mRowsAdapter.set(position, sourcedListRow);
                        } else if (VodStorefrontManager.isFavoriteStripe(stripe.category) && ItvSession.getInstance().showEmptyWatchListStripe()) {
                            newObjects.add(WatchListEmptyRow.INSTANCE);
                            sourcedListRow.getCustomObjectAdapter().replaceAll(newObjects);
                            mRowsAdapter.set(position, sourcedListRow);
                        } else {
                            mRowsAdapter.clear(position);
                            ItvLog.d(TAG, "Filter empty stripe " + stripe.getTitle());
                        }
                        // When the focused row shows this stripe and a card was clicked earlier,
                        // focus moves to the card with the same content id in the new list. The
                        // remembered id is cleared afterwards, found or not.
                        RowPresenter.ViewHolder holder = getRowViewHolder(getSelectedPosition());
                        if (holder instanceof StripeRowViewHolder) {
                            StripeRowViewHolder stripeHolder = (StripeRowViewHolder) holder;
                            if (stripeHolder.getStripe() == stripe) {
                                if (!TextUtils.isEmpty(mSelectedItemId)) {
                                    for (int i = 0; i < newObjects.size(); i++) {
                                        Object object = newObjects.get(i);
                                        if (object instanceof CommonInfo && mSelectedItemId.equals(((CommonInfo) object).getContentId())) {
                                            ItvLog.d(TAG, "Select item at position " + i + " : " + object);
                                            new ListRowPresenter.SelectItemViewHolderTask(i).run(stripeHolder);
                                            break;
                                        }
                                    }
                                }
                                setClickedItem(null);
                            }
                        }

                    }

                    @Override
                    protected void onError(Exception error) {

                    }
                }
        );
    }

    /**
     * Header card height from the stripe's image dimensions, used to size the empty watch-list
     * card.
     */
    private int getWatchListCardHeightDimension(Stripe stripe) {
        return new RegularStripeAssetViewPresenter.ImageCardViewImageDimensions(getContext(), stripe).getHeaderCardHeight();
    }

    /**
     * Fetches the recording quota pair and shows it as a QuotaRow under QUOTA_ADAPTER_KEY, then
     * sets a 150 dp bottom margin on the no-results view. On failure the quota row is removed.
     */
    private void setQuotaRow() {
        Promise<Pair<Long, Long>> myQuotaListener = managers.recordings_v3.promiseGetQuota();
        hopes.hold(myQuotaListener).subscribe(new Promise.UICallback<Pair<Long, Long>>(this) {
            @Override
            protected void onArrival(Pair<Long, Long> arg) {
                mRowsAdapter.set(QUOTA_ADAPTER_KEY, new QuotaRow(arg));
                setNoResultsViewBottomMargin(150);
            }

            @Override
            protected void onError(Exception reason) {
                mRowsAdapter.clear(QUOTA_ADAPTER_KEY);
            }
        });
    }

    /**
     * Converts dp to px using the display density, e.g. 150 dp at density 2.0 becomes 300 px. Does
     * nothing outside RECORDING, and expects the no-results view to be a TextView with margin
     * layout params.
     */
    private void setNoResultsViewBottomMargin(int dpBottomMargin) {
        if (fragmentType == RECORDING) {
            TextView view = (TextView) getNoResultsView();
            int pxBottomMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dpBottomMargin,
                    getResources().getDisplayMetrics()
            );
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.bottomMargin = pxBottomMargin;
            view.setLayoutParams(params);
        }
    }

    /**
     * Text sizes scale with card height. A 264 px card gives badge 264 / 8.8 = 30, title 264 /
     * 16.8 = 15 after truncation and description 264 / 22.8 = 11. The values go to setTextSize,
     * which reads them as sp.
     */
    private int getBadgeSize(int cardHeight) {
        return (int) (cardHeight / 8.8);
    }

    /**
     * Smallest of the three sizes, since it divides by the largest factor.
     */
    private int getDescriptionSize(int cardHeight) {
        return (int) (cardHeight / 22.8);
    }

    /**
     * Lies between the badge and description sizes.
     */
    private int getTitleSize(int cardHeight) {
        return (int) (cardHeight / 16.8);
    }

    /**
     * Presenter for WatchListEmptyRow: a vertical column as wide as the display and as tall as a
     * card, holding an icon badge, a bold title and a description. The view never depends on the
     * item, so bind and unbind do nothing.
     */
    public class EmptyWatchListPresenter extends Presenter {

        private int cardHeight;

        public EmptyWatchListPresenter(Stripe stripe) {
            this.cardHeight = getWatchListCardHeightDimension(stripe);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView textViewBadge = new TextView(parent.getContext());
            TextView textViewTitle = new TextView(parent.getContext());
            TextView textViewDescription = new TextView(parent.getContext());
            LinearLayout linearLayout = new LinearLayout(parent.getContext());

            try {
                // The width comes from the default display, so the message spans the whole screen
                // rather than one card slot.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getMetrics(displaymetrics);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        displaymetrics.widthPixels, cardHeight);
                layoutParams.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);

                // Badge
                LinearLayout.LayoutParams badgeLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewBadge.setLayoutParams(badgeLayoutParams);
                textViewBadge.setGravity(Gravity.CENTER);
                textViewBadge.setTextSize(getBadgeSize(cardHeight));
                // These padding values are raw pixels, not dp.
                textViewBadge.setPadding(8, 8, 8, 16);
                textViewBadge.setTypeface(TextDrawable.getIcoFont(parent.getContext()));
                textViewBadge.setText(IcoFont.DI_WATCHLIST);
                linearLayout.addView(textViewBadge);

                // Title
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewTitle.setLayoutParams(titleLayoutParams);
                textViewTitle.setGravity(Gravity.CENTER);
                textViewTitle.setTextSize(getTitleSize(cardHeight));
                textViewTitle.setTypeface(null, Typeface.BOLD);
                textViewTitle.setText(R.string.watch_list_empty_title);
                textViewTitle.setTextColor(parent.getContext().getResources().getColor(R.color.gray_10));
                linearLayout.addView(textViewTitle);

                // Description
                LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewDescription.setLayoutParams(descriptionLayoutParams);
                textViewDescription.setGravity(Gravity.CENTER);
                textViewDescription.setTextSize(getDescriptionSize(cardHeight));
                textViewDescription.setText(R.string.watch_list_empty_description);
                textViewDescription.setTextColor(parent.getContext().getResources().getColor(R.color.gray_40));
                linearLayout.addView(textViewDescription);
            } catch (NullPointerException e) {
                // A NullPointerException while building is only printed, and the layout is
                // returned as far as it was built.
                e.printStackTrace();
            }

            return new ViewHolder(linearLayout);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * Single marker instance appended to an empty favourites row. The click handler ignores it,
     * and the favourites presenter selector maps it to EmptyWatchListPresenter.
     */
    public static class WatchListEmptyRow {
        static WatchListEmptyRow INSTANCE = new WatchListEmptyRow();

        private WatchListEmptyRow() {
        }
    }

    /**
     * Builds one empty row per stripe in allStripes order and appends it to allRows, keeping the
     * indices aligned; content arrives later through subscribe. Superhero and advertising stripes
     * use AssetViewPresenter with their card themes and no metadata. Favourites get a selector
     * that also handles the empty watch-list marker, and all other stripes use
     * RegularStripeAssetViewPresenter. managers must already be set.
     */
    private void createRows() {
        Context context = getActivity();
        for (int i = 0; i < allStripes.size(); i++) {
            Stripe stripe = allStripes.get(i);
            Presenter presenter = null;
            CustomObjectAdapter objectAdapter = null;
            if (isSuperhero(stripe)) {
                presenter = new AssetViewPresenter(Promise.Fragile.from(this), context, R.style.SuperheroCardTheme,
                        ImageView.ScaleType.FIT_CENTER, StripeStyle.METADATA_VISIBLE_NEVER, stripe.style);
                ((AssetViewPresenter) presenter).setImageTagsMandatory(stripe.style.imageTagsMandatory);
                ((AssetViewPresenter) presenter).setImageTagsOptional(stripe.style.imageTagsOptional);
            } else if (isAdvertisingStripe(stripe)) {
                presenter = new AssetViewPresenter(Promise.Fragile.from(this), context, R.style.AdvertisingCardTheme,
                        ImageView.ScaleType.FIT_CENTER, StripeStyle.METADATA_VISIBLE_NEVER, stripe.style);
            } else if (VodStorefrontManager.isFavoriteStripe(stripe.category)) {
                // Accepts CommonInfo and Stripe cards and the empty marker; any other item type
                // throws IllegalArgumentException.
                PresenterSelector presenterSelector = new PresenterSelector() {

                    RegularStripeAssetViewPresenter regularPresenter = new RegularStripeAssetViewPresenter(managers, Promise.Fragile.from(VodStorefrontFragment.this), context, stripe);
                    EmptyWatchListPresenter emptyWatchListPresenter = new EmptyWatchListPresenter(stripe);

                    @Override
                    public Presenter getPresenter(Object item) {
                        if (item instanceof CommonInfo || item instanceof Stripe) {
                            return regularPresenter;
                        }
                        if (item instanceof WatchListEmptyRow) {
                            return emptyWatchListPresenter;
                        }
                        throw new IllegalArgumentException("Can't find presenter for " + item.getClass());
                    }
                };

                objectAdapter = new CustomObjectAdapter(presenterSelector);
            } else {
                presenter = new RegularStripeAssetViewPresenter(managers, Promise.Fragile.from(this), context, stripe);
            }
            // Favourites already got their adapter from the selector, so only the single-presenter
            // cases build one here.
            if (presenter != null) {
                objectAdapter = new CustomObjectAdapter(presenter);
            }
            SourcedListRow row = createCardRow(stripe, new ItvList<CommonInfo>(), objectAdapter, i);
            allRows.add(row);
        }
    }

    private static boolean isSuperhero(Stripe stripe) {
        return stripe.style.isSuperhero();
    }

    private static boolean isAdvertisingStripe(Stripe stripe) {
        return StripeStyle.isPageAd(stripe.style.stripeType);
    }

    /**
     * Puts cardList at the front of the adapter and returns the row subclass matching the stripe's
     * style. Superhero is checked first, then advertising, then the item shape: HORIZONTAL,
     * SQUARE, and anything else as vertical. Metadata counts as shown when always or on focus.
     * SMALL and LARGE scaling map to themselves and anything else to medium, so a SQUARE stripe
     * with focus metadata and LARGE scaling becomes SquareMetadataLargeListRow.
     */
    private SourcedListRow createCardRow(Stripe stripe, ItvList<CommonInfo> cardList, ArrayObjectAdapter objectAdapter, int position) {
        // A hidden title becomes an empty header rather than no header.
        HeaderItem header = new HeaderItem(stripe.isTitleShown() ? stripe.getTitle() : "");
        objectAdapter.addAll(0, cardList);
        if (isSuperhero(stripe)) {
            // Only a superhero stripe at index 0 gets the first-position row, which also changes
            // the page alignment and clears the main title. Superhero stripes further down get an
            // empty header.
            if (position > 0) {
                return new SuperheroSourcedListRow(new HeaderItem(""), objectAdapter, stripe);
            } else {
                // decrease the margin because of the hidden superhero title
                mainFragmentAlignmentValue = (int) getResources().getDimension(R.dimen.lb_browse_rows_margin_top_no_space) + (int) getResources().getDimension(R.dimen.safe_zone_vertical);
                setMainFragmentAlignment(mainFragmentAlignmentValue);
                clearMainFragmentTitle("");
                return new FirstPositionSuperheroSourcedListRow(objectAdapter, stripe);
            }
        } else if (isAdvertisingStripe(stripe)) {
            return new AdvertisingListRow(header, objectAdapter, stripe);
        } else if (stripe.style.itemStyle == StripeStyle.HORIZONTAL) {
            if (stripe.style.isMetadataVisible() || stripe.style.isMetadataVisibleOnFocus()) {
                if (stripe.style.posterScaling == StripeStyle.SMALL) {
                    return new HorizontalMetadataSmallListRow(header, objectAdapter, stripe);
                } else if (stripe.style.posterScaling == StripeStyle.LARGE) {
                    return new HorizontalMetadataLargeListRow(header, objectAdapter, stripe);
                } else {
                    return new HorizontalMetadataMediumListRow(header, objectAdapter, stripe);
                }
            } else {
                if (stripe.style.posterScaling == StripeStyle.SMALL) {
                    return new HorizontalNoMetadataSmallListRow(header, objectAdapter, stripe);
                } else if (stripe.style.posterScaling == StripeStyle.LARGE) {
                    return new HorizontalNoMetadataLargeListRow(header, objectAdapter, stripe);
                } else {
                    return new HorizontalNoMetadataMediumListRow(header, objectAdapter, stripe);
                }
            }
        } else if (stripe.style.itemStyle == StripeStyle.SQUARE) {
            if (stripe.style.isMetadataVisible() || stripe.style.isMetadataVisibleOnFocus()) {
                if (stripe.style.posterScaling == StripeStyle.SMALL) {
                    return new SquareMetadataSmallListRow(header, objectAdapter, stripe);
                } else if (stripe.style.posterScaling == StripeStyle.LARGE) {
                    return new SquareMetadataLargeListRow(header, objectAdapter, stripe);
                } else {
                    return new SquareMetadataMediumListRow(header, objectAdapter, stripe);
                }
            } else {
                if (stripe.style.posterScaling == StripeStyle.SMALL) {
                    return new SquareNoMetadataSmallListRow(header, objectAdapter, stripe);
                } else if (stripe.style.posterScaling == StripeStyle.LARGE) {
                    return new SquareNoMetadataLargeListRow(header, objectAdapter, stripe);
                } else {
                    return new SquareNoMetadataMediumListRow(header, objectAdapter, stripe);
                }
            }
        } else {
            if (stripe.style.isMetadataVisible() || stripe.style.isMetadataVisibleOnFocus()) {
                if (stripe.style.posterScaling == StripeStyle.SMALL) {
                    return new VerticalMetadataSmallListRow(header, objectAdapter, stripe);
                } else if (stripe.style.posterScaling == StripeStyle.LARGE) {
                    return new VerticalMetadataLargeListRow(header, objectAdapter, stripe);
                } else {
                    return new VerticalMetadataMediumListRow(header, objectAdapter, stripe);
                }
            } else {
                if (stripe.style.posterScaling == StripeStyle.SMALL) {
                    return new VerticalNoMetadataSmallListRow(header, objectAdapter, stripe);
                } else if (stripe.style.posterScaling == StripeStyle.LARGE) {
                    return new VerticalNoMetadataLargeListRow(header, objectAdapter, stripe);
                } else {
                    return new VerticalNoMetadataMediumListRow(header, objectAdapter, stripe);
                }
            }
        }
    }

    /**
     * Applies only when the host is a SingleActivity; other hosts are ignored.
     */
    private void setMainFragmentAlignment(int alignment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SingleActivity) {
            ((SingleActivity) activity).setMainFragmentCustomAlignment(alignment);
        }
    }

    /**
     * Sets the activity's main title to the given text. createCardRow passes an empty string, and
     * openStripes passes the new page title.
     */
    private void clearMainFragmentTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SingleActivity) {
            ((SingleActivity) activity).setMainFragmentCustomTitle(title);
        }
    }

    /**
     * With row scaling disabled only expand=true reaches the base class, so rows stay expanded.
     */
    @Override
    public void setExpand(boolean expand) {
        if (rowScalingEnabled || expand) {
            super.setExpand(expand);
        }
    }

    /**
     * Shows the loading view only if there are still no rows and no-results is not showing. It
     * returns quietly once the view is gone.
     */
    private Runnable mShowLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRowsAdapter == null || mRowsAdapter.size() == 0) {
                if (getNoResultsView() == null || getLoadingView() == null) {
                    return;
                }
                if (getNoResultsView().getVisibility() != View.VISIBLE) {
                    getLoadingView().setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Drops the held promises, cancels a pending loading runnable and clears the superhero handler
     * before the base class tears the view down, while getView still returns the view.
     */
    @Override
    public void onDestroyView() {
        hopes.drop();
        getView().removeCallbacks(mShowLoadingRunnable);
        SuperheroListRowPresenter.SUPERHERO_HANDLER.clear();
        super.onDestroyView();
    }

    /**
     * Puts back the default alignment in case createCardRow had changed it.
     */
    @Override
    public void onDestroy() {
        setMainFragmentAlignment(mainFragmentAlignmentDefault);
        super.onDestroy();
    }

    /**
     * Returns null before the view exists and after it is destroyed; getLoadingView behaves the
     * same.
     */
    private View getNoResultsView() {
        View view = getView();
        return view != null ? view.findViewById(R.id.no_content) : null;
    }

    private View getLoadingView() {
        View view = getView();
        return view != null ? view.findViewById(R.id.loading_progress) : null;
    }

    /**
     * StripeListRowPresenter calls this to find the row above the one being bound.
     */
    @Override
    public ObjectAdapter getRowsAdapter() {
        return getAdapter();
    }

    /**
     * Opens the page as a normal navigation with restore false, so a page with a new id is pushed
     * onto pageStack.
     */
    public void openPage(NavigationPage page, String pageTitle, int fragmentType) {
        openStripes(page.getStripes(), pageTitle, page.id, fragmentType, false);
    }

    /**
     * After the first run, the same stripes only trigger a refresh of parentObjects at CRITICAL
     * priority. Otherwise a new page id stores the current page (unless restoring), rewrites the
     * arguments, resets the selection and empties the adapter, and a new title goes to the
     * activity. Then either mCallback is subscribed (first run) or old paging work is cancelled
     * and the stripes are swapped in place. The rows are rebuilt last.
     */
    private void openStripes(List<Stripe> newStripes, String pageTitle, String pageId,
                             @StripeFragmentType int fragmentType, boolean restore) {
        // First run means allRows is still empty, so a fresh fragment takes the full path even
        // when its stripes already match.
        boolean isFirstRun = allRows.isEmpty();

        // The same stripes are already shown: only refresh their content
        if (allStripes.equals(newStripes) && !isFirstRun) {
            parentObjects.refresh(Pipeline.Priority.CRITICAL);
        } else {
            Bundle previousArgs = getArguments();
            String previousTitle = previousArgs.getString(ARG_PAGE_TITLE);
            String previousPageId = previousArgs.getString(ARG_PAGE_ID);

            // A null pageId never counts as a page change.
            if (pageId != null && !pageId.equals(previousPageId)) {
                if (!restore) {
                    // Copies are stored because both allStripes and the arguments Bundle are
                    // changed in place below.
                    pageStack.push(new PageEntry(new ArrayList<>(allStripes), new Bundle(previousArgs)));
                }
                previousArgs.putString(ARG_PAGE_ID, pageId);
                previousArgs.putInt(ARG_FRAGMENT_TYPE, fragmentType);
                previousArgs.putString(ARG_PAGE_TITLE, pageTitle);
                // setArguments receives the same Bundle after it was edited in place.
                setArguments(previousArgs);
                mSelectedItemId = null;
                // Focus goes to the first row and the remembered click is dropped, since both
                // belong to the old page.
                setSelectedPosition(0);
                mRowsAdapter.clear();
            }

            // Compared with the title held before this call, so going back to a page with another
            // title also updates the activity.
            if (!previousTitle.equals(pageTitle)) {
                clearMainFragmentTitle(pageTitle);
            }

            if (isFirstRun) {
                // Subscribed only once; later page changes reuse this subscription and poke
                // parentObjects instead.
                hopes.hold(parentObjects).subscribeRecurring(mCallback);
            } else {
                //Cancel all previously ran Promising operations
                for (Stripe stripe : allStripes) {
                    stripe.getPagingPromise().cancel();
                    stripe.getPagingPromise().unsubscribe(this);
                }
                parentObjects.cancel();

                // Runs when the new list is a different instance, e.g. a restored PageEntry. Keys
                // from the new size up to the old size are cleared first, so going from 7 stripes
                // to 4 clears keys 4, 5 and 6.
                if (newStripes != allStripes) {
                    for (int i = newStripes.size(); i < allStripes.size(); i++) {
                        mRowsAdapter.clear(i);
                    }
                    allStripes.clear();
                    allStripes.addAll(newStripes);
                }

                // The pager's old result is fully forgotten before poke is called, now that
                // allStripes holds the new list.
                parentObjects.forgetResult(Promise.Amnesia.FULL);
                parentObjects.poke();

                // Emptied so createRows rebuilds allRows index-aligned with the new allStripes.
                allRows.clear();
            }
            createRows();
        }
    }

    /**
     * Back-stack snapshot of a page: its stripe list and its arguments.
     */
    private static class PageEntry {
        final List<Stripe> allStripes;
        final Bundle arguments;

        PageEntry(List<Stripe> stripes, Bundle arguments) {
            this.allStripes = stripes;
            this.arguments = arguments;
        }
    }

    /**
     * Reopens the most recent previous page with restore set, so nothing new is pushed, and
     * returns true. Returns false on an empty stack, leaving the back press to the caller.
     */
    @Override
    public boolean handleBackKey() {
        if (!pageStack.isEmpty()) {
            PageEntry entry = pageStack.pop();
            openStripes(entry.allStripes, entry.arguments.getString(ARG_PAGE_TITLE), entry.arguments.getString(ARG_PAGE_ID),
                    entry.arguments.getInt(ARG_FRAGMENT_TYPE), true);
            return true;
        }
        return false;
    }

    /**
     * The row subclasses below add no behaviour; their class alone selects the presenter
     * registered in initAdapter's ClassPresenterSelector.
     */
    private static class SuperheroSourcedListRow extends StripeSourcedListRow {
        SuperheroSourcedListRow(ObjectAdapter adapter, Stripe stripe) {
            super(adapter, stripe);
        }

        SuperheroSourcedListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    /**
     * Built without a header item and served by the first-position superhero presenter.
     */
    private static class FirstPositionSuperheroSourcedListRow extends SuperheroSourcedListRow {
        FirstPositionSuperheroSourcedListRow(ObjectAdapter adapter, Stripe stripe) {
            super(adapter, stripe);
        }
    }

    private static class AdvertisingListRow extends StripeSourcedListRow {
        AdvertisingListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    /**
     * Horizontal rows are served by presenters with one span; the Metadata or NoMetadata and
     * Small, Medium or Large parts of each name match the height given to that presenter.
     */
    private static class HorizontalMetadataSmallListRow extends StripeSourcedListRow {
        HorizontalMetadataSmallListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class HorizontalNoMetadataSmallListRow extends StripeSourcedListRow {
        HorizontalNoMetadataSmallListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    /**
     * Vertical and square rows are served by presenters with two spans.
     */
    private static class VerticalMetadataSmallListRow extends StripeSourcedListRow {
        VerticalMetadataSmallListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class VerticalNoMetadataSmallListRow extends StripeSourcedListRow {
        VerticalNoMetadataSmallListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class SquareMetadataSmallListRow extends StripeSourcedListRow {
        SquareMetadataSmallListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class SquareNoMetadataSmallListRow extends StripeSourcedListRow {
        SquareNoMetadataSmallListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class HorizontalMetadataMediumListRow extends StripeSourcedListRow {
        HorizontalMetadataMediumListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class HorizontalNoMetadataMediumListRow extends StripeSourcedListRow {
        HorizontalNoMetadataMediumListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class VerticalMetadataMediumListRow extends StripeSourcedListRow {
        VerticalMetadataMediumListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class VerticalNoMetadataMediumListRow extends StripeSourcedListRow {
        VerticalNoMetadataMediumListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class SquareMetadataMediumListRow extends StripeSourcedListRow {
        SquareMetadataMediumListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class SquareNoMetadataMediumListRow extends StripeSourcedListRow {
        SquareNoMetadataMediumListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class HorizontalMetadataLargeListRow extends StripeSourcedListRow {
        HorizontalMetadataLargeListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class HorizontalNoMetadataLargeListRow extends StripeSourcedListRow {
        HorizontalNoMetadataLargeListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class VerticalMetadataLargeListRow extends StripeSourcedListRow {
        VerticalMetadataLargeListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class VerticalNoMetadataLargeListRow extends StripeSourcedListRow {
        VerticalNoMetadataLargeListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class SquareMetadataLargeListRow extends StripeSourcedListRow {
        SquareMetadataLargeListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    private static class SquareNoMetadataLargeListRow extends StripeSourcedListRow {
        SquareNoMetadataLargeListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe) {
            super(headerItem, adapter, stripe);
        }
    }

    /**
     * Row presenter for regular stripes. It wraps its holders in StripeRowViewHolder, reports a
     * hit to parentObjects on each bind and applies the stripe's horizontal spacing. It also pulls
     * a row up when a superhero row sits directly above it.
     */
    static class StripeListRowPresenter extends CustomListRowPresenter {
        final List<Stripe> allStripes;
        final PagerPromise<List<Stripe>> parentObjects;
        final RowsAdapterProvider rowsAdapterProvider;
        private int superheroBottomShadowHeight;

        StripeListRowPresenter(int spans, int maxRowHeight, List<Stripe> allStripes,
                               PagerPromise<List<Stripe>> parentObjects, RowsAdapterProvider rowsAdapterProvider,
                               boolean sync) {
            super(spans, maxRowHeight, sync);
            this.allStripes = allStripes;
            this.parentObjects = parentObjects;
            this.rowsAdapterProvider = rowsAdapterProvider;
            // Read once from the application's resources when the presenter is built.
            superheroBottomShadowHeight =  AndroidTvApp.getInstance().getResources().getDimensionPixelSize(R.dimen.superhero_gradient_mirror_height);
        }

        @Override
        protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
            // Keeps the views created by the base class and wraps them, so the holder can also
            // carry a stripe.
            ViewHolder vh = (ViewHolder) super.createRowViewHolder(parent);
            StripeRowViewHolder stripeRowViewHolder =  new StripeRowViewHolder(vh.view, vh.getGridView(), this);
            return stripeRowViewHolder;
        }

        /**
         * Binds the base row first, then stores the row's stripe in the holder, which the click
         * handler and subscribe rely on.
         */
        @Override
        protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
            super.onBindRowViewHolder(vh, item);
            StripeSourcedListRow listRow = (StripeSourcedListRow) item;
            final Stripe stripe = listRow.getStripe();
            StripeRowViewHolder stripeRowViewHolder = (StripeRowViewHolder) vh;
            stripeRowViewHolder.setStripe(stripe);

            parentObjects.itemHit(stripe);
            // The spacing depends only on poster scaling; for example, 16 dp at density 1.5
            // becomes 24 px between cards.
            Resources resources = ((StripeRowViewHolder) vh).getGridView().getContext().getResources();
            // the stripe spacing is given in dp
            int spacingPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, StripeStyle.getHorizontalSpacing(stripe.style.posterScaling),
                    resources.getDisplayMetrics()
            );

            ((StripeRowViewHolder) vh).getGridView().setHorizontalSpacing(spacingPx);
        }


        /**
         * Finds this row's position in the fragment's rows adapter by identity. If the row
         * directly above is a superhero row, the top margin becomes minus the superhero shadow
         * height, otherwise 0. The reset to 0 matters because views are recycled between rows.
         */
        @Override
        public void onBindParentViewHolder(Presenter.ViewHolder vh, Object item) {
            super.onBindParentViewHolder(vh, item);
            RowsAdapterProvider provider = this.rowsAdapterProvider;
            ObjectAdapter rowsAdapter = null;
            Object previous = null;
            int position;
            if (provider != null) {
                rowsAdapter = provider.getRowsAdapter();
                // A row at position 0 or one not found (-1) leaves previous null, so its margin
                // stays 0.
                if (rowsAdapter != null && (position = findAdapterIndex(rowsAdapter, item)) >= 1) {
                    previous = rowsAdapter.get(position - 1);
                }
            }

            ViewGroup.LayoutParams layoutParams = vh.view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = 0;
                if (previous instanceof SuperheroSourcedListRow) {
                    // overlap the bottom shadow of the superhero row above
                    marginLayoutParams.topMargin = -superheroBottomShadowHeight;
                }
            }
        }

        /**
         * Linear search by identity (==) rather than equals, returning -1 when absent; its cost
         * grows with the number of rows.
         */
        private int findAdapterIndex(ObjectAdapter rowsAdapter, Object item) {
            int len = rowsAdapter.size();
            for (int i = 0; i < len; i++) {
                if (rowsAdapter.get(i) == item) {
                    return i;
                }
            }
            return -1;
        }
    }

}
