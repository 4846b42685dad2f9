/*
 * Shows a TV browse page with a row of up to ten posters, a row of filter chips with a pop-up
 * selector list, and an info panel and backdrop for the focused poster. At view creation, filter
 * groups and a default configuration are read from JSON assets. loadData then builds one promise,
 * either a stripe pager matched by English title or a group of search, filter, category and
 * channel pagers, tops it up with channel or VOD pagers when fewer than ten items arrive, and puts
 * the result into the poster adapter. Focusing a poster resolves its playable details and backdrop
 * and, after five seconds, a main-looper handler starts a preview in the shrunk shared video area.
 * Playback that was running before this page appeared is saved when the header menu hides and is
 * replayed on leaving, on opening details, or on destroy.
 */
package com.vallenex.itvfusion.tv.yourtv.topten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.GridLayoutManagers;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.palette.graphics.Palette;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.SearchContentProvider;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject;
import com.vallenex.android.backoffice.vod.ItvTrailerObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.cachers.ImageTagsHelper;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ListUtils;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Present;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.PromiseGroup;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.home.HeaderFragmentListener;
import com.vallenex.itvfusion.tv.yourtv.home.MainSecondaryPlaybackIndexListener;
import com.vallenex.itvfusion.tv.yourtv.player.ExtraStartPlaybackParams;
import com.vallenex.itvfusion.tv.yourtv.player.ExtraStopPlaybackParams;
import com.vallenex.itvfusion.tv.yourtv.player.PlayRequestData;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted inside a BrowseSupportFragment through MainFragmentAdapterProvider; the listener
 * interfaces let the host report header-menu transitions and index changes so in-app PiP can be
 * switched on or off.
 */
public class TopTenFragment extends BrandedSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider, Refreshable, HeaderFragmentListener, MainSecondaryPlaybackIndexListener {
	public static final String TAG = "TopTenFragment";

