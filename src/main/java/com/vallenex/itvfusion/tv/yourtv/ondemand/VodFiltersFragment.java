/*
 * Shows one stripe's assets as a paged vertical grid and, for filter stripes, adds a filter orb
 * and a strip of applied-filter chips to the title bar. Once the session's home promise resolves,
 * loadData subscribes to a lazily built pager promise. Each result replaces the item list, syncs
 * the applied filters and refreshes the adapter, and the swap waits while the grid scrolls. The
 * appliedFilters list is one object edited in place and handed to the chip adapter, the page
 * factory and the child FiltersFragment; chip clicks change it and ask the pager to refresh. The
 * filter panel is a child fragment on the grid frame, and key and focus listeners route back
 * presses and focus to it while it is present.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.GridLayoutManagers;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.GridFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.BadgeTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid screen that is also its own item click and selection listener, chip click listener and
 * refresh target; the stripe it shows drives the column count, spacing, presenter choice and page
 * factory.
 */
public class VodFiltersFragment extends GridFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, Refreshable, OnFilterClickListener {
    /**
     * The filter orb grows from 1.0 to 1.2 of its size around its own center in 100 ms when
     * focused, and shrinks back when focus leaves.
     */
    private static final int SCALE_ANIM_DURATION_MS = 100;
    private static final float ORB_SCALE_NORMAL = 1.0f;
    private static final float ORB_SCALE_SCALED = 1.2f;
    private static final float SCALE_ANIM_PIVOT_CENTER = 0.5f;

    /**
     * Direction codes for getScaleAnimation; any code other than ANIM_SCALE_UP produces the
     * shrinking animation.
     */
    private static final int ANIM_SCALE_UP = 0;
    private static final int ANIM_SCALE_DOWN = 1;

    public static final String TAG = "VodFiltersFragment";

    public static final int THEME = R.style.GridTheme;
    /**
     * Passed to VerticalGridPresenter as its focus zoom factor, with the focus dimmer turned off.
     */
    private static final int ZOOM_FACTOR = 3;

    /**
     * Every promise this fragment subscribes to is wrapped by hold(), and drop() runs in
     * onDestroyView before the base class tears down the view, so these subscriptions are tied to
     * the view's lifetime.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));

    /**
     * True while the grid is not idle. syncAdapter leaves the adapter untouched during that time,
     * and the scroll listener calls it again when scrolling stops, so a result deferred mid-scroll
     * is applied then.
     */
    private boolean isScrolling;
    private ManagerHolder managers;

    private PagerPromise<VodFilterResult> pagerPromise;

    private FiltersFragment filtersFragment;

    private TextView mNoContentAvailableTv;

    private BadgeTitleView mTitleView;

    private FrameLayout filterBtnParent;
    private HorizontalGridView appliedFiltersGridView;
    /**
     * Edited in place with clear, addAll, add and remove and never reassigned, because this same
     * object is the one given to the chip adapter, the filter page factory and FiltersFragment.
     */
    private List<VodFilterItem> appliedFilters = new ArrayList<>();

    private Stripe stripe;
    private List<CommonInfo> mItems;
    private CustomObjectAdapter mAdapter;
    private BrowseFrameLayout mGridFrame;

    private boolean isRtl;
    /**
     * Set the first time syncAdapter moves focus to the grid, so later results never pull focus
     * back from wherever the user has moved it.
     */
    private boolean initialFocusOnVodsFlag;
    private final boolean useStripeMetadataVisibility = false;

    /**
     * Gate for showOrHideTitle; cleared while the filter panel is on screen and set again by
     * onViewAppear.
     */
    private boolean showTitle = true;

    /**
     * Filters the stripe itself defines, looked up once in getPagerPromise; stays null for stripes
     * that are not filter stripes. setTitle compares them against appliedFilters.
     */
    protected List<VodFilterItem> predefinedItems = null;

    /**
     * Built at field initialization, before onCreate, so it starts with the still-empty
     * appliedFilters list; updateCurrentFiltersView later gives it a separate display list.
     */
    private VodFilterItemRecyclerAdapter vodFilterItemRecyclerAdapter = new VodFilterItemRecyclerAdapter(appliedFilters,this);

