/*
 * Builds and runs the TV home screen as a leanback browse fragment whose side headers come from
 * the configured navigation items, one row per item. Data arrives asynchronously from the session;
 * on arrival the rows are created, the home row is selected, and any launch intent is handled
 * after a short delay. Page rows get their main fragment lazily from PageRowFragmentFactory, which
 * remembers the last fragment it built so other methods can reach the current EPG, storefront or
 * purchase page. The fragment also routes focus between the header list and a profile menu view,
 * keeps a broadcast receiver alive for the parental row, and enables the fullscreen row only while
 * playback exists.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.HeadersSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridView;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeButton;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.BackNavigation;
import com.vallenex.itvfusion.tv.yourtv.ClickableRow;
import com.vallenex.itvfusion.tv.yourtv.GoFullscreenRow;
import com.vallenex.itvfusion.tv.yourtv.ParentalRow;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodStorefrontFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.detailed.PurchasePageFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.fullscreen.FullscreenPurchasePageFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.SettingsFragment;
import com.vallenex.itvfusion.tv.yourtv.topten.TopTenFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.EpgFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.BadgeTitleView;
import com.vallenex.itvfusion.tv.yourtv.widget.BrowseFragmentCustomBrowseFrameLayout;
import com.vallenex.itvfusion.tv.yourtv.widget.ProfileMenuView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Row ids are either the hashCode of a NavItem id, widened to long, or one of the fixed HEADER_*
 * constants for rows that have no nav item.
 */
public class HomeFragment extends androidx.leanback.app.HeadersTransitionBrowseSupportFragment implements Refreshable, BackNavigation {
	public static final String TAG = HomeFragment.class.getSimpleName();

	// Singleton rows
	private static final long HEADER_FULLSCREEN = 500;
	/**
	 * Fixed header id of the parental lock row, so it can be found by getHeaderPosition regardless
	 * of where it sits.
	 */
	private static final long HEADER_PARENTAL = 600;
	/**
	 * Header id that createFragment maps straight to a SettingsFragment without consulting the
	 * navigation list.
	 */
	private static final long HEADER_SETTINGS = 700;

	/**
	 * handleLaunchIntent does not clear the activity intent for this URI, so it stays the
	 * activity's current intent.
	 */
	public static final String CONTENT_SETTINGS_QUICK = "content://settings/quick";
	/**
	 * Direction codes for getAdjacentRow: 0 steps to position + 1 (down), 1 steps to position - 1
	 * (up).
	 */
	private static final int MENU_NAVIGATING_DOWN = 0;
	private static final int MENU_NAVIGATING_UP = 1;