	/**
	 * Returned by getMainFragmentAdapter; onCreateView uses its host, when there is one, to hide
	 * the title and report that the view exists.
	 */
	private final BrowseSupportFragment.MainFragmentAdapter<TopTenFragment> mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);

	/**
	 * Set by newInstance, then replaced by the managers from ItvSession's home promise each time
	 * loadDefaultConfigData resolves.
	 */
	private ManagerHolder managers;
	/**
	 * Searched in loadData for a stripe whose English title equals a selector item's name.
	 */
	private List<Stripe> stripes;
	private ActionListener clickListener;
	private ImageView backgroundImage;
	private TopTenInfoView topTenInfoView;
	private FrameLayout infoView;
	private SurfaceView surfaceView;
	private View videoParent;
	private LinearLayout rowView;
	private BrowseFrameLayout posterView;
	private BrowseFrameLayout filterView;
	private BrowseFrameLayout filterSelector;
	private FrameLayout loading;
	/**
	 * Details resolved for the focused poster; cleared on each new poster selection and null until
	 * createPresentDetailsPromise delivers, so a click made before that falls back to the raw
	 * item.
	 */
	private CommonInfo playable;

	private VerticalGridPresenter.ViewHolder posterViewHolder;
	private VerticalGridPresenter.ViewHolder filterViewHolder;
	private VerticalGridPresenter.ViewHolder filterSelectorViewHolder;
	private LinearLayout filterSelectorLayout;
	private CustomObjectAdapter filterCustomListAdapter;
	private CustomObjectAdapter filterSelectorCustomListAdapter;
	private CustomObjectAdapter listCustomListAdapter;

	/**
	 * Selector item that drives loadData; null means the default configuration data is shown.
	 */
	private TopTenSelectorItem selectedItem;
	private String selectedFilterName;
	private List<CommonInfo> assetList = new ArrayList<>();
	private final List<TopTenSelectorGroup> filterGroup = new ArrayList<>();	//contain all the filter items that parsed from a JSON file
	/**
	 * One display name per filter group, at the same index as filterGroup; a selector click
	 * overwrites one slot with the chosen item's name, and initDefaultList restores every slot.
	 */
	private final List<String> defaultFilterList = new ArrayList<>();
	/**
	 * Items of the group currently shown in the selector pop-up; null until a chip is clicked or
	 * goToPosition runs.
	 */
	private List<TopTenSelectorItem> selectorItemList = null;
	/**
	 * True while the focused selector row has the same name as the list's last item, so D-pad down
	 * there closes the pop-up.
	 */
	private boolean lastElement = false;
	/**
	 * Index of the focused chip in defaultFilterList, or -1 when its name is not in the list.
	 */
	private int currentIndex;
	/**
	 * Selector row to restore after moving sideways to another chip; -1 means nothing is pending.
	 */
	private int currentSelection = -1;
	/**
	 * Chip whose selector was opened last, or -1; used to close the pop-up on a second click and
	 * to return focus to that chip after a reload.
	 */
	private int lastSelectedIndex = -1;
	private final List<TopTenItem> defaultData = new ArrayList<>();
	private int listSelectorLeftMargin;

	private TopTenFilterViewPresenter topTenFilterViewPresenter;
	private TopTenFilterSelectorViewPresenter topTenFilterSelectorViewPresenter;

	private Promise<List<?>> promise;
	/**
	 * Index in assetList of the last focused poster, used by selectPoster to scroll back to it.
	 */
	private int lastSelectedPosterPosition = 0;
	private PlaybackFragment playbackFragment;
	/**
	 * Holds data promises for the lifetime of the hosting activity.
	 */
	private Promise.Holder hopes;
	/**
	 * Set once the handler has started a preview; reset() reads it to decide whether to pause the
	 * player and hide the surface.
	 */
	private boolean startAutoPlay = false;
	private static final int AUTO_PLAY = 0;
	private static final int SHOW_PLAYBACK = 1;
	/**
	 * Cancelled and unsubscribed on every new poster selection, so an image for an earlier poster
	 * cannot paint over the current one.
	 */
	private Promise<ImagePromise.Result> backgroundImagePromise;
	private Promise.UICallback<ImagePromise.Result> backgroundImageCallback;
	private BroadcastReceiver parentalChangeReceiver;
	private List<CommonInfo> initialContent = new ArrayList<>();
	/**
	 * Saved once, the first time the header menu hides, and replayed by
	 * playLastRequestedBeforeTopTen.
	 */
	private PlayRequestData lastPlayRequestDataBeforeTop10;
	private boolean lastPlayRequestBeforeTop10Saved;
	/**
	 * Set by presentDetails; the next poster selection disables in-app PiP again and clears it.
	 */
	private boolean isFullscreenFragment = false;

	/**
	 * Runs on the main looper. AUTO_PLAY starts the preview for the object in msg.obj, and
	 * SHOW_PLAYBACK polls until that content is really playing before showing the surface.
	 */
	private final Handler autoPlayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			CommonInfo info = (CommonInfo) msg.obj;
			if (msg.what == AUTO_PLAY) {
				// The message was sent five seconds earlier, so the preview starts only if focus
				// is still in the poster row.
				if (posterView.hasFocus()) {
					int h = getResources().getDimensionPixelSize(R.dimen.top_ten_playback_height);
					int w = getResources().getDimensionPixelSize(R.dimen.top_ten_playback_width);
					// Shrinks the activity's shared video container to a box at the top end corner
					// for the preview.
					resize(w, h, Gravity.TOP | Gravity.END, videoParent);
					boolean autoPlay = true;
					if (info instanceof VodAsset) {
						VodAsset vod = (VodAsset) info;
						// A VOD asset with a trailer previews the trailer; otherwise the asset
						// itself is tried.
						autoPlay = vod.hasTrailer() ? startPlayback(vod.getTrailerPlayable(), true) : startPlayback(info, true);
					} else {
						autoPlay = startPlayback(info, true);
					}
					// startPlayback returns false for object types it cannot play, and then no
					// surface is shown.
					if (autoPlay) {
						startAutoPlay = true;
						autoPlayHandler.sendMessageDelayed(autoPlayHandler.obtainMessage(SHOW_PLAYBACK, playable), 100L);
					}
				}
			} else if (msg.what == SHOW_PLAYBACK) {
				// Shows the surface only once the curtain is not visible and the player's current
				// content id matches the requested one, which avoids showing a previous stream's
				// frame.
				if (videoParent.findViewById(R.id.curtain).getVisibility() != View.VISIBLE && playbackFragment.getCurrentPlayback() != null &&
				    playbackFragment.getCurrentPlayback().getContentId().equals(info.getContentId())) {
					surfaceView.setVisibility(View.VISIBLE);
				} else {
					// Checks again every 100 ms; polling ends only when the condition holds or
					// when reset or onStop remove the messages.
					autoPlayHandler.sendMessageDelayed(autoPlayHandler.obtainMessage(SHOW_PLAYBACK, playable), 100L);
				}
			}
		}
	};

	/**
	 * Fields are assigned directly, so this factory must be used rather than the constructor:
	 * onCreateView reads managers and stripes straight away.
	 */
	public static TopTenFragment newInstance(ManagerHolder managers, ActionListener clickListener, List<Stripe> stripes) {
		TopTenFragment fragment = new TopTenFragment();
		fragment.managers = managers;
		fragment.clickListener = clickListener;
		fragment.stripes = stripes;
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Promises held here are tied to the activity obtained when the fragment is created.
		hopes = new Promise.Holder(Promise.Fragile.from(getActivity()));
		parentalChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes only for the parental-change action with PARENTAL_LOCKED true; an
				// intent without that extra counts as true.
				if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(intent.getAction()) && intent.getBooleanExtra("PARENTAL_LOCKED", true)) {
					refresh();
				}
			}
		};
		// Clears static state kept by the page factories, so a new instance does not continue an
		// earlier instance's random or recent picks.
		resetLocalCache();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.top_ten_layout, container, false);
		backgroundImage = rootView.findViewById(R.id.background_image);
		infoView = rootView.findViewById(R.id.info_view);
		rowView = rootView.findViewById(R.id.row_view);
		filterSelector = rootView.findViewById(R.id.filter_selector);
		filterSelectorLayout = rootView.findViewById(R.id.filter_selector_layout);
		loading = rootView.findViewById(R.id.loading_progress);
		// Uses Palette's light vibrant color, or gray_40 when none is found, as the backdrop
		// behind the FIT_CENTER image; a failed load leaves the cleared backdrop in place.
		backgroundImageCallback = new Promise.UICallback<ImagePromise.Result>(this) {
			@Override
			protected void onArrival(ImagePromise.Result result) {
				if (result.bitmap != null) {
					final Bitmap b = result.bitmap;
					Palette p = Palette.from(b).generate();
					final int color = p.getLightVibrantColor(getResources().getColor(R.color.gray_40));
					backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					backgroundImage.setImageBitmap(b);
					backgroundImage.setBackgroundColor(color);
				}
			}

			@Override
			protected void onError(Exception e) {

			}
		};
		surfaceView = rootView.findViewById(R.id.video_surface);
		// The video container and playback fragment belong to the activity, so this cast requires
		// SingleActivity as host.
		videoParent = ((SingleActivity) getActivity()).getVideoParent();
		setupInfoView();
		setupRowView();
		// Must run before any load: it fills filterGroup and defaultFilterList, and
		// generateDefaultData fills defaultData; both read managers.sessionData.
		generateFilters();
		generateDefaultData();
		// Null when the fragment is not inside a BrowseSupportFragment, in which case no title or
		// view-created call is made.
		BrowseSupportFragment.FragmentHost fragmentHost = getMainFragmentAdapter().getFragmentHost();
		if (fragmentHost != null) {
			fragmentHost.showTitleView(false);
			fragmentHost.notifyViewCreated(getMainFragmentAdapter());
		}
		playbackFragment = ((SingleActivity) getActivity()).getPlaybackFragment();
		return rootView;
	}

	private void setupInfoView() {
		topTenInfoView = new TopTenInfoView(infoView);
	}

	/**
	 * Builds three grids in order: a ten-column poster row, a five-column chip row, and a
	 * one-column selector list inside the pop-up.
	 */
	private void setupRowView() {
		posterView = new BrowseFrameLayout(getContext());
		filterView = new BrowseFrameLayout(getContext());
		int gridHeight = getResources().getDimensionPixelSize(R.dimen.top_ten_poster_row_height);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight, 1f);
		posterView.setLayoutParams(layoutParams);

		VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false);
		// Ten columns let all ten posters sit in a single row.
		gridPresenter.setNumberOfColumns(10);
		gridPresenter.setShadowEnabled(false);
		gridPresenter.enableChildRoundedCorners(false);
		posterViewHolder = gridPresenter.onCreateViewHolder(posterView);
		int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.top_ten_stripe_vertical_space);
		posterViewHolder.getGridView().setHorizontalSpacing(verticalSpacing);
		listCustomListAdapter = new CustomObjectAdapter(new TopTenAssetViewPresenter(getContext(), Promise.Fragile.from(TopTenFragment.this)));
		gridPresenter.onBindViewHolder(posterViewHolder, listCustomListAdapter);
		posterView.addView(posterViewHolder.view);
		// Down moves focus to the chip nearest the focused poster, stopping the preview and
		// restoring the full-size video area.
		posterView.setOnDispatchKeyListener((view, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				selectFilter();
				reset(true, true);
				filterView.requestFocus();
				return true;
			}
			// && binds tighter than ||, so this is Left on the first poster or Back anywhere; it
			// returns false below so the key still reaches the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
					 posterViewHolder.getGridView().getSelectedPosition() == 0 || (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)) {
				reset(true, true);
				playLastRequestedBeforeTopTen();
			}
			return false;
		});
		// Each poster focus cancels the preview, clears the backdrop, then starts a new details,
		// image and auto-play chain for that poster.
		gridPresenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
			if (item == null) return;
			if (isFullscreenFragment) {
				((SingleActivity) getActivity()).disableInappPip(true);
				isFullscreenFragment = false;
			}
			// Pauses the preview but keeps the small video box, since another preview may follow
			// on this row.
			reset(true, false);
			playable = null;
			CommonInfo info = (CommonInfo) item;
			// Returns -1 when the item is not in assetList.
			lastSelectedPosterPosition = assetList.indexOf(info);
			backgroundImage.setImageBitmap(null);
			backgroundImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if (backgroundImagePromise != null) {
				backgroundImagePromise.cancel();
				backgroundImagePromise.unsubscribe(backgroundImageCallback);
				backgroundImagePromise = null;
			}
			// When details arrive they become playable and re-arm the five-second AUTO_PLAY timer,
			// so only the poster that keeps focus starts a preview.
			backgroundImagePromise = managers.edge.createPresentDetailsPromise(info).also(playable -> {
				this.playable = playable;
				autoPlayHandler.removeMessages(AUTO_PLAY);
				autoPlayHandler.sendMessageDelayed(autoPlayHandler.obtainMessage(AUTO_PLAY, playable), 5000L);
				// Requests the S_DESC image and passes the DETAILS-usage request as the second
				// argument of then, both sized to the backdrop view.
				Promise p = UIUtils.makeImagePromise(info, ImageUsage.S_DESC, backgroundImage.getWidth(), backgroundImage.getHeight(),false,
					ImageTagsHelper.getMandatoryTagsBackgroundVODForATV(), ImageTagsHelper.getOptionalTagsBackgroundVODForATV(), false).then(Promise.IDENTITY_TRANSFORMER,
						UIUtils.makeImagePromise(info, ImageUsage.DETAILS, backgroundImage.getWidth(), backgroundImage.getHeight(),false,
								ImageTagsHelper.getMandatoryTagsPosterVODForATV(), ImageTagsHelper.getOptionalTagsPosterVODForATV(), false));
				// Series and seasons start the chain from ImageUtils.getBgPromise on the resolved
				// playable, with p passed as the second argument of then.
				if (item instanceof ItvVodSeriesObject || item instanceof ItvTvSeasonObject) {
					return ImageUtils.getBgPromise(managers, playable, getResources().getDisplayMetrics())
							.then(Promise.IDENTITY_TRANSFORMER, p);
				} else {
					return p;
				}
			});
			backgroundImagePromise.subscribe(backgroundImageCallback);
			// The info panel is updated at once, without waiting for the details promise.
			topTenInfoView.update(((CommonInfo) item));
		});
		// Keeps a running preview going but restores full-size video, then plays the resolved
		// details, the raw item, or the details of a resolved series or season, opening the
		// details screen when nothing can be played.
		gridPresenter.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
			reset(false, true);
			if (playable != null) {
				// startPlayback returns false only for types other than VOD asset, TV asset and
				// trailer.
				if (!startPlayback(playable, false)) {
					presentDetails((CommonInfo) item);
				}
			} else {
				CommonInfo info = (CommonInfo)item;
				if (!startPlayback(info, false)) {
					if (!(item instanceof ItvVodSeriesObject) && !(item instanceof ItvTvSeasonObject)) {
						presentDetails(info);
					} else {
						// resolve the playable details of a series or season first
						managers.edge.createPresentDetailsPromise(info).subscribe(new Promise.UICallback<VideoDetails>(getActivity()) {
							@Override
							protected void onArrival(VideoDetails videoDetails) {
								if (!startPlayback(videoDetails, false)) {
									presentDetails((CommonInfo) item);
								}
							}

							@Override
							protected void onError(Exception e) {
								presentDetails((CommonInfo) item);
							}
						});
						return;
					}
				}
			}
		});
		rowView.addView(posterView);
		LinearLayout.LayoutParams filterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		filterLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		filterLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.top_ten_filters_top_margin), 0, getResources().getDimensionPixelSize(R.dimen.top_ten_filters_bottom_margin));
		filterView.setLayoutParams(filterLayoutParams);
		VerticalGridPresenter filterGridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
		// Five columns; the selector's right-key handling also treats index 4 as the last chip.
		filterGridPresenter.setNumberOfColumns(5);
		filterGridPresenter.setShadowEnabled(false);
		filterGridPresenter.enableChildRoundedCorners(false);
		filterViewHolder = filterGridPresenter.onCreateViewHolder(filterView);
		int verticalFilterSpacing = getResources().getDimensionPixelSize(R.dimen.top_ten_filters_vertical_space);
		filterViewHolder.getGridView().setHorizontalSpacing(verticalFilterSpacing);
		topTenFilterViewPresenter = new TopTenFilterViewPresenter();
		filterCustomListAdapter = new CustomObjectAdapter(topTenFilterViewPresenter);
		filterGridPresenter.onBindViewHolder(filterViewHolder, filterCustomListAdapter);
		filterView.addView(filterViewHolder.view);
		// Keeps focus inside the chip row at both ends, sends Up to the open pop-up or else back
		// to the posters, and lets Back pass through after clearing lastSelectedIndex.
		filterView.setOnDispatchKeyListener((view, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (filterSelectorLayout.getVisibility() == View.GONE) {
					// Clearing this stops the next data arrival from pulling focus back to the
					// chip row.
					lastSelectedIndex = -1;
					selectPoster();
					posterView.requestFocus();
				} else {
					filterSelectorLayout.requestFocus();
				}
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentIndex == 0) {
				// Re-requesting focus on the row itself consumes the key, so focus does not leave
				// at the ends.
				filterView.requestFocus();
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && currentIndex == defaultFilterList.size() - 1) {
				filterView.requestFocus();
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				lastSelectedIndex = -1;
			}
			return false;
		});
		//select any filter changes the list
		filterGridPresenter.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
			if (this.filterSelectorLayout.getVisibility() != View.GONE && lastSelectedIndex == currentIndex) {	//remove the screen if same item was selected again
				filterSelectorViewHolder.getGridView().setSelectedPosition(0);
				toggleBubble(false);
				filterView.requestFocus();
				return;
			}
			if (this.filterSelectorLayout.getVisibility() != View.GONE) {
				this.filterSelectorLayout.setVisibility(View.GONE);
			}
			// Cleared before moving the pop-up, so the previous group's rows are not shown at the
			// new place.
			filterSelectorCustomListAdapter.clear();
			calculateSelectorLocation(itemViewHolder.view);
			setSelectorLocation();
			// When currentIndex is -1, selectorItemList keeps its previous group.
			if (currentIndex != -1) {
				selectorItemList = filterGroup.get(currentIndex).getItems();
			}
			lastSelectedIndex = currentIndex;
			updateSelectorList();
			toggleBubble(true);
			filterSelectorLayout.requestFocus();
			// Posted so the row is chosen after the adapter has laid out the new rows: the row of
			// the current selectedItem if it belongs to this group, else the first row.
			filterSelector.post(() -> {
				//when item choose from Selector Bar and returned to filter bar - keep selected item by view holder position
				int selectorPosition;
				if (selectedItem != null && selectorItemList.contains(selectedItem)) {
					selectorPosition = selectorItemList.indexOf(selectedItem);
				} else {
					selectorPosition = 0;
				}
				filterSelectorViewHolder.getGridView().setSelectedPosition(selectorPosition);
			});
		});
		// Tracks the focused chip, moves the pop-up under it, and after layout applies any row
		// carried over from a sideways move.
		filterGridPresenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
			selectedFilterName = (String) item;
			currentIndex = defaultFilterList.indexOf(selectedFilterName);
			calculateSelectorLocation(itemViewHolder.view);
			setSelectorLocation();
			itemViewHolder.view.post(() -> {
				if (currentSelection != -1) {
					// Clamped when the new group is shorter: carrying row 4 into a three-item
					// group gives 4 >= 3, so row 0 is used.
					if (currentSelection >= selectorItemList.size()) currentSelection = 0;
					filterSelectorViewHolder.getGridView().setSelectedPosition(currentSelection);
					currentSelection = -1;
				}
			});
		});
		rowView.addView(filterView);
		// One column with scrolling switched off and the window aligned to the high edge;
		// updateSelectorList sizes the view to fit every row.
		VerticalGridPresenter selectorGridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
		selectorGridPresenter.setNumberOfColumns(1);
		selectorGridPresenter.setShadowEnabled(false);
		selectorGridPresenter.enableChildRoundedCorners(false);
		filterSelectorViewHolder = selectorGridPresenter.onCreateViewHolder(filterSelector);
		filterSelectorViewHolder.getGridView().setVerticalSpacing(0);
		filterSelectorViewHolder.getGridView().setItemAnimator(null);
		filterSelectorViewHolder.getGridView().setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
		GridLayoutManagers.setDisableScrolling(filterSelectorViewHolder.getGridView().getLayoutManager(), true);
		topTenFilterSelectorViewPresenter = new TopTenFilterSelectorViewPresenter();
		filterSelectorCustomListAdapter = new CustomObjectAdapter(topTenFilterSelectorViewPresenter);
		selectorGridPresenter.onBindViewHolder(filterSelectorViewHolder, filterSelectorCustomListAdapter);
		// Compared by name with the list's last item, so D-pad down on that row closes the pop-up.
		selectorGridPresenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> lastElement = ((TopTenSelectorItem) item).getName().equals(selectorItemList.get(selectorItemList.size() - 1).getName()));
		// Hides the pop-up, shows the chosen item's name on its chip, highlights it with the
		// item's colors, and reloads with the cache reset.
		selectorGridPresenter.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
			toggleBubble(false);
			// Looked up before initDefaultList, because a chip showing an earlier chosen name
			// would not be found once the group names are restored; this also means only one chip
			// at a time shows a chosen name.
			int selectedIndex = defaultFilterList.indexOf(selectedFilterName);
			initDefaultList();
			defaultFilterList.set(selectedIndex, ((TopTenSelectorItem) item).getName());
			topTenFilterViewPresenter.setSelected(((TopTenSelectorItem) item).getName(), ((TopTenSelectorItem) item).getBackgroundColor(),
					((TopTenSelectorItem) item).getTextColor());
			loadData((TopTenSelectorItem) item, true, false);
		});

		// Inside the pop-up, Left and Right jump to the neighbouring chip's group and keep the
		// current row in currentSelection; Down on the last row and Back close it.
		filterSelector.setOnDispatchKeyListener((view, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && lastElement) {
				toggleBubble(false);
				filterView.requestFocus();
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (currentIndex == 0) return true;
				currentSelection = filterSelectorViewHolder.getGridView().getSelectedPosition();
				// Reached only when currentIndex is above 0, so this gives currentIndex - 1; the
				// clamp to 0 never changes it.
				lastSelectedIndex = currentIndex - 1 > 0 ? currentIndex - 1 : 0;
				goToPosition(lastSelectedIndex);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (currentIndex == 4) return true;
				currentSelection = filterSelectorViewHolder.getGridView().getSelectedPosition();
				// Clamps to the last chip index.
				lastSelectedIndex = currentIndex + 1 < defaultFilterList.size() ? currentIndex + 1 : defaultFilterList.size() - 1;
				goToPosition(lastSelectedIndex);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				toggleBubble(false);
				filterView.requestFocus();
				return true;
			}
			return false;
		});
		filterSelector.addView(filterSelectorViewHolder.view);
	}

	/**
	 * Fades the pop-up in or out over 200 ms; needs the fragment's root view to exist.
	 */
	private void toggleBubble(boolean show) {
		Transition transition = new Fade();
		transition.setDuration(200);
		transition.addTarget(filterSelectorLayout);
		TransitionManager.beginDelayedTransition((ViewGroup) getView(), transition);
		filterSelectorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Setting the chip row's selection also fires its selection listener, which places the pop-up
	 * and applies currentSelection after layout.
	 */
	private void goToPosition(int position) {
		selectedFilterName = defaultFilterList.get(position);
		selectorItemList = filterGroup.get(position).getItems();
		updateSelectorList();
		filterViewHolder.getGridView().setSelectedPosition(position);
		filterSelectorLayout.requestFocus();
	}

	@Override
	public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
		return mMainFragmentAdapter;
	}

	/**
	 * Refreshes on every resume; the receiver registered here is unregistered in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		if (getActivity() != null) {
			getActivity().registerReceiver(parentalChangeReceiver, new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(parentalChangeReceiver);
		}
	}

	/**
	 * reset, or the first call, shows the spinner and clears factory caches. A new or different
	 * item, or applySelectedFilter, loads that item through a matching stripe or its own entries;
	 * every other case falls back to the default configuration.
	 */
	private void loadData(TopTenSelectorItem selectorItem, boolean reset, boolean applySelectedFilter) {
		if (promise == null || reset) {
			showLoading();
			resetLocalCache();
		}
		Stripe stripe = null;
		// Stays true when no stripe title matches the item name, meaning the item's own entries
		// are loaded.
		boolean hasTranslation = true;
		if (selectorItem != null && (this.selectedItem == null || !selectorItem.getName().equals(this.selectedItem.getName()) || applySelectedFilter)) {
			this.selectedItem = selectorItem;
			for (int i = 0; i < stripes.size(); i++) {
				if (selectorItem.getName().equals(stripes.get(i).getTitleForLanguageCode("en"))) {
					stripe = stripes.get(i);
					hasTranslation = false;
					break;
				}
			}
			if (hasTranslation) {
				// The first also unwraps the pair to its list; a LiveTV item with fewer than ten
				// results keeps them in initialContent and asks for channels to top up.
				promise = loadDefaultConfigData(selectorItem.getItems()).also(pair -> Promise.forValue(pair.second))
						.also(result -> {
							if (selectorItem.getName().equalsIgnoreCase("LiveTV") && result.size() < 10) {
								initialContent = new ArrayList<>(result);
								return makeFallbackChannelPromise();
							}
							return Promise.forValue(result);
						});
			} else {
				PagerPromise pager = stripe.getPagingPromise();
				// A matched stripe is paged ten at a time and used as it is, without a top-up.
				pager.setPageSize(10);
				promise = pager;
			}
		} else {
			// Reached when selectorItem is null, or when it has the current item's name and
			// applySelectedFilter is false.
			this.selectedItem = null;
			topTenFilterViewPresenter.setSelected(null, null, null);
			topTenFilterSelectorViewPresenter.setSelected(null);
			initDefaultList();
			// Fewer than ten default items are kept in initialContent and topped up with channel
			// and VOD results.
			promise = loadDefaultConfigData(defaultData).also(pair -> Promise.forValue(pair.second)).also(result -> {
				if (result.size() < 10) {
					initialContent = new ArrayList<>(result);
					return makeFallbackDefaultPromise();
				}
				return Promise.forValue(result);
			});
		}
		// Merges any top-up into the list, truncates it to ten, and updates posters and chip
		// names; an empty filtered result reloads the defaults.
		Promise.UICallback<List<?>> subscriber = new Promise.UICallback<List<?>>(this) {
			@Override
			protected void onArrival(List<?> data) {
				//apply the modified list on the UI (if needed)
				if (data.isEmpty()) {
					// An empty default load is final; only an empty filtered load falls back to the defaults.
					if (selectedItem != null) {
						loadData(null, true, false);
					} else {
						hideLoading();
					}
				} else {
					// Keeps the first results in order and appends unseen top-up items until there
					// are ten: six first items plus eight new ones gives 6 + 4 = 10.
					if (!initialContent.isEmpty()) {
						//merge the lists
						for (Object newItem : data) {
							if (!initialContent.contains(newItem)) {
								initialContent.add((CommonInfo) newItem);
							}
							if (initialContent.size() == 10) break;
						}
						assetList = new ArrayList<>(initialContent);
						// Emptied so the next arrival is not merged with this load's items.
						initialContent = new ArrayList<>();
					} else {
						// Without a top-up, only the first ten items are kept.
						assetList = new ArrayList<>((List<CommonInfo>) (data.size() >= 10 ? data.subList(0, 10) : data));
					}
					listCustomListAdapter.replaceAll(assetList, true);
					// Chip names are pushed again because a selector click may have renamed one.
					filterCustomListAdapter.replaceAll(defaultFilterList);
					// After a selector-driven reload, focus goes back to the chip that was used
					// and the poster row's selection returns to its first item.
					if (lastSelectedIndex != -1) {
						filterView.requestFocus();
						filterViewHolder.view.post(() -> {
							posterViewHolder.getGridView().setSelectedPosition(0);
							filterViewHolder.getGridView().setSelectedPosition(lastSelectedIndex);
						});
					}
					hideLoading();
				}
			}

			@Override
			protected void onError(Exception error) {
				hideLoading();
			}
		};
		hopes.hold(promise).subscribeRecurring(subscriber);
	}

	/**
	 * Hides the preview surface, stops playback only when the header menu is hidden and the main
	 * view is in front, then reloads the current item without resetting the cache.
	 */
	@Override
	public void refresh() {
		surfaceView.setVisibility(View.GONE);
		SingleActivity activity = (SingleActivity) getActivity();
		if (!activity.isShowingHeadersMenu() && activity.isMainViewToFront()) {
			stopPlayback();
		}
		loadData(selectedItem, false, true);
	}

	/**
	 * Sizes the buffer from available() and reads once; any IO or JSON error yields an empty
	 * array, which leaves the chip row empty.
	 */
	private JSONArray loadFilters() {
		try (InputStream is = getContext().getAssets().open("top_ten_filters.json")) {
			byte[] b = new byte[is.available()];
			is.read(b);
			return new JSONObject(new String(b, "UTF-8")).getJSONArray("filters");
		} catch (IOException | JSONException e) {
			return new JSONArray();
		}
	}

	private JSONArray loadDefault() {
		try (InputStream is = getContext().getAssets().open("top_ten_default_configuration.json")) {
			byte[] b = new byte[is.available()];
			is.read(b);
			return new JSONObject(new String(b, "UTF-8")).getJSONArray("items");
		} catch (IOException | JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Groups without items are dropped, so filterGroup indexes can differ from positions in the
	 * JSON; malformed entries are skipped.
	 */
	private void generateFilters() {
		JSONArray filterJson = loadFilters();
		if (filterJson.length() > 0) {
			for (int i = 0; i < filterJson.length(); i++) {
				try {
					// Only filter groups with at least one filter are added to the filter group list.
					TopTenSelectorGroup filterGroupItem = new TopTenSelectorGroup(filterJson.getJSONObject(i), managers.sessionData);
					if (filterGroupItem.getItems().size() > 0) {
						filterGroup.add(filterGroupItem);
					}
				} catch (JSONException e) {
				}
			}
		}
		initDefaultList();
	}

	/**
	 * Only entries that report themselves active go into defaultData; malformed entries are
	 * skipped.
	 */
	private void generateDefaultData() {
		JSONArray defaultJson = loadDefault();
		if (defaultJson.length() > 0) {
			for (int i = 0; i < defaultJson.length(); i++) {
				try {
					TopTenItem topTenItem = new TopTenItem(defaultJson.getJSONObject(i), managers.sessionData);
					if (topTenItem.isActive()) {
						defaultData.add(topTenItem);
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Rebuilds every chip name from its group, undoing any name set by a selector click.
	 */
	private void initDefaultList() {
		defaultFilterList.clear();
		for (int i = 0; i < filterGroup.size(); i++) {
			defaultFilterList.add(filterGroup.get(i).getFilterName());
		}
	}

	/**
	 * Takes the chip's screen x plus half its focused-rect width, minus 130 px: a chip at x 400
	 * with a 200 px rect gives 400 + 100 - 130 = 370.
	 */
	private void calculateSelectorLocation(View view) {
		Rect rect = new Rect();
		view.getFocusedRect(rect);
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		listSelectorLeftMargin = (pos[0] + rect.right / 2) - 130;
	}

	/**
	 * Changes the existing layout params object of the pop-up.
	 */
	private void setSelectorLocation() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterSelectorLayout.getLayoutParams();
		layoutParams.setMargins(listSelectorLeftMargin, layoutParams.bottomMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Waits for the session's home managers, stores them, and builds one promise per entry
	 * according to its type and source; entries of any other type add nothing. The group is joined
	 * by combine(managers).
	 */
	public Promise<Pair<ManagerHolder, List<CommonInfo>>> loadDefaultConfigData(List<TopTenItem> configData) {
		return hopes.hold(ItvSession.getInstance().home()).also(managers -> {
			this.managers = managers;
			List<Promise<List<CommonInfo>>> data = new ArrayList<>();
			for (TopTenItem l : configData) {
				if (l.getType().equals(TopTenItem.TopTenType.SEARCH)) {
					// A VOD source searches VOD objects; any other source searches live TV.
					ItvParentObject[] searchables = this.managers.search.getSearchables(l.getUrl(), searchKeyPrefix, l.getSource().equals(TopTenItem.TopTenSource.VOD) ? ItvObjectType.VOD : ItvObjectType.LIVE_TV);
					for (ItvParentObject searchable : searchables) {
						searchable.getPagingPromise().setPageSize(10);
						// Each searchable pages ten at a time, and its results are filtered on the
						// CPU bus.
						data.add(searchable.getPagingPromise().then(this.managers.itvSession.getBus().cpu, event -> SearchContentProvider.filterTVSources(this.managers, (List<CommonInfo>) event, true)));
					}
				} else if (l.getType().equals(TopTenItem.TopTenType.FILTER)) {
					if (l.getSource().equals(TopTenItem.TopTenSource.RANDOM)) {
						TopTenPromiseUtils.RandomVodPageFactory pageFactory = new TopTenPromiseUtils.RandomVodPageFactory(this.managers.itvSession, new VodStorefrontManager.VodStorefrontFilterStripe(l.getUrl(), -1,
								"", VodStorefrontManager.StripeType.FILTER));
						PagerPromise pager = new PagerPromise<>(this.managers.itvSession, pageFactory);
						data.add(pager);
					} else {
						// The URL's filter ids are turned into storefront filter items before
						// building the pager.
						data.add(getFilterPromise(l.getUrl(), getAppliedFilters(l.getUrl())).then(this.managers.itvSession.getBus().cpu, VodFilterResult::getFilteredVodList));
					}
				} else if (l.getType().equals(TopTenItem.TopTenType.CATEGORY)) {
					PagerPromise.CategoryGOPPageFactory pageFactory = new PagerPromise.CategoryGOPPageFactory(this.managers.itvSession, new VodStorefrontManager.VodStorefrontCategoryStripe(l.getUrl(), -1,
							l.getSource().equals(TopTenItem.TopTenSource.CONTINUE_WATCHING) ? VodStorefrontManager.StripeType.BOOKMARK : VodStorefrontManager.StripeType.RECOMMENDATIONS));
					PagerPromise pager = new PagerPromise<>(this.managers.itvSession, pageFactory);
					pager.setPageSize(10);
					data.add(pager.then(this.managers.itvSession.getBus().cpu, (Functions.F1<List<CommonInfo>, VodFilterResult>) VodFilterResult::getFilteredVodList));
				} else if (l.getType().equals(TopTenItem.TopTenType.CHANNEL)) {
					PagerPromise.CategoryPageFactory pageFactory;
					if (l.getSource().equals(TopTenItem.TopTenSource.RANDOM)) {
						pageFactory = new TopTenPromiseUtils.RandomChannelPageFactory(this.managers.itvSession, new ItvParentObject());
					} else if (l.getSource().equals(TopTenItem.TopTenSource.CATCHUP)) {
						pageFactory = new TopTenPromiseUtils.CatchupChannelPageFactory(this.managers.itvSession, new ItvParentObject());
					} else {
						pageFactory = new TopTenPromiseUtils.RecentlyWatchedChannelPageFactory(this.managers.itvSession, new ItvParentObject());
					}
					PagerPromise pager = new PagerPromise<>(this.managers.itvSession, pageFactory);
					data.add(pager);
				}
			}
			return new PromiseGroup<>(combine(this.managers), data);
		});
	}

	/**
	 * Top-up for a LiveTV item: a single channel pager joined by combine().
	 */
	private Promise<List<?>> makeFallbackChannelPromise() {
		List<Promise<List<CommonInfo>>> promises = new ArrayList<>();
		promises.add(getChannelPromise());
		return new PromiseGroup<>(combine(), promises);
	}

	/**
	 * Adds channels when the session has live TV and an unfiltered VOD pager when it has VOD; with
	 * neither, the group has no promises.
	 */
	private Promise<List<?>> makeFallbackDefaultPromise() {
		List<Promise<List<CommonInfo>>> promises = new ArrayList<>();
		if (this.managers.sessionData.hasLiveTv()) {
			promises.add(getChannelPromise());
		}
		if (this.managers.sessionData.hasVod()) {
			promises.add(getFilterPromise("", new ArrayList<VodFilterItem>()).then(this.managers.itvSession.getBus().cpu, VodFilterResult::getFilteredVodList));
		}
		return new PromiseGroup<>(combine(), promises);
	}

	private PagerPromise<List<CommonInfo>> getChannelPromise() {
		TopTenPromiseUtils.ChannelPageFactory pageFactory = new TopTenPromiseUtils.ChannelPageFactory(this.managers.itvSession, new ItvParentObject());
		return new PagerPromise<>(this.managers.itvSession, pageFactory);
	}

	/**
	 * Pages ten results at a time for the given stripe URL and filters.
	 */
	private PagerPromise<VodFilterResult> getFilterPromise(String url, List<VodFilterItem> filterItems) {
		PagerPromise.VodFilterPageFactory pageFactory = new PagerPromise.VodFilterPageFactory(this.managers.itvSession,
				new VodStorefrontManager.VodStorefrontFilterStripe(url, -1, "", VodStorefrontManager.StripeType.FILTER), filterItems);
		PagerPromise<VodFilterResult> pager = new PagerPromise<>(this.managers.itvSession, pageFactory);
		pager.setPageSize(10);
		return pager;
	}

	/**
	 * Filter ids named in the URL that the storefront manager cannot find, or every id when there
	 * is no manager, are left out.
	 */
	private List<VodFilterItem> getAppliedFilters(String url) {
		List<VodFilterItem> appliedFilterList = new ArrayList<>();
		List<String> hintFilterNames = VodStorefrontManager.VodStorefrontFilterStripe.getFilterIds(url);
		for (String filterName : hintFilterNames) {
			if (managers.vodStorefrontManager != null) {
				VodFilterItem filterItem = managers.vodStorefrontManager.findFilterByName(filterName);
				if (filterItem != null) {
					appliedFilterList.add(filterItem);
				}
			}
		}
		return appliedFilterList;
	}

	/**
	 * Reads each future in order, skips those that fail, merges the lists with
	 * ListUtils.combineLists and returns them paired with the given managers as an already
	 * finished Present.
	 */
	private static Functions.FN<Future<Pair<ManagerHolder, List<CommonInfo>>>, Future<List<CommonInfo>>> combine(ManagerHolder managers) {
		return futures -> {
			final List<List<CommonInfo>> lists = new ArrayList<>(futures.length);
			for (Future<List<CommonInfo>> future : futures) {
				try {
					lists.add(future.get());
				} catch (Exception e) {
					// skip exception
				}
			}
			final List<CommonInfo> combined = ListUtils.combineLists(1, lists);
			return new Present<>(Pair.create(managers, combined));
		};
	}

	/**
	 * Same joining as above but without managers, for the top-up promises.
	 */
	private static Functions.FN<Future<List<?>>, Future<List<CommonInfo>>> combine() {
		return futures -> {
			final List lists = new ArrayList(futures.length);
			for (Future<List<CommonInfo>> future : futures) {
				try {
					lists.add(future.get());
				} catch (Exception e) {
					// skip exception
				}
			}
			final List combined = ListUtils.combineLists(1, lists);
			return new Present<>(combined);
		};
	}

	/**
	 * Resets static state in all five page factories; called on creation and on each reset load.
	 */
	private void resetLocalCache() {
		TopTenPromiseUtils.RandomChannelPageFactory.reset();
		TopTenPromiseUtils.RecentlyWatchedChannelPageFactory.reset();
		TopTenPromiseUtils.RandomVodPageFactory.reset();
		TopTenPromiseUtils.CatchupChannelPageFactory.reset();
		TopTenPromiseUtils.ChannelPageFactory.reset();
	}

	/**
	 * Sizes the pop-up to rows times item height and chooses an alignment offset by count: 5 rows
	 * 10%, 4 rows 13%, 3 rows 17%, 2 rows 25%, any other count 50%. Three 60 px rows give a 180 px
	 * view at 17%.
	 */
	private void updateSelectorList() {
		filterSelectorCustomListAdapter.replaceAll(selectorItemList);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterSelectorViewHolder.view.getLayoutParams();
		layoutParams.height = selectorItemList.size() * getResources().getDimensionPixelSize(R.dimen.top_ten_filters_list_item_height);
		layoutParams.gravity = Gravity.CENTER;
		filterSelectorViewHolder.view.setLayoutParams(layoutParams);
		if (selectorItemList.size() == 5) {
			filterSelectorViewHolder.getGridView().setWindowAlignmentOffsetPercent(10f);
		} else if (selectorItemList.size() == 4) {
			filterSelectorViewHolder.getGridView().setWindowAlignmentOffsetPercent(13f);
		} else if (selectorItemList.size() == 3) {
			filterSelectorViewHolder.getGridView().setWindowAlignmentOffsetPercent(17f);
		} else if (selectorItemList.size() == 2) {
			filterSelectorViewHolder.getGridView().setWindowAlignmentOffsetPercent(25f);
		} else {
			filterSelectorViewHolder.getGridView().setWindowAlignmentOffsetPercent(50f);
		}
		if (selectedItem != null) {
			topTenFilterSelectorViewPresenter.setSelected(selectedItem.getName());
		}
	}

	private static final String searchKeyPrefix = "genres";

	/**
	 * VOD assets resume from their position only if it comes before the end credits; live programs
	 * play live. A preview starts at 0 and ignores the bookmark, while a click forces a restart at
	 * the bookmark. Returns true for all three types, even when a purchase is needed.
	 */
	final boolean startPlayback(CommonInfo info, boolean autoplay) {
		CommonInfo infoForPlaying = null;
		PlayMode mode = null;
		int bookmarkLocation = -1;
		if (info instanceof ItvVodAssetObject) {
			ItvVodAssetObject vod = (ItvVodAssetObject) info;
			// With duration 3600, credits 120 and position 3500, 3480 > 3500 is false, so playback
			// starts at 0.
			boolean playFromBookmark = vod.getDuration() - vod.getEndCreditsDuration() > vod.getPosition();
			bookmarkLocation = playFromBookmark ? vod.getPosition() : 0;
			infoForPlaying = info;
			mode = PlayMode.CUTV;
		} else if (info instanceof ItvTvAssetObject) {
			ItvTvAssetObject tv = (ItvTvAssetObject) info;
			infoForPlaying = info;
			mode = (tv.isCurrentlyRunning() ? PlayMode.LIVE : PlayMode.CUTV);
			bookmarkLocation = PlaybackUtils.getPosition(info);
		} else if (info instanceof ItvTrailerObject) {
			infoForPlaying = info;
			bookmarkLocation = 0;
			mode = PlayMode.TRAILER;
		}
		if (infoForPlaying != null) {
			if (!TvUtils.isPurchaseRequired(infoForPlaying)) {
				ExtraStartPlaybackParams extraStartPlaybackParams = new ExtraStartPlaybackParams();
				if (!autoplay) {
					extraStartPlaybackParams.setForcePlaybackRestart(true);
				} else {
					extraStartPlaybackParams.setIgnoreBookmark(true);
				}
				startPlayback(getActivity(), infoForPlaying, (autoplay ? 0 : bookmarkLocation), mode, false, extraStartPlaybackParams, autoplay);
			} else {
				// When a purchase is needed, a click opens details and a preview does nothing.
				if (!autoplay) {
					presentDetails(info);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Picks the chip whose on-screen horizontal center is nearest the focused poster's center and
	 * scrolls the chip row to it. With a poster center of 500 and chip centers 200, 450 and 700,
	 * the chip at 450 wins.
	 */
	private void selectFilter() {
		Rect posterRect = new Rect();
		// The local rect is overwritten by the global rect on the next line, so only screen
		// coordinates are used.
		posterViewHolder.getGridView().getChildAt(posterViewHolder.getGridView().getSelectedPosition()).getLocalVisibleRect(posterRect);
		posterViewHolder.getGridView().getChildAt(posterViewHolder.getGridView().getSelectedPosition()).getGlobalVisibleRect(posterRect);
		int posterCenter = posterRect.left + posterRect.width() / 2;
		Rect rect = new Rect();
		int index = -1;
		// Despite its name, this holds the center of the best chip found so far; ties keep the
		// earlier chip.
		int minDistance = -1;
		for (int i = 0; i < filterViewHolder.getGridView().getChildCount(); i++) {
			filterViewHolder.getGridView().getChildAt(i).getLocalVisibleRect(rect);
			filterViewHolder.getGridView().getChildAt(i).getGlobalVisibleRect(rect);
			int center = rect.left + rect.width() / 2;
			if (minDistance == -1) {
				index = i;
				minDistance = center;
			} else {
				if (Math.abs(minDistance - posterCenter) > Math.abs(center - posterCenter)) {
					minDistance = center;
					index = i;
				}
			}
		}
		filterViewHolder.getGridView().scrollToPosition(index);
	}

	/**
	 * Scrolls back to the last focused poster and re-arms the five-second preview with the current
	 * playable.
	 */
	private void selectPoster() {
		posterViewHolder.getGridView().scrollToPosition(lastSelectedPosterPosition);
		autoPlayHandler.removeMessages(AUTO_PLAY);
		autoPlayHandler.sendMessageDelayed(autoPlayHandler.obtainMessage(AUTO_PLAY, playable), 5000L);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops every pending preview and polling message so none run after the fragment stops.
		autoPlayHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		// Replays the saved earlier playback before the fragment is torn down.
		playLastRequestedBeforeTopTen();
		super.onDestroy();
	}

	private void resize(int width, int height, int g, View view) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.gravity = g;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Cancels pending preview and polling messages. If a preview was started, it can pause the
	 * player and then hides the surface; resize restores the shared video area to full screen.
	 */
	private void reset(boolean pause, boolean resize) {
		autoPlayHandler.removeMessages(AUTO_PLAY);
		autoPlayHandler.removeMessages(SHOW_PLAYBACK);
		if (startAutoPlay) {
			if (pause) {
				playbackFragment.getPlayerAdapter().pause();
			}
			startAutoPlay = false;
			surfaceView.setVisibility(View.GONE);
		}
		if (resize) {
			resize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY, videoParent);
		}
	}

	/**
	 * Writes a NotificationId of -1 and the asset into the activity's intent, so the id read back
	 * and passed to SingleActivity.startPlayback is -1.
	 */
	public static void startPlayback(Activity from, CommonInfo asset, int startPosition, PlayMode playMode, boolean fullscreenForce, ExtraStartPlaybackParams extraStartPlaybackParams,
									 boolean isAutoPlay) {
		Intent intent = from.getIntent();
		intent.putExtra("NotificationId", -1);
		intent.putExtra("movie_play", asset);
		from.setIntent(intent);
		SingleActivity.startPlayback(from, asset, startPosition, playMode, fullscreenForce, intent.getIntExtra("NotificationId", -1), isAutoPlay, extraStartPlaybackParams);
	}

	/**
	 * In-app PiP is disabled while the header menu is hidden. On the first hide the last play
	 * request is saved; then playback stops and the five-second preview is re-armed.
	 */
	@Override
	public void onHeaderFragmentTransitionStart(boolean isShowing) {
		if (getActivity() instanceof SingleActivity) {
			SingleActivity activity = (SingleActivity) getActivity();
			activity.disableInappPip(!isShowing);
			if (!isShowing) {
				if (!lastPlayRequestBeforeTop10Saved) {
					lastPlayRequestDataBeforeTop10 = getPlayDataToSave(activity.getFullScreenInfoFragment().getLastPlayRequestData());
					lastPlayRequestBeforeTop10Saved = true;
				}
				stopPlayback();
				autoPlayHandler.removeMessages(AUTO_PLAY);
				autoPlayHandler.sendMessageDelayed(autoPlayHandler.obtainMessage(AUTO_PLAY, playable), 5000L);
			}
		}
	}

	public void onFinishPlayback() {
		surfaceView.setVisibility(View.GONE);
	}

	private void stopPlayback() {
		FragmentActivity activity = getActivity();
		if (activity instanceof SingleActivity) {
			((SingleActivity) activity).getPlaybackFragment().stopPlayback(false, false, new ExtraStopPlaybackParams().setPlaybackStopSource(4));
		}
	}

	/**
	 * Prefers the final info, sets the position to -2 and marks the request not to bring playback
	 * to the front; that flag is set on the existing params object when there is one. A null
	 * request gives null.
	 */
	private PlayRequestData getPlayDataToSave(PlayRequestData lastPlayRequestData) {
		if (lastPlayRequestData != null) {
			ExtraStartPlaybackParams prevParams = lastPlayRequestData.getExtraStartPlaybackParams();
			if (prevParams == null) {
				prevParams = new ExtraStartPlaybackParams();
			}
			prevParams.setDontBringPlaybackToFront(true);
			return new PlayRequestData(lastPlayRequestData.getInfoFinal() != null ? lastPlayRequestData.getInfoFinal() :
					lastPlayRequestData.getInfo(), lastPlayRequestData.getMode(),
					-2, lastPlayRequestData.getDirection(), lastPlayRequestData.isAllowRestricted(), prevParams);
		}
		return null;
	}

	/**
	 * The saved request is not cleared here, so a later call, such as the one in onDestroy after
	 * presentDetails, plays it again.
	 */
	public void playLastRequestedBeforeTopTen() {
		if (lastPlayRequestDataBeforeTop10 != null) {
			FragmentActivity activity = getActivity();
			if (activity instanceof SingleActivity) {
				((SingleActivity) activity).getFullScreenInfoFragment().play(lastPlayRequestDataBeforeTop10);
			}
		}
	}

	@Override
	public void onIndexViewChanged(int currentIndex) {
		FragmentActivity activity = getActivity();
		if (activity instanceof SingleActivity) {
			SingleActivity singleActivity = (SingleActivity) activity;
			boolean mainViewToFront = singleActivity.isMainViewToFront();
			boolean showingHeadersMenu = singleActivity.isShowingHeadersMenu();
			singleActivity.disableInappPip(mainViewToFront && !showingHeadersMenu);
		}
    }

	/**
	 * Opens the details screen, replays the earlier playback, enables in-app PiP, and marks the
	 * state so the next poster focus disables PiP again.
	 */
	final void presentDetails(CommonInfo info) {
		clickListener.presentDetails(info, null);
		playLastRequestedBeforeTopTen();
		((SingleActivity) getActivity()).disableInappPip(false);
		isFullscreenFragment = true;
	}
}