    /**
     * Created in onCreate and registered only between onResume and onPause, so broadcasts sent
     * while paused do not reach it.
     */
    private BroadcastReceiver parentalChangeReceiver;

    public static VodFiltersFragment newInstance(Stripe stripe) {
        VodFiltersFragment f = new VodFiltersFragment();
        f.stripe = stripe;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied to the activity before super.onCreate and again in onCreateView, so
        // views inflated for the grid resolve their attributes from GridTheme.
        getActivity().setTheme(THEME);

        super.onCreate(savedInstanceState);
        mItems = new ArrayList<>();

        VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        // The stripe is set through newInstance. A grid the system recreates has none, as it lives
        // only in this field: an empty one stands in until the grid closes, back to its page.
        if (stripe == null) {
            stripe = new Stripe.Builder(new ItvParentObject(), "").build();
            // Popping by name uses this fragment's tag as the back-stack entry name; the inclusive
            // flag removes that entry along with any above it, and if no entry carries that name
            // nothing is popped.
            getParentFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Column count comes from the stripe's item style and poster scaling; the same calculation
        // is repeated for the first-row title check and for aligning a short first page.
        int columns = StripeStyle.getNumColumns(stripe.style.itemStyle, stripe.style.posterScaling);
        presenter.setNumberOfColumns(columns);
        presenter.setShadowEnabled(false);
        setGridPresenter(presenter);

        // Only installs listeners and subscribes here; the adapter itself is set once the session
        // home promise arrives, so mAdapter is null until then.
        setupRowAdapter();
        parentalChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // getBooleanExtra defaults to true, so a broadcast without the extra counts as
                // locked and triggers a reload, while an explicit false is ignored.
                if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(action)
                        && intent.getBooleanExtra("PARENTAL_LOCKED", true)) {
                    reloadFilters();
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTheme(THEME);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here, before addFiltersContainer and updateTitleContainerPadding run, because both
        // mirror their paddings and fade edges by it.
        isRtl = (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        installTitleView(inflater, (ViewGroup) getView(), savedInstanceState);

        mGridFrame = view.findViewById(R.id.grid_frame);

        // With a non-zero card title height the grid's top margin grows by that height, and a
        // negative margin of the same size is later set on its layout manager; for a 40 px title
        // that is +40 on the view and -40 on the layout manager.
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.gop_card_title_height);
        if (titleHeight != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getGridView().getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + titleHeight, lp.rightMargin, lp.bottomMargin);
        }

        mTitleView = view.findViewById(R.id.browse_title_group);
        mNoContentAvailableTv = view.findViewById(R.id.vods_no_content_tv);

        setupDpadNavigation();

        // The title text is shown only for stripes that are not filter stripes.
        mTitleView.showTitle(!isFilterModel());

        getGridView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                // Runs on every state change: starting to scroll only refreshes the no-content
                // message, and returning to idle applies any result that arrived mid-scroll.
                syncAdapter(false);
            }
        });

        // The stripe style gives spacing in dp; it is converted to pixels for the display density
        // and used for both horizontal and vertical gaps.
        final float itemSpacingValue = StripeStyle.getHorizontalSpacing(stripe.style.posterScaling);
        final int itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSpacingValue, getResources().getDisplayMetrics());
        getGridView().setHorizontalSpacing(itemSpacing);

        final int metadataVisibility = stripe.style.metadataVisibility;

        getGridView().setVerticalSpacing(itemSpacing);

        if (titleHeight != 0) {
            GridLayoutManagers.setMarginTop(getGridView(), -titleHeight);
        }

        // Order matters: the orb is inserted at index 1 of the title view, the chip container is
        // appended after it, and the title padding is then trimmed on the trailing side for the
        // chips.
        if (isFilterModel()) {
            addFilterButton();
            addFiltersContainer();
            updateTitleContainerPadding(true);
        }

        // Data loading waits for the session's home promise; errors from it are ignored here, and
        // setupRowAdapter's subscription to the same promise logs them.
        hopes.hold(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder m) {
                loadData();
            }

            @Override
            protected void onError(Exception e) {
            }
        });

        setTitle();
        // Hides the title when the selected position is past the first row, as when returning to a
        // scrolled grid; with 5 columns, position 7 is on the second row, so the title goes
        // invisible.
        if (getGridView().getSelectedPosition() >= StripeStyle.getNumColumns(stripe.style.itemStyle, stripe.style.posterScaling)) {
            mTitleView.setVisibility(View.INVISIBLE);
        }
        // Adds 10 dp above the first row, on top of the grid's existing top padding.
        int pxLeft = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10.0f,
                getResources().getDisplayMetrics()));
        getGridView().setPadding(getGridView().getPaddingLeft(),
                getGridView().getPaddingTop() + pxLeft,
                getGridView().getPaddingRight(),
                getGridView().getPaddingBottom());

        // Predictive item animations are off, and extra layout space of one default card height
        // makes the grid lay out cards beyond the visible area.
        getGridView().setSupportsPredictiveItemAnimations(false);
        getGridView().setExtraLayoutSpace(getResources().getDimensionPixelSize(R.dimen.default_image_card_height));
    }
    /**
     * subscribeRecurring delivers every result of the pager, including the first page, later pages
     * and each refresh, so this callback runs many times over the fragment's life.
     */
    private void loadData() {
        hopes.hold(getPagerPromise()).subscribeRecurring(new Promise.UICallback<VodFilterResult>(VodFiltersFragment.this) {
            @Override
            protected void onArrival(VodFilterResult result) {
                // mItems is replaced wholesale with the result's list rather than appended to.
                mItems = result.getFilteredVodList();
                // Keeps the chips and the orb's dot in line with the filters the result reports as
                // active.
                setAppliedFilters(result.getActiveVodFilters());
                FrameLayout.LayoutParams gridViewHolderParams =
                        (FrameLayout.LayoutParams) getGridViewHolder().view.getLayoutParams();

                // A first page shorter than one row is aligned to the start so its few cards sit
                // at the leading edge; otherwise the grid is centered. With 5 columns, 3 items on
                // page 0 give START|TOP, while 8 items, or any later page, give
                // CENTER_HORIZONTAL|TOP.
                if (pagerPromise.getRequestedPageNumber() == 0 &&
                        mItems.size() < StripeStyle.getNumColumns(stripe.style.itemStyle, stripe.style.posterScaling)) {
                    gridViewHolderParams.gravity = Gravity.START | Gravity.TOP;
                } else {
                    gridViewHolderParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                }

                // Only a result for page 0 asks the adapter for a full refresh; later pages use
                // the plain replaceAll.
                syncAdapter(pagerPromise != null && pagerPromise.getRequestedPageNumber() == 0);
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "Filtered page request failed", e);
                // The message appears only if nothing has loaded yet; a failed later page leaves
                // the loaded items visible.
                showNoContentMessage(mItems.isEmpty());
            }
        });
    }

    /**
     * When the stripe defines filters and any of them is no longer applied, the title switches to
     * the generic all-titles string; otherwise the stripe header title is shown. Predefined [A, B]
     * with applied [A, C] gives the generic title, while applied [C, A, B] keeps the header title.
     */
    private void setTitle() {
        if (predefinedItems != null && !appliedFilters.containsAll(predefinedItems)) {
            setTitle(getActivity().getResources().getString(R.string.filters_all_titles));
        } else {
            setTitle(stripe.header.getTitle());
        }
    }

    private ItvParentObject getParentCategory() {
        return stripe.category;
    }

    private boolean isFilterModel() {
        // Filter stripes are recognized only by the runtime class of the stripe's category, and
        // that decides the orb, the chips and the filter page factory.
        return getParentCategory() instanceof VodStorefrontManager.VodStorefrontFilterStripe;
    }

    /**
     * Builds a circular orb whose icon fills it, with a small active-filter dot in the bottom end
     * corner that stays hidden until showActiveFiltersIndic shows it.
     */
    private void addFilterButton() {
        final int filterBtnSize = getResources().getDimensionPixelSize(R.dimen.lb_search_orb_size);
        final int orbItemIndicatorSize = getResources().getDimensionPixelSize(R.dimen.filter_orb_indicator_size);

        filterBtnParent = new FrameLayout(getActivity());
        filterBtnParent.setId(R.id.filter_orb);

        FrameLayout.LayoutParams searchOrbViewLayoutParams = new FrameLayout.LayoutParams(
                filterBtnSize,
                filterBtnSize
        );
        searchOrbViewLayoutParams.leftMargin = 0;
        searchOrbViewLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.filter_orb_top_margin);
        filterBtnParent.setLayoutParams(searchOrbViewLayoutParams);
        filterBtnParent.setFocusable(true);

        filterBtnParent.setBackgroundResource(R.drawable.vod_filter_btn_circle_shape);

        final ImageView filterBtnIcon = new ImageView(getActivity());
        filterBtnIcon.setId(R.id.filter_orb_icon);
        filterBtnIcon.setImageBitmap(UIUtils.convertToBitmap(getActivity(), R.drawable.filters_btn_icon));
        FrameLayout.LayoutParams searchOrbIconLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        filterBtnIcon.setLayoutParams(searchOrbIconLayoutParams);
        filterBtnParent.addView(filterBtnIcon);

        ImageView itemIndicator = new ImageView(getActivity());
        itemIndicator.setId(R.id.filter_orb_active_indicator);
        itemIndicator.setImageResource(R.drawable.filter_btn_has_active_filters_shape);
        itemIndicator.setVisibility(View.GONE);

        FrameLayout.LayoutParams searchOrbItemCountIndicatorLayoutParams = new FrameLayout.LayoutParams(
                orbItemIndicatorSize,
                orbItemIndicatorSize);
        searchOrbItemCountIndicatorLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;

        filterBtnParent.addView(itemIndicator, searchOrbItemCountIndicatorLayoutParams);

        // Index 1 places the orb right after the title view's first child.
        mTitleView.addView(filterBtnParent, 1);

        filterBtnParent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filterBtnParent.startAnimation(getScaleAnimation(ANIM_SCALE_UP));
                } else {
                    filterBtnParent.startAnimation(getScaleAnimation(ANIM_SCALE_DOWN));
                }
            }
        });

        filterBtnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFiltersFragment();
            }
        });

        mTitleView.setUseAdditionalTitlePadding(true);
    }

    /**
     * Builds the chip strip beside the orb. Its start margin is one and a half orb sizes minus
     * half the 10 dp gap: with a 56 px orb and a 20 px gap that is 56 + 28 - 10 = 74 px.
     */
    private void addFiltersContainer() {
        final int itemSpacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10.0f,
                getResources().getDisplayMetrics()
        );
        final int safeZone = (int) getResources().getDimension(R.dimen.safe_zone);
        final int orbSize = getResources().getDimensionPixelSize(R.dimen.lb_search_orb_size);
        final int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32,
                getResources().getDisplayMetrics()
        );
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
        );
        layoutParams.setMarginStart(orbSize + orbSize / 2 - itemSpacing / 2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        FrameLayout animatedFiltersContainer = new FrameLayout(getContext());
        animatedFiltersContainer.setLayoutParams(layoutParams);

        appliedFiltersGridView = new HorizontalGridView(getContext());
        appliedFiltersGridView.setId(R.id.applied_filters_grid);
        appliedFiltersGridView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        // The leading edge gets the small gap and the trailing edge the safe zone, swapped for
        // right-to-left; with clipToPadding off, chips stay drawn as they scroll into the padding.
        appliedFiltersGridView.setPadding(
                isRtl ? safeZone : itemSpacing,
                0,
                !isRtl ? safeZone : itemSpacing,
                0
        );
        appliedFiltersGridView.setClipToPadding(false);
        appliedFiltersGridView.setFadingLeftEdge(true);
        appliedFiltersGridView.setFadingRightEdge(true);
        appliedFiltersGridView.setFadingLeftEdgeLength(itemSpacing);
        appliedFiltersGridView.setFadingRightEdgeLength(itemSpacing);
        // Only the trailing fade gets an offset, safe zone minus gap, matching the larger padding
        // on that side; the leading fade keeps none.
        if (!isRtl) {
            appliedFiltersGridView.setFadingRightEdgeOffset(safeZone - itemSpacing);
        } else {
            appliedFiltersGridView.setFadingLeftEdgeOffset(safeZone - itemSpacing);
        }
        appliedFiltersGridView.setHasFixedSize(true);
        final int hSpacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                StripeStyle.getHorizontalSpacing(stripe.style.posterScaling),
                getResources().getDisplayMetrics()
        );
        appliedFiltersGridView.setHorizontalSpacing(hSpacing);

        // Let focus leave the grid at both ends.
        GridLayoutManagers.setFocusOutAllowed(appliedFiltersGridView.getLayoutManager(), true, true);

        appliedFiltersGridView.setAdapter(vodFilterItemRecyclerAdapter);

        animatedFiltersContainer.addView(appliedFiltersGridView);

        mTitleView.addView(animatedFiltersContainer);
    }

    /**
     * With filters, the trailing side padding drops to zero so the chip strip can run to the
     * screen edge while the leading side keeps the safe zone; without filters both sides get it.
     * Left-to-right with filters gives left safeZone and right 0.
     */
    private void updateTitleContainerPadding(boolean isWithFilters) {
        int safeZone = (int) getResources().getDimension(R.dimen.safe_zone);

        mTitleView.setPadding(
                isRtl && isWithFilters ? 0 : safeZone,
                mTitleView.getPaddingTop(),
                !isRtl && isWithFilters ? 0 : safeZone,
                mTitleView.getPaddingBottom()
        );
    }

    /**
     * The chips shown are the applied filters minus hidden ones, plus a clear-all chip with id
     * "-1" when two or more remain: two visible filters give three chips, and a single one gives
     * just that chip.
     */
    private void updateCurrentFiltersView() {
        List<VodFilterItem> filtersToDisplay = UIUtils.removeHiddenFilters(appliedFilters, true);

        if (filtersToDisplay.size() > 1) {
            // The "-1" id is what onFilterClicked matches to treat a click as clear-all.
            filtersToDisplay.add(new VodFilterItem("-1", getString(R.string.filters_clear_all), 0));
        }

        vodFilterItemRecyclerAdapter.setItems(filtersToDisplay);

        // The strip exists only for filter stripes, yet this runs for any stripe through
        // setAppliedFilters.
        if (appliedFiltersGridView != null) {
            appliedFiltersGridView.setVisibility(filtersToDisplay.size() > 0 ? View.VISIBLE : View.GONE);

            // An empty strip is hidden, and its selection goes back to the first position so the
            // next set of chips starts there.
            if (filtersToDisplay.size() == 0) {
                appliedFiltersGridView.setSelectedPosition(0);
            }
        }
    }

    /**
     * Does nothing until the pager promise exists; once it does, checkRefresh on the pager decides
     * whether a new request is made.
     */
    private void reloadFilters() {
        if (pagerPromise != null) {
            pagerPromise.checkRefresh();
        }
    }

    /**
     * The clear-all chip, identified by its "-1" id, clears through UIUtils; any other chip
     * toggles its filter, removing one already applied or putting a new one at the front of the
     * list.
     */
    @Override
    public void onFilterClicked(VodFilterItem filterItem) {
        if ("-1".equals(filterItem.getId())) {
            UIUtils.clearVisibleAppliedFilters(appliedFilters);
        } else {
            // contains, indexOf and remove all match by VodFilterItem.equals, not by object
            // identity.
            if (appliedFilters.contains(filterItem)) {
                int selectedItemPosition = appliedFilters.indexOf(filterItem);
                appliedFilters.remove(filterItem);

                // Removing the last chip needs its selection moved: with [A, B, C] and C removed,
                // index 2 equals the new size 2, so the chips refresh and position 1 is selected.
                customFilterItemSelection(selectedItemPosition, appliedFilters.size());
            } else {
                appliedFilters.add(0, filterItem);
            }
        }

        // Both branches end by asking the pager to refresh and recomputing the title against the
        // predefined filters; the chips themselves are rebuilt when the next result passes through
        // setAppliedFilters.
        reloadFilters();

        setTitle();
    }

    /**
     * Acts only when the removed chip was the last one and some filters remain;
     * appliedFiltersGridView is used without a null check, and chips exist only on filter stripes,
     * where it is built.
     */
    private void customFilterItemSelection(int selectedItemPosition, int currentFilterViewDataSize) {
        if (selectedItemPosition == currentFilterViewDataSize && currentFilterViewDataSize > 0) {
            updateCurrentFiltersView();
            appliedFiltersGridView.setSelectedPosition(currentFilterViewDataSize - 1);
        }
    }

    /**
     * Scale is relative to the orb's own center on both axes, and fillAfter keeps the end scale
     * after the decelerating run, so the orb stays enlarged while focused.
     */
    private Animation getScaleAnimation(int animDirection) {
        float startScale;
        float endScale;
        switch (animDirection) {
            case ANIM_SCALE_UP:
                startScale = ORB_SCALE_NORMAL;
                endScale = ORB_SCALE_SCALED;
                break;
            default:
                startScale = ORB_SCALE_SCALED;
                endScale = ORB_SCALE_NORMAL;
                break;
        }
        Animation a = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, SCALE_ANIM_PIVOT_CENTER,
                Animation.RELATIVE_TO_SELF, SCALE_ANIM_PIVOT_CENTER);
        a.setFillAfter(true);
        a.setDuration(SCALE_ANIM_DURATION_MS);
        a.setInterpolator(new DecelerateInterpolator());

        return a;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the filter panel is open the title stays hidden and focus stays with the panel;
        // otherwise the results screen is restored and reported to analytics.
        if (!isShowingFilters()) {
            onViewAppear();
        }

        // Only while attached: the host is cast to BaseTvActivity to clear its background, so it
        // must extend that class.
        if (getActivity() != null) {
            ((BaseTvActivity) getActivity()).clearBackground();
            // Registered on every resume and paired with the unregister in onPause, so one
            // pause-resume cycle never leaves it registered twice.
            getActivity().registerReceiver(parentalChangeReceiver, new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
        }
        // Lets the pager reload after the screen comes back; nothing happens if no pager has been
        // created yet.
        if (pagerPromise != null) {
            pagerPromise.checkRefresh();
        }
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(parentalChangeReceiver);
        }
        super.onPause();
    }

    /**
     * The same "FiltersFragment" string is the transaction tag, the back-stack name and the lookup
     * key used by the focus listeners, so all of them must stay in step.
     */
    private boolean isShowingFilters() {
        return getChildFragmentManager().findFragmentByTag("FiltersFragment") != null;
    }

    /**
     * Does nothing on stripes without an orb.
     */
    private void showActiveFiltersIndic(boolean activeFilters) {
        if (filterBtnParent != null) {
            final int activeFiltersIndic = R.id.filter_orb_active_indicator;
            final int activeFiltersIndicVisibility = activeFilters ? View.VISIBLE : View.GONE;

            filterBtnParent.findViewById(activeFiltersIndic).setVisibility(activeFiltersIndicVisibility);
        }
    }

    private int getColor(int color) {
        return ResourcesCompat.getColor(getResources(), color, null);
    }

    /**
     * Registers this fragment as click and selection listener right away, then waits for the
     * session's managers before choosing a presenter and setting the adapter.
     */
    private void setupRowAdapter() {
        setOnItemViewClickedListener(this);
        setOnItemViewSelectedListener(this);

        hopes.hold(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(getActivity()) {
            @Override
            protected void onArrival(ManagerHolder m) {
                managers = m;

                AssetViewPresenter encapsulated;
                if (getParentCategory() instanceof VodStorefrontManager.VodStorefrontParentCategory) {
                    // Parent categories carry a stripe type; CHANNELS stripes get the EPG form of
                    // the presenter, and parent categories get the stripe's style, while other
                    // categories get neither.
                    boolean isEpg = ((VodStorefrontManager.VodStorefrontParentCategory) getParentCategory()).getStripeType().equals(VodStorefrontManager.StripeType.CHANNELS);
                    encapsulated = new AssetViewPresenter(Promise.Fragile.from(VodFiltersFragment.this), isEpg, stripe.style);
                } else {
                    encapsulated = new AssetViewPresenter(Promise.Fragile.from(VodFiltersFragment.this), false, null);
                }

                encapsulated.setIsGridOfPosters(true);

                encapsulated.useStripeMetadataVisibility(useStripeMetadataVisibility);
                mAdapter = new CustomObjectAdapter(encapsulated);

                // Stable ids are turned off for app library roots only.
                if (getParentCategory() instanceof AppLibraryItem.AppLibraryRoot) {
                    mAdapter.setHasStableIds(false);
                }

                setAdapter(mAdapter);
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "Won't resume  because of error", e);
                // managers is set only on a successful arrival, so here it holds whatever an
                // earlier arrival left, or null.
                UIUtils.finishIfForbidden(e, managers, getActivity());
            }
        });
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The position is looked up in the adapter, which holds mItems as of the last sync.
        int index = mAdapter.indexOf(item);
        this.getPagerPromise().itemHit(index);

        // The host is cast to SingleActivity; once the fragment is detached the focused-asset
        // update is skipped.
        SingleActivity activity = (SingleActivity) getActivity();
        if (activity != null) {
            activity.setFocusedAsset(item);
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {

        // Three outcomes: app items launch the link built for their AppStripe event; channels
        // start live playback after the activity drops any channel lineup and takes this stripe;
        // everything else opens details with -1 and false.
        if (item instanceof AppLibraryItem) {
            AppLibraryItem.AppEvents.Source source = AppLibraryItem.AppEvents.Source.AppStripe;
            String link = AppLibraryItem.constructLinkWithParams((AppLibraryItem) item,
                    AppLibraryItem.findEventByAppItem(source, (AppLibraryItem) item));
            TvUtils.startApplication(getActivity(), link);
        } else {
            if (item instanceof TvChannel) {
                ((SingleActivity) getActivity()).setChannelLineup(null);
                ((SingleActivity) getActivity()).setStripe(stripe);
                SingleActivity.startPlayback(getActivity(), (CommonInfo) item, 0, PlayMode.LIVE);
            } else {
                SingleActivity.presentDetails(getActivity(), (CommonInfo) item, -1, false);
            }
        }
    }

    private void syncAdapter(boolean fullRefresh) {
        if (!isScrolling) {
            if (fullRefresh) {
                // A full refresh passes true to replaceAll; only page-0 results ask for it.
                mAdapter.replaceAll(mItems, true);
            } else {
                mAdapter.replaceAll(mItems);
            }

            if (getGridView() != null) {
                getGridView().requestLayout();

                // The first sync with the filter panel closed moves focus into the grid once;
                // later syncs leave focus alone.
                if (!isShowingFilters() && !initialFocusOnVodsFlag) {
                    initialFocusOnVodsFlag = true;
                    getGridView().requestFocus();
                }
            }
        }

        // Runs even while scrolling, so the empty message follows mItems at once.
        showNoContentMessage(mItems.isEmpty());
    }

    /**
     * Showing the message also sends focus to the filter orb when one exists, the fragment is
     * attached and the panel is closed, giving the D-pad a target while the grid has no cards.
     */
    private void showNoContentMessage(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mNoContentAvailableTv.setVisibility(visibility);

        if (isAdded() && isNoContentMessageVisible() && !isShowingFilters() && filterBtnParent != null) {
            filterBtnParent.requestFocus();
        }
    }

    private boolean isNoContentMessageVisible() {
        return mNoContentAvailableTv.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void showOrHideTitle(boolean show) {
        // avoid all other title logic from base class if override set
        if (!canShowTitle()) return;

        if (show) {
            showTitle(true);
        } else {
            showTitle(false);
        }
    }

    @Override
    public void onDestroyView() {
        hopes.drop();
        super.onDestroyView();
    }

    /**
     * The panel is built once and reused; each call adds it over the grid frame with a back-stack
     * entry, hides the title and closes the title gate until onViewAppear opens it again.
     */
    public void presentFiltersFragment() {
        if (filtersFragment == null) {
            // It receives the same pager promise and the same appliedFilters object this grid
            // uses.
            filtersFragment = FiltersFragment.newInstance(getActivity(), getPagerPromise(), getAppliedFilters());
        }

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.grid_frame, filtersFragment, "FiltersFragment")
                .addToBackStack("FiltersFragment")
                .commit();

        showTitle(false);
        setShowTitle(false);

        AnalyticsEventListenerImpl.screenPresented("FilterSelector");
    }

    /**
     * Called from onResume when the panel is closed and after Back or Escape closes it; it
     * restores the title, reopens the title gate and moves focus to the orb when the grid is
     * empty.
     */
    void onViewAppear() {
        setTitle();
        showTitle(true);
        setShowTitle(true);

        if (isNoContentMessageVisible() && filterBtnParent != null) {
            filterBtnParent.requestFocus();
        }

        AnalyticsEventListenerImpl.screenPresented("FilterResults");
    }

    private void setAppliedFilters(List<VodFilterItem> activeVodFilters) {
        // If the caller passed appliedFilters itself, clearing it first would empty the source
        // before addAll, so the copy is skipped and only the views are updated.
        if (activeVodFilters != appliedFilters) {
            appliedFilters.clear();
            appliedFilters.addAll(activeVodFilters);
        }
        // The dot shows when at least one non-hidden filter is applied.
        showActiveFiltersIndic(!UIUtils.removeHiddenFilters(appliedFilters, true).isEmpty());
        updateCurrentFiltersView();
    }

    public List<VodFilterItem> getAppliedFilters() {
        return appliedFilters;
    }

    public boolean canShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Built once, on first use. For filter stripes the stripe's predefined filters are copied into
     * appliedFilters before the factory is made, so the factory is built with them already in the
     * list. App library roots and other categories each get their own factory, and the page size
     * is copied from the category's paging promise.
     */
    protected PagerPromise<VodFilterResult> getPagerPromise() {
        if (pagerPromise == null) {
            final ItvSession source = ItvSession.getInstance();
            PagerPromise.PageFactory pageFactory;
            if (isFilterModel()) {
                predefinedItems = VodFilterItem.forStripe(getParentCategory());
                if (predefinedItems != null) {
                    setAppliedFilters(predefinedItems);
                }
                pageFactory = new PagerPromise.VodFilterPageFactory(source, getParentCategory(), appliedFilters);
            } else {
                if (getParentCategory() instanceof AppLibraryItem.AppLibraryRoot) {
                    pageFactory = new PagerPromise.AppItemGOPPageFactory(source, getParentCategory());
                } else {
                    pageFactory = new PagerPromise.CategoryGOPPageFactory(source, getParentCategory());
                }
            }
            pagerPromise = new PagerPromise<>(source, pageFactory);
            pagerPromise.setPageSize(getParentCategory().getPagingPromise().getPageSize());
        }

        return pagerPromise;
    }

    private void setupDpadNavigation() {
        // Back and Escape while the panel is open pop it and restore the results screen, consuming
        // the key; other keys, and any key with the panel closed, go on to normal handling.
        mGridFrame.setOnDispatchKeyListener((view, keyCode, keyEvent) -> {
            /*
             * The purpose of the following block of code is to handle
             * the key events when filters view are visible and back button
             * is pressed with FiltersFragment active
             * */
            if (isShowingFilters()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        getChildFragmentManager().popBackStack();
                        onViewAppear();
                        return true;
                }
            }

            return false;
        });

        // With the panel open, focus search returns the current view, so focus cannot leave it;
        // moving up goes to the orb when it exists; any other search goes to the title helper's
        // listener.
        mGridFrame.setOnFocusSearchListener((view, i) -> {
            Fragment onTopFragment = getChildFragmentManager().findFragmentByTag("FiltersFragment");

            // Focus stays in the fragment if it's visible
            if (onTopFragment != null) {
                return view;
            }

            // If we focus search from the grid and press up
            // move focus to filter icon
            if (i == View.FOCUS_UP && filterBtnParent != null) {
                return filterBtnParent;
            }

            return getTitleHelper().getOnFocusSearchListener().onFocusSearch(view, i);
        });

        mGridFrame.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                Fragment topFragment = getChildFragmentManager().findFragmentByTag("FiltersFragment");

                // Focus entering the frame is handed to the panel while it is showing; returning
                // false otherwise lets the frame's normal focus handling run.
                if (topFragment instanceof FiltersFragment) {
                    return ((FiltersFragment) topFragment).tryFocusInDescendants(direction, previouslyFocusedRect);
                }

                return false;
            }

            @Override
            public void onRequestChildFocus(View child, View focused) {
            }
        });
    }

    @Override
    public void refresh() {
        // The pager is created first if needed, and the refresh is requested at critical priority.
        getPagerPromise().refresh(Pipeline.Priority.CRITICAL);
    }
}