	private ArrayObjectAdapter mRowsAdapter;
	/**
	 * Holds the promises this fragment subscribes to; onDestroyView drops them so pending results
	 * are not delivered after the view is gone.
	 */
	private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));
	/**
	 * Set only when session data arrives, so methods that read it (getHeaderId, createFragment,
	 * addRow) need data to have loaded first.
	 */
	private ManagerHolder managers;
	private ParentalRow parentalRow;
	/**
	 * Tracks whether parentalRow's receiver is currently registered, so it is registered at most
	 * once and only unregistered if registered.
	 */
	private boolean parentalReceiverRegistered;
	private ActionListener listener;
	private PageRowFragmentFactory mPageRowFactory;
	/**
	 * Reflective handle to BrowseSupportFragment.onRowSelected; stays null if the lookup in
	 * onCreate fails.
	 */
	private Method onRowSelectedMethod;

	/**
	 * Id of the last header that was really selected; skipped fullscreen rows do not update it, so
	 * it is the reference for working out whether the user is moving up or down.
	 */
	private long lastSelectedHeaderId;

	private ProfilePageRow mProfilePageRow;
	/**
	 * Custom view in Headers (MainMenu and Profile menu) which should get focus, when user press Up/Down arrow in row
	 */
	private View lastFocusedCustomViewInMenu;

	private ProfileMenuView profileMenuView;

	/**
	 * Row classes with at most one instance in the list; the diff in updateNavigation treats an
	 * old and new row of the same such class as the same item.
	 */
	private static final Class[] SINGLETON_ROW_CLASSES = {DividerRow.class, GoFullscreenRow.class, ParentalRow.class};

	public static HomeFragment newInstance(){
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		ItvLog.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		try{
			// onRowSelected is private in BrowseSupportFragment, so it is fetched by reflection
			// once here and invoked from onHeaderSelected.
			onRowSelectedMethod = BrowseSupportFragment.class.getDeclaredMethod("onRowSelected", int.class);
			onRowSelectedMethod.setAccessible(true);
		}catch(NoSuchMethodException e){
			ItvLog.e(TAG, "Can't access super.onRowSelected() method");
		}

		enableMainFragmentScaling(getResources().getBoolean(R.bool.row_scaling_enabled));

		setupUi();

		if(listener == null && getActivity() instanceof ActionListener){
			listener = (ActionListener) getActivity();
		}

		// The same factory instance serves both PageRow and ProfilePageRow, so lastCreatedFragment
		// always refers to whichever page was built last.
		mPageRowFactory = new PageRowFragmentFactory(listener);
		getMainFragmentRegistry().registerFragment(PageRow.class, mPageRowFactory);
		getMainFragmentRegistry().registerFragment(ProfilePageRow.class, mPageRowFactory);

		setBrowseTransitionListener(new BrowseTransitionListener(){
			@Override
			public void onHeadersTransitionStart(boolean withHeaders){
				((BadgeTitleView) getTitleView()).showTitle(!withHeaders);

				// Lets the current page react when the header panel starts opening or closing.
				Fragment currentFragment = getCurrentMainFragment();
				if(currentFragment instanceof HeaderFragmentListener){
					((HeaderFragmentListener) currentFragment).onHeaderFragmentTransitionStart(withHeaders);
				}
			}

			@Override
			public void onHeadersTransitionStop(boolean withHeaders){
				super.onHeadersTransitionStop(withHeaders);

				// Analytics rule: opening the headers reports "NavPanel"; closing them reports the
				// selected page only when a matching nav item is found and it is not a custom app
				// or EPG item.
				String screenName = "NavPanel";

				if(!withHeaders){
					int currentHeaderPosition = getHeaderPosition(lastSelectedHeaderId);
					if(mRowsAdapter != null && currentHeaderPosition >= 0 && currentHeaderPosition < mRowsAdapter.size()){
						// Example: closing the headers on a home nav item reports
						// "ConfigurableStripePage"; on a VOD page titled "Movies" it reports
						// "Movies".
						HeaderItem headerItem = ((Row) mRowsAdapter.get(currentHeaderPosition)).getHeaderItem();
						final long pageId = headerItem.getId();

						screenName = headerItem.getName();

						for(NavItem item : managers.configManager.getNavigation()){
							if(item.id.hashCode() == pageId){
								if(item.isHome){
									screenName = "ConfigurableStripePage";
								}else if(item.contentType == Stripe.ContentType.CUSTOM_APP || item.contentType == Stripe.ContentType.EPG){
									// Custom app and EPG items keep scanning instead of reporting,
									// so withHeaders stays false unless a later item with the same
									// hash matches.
									continue;
								}

								// Reused here as the flag that decides whether a screen event is
								// sent below.
								withHeaders = true;
								break;
							}
						}
					}
				}

				if(withHeaders){
					AnalyticsEventListenerImpl.screenPresented(screenName);
				}
			}
		});
	}

	@Override
	public void onViewCreated(View mainView, Bundle savedInstanceState){
		super.onViewCreated(mainView, savedInstanceState);
		PresenterSelector sel = getHeadersSupportFragment().getPresenterSelector();
		if(sel instanceof ClassPresenterSelector){
			ClassPresenterSelector classSel = (ClassPresenterSelector) sel;
			// ClickableRow and Row both get an icon presenter, while ProfilePageRow gets its own
			// presenter; the selector matches the most specific registered class.
			classSel.addClassPresenter(ClickableRow.class, new IconHeaderItemPresenter(getActivity()));
			classSel.addClassPresenter(ProfilePageRow.class, new ProfileHeaderItemPresenter());
			classSel.addClassPresenter(Row.class, new IconHeaderItemPresenter(getActivity()));
		}
		FocusHighlightHelper.setupHeaderItemFocusHighlight(getHeadersSupportFragment().getBridgeAdapter(), false);
		// The adapter survives view recreation, so data is only loaded the first time a view is
		// created.
		if(mRowsAdapter == null){
			loadData();
		}

		// Posted so the header views are laid out and findable before custom focus handling is
		// attached.
		mainView.post(() -> initHeaderFragmentCustomViews(mainView));

		BrowseFragmentCustomBrowseFrameLayout mainFrameLayout = mainView.findViewById(R.id.browse_frame);
		mainFrameLayout.setCallbacks(new BrowseFragmentCustomBrowseFrameLayout.Callbacks(){
			@Override
			public View verifyFocusSearch(View focused, int direction, View searchedFocusedView){
				// While the headers are hidden, a downward focus search from the main content must
				// not land on the profile menu or a header row; returning null stops the move.
				if(direction == View.FOCUS_DOWN
						&& (searchedFocusedView instanceof ProfileMenuView || searchedFocusedView instanceof RowHeaderView)
						&& !isShowingHeaders()){
					ItvLog.v(TAG, "Prevent 'ProfileMenuView' from receiving focus, when menu closed and user navigating down in main fragment");
					return null;
				}else{
					return searchedFocusedView;
				}
			}
		});
	}

	/**
	 * Wires the profile menu view and the header frame so that vertical key moves between header
	 * rows and the profile menu keep lastFocusedCustomViewInMenu in sync with where focus really
	 * is.
	 */
	private void initHeaderFragmentCustomViews(View contextView){
		profileMenuView = contextView.findViewById(R.id.profile_menu_view);
		if(profileMenuView != null){
			profileMenuView.setCallbacks(new ProfileMenuView.Callbacks(){
				@Override
				public void onSelectionChanged(boolean selected){
					if(selected){
						// Remembered so that onHeaderSelected ignores header selection while the
						// profile menu is active, and so reopening the headers refocuses it.
						lastFocusedCustomViewInMenu = profileMenuView;

						if(getHeadersSupportFragment() != null && getHeadersSupportFragment().getVerticalGridView() != null){
							getHeadersSupportFragment().getVerticalGridView().requestLayout();
						}
					}

					// Selecting the profile menu previews settings in the main area; the
					// instanceof check avoids replacing an existing SettingsFragment.
					if(selected && !(getCurrentMainFragment() instanceof SettingsFragment)){
						setCustomMainFragment(new SettingsFragment(), getString(R.string.settings));
					}
				}

				@Override
				public void onClicked(){
					// Clicking the profile menu closes the headers so the already shown settings
					// fragment gets focus.
					startHeadersTransition(false);
				}
			});
		}
		updateProfileMenuView();

		BrowseFrameLayout headerFrameLayout = contextView.findViewById(R.id.browse_headers_root);
		if(headerFrameLayout != null){
			headerFrameLayout.setOnFocusSearchListener((focused, direction) -> {
				// Returning null for left and right lets BrowseFrameLayout fall back to its normal
				// focus search.
				if(direction != View.FOCUS_DOWN && direction != View.FOCUS_UP){
					return null;
				}

				View nextFocus = FocusFinder.getInstance().findNextFocus(headerFrameLayout, focused, direction);
				// Leaving the profile menu for a header row forgets it and reapplies the current
				// selection so the main fragment matches the header row again.
				if(nextFocus instanceof RowHeaderView){
					clearLastFocusedCustomViewInMenu();

					int selectedPosition = getSelectedPosition();
					setSelectedPosition(selectedPosition, false);
				}

				return nextFocus;
			});

			headerFrameLayout.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener(){
				@Override
				public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect){
					// When focus enters the headers, the remembered custom view takes it first;
					// false lets the default header focus proceed.
					View customViewToFocus = getCustomViewToFocusOnShowHeader();
					if(customViewToFocus != null){
						return customViewToFocus.requestFocus();
					}
					return false;
				}

				@Override
				public void onRequestChildFocus(View child, View focused){

				}
			});
		}
	}

	private void clearLastFocusedCustomViewInMenu(){
		lastFocusedCustomViewInMenu = null;
	}

	private void clearLastFocusedCustomViewInMenuAndTryFocusToMenu(){
		// If the profile menu still has focus while headers are shown, focus moves to the header
		// list first so the new selection is not hidden behind it.
		if(isShowingHeaders() && lastFocusedCustomViewInMenu != null && lastFocusedCustomViewInMenu.isFocused()){
			clearLastFocusedCustomViewInMenu();
			getHeadersSupportFragment().getView().requestFocus();
		}else{
			clearLastFocusedCustomViewInMenu();
		}
	}

	@Override
	public void setSelectedPosition(int position, boolean smooth){
		// Selection changes are ignored once state is saved, since they may swap the main
		// fragment.
		if(isStateSaved()){
			return;
		}

		clearLastFocusedCustomViewInMenuAndTryFocusToMenu();
		super.setSelectedPosition(position, smooth);
	}

	@Override
	public void setSelectedPosition(int position, boolean smooth, Presenter.ViewHolderTask task){
		clearLastFocusedCustomViewInMenuAndTryFocusToMenu();
		super.setSelectedPosition(position, smooth, task);
	}

	@Override
	public void setCustomMainFragment(Fragment mainFragment, CharSequence title){
		if(mPageRowFactory != null){
			mPageRowFactory.resetLastCreatedFragmentRowId();
		}
		super.setCustomMainFragment(mainFragment, title);
	}

	@Override
	public View getCustomViewToFocusOnShowHeader(){
		// Returns the remembered profile menu view if any, else the superclass default.
		if(lastFocusedCustomViewInMenu != null){
			return lastFocusedCustomViewInMenu;
		}else{
			return super.getCustomViewToFocusOnShowHeader();
		}
	}

	@Override
	public void onStart(){
		super.onStart();


		// Centers the selected header vertically (window offset 50%), while WINDOW_ALIGN_BOTH_EDGE
		// lets the first and last rows align to the list edges instead of the center.
		final VerticalGridView verticalGridView = getHeadersSupportFragment().getVerticalGridView();
		if(verticalGridView != null){

			verticalGridView.setItemAlignmentOffset(0);
			// -1 disables percentage-based item alignment, so only the item offset of 0 applies.
			verticalGridView.setItemAlignmentOffsetPercent(-1);
			verticalGridView.setWindowAlignmentOffset(0);
			verticalGridView.setWindowAlignmentOffsetPercent(50);
			verticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_BOTH_EDGE);
		}
	}

	private void handleLaunchIntentDelayed(){
		// Removing first collapses repeated calls (onResume and data arrival) into one run, 200 ms
		// after the last call.
		getView().removeCallbacks(handleLaunchIntentRunnable);
		getView().postDelayed(handleLaunchIntentRunnable, 200);
	}

	private final Runnable handleLaunchIntentRunnable = () -> {
		// The delayed run may fire after the fragment is detached, so it only proceeds while
		// added.
		if(isAdded()){
			handleLaunchIntent();
		}
	};

	@Override
	public void onResume(){
		super.onResume();
		// On first creation the adapter exists but data may not; loadData schedules the launch
		// intent itself once data arrives.
		if(mRowsAdapter != null && getView() != null){
			handleLaunchIntentDelayed();
		}
		AnalyticsEventListenerImpl.screenPresented("NavPanel");
		getHeadersSupportFragment().setOnHeaderViewSelectedListener(new HeadersSupportFragment.OnHeaderViewSelectedListener(){
			@Override
			public void onHeaderSelected(final RowHeaderPresenter.ViewHolder v, Row row){
				int selectedPosition = getHeadersSupportFragment().getSelectedPosition();
				ItvLog.d(TAG, "onHeaderSelected() position " + selectedPosition + ", row:" + row);
				// Non-null row is required because its header id drives everything below.
				if(row == null){
					return;
				}

				// While the profile menu is the active custom view, header selection must not swap
				// the main fragment.
				if(lastFocusedCustomViewInMenu != null){
					ItvLog.d(TAG, "onHeaderSelected() lastFocusedCustomViewInMenu=" + lastFocusedCustomViewInMenu);
					return;
				}

				final long pageId = row.getHeaderItem().getId();
				int currentHeaderPosition = getHeaderPosition(pageId);

				// A fullscreen row without a click listener means no playback, so selection jumps
				// over it to the next usable row in the direction of travel.
				if(row instanceof GoFullscreenRow && ((GoFullscreenRow) row).getOnClickListener() == null){
					int adjacentPosition = 1;
					boolean isMovingUp = false;

					// Direction comes from comparing with the last real selection; e.g. last at 1,
					// fullscreen at 2 means moving down, so adjacentPosition 0 targets 3.
					if(currentHeaderPosition > getHeaderPosition(lastSelectedHeaderId)){
						// moving down
						adjacentPosition = 0;
						isMovingUp = false;
					}else{
						// moving up
						adjacentPosition = 1;
						isMovingUp = true;
					}


					int newPosition = getAdjacentRow(currentHeaderPosition, adjacentPosition);

					if(newPosition != -1){
						final int position = newPosition;
						// Posted so the redirect happens after the current selection callback
						// completes.
						v.view.post(() -> getHeadersSupportFragment().setSelectedPosition(position, true));
					}else{
						// Nothing usable below the fullscreen row when moving down, so focus moves
						// on to the profile menu under the list.
						if(!isMovingUp){
							if(profileMenuView != null){
								focusToProfileMenuView();
							}
						}
					}
				}else{
					// Any failure, including a null method after a failed lookup, is swallowed so
					// selection handling continues.
					try{ // BrowseSupportFragment.onRowSelected is private, so it is called via reflection
						onRowSelectedMethod.invoke(HomeFragment.this, selectedPosition);
					}catch(Exception ignored){
					}

					lastSelectedHeaderId = pageId;
				}
			}
		});
	}

	private int getAdjacentRow(int position, int adjacentPosition){
		// Returns the nearest row from position in the given direction that is neither a divider
		// nor a clickable row without a listener, or -1 when the search hits the first or last row
		// on a skippable row.
		int newPosition = adjacentPosition == 0 ? position + 1 : position - 1;
		// Clamped into range; e.g. size 5, position 4 moving down gives 5, clamped to 4.
		newPosition = Math.min(mRowsAdapter.size() - 1, newPosition);
		newPosition = Math.max(0, newPosition);
		Row r = (Row) mRowsAdapter.get(newPosition);
		// Example: size 5, start 2 going down lands on 3, a divider not at an end, so it recurses
		// from 3 to 4; if 4 is a page row the result is 4, if it is also skippable the result is
		// -1.
		if(r instanceof ClickableRow && ((ClickableRow) r).getOnClickListener() == null || r instanceof DividerRow){
			if(newPosition == 0 || newPosition == mRowsAdapter.size() - 1){
				newPosition = -1;
			}else{
				newPosition = getAdjacentRow(newPosition, adjacentPosition);
			}
		}
		return newPosition;
	}

	@Override
	public void onPause(){
		ItvLog.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onDestroyView(){
		ItvLog.d(TAG, "onDestroyView()");
		// Pending launch-intent work and promise callbacks need the view and data, so both are
		// cancelled before the view goes away.
		getView().removeCallbacks(handleLaunchIntentRunnable);
		hopes.drop();
		// Unregisters the parental receiver while the activity is still reachable.
		cleanupParentalRow();
		super.onDestroyView();
	}

	private void setupUi(){
		// Headers visible by default and Back closes an open page back into the header list.
		setHeadersState(HEADERS_ENABLED);
		setHeadersTransitionOnBackEnabled(true);

		int brandColor = getColor(R.color.search_normal);
		int searchColor = getColor(R.color.selected_background);
		int badgeColor = getColor(android.R.color.black);
		setSearchAffordanceColors(new SearchOrbView.Colors(brandColor, searchColor, badgeColor));
		showTitle(6);
		prepareEntranceTransition();
	}

	private int getColor(int colorResId){
		return ResourcesCompat.getColor(getResources(), colorResId, null);
	}

	private void loadData(){
		final ListRowPresenter rowPresenter = new ListRowPresenter();
		// The adapter is installed empty and filled when session data arrives, so it is non-null
		// from here on.
		setAdapter(mRowsAdapter = new ArrayObjectAdapter(rowPresenter));

		hopes.hold(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(this){
			@Override
			protected void onArrival(ManagerHolder manager){
				ItvLog.d(TAG, "onArrival() (mRowsAdapter: " + mRowsAdapter);

				managers = manager;
				// On first load rows go straight into the adapter; updateNavigation collects them
				// into a list for diffing instead.
				createRows(manager, mRowsAdapter::add);
				// addRow sets parentalRow while creating rows, so its receiver can only be
				// registered after createRows.
				if(parentalRow != null){
					getActivity().registerReceiver(parentalRow.getParentalReceiver(),
							new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
					parentalReceiverRegistered = true;
				}

				// Selection, profile data and the entrance transition all rely on the rows and
				// managers just set.
				selectHome();

				updateProfileMenuView();
				startEntranceTransition();

				handleLaunchIntentDelayed();
			}

			@Override
			protected void onError(Exception e){
				ItvLog.d(TAG, "Won't resume  because of error", e);
			}
		});
	}

	private void updateProfileMenuView(){
		if(profileMenuView != null && managers != null){
			profileMenuView.setData(managers.sessionData.getCurrentAccount());
		}
	}

	@Override
	public void startHeadersTransitionInternal(boolean withHeaders){
		boolean isPurchaseFragment = false;
		Fragment currentFragment = getCurrentMainFragment();
		if((currentFragment instanceof PurchasePageFragment) ||
				(currentFragment instanceof FullscreenPurchasePageFragment)){
			isPurchaseFragment = true;
		}

		if(isPurchaseFragment && isShowingHeaders()){
			if(currentFragment.isAdded() && !currentFragment.isResumed()){
				withHeaders = true;
			}
		}

		super.startHeadersTransitionInternal(withHeaders);
	}

	@Override
	protected void onEntranceTransitionStart(){
		super.onEntranceTransitionStart();
		((SingleActivity) getActivity()).onHomeEntrance();
	}

	private void createRows(ManagerHolder manager, Functions.Consumer<Row> acceptor){
		for(NavItem item : manager.configManager.getNavigation()){
			addRow(item, acceptor);
		}
		setGoFullscreenRowEnabled(((SingleActivity) getActivity()).hasPlayback());
	}

	/**
	 * Fetches the current session home data again and rebuilds the rows from it.
	 */
	private void updateNavigation(){
		hopes.hold(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(this){
			@Override
			protected void onArrival(ManagerHolder manager){
				updateNavigation(manager);
			}

			@Override
			protected void onError(Exception e){
				ItvLog.d(TAG, "updateNavigation() failed  because of error", e);
			}
		});
	}

	private void updateNavigation(ManagerHolder manager){
		// Rebuilds the row list from the current navigation and lets the adapter diff it against
		// the old list, so unchanged rows keep their views.
		int size = manager.configManager.getNavigation().size();
		ItvLog.d(TAG, "updateNavigation() with size: " + size);

		managers = manager;

		// createRows runs addRow for PARENTAL, which unregisters the old parental receiver and
		// clears the flag before creating the new row.
		List<Row> items = new ArrayList<>();
		createRows(manager, items::add);
		// Registers the new parental row's receiver only if it is not already registered.
		if(parentalRow != null && !parentalReceiverRegistered){
			getActivity().registerReceiver(parentalRow.getParentalReceiver(),
					new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
			parentalReceiverRegistered = true;
		}

		mRowsAdapter.setItems(items, new DiffCallback(){

			private NavItem getNavItem(Object item){
				HeaderItem headerItem = ((Row) item).getHeaderItem();
				if(headerItem instanceof IconHeaderItem){
					return ((IconHeaderItem) headerItem).getNavItem();
				}
				return null;
			}

			// True when both rows are instances of the same singleton class, e.g. two DividerRows.
			private boolean areSingletons(Object oldItem, Object newItem){
				for(Class singleClass : SINGLETON_ROW_CLASSES){
					if(singleClass.isInstance(oldItem) && singleClass.isInstance(newItem)){
						return true;
					}
				}
				return false;
			}

			// Nav rows match by NavItem id; rows without a NavItem match only as same-class
			// singletons.
			@Override
			public boolean areItemsTheSame(Object oldItem, Object newItem){
				NavItem oldNavItem = getNavItem(oldItem);
				NavItem newNavItem = getNavItem(newItem);
				if(oldNavItem != null && newNavItem != null){
					return oldNavItem.id.equals(newNavItem.id);
				}

				return areSingletons(oldItem, newItem);
			}

			@Override
			public boolean areContentsTheSame(Object oldItem, Object newItem){
				NavItem oldNavItem = getNavItem(oldItem);
				NavItem newNavItem = getNavItem(newItem);

				// A ParentalRow is always reported as changed so it is rebound on every update.
				return (Functions.equals(oldNavItem, newNavItem) ||
						areSingletons(oldItem, newItem)) &&
						!(newItem instanceof ParentalRow);
			}
		});
		// Applied again after setItems because the call inside createRows ran against the old
		// adapter contents.
		setGoFullscreenRowEnabled(((SingleActivity) getActivity()).hasPlayback());
	}

	public void selectHome(){
		// Order of preference: the enabled home row, then the EPG row, then the search row at
		// position 0, otherwise position 1.
		int position = 1;
		// Home is looked up by content type UNKNOWN.
		long headerId = getHeaderId(true, false, Stripe.ContentType.UNKNOWN);
		if(headerId == -1){
			headerId = getHeaderId(false, false, Stripe.ContentType.EPG);
			if(headerId != -1){
				position = getHeaderPosition(headerId);
			}else{
				headerId = getHeaderId(false, false, Stripe.ContentType.SEARCH);
				if(headerId != -1){
					position = 0;
				}
			}
		}else{
			position = getHeaderPosition(headerId);
		}

		setSelectedPosition(position, false);
	}

	public void selectEPG(){
		selectHeader(false, false, Stripe.ContentType.EPG);
	}

	/**
	 * When the first flag is false the headers are closed and focus stays in the browse container
	 * once, so the selected page opens directly.
	 */
	public void selectHeader(boolean enabledOnly, boolean visibleOnly, Stripe.ContentType contentType){
		int position = getHeaderPosition(getHeaderId(enabledOnly, visibleOnly, contentType));
		if(position >= 0){
			if(!enabledOnly){
				setKeepBrowseContainerFocussedOnce(true);
				startHeadersTransition(false);
			}
			setSelectedPosition(position, false);
		}
	}

	public void selectHeaderByPageId(Stripe stripe){
		// Only buttons that target a page are handled; other button targets are ignored.
		if(stripe.button.targetType != StripeButton.TARGET_PAGE){
			return;
		}

		String pageId = stripe.button.targetObjectId;

		// A page that has its own nav row is selected; otherwise it is opened as a standalone
		// purchase page or inside the current storefront.
		NavItem navItem = managers.configManager.getNavItemByPageId(pageId);
		long headerId = navItem != null ? navItem.id.hashCode() : -1;
		int position = getHeaderPosition(headerId);

		if(position >= 0){
			setSelectedPosition(position, false);
		}else{
			@SuppressWarnings("ConstantConditions")
			NavigationPage navigationPage = managers.configManager.getPage(pageId);
			if(navigationPage != null){
				if(navigationPage.purchasePageItem != null){
					Fragment purchaseFragment = createPurchaseFragment(navigationPage);
					((SingleActivity) getActivity()).presentFragment(purchaseFragment, purchaseFragment.getClass().getSimpleName());
				}else{
					getVodStorefrontFragment().openPage(navigationPage, stripe.getTitle(), 2);
				}
			}
		}
	}

	private void addProfileRow(long headerId, int titleId){
		// Uses the current account from session data, so managers must be set before this is
		// called.
		mProfilePageRow = new ProfilePageRow(new IconHeaderItem(headerId, getString(titleId)), managers.sessionData.getCurrentAccount());
		mRowsAdapter.add(mProfilePageRow);
	}

	@Override
	public void refresh(){
		updateNavigation();
		// Only the page built last by the factory is refreshed, and only while it has a view.
		if(mPageRowFactory.lastCreatedFragment instanceof Refreshable && mPageRowFactory.lastCreatedFragment.getView() != null){
			ItvLog.d(TAG, "refresh()");
			Refreshable fragment = (Refreshable) mPageRowFactory.lastCreatedFragment;
			fragment.refresh();
		}
	}

	/**
	 * Builds the main fragment for a selected page row from its header id and the navigation
	 * config, and records it as the current page.
	 */
	private class PageRowFragmentFactory extends BrowseSupportFragment.FragmentFactory {
		private final ActionListener listener;
		/**
		 * Row id of the last built fragment; createFragment returns null for that same id so the
		 * current page is not rebuilt.
		 */
		private long lastCreatedFragmentRowId;
		/**
		 * Read by getEpgFragment, getVodStorefrontFragment, getPurchasePageFragment, refresh and
		 * invalidatePpvStripes to reach the current page.
		 */
		Fragment lastCreatedFragment;

		PageRowFragmentFactory(ActionListener listener){
			this.listener = listener;
		}

		/**
		 * Called when a custom main fragment replaces the page, so reselecting the previous row
		 * builds it again.
		 */
		public void resetLastCreatedFragmentRowId(){
			lastCreatedFragmentRowId = 0;
		}

		@Override
		public Fragment createFragment(Object rowObj){
			final Fragment fragment;
			Row row = (Row) rowObj;
			final HeaderItem header = row.getHeaderItem();
			final long headerId = header.getId();
			ItvLog.d(TAG, String.format(Locale.US, "Selected row (name: %s) (id: %d)!", header.getName(), headerId));

			if(lastCreatedFragmentRowId == headerId){
				return null;
			}
			Fragment tmpfragment = null;
			if(HEADER_SETTINGS == headerId){
				tmpfragment = new SettingsFragment();
			}

			if(tmpfragment == null){
				// Finds the nav item whose id hash equals the header id, then picks the fragment
				// type by content type; any other item with a page becomes a storefront.
				for(final NavItem item : managers.configManager.getNavigation()){
					if(item.id.hashCode() == headerId){
						if(item.contentType == Stripe.ContentType.EPG){
							tmpfragment = EpgFragment.newInstance(listener);
						}else if(item.contentType == Stripe.ContentType.RECORDINGS){
							final List<Stripe> recordingsStripes = Stripe.buildStripes(getActivity(), managers.recordings_v3.getCategoriesList(), true, true, 20);

							tmpfragment = VodStorefrontFragment.newInstance(listener,
									recordingsStripes,
									null,
									item.getTitle(),
									3,
									R.string.stripe_message_no_recordings);
						}else if(item.contentType == Stripe.ContentType.PURCHASE_PAGE){
							tmpfragment = createPurchaseFragment(item.getPage());
						}else if(item.contentType == Stripe.ContentType.TOP10){
							List<Stripe> stripes = new ArrayList<>();
							if(item.getPage() != null && item.getPage().getStripes() != null){
								stripes.addAll(item.getPage().getStripes());
							}
							tmpfragment = TopTenFragment.newInstance(managers, listener, stripes);
						}else if(item.getPage() != null){
							// Home nav items open the storefront with page type 1, all others with
							// 2.
							int pageType = item.isHome ? 1 : 2;
							tmpfragment = VodStorefrontFragment.newInstance(listener, item.getPage(), item.getTitle(), pageType);
						}
						break;
					}
				}
			}

			fragment = tmpfragment;
			// Reaching here with no fragment, e.g. a nav item of an unlisted type with no page, is
			// an error rather than an empty page.
			if(fragment == null){
				throw new IllegalArgumentException(String.format(Locale.US, "Can't create fragment for row (name: %s) (id: %d)!", row.getHeaderItem().getName(), headerId));
			}else if(fragment != lastCreatedFragment){
				if(fragment instanceof PurchasePageFragment){
					// Purchase pages hide the title bar.
					showTitle(false);
				}
				setTitle(header.getName());
				lastCreatedFragment = fragment;
				lastCreatedFragmentRowId = headerId;
			}

			return fragment;
		}
	}

	private Row createCustomAppMenuRow(final HeaderItem headerItem){
		// One-element array lets the callback below refer to the row created here.
		final ClickableRow[] rows = new ClickableRow[]{new ClickableRow(headerItem)};
		ItvSession.getInstance().getSessionData().getAppListPromise().subscribe(new Promise.UICallback<List<CommonInfo>>(getActivity()){
			@Override
			protected void onArrival(final List<CommonInfo> apps){
				// The row is returned without a listener; once the app list arrives it either gets
				// a launch listener and is rebound, or is removed.
				int index = mRowsAdapter.indexOf(rows[0]);
				Pair<AppLibraryItem, AppLibraryItem.AppEvents> appItemAndEvent = getNavigationAppItem(managers.configManager.getNavigation(), headerItem, apps);

				if(appItemAndEvent != null){
					AppLibraryItem appItem = appItemAndEvent.first;
					AppLibraryItem.AppEvents appEvent = appItemAndEvent.second;

					// The app must match region, device type and service; otherwise the row is
					// removed from the menu.
					if(appItem != null && AppLibraryItem.hasRegionMatch(appItem) && AppLibraryItem.hasDeviceTypeMatch(appItem) && AppLibraryItem.hasServiceMatch(appItem)){
						rows[0].setClickListener(v -> {
							String deepLink = AppLibraryItem.constructLinkWithParams(appItem, appEvent);
							TvUtils.startApplication(getActivity(), deepLink);
						});
						if(index > -1 && index < mRowsAdapter.size()){
							mRowsAdapter.notifyArrayItemRangeChanged(index, 1);
						}
					}else{ // hide the row if the app item doesn't match
						if(index > -1 && index < mRowsAdapter.size()){
							mRowsAdapter.removeItems(index, 1);
						}
					}
				}else{
					if(index > -1 && index < mRowsAdapter.size()){
						mRowsAdapter.removeItems(index, 1);
					}
				}
			}

			@Override
			protected void onError(final Exception e){
				ItvLog.e(TAG, "Error with getAppListPromise");
			}
		});
		return rows[0];
	}

	/**
	 * Takes the app id from the CUSTOM_APP nav item with this header id (the last match wins, as
	 * the loop does not stop), then returns the first app with that id paired with its nav panel
	 * event, or null.
	 */
	private Pair<AppLibraryItem, AppLibraryItem.AppEvents> getNavigationAppItem(final List<NavItem> list, final HeaderItem header, final List<CommonInfo> apps){
		final long headerId = header.getId();
		String appId = "";
		AppLibraryItem appItem = null;
		for(final NavItem item : managers.configManager.getNavigation()){
			if(item.id.hashCode() == headerId){
				if(item.contentType == Stripe.ContentType.CUSTOM_APP){
					appId = item.appId;
				}
			}
		}
		for(final CommonInfo ci : apps){
			// Every entry in the app list is cast to AppLibraryItem.
			appItem = (AppLibraryItem) ci;
			if(appItem.getId().equals(appId)){
				AppLibraryItem.AppEvents appEvents = AppLibraryItem.findEventByAppItem(AppLibraryItem.AppEvents.Source.NavPanelItem, appItem);
				return new Pair<>(appItem, appEvents);
			}
		}
		return null; // no matching app item found

	}

	private Row createClickabeRow(HeaderItem headerItem, View.OnClickListener listener){
		ClickableRow row = new ClickableRow(headerItem);
		row.setClickListener(listener);
		return row;
	}

	/**
	 * @param parentalControlManager manager
	 * @return new row or null if parental control is disabled
	 */
	private ParentalRow createParentalLockRow(final ParentalControlManager parentalControlManager){
		if(parentalControlManager.isDisabled()){
			return null;
		}
		// Clicking toggles: a locked manager asks the activity to unlock, an unlocked one is
		// locked and the navigation refreshed.
		final View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(final View v){
				if(parentalControlManager.isLocked()){
					((SingleActivity) getActivity()).unlockParental(null);
				}else{
					AndroidTvApp.cancelLockParentalCheck();
					parentalControlManager.lock(1);
					refresh();
				}
			}
		};
		IconHeaderItem headerItem = new IconHeaderItem(HEADER_PARENTAL,
				getString(R.string.parental_unlock_title_short),
				R.drawable.ic_parental_white);

		ParentalRow parentalRow = new ParentalRow(headerItem);
		parentalRow.setClickListener(listener);
		return parentalRow;
	}

	private void addRow(final NavItem item, final Functions.Consumer<Row> acceptor){
		Row row = null;

		// Header id is the nav item id's hashCode, which getHeaderPosition and createFragment
		// later match against.
		final long headerId = item.id.hashCode();
		final String title = item.getTitle();
		final IconHeaderItem headerItem = new IconHeaderItem(headerId, title, item);

		// Clickable rows perform an action instead of opening a page; every other content type
		// becomes a PageRow built by the factory.
		switch(item.contentType){
			case APPS_MENU:
				row = createClickabeRow(headerItem,        view -> TvUtils.openAppsMenu(getActivity()));
				break;
			case DIVIDER:
				row = new DividerRow();
				break;
			case CUSTOM_APP:
				row = createCustomAppMenuRow(headerItem);
				break;
			case SEARCH:
				row = createClickabeRow(headerItem, view -> TvUtils.startSearch(getActivity()));
				break;
			case SETTINGS:
				row = createClickabeRow(headerItem, view -> ((SingleActivity) getActivity()).openDeviceSettings());
				break;
			case PARENTAL:
				// Any previous parental row is dropped and its receiver unregistered before a new
				// one replaces it; a null row (disabled parental) is not added.
				cleanupParentalRow();
				parentalRow = createParentalLockRow(managers.parental);
				row = parentalRow;
				break;
			case FULLSCREEN:
				// The fullscreen row uses the fixed HEADER_FULLSCREEN id instead of the nav item's
				// hash.
				IconHeaderItem fullscreenHeaderItem = new IconHeaderItem(HEADER_FULLSCREEN,
						getString(R.string.goto_fullscreen), R.drawable.ic_goto_fullscreen_selector);
				row = new GoFullscreenRow(fullscreenHeaderItem);
				break;
			default:
				row = new PageRow(headerItem);
				break;
		}

		if(row != null){
			acceptor.accept(row);
		}
	}

	private void handleLaunchIntent(){
		SingleActivity activity = (SingleActivity) getActivity();
		if(activity == null){
			return;
		}
		Intent intent = activity.getIntent();
		// The intent is reset to an empty one only when openContent handled it and it is not quick
		// settings; unhandled content goes to the activity's key-code handling.
		if(intent != null && intent.getData() != null){
			String currentContent = intent.getDataString();
			if(openContent(currentContent)){
				if(!CONTENT_SETTINGS_QUICK.equals(currentContent)){
					activity.setIntent(new Intent());
				}
			}else{
				activity.handleIntentWithKeyCode(intent);
			}
		}
	}

	public boolean openContent(String currentContent){
		SingleActivity activity = (SingleActivity) getActivity();
		if(activity == null){
			return false;
		}

		currentContent = currentContent.replaceAll(".*://", "");

		long headerId = -1;
		// Every handled target except home closes the headers after selection.
		boolean hide = true;
		switch(currentContent){
			case "content/home":
				headerId = getHeaderId(true, false, Stripe.ContentType.UNKNOWN);
				hide = false;
				break;
			case "content/livetv":
				// Live TV and settings act directly and leave headerId at -1, so they return
				// false.
				activity.handleGuideKeyPress();
				break;
			case "content/vod":
				headerId = getHeaderId(false, true, Stripe.ContentType.VOD);
				break;
			case "settings/quick":
			case "content/settings":
				navigateToProfileSettings();
				break;
			case "content/recordings":
				headerId = getHeaderId(false, false, Stripe.ContentType.RECORDINGS);
				break;
			default:
				ItvLog.w(TAG, "Can't handle intent data: " + currentContent);
				break;
		}

		int position = -1;
		// True only when the resolved header id is present in the adapter.
		if(headerId != -1){
			position = getHeaderPosition(headerId);
		}
		boolean result = position != -1;

		if(result){
			final boolean showHeaders = !hide;
			// Returns to the home screen with navigation shown before selecting the requested row.
			activity.popBackstackToHome();
			activity.showNavigation();

			if(getSelectedPosition() != position){
				setSelectedPosition(position, false);
			}

			getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				@Override
				public boolean onPreDraw(){
					// Removed first so it runs once; returning false skips this frame, and the
					// headers transition runs 300 ms later if still added.
					getView().getViewTreeObserver().removeOnPreDrawListener(this);

					getView().postDelayed(() -> {
						if(isAdded()){
							startHeadersTransition(showHeaders);
						}
					}, 300);
					return false;
				}
			});
		}

		return result;
	}

	/**
	 * Opens the headers and moves focus to the profile menu, if it exists.
	 */
	private void navigateToProfileSettings(){
		if(profileMenuView != null){
			startHeadersTransition(true);
			focusToProfileMenuView();
		}
	}

	/**
	 * Posted so focus is requested after pending layout, e.g. after the headers transition
	 * started.
	 */
	private void focusToProfileMenuView(){
		if(profileMenuView != null){
			profileMenuView.post(() -> {
				profileMenuView.requestFocus();
			});
		}
	}

	/**
	 * @param contentType row content type
	 * @return header id or -1 if no such-typed row exists
	 */
	private long getHeaderId(boolean visibleOnly, boolean enabledOnly, Stripe.ContentType contentType){
		// Reads the navigation from managers, so it needs session data to have loaded; returns the
		// first matching item's id hash or -1.
		NavItem navItem = NavItem.getByContentType(managers.configManager.getNavigation(), visibleOnly, enabledOnly, contentType);
		return navItem != null ? navItem.id.hashCode() : -1;
	}

	/**
	 * @param headerId some header id, e.g. hashcode of item.id or HEADER_*
	 * @return position in adapter or -1 if no such row or Row do not have headerId
	 */
	private int getHeaderPosition(long headerId){
		// Scans from the end, so with duplicate ids the last matching position is returned; rows
		// without a header, such as dividers, are skipped.
		for(int i = mRowsAdapter.size() - 1; i >= 0; i--){
			Row row = (Row) mRowsAdapter.get(i);
			HeaderItem header = row.getHeaderItem();
			if(header != null && header.getId() == headerId){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Starts SingleActivity with the content URI as intent data, which handleLaunchIntent later
	 * reads and passes to openContent.
	 */
	public static void openContent(Context activity, String contentId){
		Intent intent = new Intent(activity, SingleActivity.class);
		intent.setData(Uri.parse(contentId));
		activity.startActivity(intent);
	}

	public void setGoFullscreenRowEnabled(boolean enabled){
		if(mRowsAdapter == null){
			return;
		}

		GoFullscreenRow row = null;
		int position = 0;
		// Only the first GoFullscreenRow in the adapter is updated.
		for(; position < mRowsAdapter.size(); ++position){
			Object o = mRowsAdapter.get(position);
			if(o instanceof GoFullscreenRow){
				row = (GoFullscreenRow) o;
				break;
			}
		}

		if(row != null){
			if(enabled){
				row.setClickListener(goFullscreenListener);
			}else{
				// With the listener cleared, onHeaderSelected and getAdjacentRow treat the row as
				// skippable.
				row.setClickListener(null);
				int headerPosition = getHeaderPosition(row.getId());

				// If the fullscreen row is selected when it is disabled, selection moves to the
				// nearest usable row above it.
				if(getHeadersSupportFragment().getSelectedPosition() == headerPosition){
					setSelectedPosition(getAdjacentRow(headerPosition, MENU_NAVIGATING_UP), true);
				}

			}
			// Rebinds the row so its header reflects the enabled state.
			mRowsAdapter.notifyItemRangeChanged(position, 1);
		}
	}

	private View.OnClickListener goFullscreenListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			((SingleActivity) getActivity()).bringPlaybackToFront();
		}
	};

	Fragment createPurchaseFragment(NavigationPage navigationPage){
		Fragment fragment;
		if(navigationPage.purchasePageItem.isFullscreenTemplate()){
			//Fullscreen template
			fragment = FullscreenPurchasePageFragment.newInstance(navigationPage.purchasePageItem);
		}else{
			fragment = PurchasePageFragment.newInstance(listener,
					navigationPage.getStripes(),
					navigationPage.purchasePageItem);
		}
		return fragment;
	}


	public EpgFragment getEpgFragment(){
		return mPageRowFactory.lastCreatedFragment instanceof EpgFragment ? (EpgFragment) mPageRowFactory.lastCreatedFragment : null;
	}

	public VodStorefrontFragment getVodStorefrontFragment(){
		return mPageRowFactory.lastCreatedFragment instanceof VodStorefrontFragment ? (VodStorefrontFragment) mPageRowFactory.lastCreatedFragment : null;
	}

	/**
	 * Returns the current page if it is either kind of purchase page, else null.
	 */
	public Fragment getPurchasePageFragment(){
		PurchasePageFragment purchasePageFragment = mPageRowFactory.lastCreatedFragment instanceof PurchasePageFragment ? (PurchasePageFragment) mPageRowFactory.lastCreatedFragment : null;
		if(purchasePageFragment == null){
			FullscreenPurchasePageFragment fullscreenPurchasePageFragment = mPageRowFactory.lastCreatedFragment instanceof FullscreenPurchasePageFragment ? (FullscreenPurchasePageFragment) mPageRowFactory.lastCreatedFragment : null;
			if(fullscreenPurchasePageFragment != null){
				return fullscreenPurchasePageFragment;
			}
		}

		return purchasePageFragment;
	}

	public void onUserUpdated(UserAccountObject user){
		// Adds or removes the parental row when the account's parental setting changes, keeping
		// receiver registration in step with the row.
		if(managers.parental.isDisabled()){
			if(parentalRow != null){
				mRowsAdapter.remove(parentalRow);
				cleanupParentalRow();
			}
		}else if(parentalRow == null){
			parentalRow = createParentalLockRow(managers.parental);
			// Inserted before the last row.
			mRowsAdapter.add(mRowsAdapter.size() - 1, parentalRow);

			getActivity().registerReceiver(parentalRow.getParentalReceiver(),
					new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
			parentalReceiverRegistered = true;
		}

		updateProfileMenuView();
	}

	/**
	 * Looks the fragment up by TAG, so it only finds one added under that tag.
	 */
	public static HomeFragment getHomeFragment(FragmentManager fm){
		return (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
	}


	/**
	 * Unregisters the parental receiver and drops the parental row.
	 * Also called from {@link #onDestroyView}, so getActivity() is only used if it is still available.
	 */
	private void cleanupParentalRow(){
		if(parentalRow != null){
			if(parentalReceiverRegistered && getActivity() != null){
				getActivity().unregisterReceiver(parentalRow.getParentalReceiver());
			}
			parentalReceiverRegistered = false;
			parentalRow = null;
		}
	}

	/**
	 * Refreshes the current storefront once if any of its stripes is pay-per-view.
	 */
	public void invalidatePpvStripes(){
		VodStorefrontFragment vsf = mPageRowFactory.lastCreatedFragment instanceof VodStorefrontFragment ? (VodStorefrontFragment) mPageRowFactory.lastCreatedFragment : null;
		if(vsf != null){
			List<Stripe> stripes = vsf.getStripeList();
			if(stripes != null){
				for(Stripe stripe : stripes){
					if(stripe != null && stripe.contentType == Stripe.ContentType.PPV){
						vsf.refresh();
						break;
					}
				}
			}
		}
	}

	/**
	 * Back is delegated to the current page if it handles back itself; false leaves it to the
	 * caller.
	 */
	@Override
	public boolean handleBackKey(){
		Fragment mainFragment = getCurrentMainFragment();
		if(mainFragment instanceof BackNavigation){
			return ((BackNavigation) mainFragment).handleBackKey();
		}

		return false;
	}
}
