/*
 * Shows a leanback details screen for one content item, such as a channel, program, recording, VOD
 * asset or schedule, and turns that item's state into action buttons. refresh() resolves the
 * initial item through a chained promise; getDisplayAssetCallback stores the result, and
 * displayDetails then builds the overview row, the buttons, an "other ways to watch" row and a
 * similar-titles row. Buttons are collected in a fresh SparseArrayObjectAdapter. For recordable
 * items they are finished only after the recording lookup returns, and presentButtons then merges
 * them into the row. Button clicks start playback, purchase, watch-list or recording flows;
 * recording options appear as stacked choice lists in a child guidance container laid over the
 * details view. A loading fragment, and a static main-looper handler shared by all instances,
 * cover the waits.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.DetailsSupportFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.SimilarObject;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSeriesObject;
import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.MultipleSources;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.remotescheduler.RecordingInfoBundleObject;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.itvfusion.tv.yourtv.login.LoadingFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.AssetViewPresenter;
import com.vallenex.itvfusion.tv.yourtv.player.ExtraStartPlaybackParams;
import com.vallenex.itvfusion.tv.yourtv.player.FullScreenPlaybackInfo;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.purchase.ChainedNavigationFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.ChoicesListFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.OnChoiceConfirmationListener;
import com.vallenex.itvfusion.tv.yourtv.purchase.PurchasePinFragment;
import com.vallenex.itvfusion.tv.yourtv.recordings.InsufficientQuotaFragment;
import com.vallenex.itvfusion.tv.yourtv.recordings.QuotaView;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;
import com.vallenex.itvfusion.tv.yourtv.tv.SourceViewPresenter;
import com.vallenex.itvfusion.tv.yourtv.utils.DebounceActon;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.AssetCardView;
import com.vallenex.itvfusion.tv.yourtv.widget.CustomListRowPresenter;
import com.vallenex.itvfusion.tv.yourtv.widget.DownIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A wrapper fragment for leanback details screens.
 * It shows a detailed view of video and its metadata plus related videos.
 */
public class VideoDetailsFragment extends DetailsSupportFragment implements Promise.Hopeful, OnActionClickedListener,
        Refreshable, PpvUiMgr.PpvTxStatusListener, BackNavigation {

    public static final String TAG = "VideoDetailsFragment";
    public static final String EXTRA_CAN_PURCHASE = "can_purchase_item";
    /**
     * Argument keys written by makeArguments and read back in onCreate; MOVIE is the item to show
     * and MOVIE_PARENT an optional parent, used only to link a recording to its season.
     */
    public static final String MOVIE = "movie_details";
    public static final String MOVIE_PARENT = "movie_parent";
    /**
     * Value of EXTRA_NOTIFICATION_ID meaning the screen was not opened for autoplay. checkAutoplay
     * acts only when the activity intent carries a different value, and the static startPlayback
     * writes this value back, so an autoplayed action does not repeat on the next refresh.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int NO_NOTIFICATION = -1;
    @SuppressWarnings("WeakerAccess")
    public static final int NO_NOTIFICATION_START_PLAY = -2;

    /**
     * Intent extra read from the hosting activity's intent, not from this fragment's arguments.
     */
    public static final String EXTRA_NOTIFICATION_ID = "NotificationId";

    /**
     * Action ids double as keys of a SparseArrayObjectAdapter, which keeps entries sorted by key,
     * so these numbers also fix the left-to-right order of the buttons: purchase, preview, resume,
     * play, app, watch, rent and so on.
     */
    private static final int ACTION_LAUNCH_APP = 5;
    private static final int ACTION_NEED_PURCHASE = 1;
    private static final int ACTION_PREVIEW = 2;
    private static final int ACTION_RESUME = 3;
    private static final int ACTION_PLAY = 4;
    private static final int ACTION_WATCH = 6;
    private static final int ACTION_RENT = 7;
    private static final int ACTION_RESTART = 8;
    private static final int ACTION_TRAILER = 9;
    private static final int ACTION_RECORD = 10;
    private static final int ACTION_EPISODES = 11;
    private static final int ACTION_PROTECT = 12;
    private static final int ACTION_CANCEL_PURCHASE = 13;
    private static final int ACTION_ADD_TO_WATCH_LIST = 14;
    private static final int ACTION_REMOVE_FROM_WATCH_LIST = 15;
    /**
     * presentButtons copies only keys 1 through ACTION_LAST into the displayed adapter, so a
     * button whose id is higher than this would never be shown.
     */
    private static final int ACTION_LAST = 15; // this must be the last item.

    /**
     * Choice ids for recording-option rows. They are negative so they cannot equal the positive
     * Android string resource ids that share the same switch statements in the choice listeners
     * and getToastMsg.
     */
    private static final int RECORD_SERIES_SOURCE = -100;
    private static final int RECORD_SERIES_SOURCE_CURRENT_CHANNEL = -101;
    private static final int RECORD_SERIES_EPISODES_TYPE = -200;
    private static final int RECORD_SERIES_KEEP_TYPE = -300;
    private static final int ENABLE_EPISODE_RECORDING = -401;
    private static final int DISABLE_EPISODE_RECORDING = -402;

    private static final long IMAGE_TIMEOUT = 2000L;
    /**
     * Message codes handled by the callback of VideoDetailsHandler: one clears the shared
     * transition poster, the other runs checkRowImage.
     */
    private static final int MSG_PRUNE_POSTER = 10;
    private static final int MSG_CHECK_ROW_IMAGE = 5;

    /**
     * Margin subtracted from a recording's padded length in isRecordingWatched; a position within
     * this margin of the end counts as watched.
     */
    private static final int WATCHED_RECORDING_INTERVAL = 60;
    //FIXME: this image is a static variable because must be accessible by Handler. This is a risk of memory leak
    @SuppressWarnings("SOE-StaticViewProblem")
    private static Bitmap TRANSITION_POSTER;

    /**
     * Stays null until a non-empty similar-titles page arrives; loadSimilar returns at once when
     * it is set, so the similar row is built only once per fragment instance.
     */
    private ArrayObjectAdapter similarListRowAdapter;
    private ArrayObjectAdapter sourceListRowAdapter; //"Other ways to watch" row Adapter
    /**
     * The item the buttons and click handlers act on. refresh() resets it to mInitialContent, and
     * getDisplayAssetCallback then replaces it with the resolved item.
     */
    private CommonInfo mSelectedMovie;
    /**
     * Last resolved item, kept apart from mInitialContent so isDisplayingSameContent matches
     * either the requested item or what was actually resolved.
     */
    private CommonInfo mDetailsContent;
    /**
     * Item whose poster was last requested; setupDetailsOverviewRow compares against it to skip a
     * repeated poster request.
     */
    private Object mImageRequested;
    /**
     * Root rows adapter: the details overview row is added first, then the optional "other ways to
     * watch" and similar-titles rows.
     */
    private ArrayObjectAdapter mAdapter;
    private DetailsOverviewRowPresenter detailsRowPresenter;
    private DetailsDescriptionPresenter detailsDescriptionPresenter;
    private AssetViewPresenter.ImageCardViewImageDimensions imageDimens;

    /**
     * One handler shared by every instance of this fragment; setFragment rebinds its weak
     * reference in onCreate and clears it in onDestroyView.
     */
    private static final VideoDetailsHandler HANDLER = new VideoDetailsHandler();
    /**
     * Button set built by the latest setActionButtons call; the watch-list handlers later edit
     * this adapter directly.
     */
    private SparseArrayObjectAdapter actionButtonsAdapter;
    private DetailsOverviewRow detailsRow;
    /**
     * Kept so updatePoster can unsubscribe a pending poster load before starting a new one.
     */
    private Promise<ImagePromise.Result> detailsInfoPosterPromise;
    /**
     * Posted with the loading timeout in showLoadingFragment and removed in hideLoadingFragment,
     * so the loading screen cannot stay up past the timeout.
     */
    private Runnable mHideLoadingRunnable = () -> hideLoadingFragment();
    /**
     * Last theme passed to setTheme, exposed through getTheme.
     */
    private int mTheme;
    /**
     * Set when loading fails and the forbidden check did not finish the activity; the next
     * refresh, for example from onResume, closes the screen instead of loading again.
     */
    private boolean closeFragment = false;

    /**
     * Item the screen was asked to show. Each refresh starts from it, and recording flows may
     * replace it with a season or the resolved item.
     */
    private CommonInfo mInitialContent;

    /**
     * Holds promises passed through hope() so they can all be dropped together in onDestroyView.
     */
    private Promise.Holder hopes = null;
    /**
     * Placeholder visibility saved in onDestroyView and restored in onViewCreated, so an open
     * choice dialog survives view recreation.
     */
    private int guidanceFragmentPlaceholderVisibility = View.GONE;
    private FrameLayout guidanceFragmentPlaceholder;

    /**
     * False while refresh has cleared the buttons and the new set is not yet presented;
     * onSetDetailsOverviewRowStatus shows the description's error message only once it is true.
     */
    private boolean buttonInitialisationComplete = false;
    private ManagerHolder managers;
    /**
     * Recording state of the current item from createPresentRecordingPromise. It stays null when
     * that lookup never succeeded, and on a failed lookup it keeps the previous value.
     */
    private RecordingInfoBundleObject recordingInfoBundleObject;
    /**
     * Season resolved during refresh for a TV asset that has one; loadSimilar uses its content id
     * to fetch similar titles by season.
     */
    private CommonInfo displayedSeason;
    /**
     * Sources of the resolved TV asset metadata; addOtherWayToWatchListRow filters them into the
     * "other ways to watch" row.
     */
    private List<ItvSourcedProgramObject> displayedAssetSourceList;
    /**
     * Shared by refresh and switchSourcePromise. Each successful resolution replaces the displayed
     * item and rebuilds the details through displayDetails.
     */
    private Promise.UICallback<CommonInfo> getDisplayAssetCallback = new Promise.UICallback<CommonInfo>(this) {

        @Override
        protected void onArrival(CommonInfo presentInfo) {
            // A restricted item is never shown; the screen is popped instead.
            if (presentInfo.isRestricted()) {
                closeDetailsFragment();
            } else {
                mSelectedMovie = presentInfo;
                // A browsed schedule is shown through its details object, while mInitialContent
                // stays the schedule; later checks for ScheduleBrowse still read the initial
                // content.
                if (presentInfo instanceof ScheduleBrowse) {
                    mSelectedMovie = ((ScheduleBrowse) presentInfo).getDetails();
                }
                mDetailsContent = mSelectedMovie;
                displayDetails();
            }
        }

        @Override
        protected void onError(Exception exception) {
            ItvLog.d(TAG, "Won't initialize because of error", exception);
            hideLoadingFragment();
            showError(TvUtils.getErrorMessage(getActivity()));
            // finishIfForbidden returns true when it handled a forbidden error itself; otherwise
            // closeFragment makes the next refresh leave the screen.
            if (!UIUtils.finishIfForbidden(exception, managers, getActivity())) {
                closeFragment = true;
            }
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so it receives the parental broadcast
     * only while the fragment is resumed.
     */
    private BroadcastReceiver parentalChangeReceiver;
    private VideoDetailsMoreIndicatorHelper moreIndicatorHelper;
    /**
     * Tells the more-content indicator that the user has scrolled; it is removed and re-added in
     * displayDetails so refreshes never attach it twice.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the settling state, which follows a fling or a programmatic scroll, counts as
            // scrolling for the indicator.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                moreIndicatorHelper.onContentScrolled();
            }
        }
    };

    /**
     * Passed as the request side of the insufficient-quota flow; both choices put the loading
     * screen back while the quota request runs.
     */
    private QuotaView.QuotaViewListener mQuotaRequestListener = new QuotaView.QuotaViewListener() {
        @Override
        public void onInsufficientQuotaCancel() {
            showLoadingFragment();
        }

        @Override
        public void onInsufficientQuotaContinue() {
            showLoadingFragment();
        }
    };

    /**
     * Response side of the quota flow. Cancel only removes the loading screen, while continue also
     * refreshes so the buttons reflect the new recording state.
     */
    private QuotaView.QuotaViewListener mQuotaResponseListener = new QuotaView.QuotaViewListener() {
        @Override
        public void onInsufficientQuotaCancel() {
            hideLoadingFragment();
        }

        @Override
        public void onInsufficientQuotaContinue() {
            hideLoadingFragment();
            refresh();
        }
    };
    /**
     * Ignores a second chained-dialog open within 700 ms of the last one, so a double press cannot
     * stack two copies of a dialog.
     */
    private DebounceActon openChainedNavigationDebounce = new DebounceActon(700);
    private HorizontalGridView actionsRowView;
    /**
     * Media record key presses closer than 1500 ms are merged into one action by
     * customKeyEventHandle.
     */
    private DebounceActon recordingKeyDebounce = new DebounceActon(1500);

    /**
     * Builds the argument bundle read in onCreate and onCreateView. The boolean selects the TV
     * theme variant and has no other effect here.
     */
    public static Bundle makeArguments(CommonInfo movie, CommonInfo movieParent, boolean isTvObject) {
        Bundle args = new Bundle();
        args.putParcelable(MOVIE, movie);
        args.putParcelable(MOVIE_PARENT, movieParent);
        args.putBoolean("EXTRA_IS_TV_OBJECT", isTvObject);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the leanback views created afterwards pick it
        // up; onCreateView may override it with the TV variant.
        setTheme(R.style.CustomLeanbackDetails);
        super.onCreate(savedInstanceState);

        ItvLog.d(TAG, "onCreate()");

        // Rebinds the static handler to this instance; a previous instance's reference is
        // replaced.
        HANDLER.setFragment(this);
        moreIndicatorHelper = new VideoDetailsMoreIndicatorHelper();

        // Solid background color with parallax for the details rows; the row image itself is set
        // later by updatePoster.
        DetailsSupportFragmentBackgroundController detailsBackground = new DetailsSupportFragmentBackgroundController(this);
        detailsBackground.setSolidColor(getResources().getColor(R.color.other_ways_to_watch_background_color));

        detailsBackground.enableParallax();

        hopes = new Promise.Holder(Promise.Fragile.from(this));

        Bundle args = getArguments();
        mInitialContent = args.getParcelable(MOVIE);
        CommonInfo parent = args.getParcelable(MOVIE_PARENT);

        // A recording opened from a season list gets its season attached, which setActionButtons
        // uses to decide whether to offer the Episodes button.
        if (mInitialContent instanceof SingleRecording && parent instanceof SeasonRecording) {
            SingleRecording singleRecording = (SingleRecording) mInitialContent;
            singleRecording.setParentSeason((SeasonRecording) parent);
        }

        imageDimens = new AssetViewPresenter.ImageCardViewImageDimensions(getActivity(), 0, 2, 16);

        // Presenters and the root adapter are created here, before any view exists, so refresh can
        // build rows as soon as data arrives.
        setupAdapter();
        setOnItemViewClickedListener(new ItemViewClickedListener());

        // On a parental-lock broadcast, reloads the details so content that is now restricted is
        // closed through getDisplayAssetCallback.
        parentalChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(intent.getAction())) {
                    // A missing extra is treated as locked.
                    boolean parentalState = intent.getBooleanExtra("PARENTAL_LOCKED", true);

                    // Reloads only when the activity is a SingleActivity with its secondary view
                    // in front; an unlock broadcast is ignored.
                    if (parentalState && (getActivity() instanceof SingleActivity)
                            && ((SingleActivity) getActivity()).isSecondaryViewToFront()) {
                        refresh();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TV objects get the TV details theme and everything else the default details theme; the
        // same choice is made again in onResume.
        int theme = getArguments().getBoolean("EXTRA_IS_TV_OBJECT") ?
                R.style.TVCustomLeanbackDetails : R.style.CustomLeanbackDetails;
        setTheme(theme);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //add guidance container fragment placeholder
        FrameLayout detailsFragmentRoot = view.findViewById(R.id.details_fragment_root);

        // Full-size container for the child guidance fragment that hosts recording and purchase
        // dialogs; it starts GONE unless a dialog was open before the view was recreated.
        guidanceFragmentPlaceholder = new FrameLayout(view.getContext());
        guidanceFragmentPlaceholder.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                R.color.guidance_left_container_background));
        guidanceFragmentPlaceholder.setVisibility(guidanceFragmentPlaceholderVisibility);
        guidanceFragmentPlaceholder.setId(R.id.guidance_fragment_placeholder);

        // The indicator is added before the placeholder, so the placeholder is drawn above it when
        // a dialog is open.
        addMoreContentIndicatorView(detailsFragmentRoot);
        detailsFragmentRoot.addView(guidanceFragmentPlaceholder, new FrameLayout.LayoutParams(-1, -1));

        // When focus enters the details view while a guidance dialog is attached, focus is handed
        // to that dialog instead of the rows.
        if (view instanceof BrowseFrameLayout) {
            ((BrowseFrameLayout) view).setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
                @Override
                public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                    // Returning true reports that the guidance dialog took focus, so the frame
                    // layout does not pass focus to its other children.
                    return tryGiveFocusToGuidanceFragment();
                }

                @Override
                public void onRequestChildFocus(View child, View focused) {
                }
            });
        }
    }

    /**
     * Adds a bottom-centered down arrow, hidden at first, which VideoDetailsMoreIndicatorHelper
     * shows or hides as rows are added and scrolled.
     */
    private void addMoreContentIndicatorView(FrameLayout root) {
        DownIndicatorView view = new DownIndicatorView(root.getContext());
        // 21 dp converted to pixels with the current display density.
        int horizontalIndicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                21, getResources().getDisplayMetrics());

        view.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(horizontalIndicatorSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;

        int measureWidthSpec = View.MeasureSpec.makeMeasureSpec(horizontalIndicatorSize, View.MeasureSpec.EXACTLY);
        // The view is measured at its exact width, with an unspecified height, before its shadow
        // size is read for the margin below.
        view.measure(measureWidthSpec, 0);
        // The shadow extent is subtracted so the visible arrow, not its shadow, sits on the
        // vertical safe-zone line.
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.safe_zone_vertical)
                - view.getExtraShadowSizeVerticalPx();
        view.setLayoutParams(params);
        root.addView(view);
        moreIndicatorHelper.setIndicatorView(view);
    }

    /**
     * The activity's playback view is hidden whenever the details screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((SingleActivity) getActivity()).hidePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();

        int theme = getArguments().getBoolean("EXTRA_IS_TV_OBJECT") ?
                R.style.TVCustomLeanbackDetails : R.style.CustomLeanbackDetails;

        // The theme is reapplied on resume only when the activity's secondary view is in front.
        if ((getActivity() instanceof SingleActivity)
                && ((SingleActivity) getActivity()).isSecondaryViewToFront()) {
            setTheme(theme);
        }

        // Every resume reloads the item, so purchases, recordings or parental changes made
        // elsewhere show up in the buttons.
        refresh();
        if (getActivity() != null) {
            // Paired with unregisterReceiver in onPause.
            getActivity().registerReceiver(parentalChangeReceiver,
                    new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
        }
        // Refreshes the description's PPV status right away; mSelectedMovie is still the initial
        // item here, because refresh resolves it asynchronously.
        detailsDescriptionPresenter.updatePpvStatus(mSelectedMovie);
    }

    /**
     * Restarts loading from mInitialContent: it resolves the session managers, resolves search
     * results into present info and, for TV assets, also loads season and metadata so the source
     * list is known. The result reaches getDisplayAssetCallback.
     */
    @Override
    public void refresh() {
        mSelectedMovie = mInitialContent;

        if (mSelectedMovie != null) {
            // Reports the screen to analytics as "DIP", or "DIP_" followed by the content type
            // when one is known.
            String contentType = AnalyticsEventListenerImpl.getContentType(mInitialContent);
            AnalyticsEventListenerImpl.screenPresented(contentType.isEmpty() ? "DIP" : "DIP_" + contentType);
        }

        ItvLog.d(TAG, "refresh()");
        // Set after an earlier load error; leaving here stops a failed item from loading again on
        // every resume.
        if (closeFragment) {
            closeDetailsFragment();
            return;
        }

        // Buttons are cleared at once, and the flag hides the error message until presentButtons
        // installs the new set.
        if (detailsRow != null) {
            buttonInitialisationComplete = false;
            detailsRow.setActionsAdapter(new SparseArrayObjectAdapter());
        }

        // hope() holds the whole chain, so onDestroyView drops it and no callback reaches a
        // destroyed view.
        hope(ItvSession.getInstance().home().also(new Functions.F1<Promise<CommonInfo>, ManagerHolder>() {
            @Override
            public Promise<CommonInfo> apply(ManagerHolder managerHolder) {
                ItvLog.d(TAG, String.format("onArrival() (ManagerHolder: %s) (edge: %s)", managerHolder, managerHolder.edge));
                // The presenter gets new managers only when the session hands over a different
                // holder.
                if (managers != managerHolder) {
                    managers = managerHolder;
                    detailsDescriptionPresenter.setManagersHolder(managers);
                }

                // Search results are resolved to the real item first, then expanded into full
                // present info.
                return managers.edge.promiseResolveSearch(mSelectedMovie)
                        .also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
                            @Override
                            public Promise<CommonInfo> apply(CommonInfo presentInfo) {
                                return managers.edge.createPresentInfoPromise(presentInfo);
                            }
                        });
            }
        }).also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
            @Override
            public Promise<CommonInfo> apply(final CommonInfo value) {
                // Only TV assets get the extra lookups; any other item goes straight to the
                // callback.
                if (value instanceof ItvTvAssetObject) {

                    final ItvTvAssetObject asset = (ItvTvAssetObject) value;
                    final CommonInfo seasonObject = asset.getSeasonObject();
                    final CommonInfo metadataObject = asset.getMetadataObject();

                    // The season is resolved when present, otherwise the metadata object. A season
                    // result is stored and followed by a metadata lookup, so the next step always
                    // receives the metadata.
                    return managers.edge.createPresentInfoPromise((seasonObject == null) ? metadataObject : seasonObject, value)
                            .also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
                                @Override
                                public Promise<CommonInfo> apply(CommonInfo presentInfo) {
                                    // Example: an episode with a season resolves the season here,
                                    // stores it in displayedSeason and then fetches the metadata;
                                    // without a season the metadata result passes straight
                                    // through.
                                    if (presentInfo.getType() == ItvObjectType.SEASON) {
                                        displayedSeason = presentInfo;
                                        return managers.edge.createPresentInfoPromise(metadataObject);
                                    }
                                    return Promise.forValue(presentInfo);
                                }
                            })
                            .also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
                                @Override
                                public Promise<CommonInfo> apply(CommonInfo presentInfo) {
                                    // The metadata is read as MultipleSources to capture the list
                                    // of other ways to watch this program.
                                    displayedAssetSourceList = Arrays.asList(((MultipleSources) presentInfo).getSources());
                                    // The chain still ends with the asset itself, not the
                                    // metadata, so the screen shows the asset.
                                    return Promise.forValue(value);
                                }
                            });
                }
                return Promise.forValue(value);
            }
        })).subscribe(getDisplayAssetCallback);

        // A refresh while a guidance dialog is open gives focus back to that dialog.
        tryGiveFocusToGuidanceFragment();
    }

    /**
     * Asks the attached guidance container to resume its actions and returns its answer; with no
     * attached container it returns false.
     */
    private boolean tryGiveFocusToGuidanceFragment() {
        GuidanceContainerFragment guidanceContainerFragment = getGuidanceContainerFragment();
        if (guidanceContainerFragment != null && guidanceContainerFragment.isAdded()) {
            return guidanceContainerFragment.onResumeActions();
        }
        return false;
    }

    /**
     * The details row is updated even without an item; the scroll listener, buttons, source row
     * and similar row need a selected item.
     */
    private void displayDetails() {
        setupDetailsOverviewRow();
        detailsRowPresenter.onUpdateItem(detailsRow);
        if (mSelectedMovie != null) {
            // Removing first keeps a single registration across repeated refreshes.
            getRowsSupportFragment().getVerticalGridView().removeOnScrollListener(scrollListener);
            getRowsSupportFragment().getVerticalGridView().addOnScrollListener(scrollListener);
            moreIndicatorHelper.setHasContent();
            setActionButtons();
            addOtherWayToWatchListRow();
            loadSimilar();
        }
    }

    @Override
    public void onPause() {
        ItvLog.d(TAG, "onPause()");
        if (getActivity() != null) {
            getActivity().unregisterReceiver(parentalChangeReceiver);
        }
        super.onPause();
    }

    /**
     * Plays right away when the screen was opened with a notification id and autoplay is enabled
     * in resources. It picks Resume, then Play, then Watch, whichever exists first, and never
     * autoplays an item that still needs purchase.
     */
    private void checkAutoplay() {
        if (!getResources().getBoolean(R.bool.enable_autoplay_from_search)) {
            return;
        }

        Action autoplayAction = null;

        // Any notification id other than NO_NOTIFICATION allows autoplay; startPlayback resets it,
        // so only the first button set after launch can autoplay.
        if (getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, NO_NOTIFICATION) != NO_NOTIFICATION) {
            autoplayAction = getAction(ACTION_RESUME);
            if (autoplayAction == null) {
                autoplayAction = getAction(ACTION_PLAY);
            }
            if (autoplayAction == null) {
                autoplayAction = getAction(ACTION_WATCH);
            }
        }

        if (autoplayAction != null && !TvUtils.isPurchaseRequired(mSelectedMovie) && getView() != null) {
            final Action finalAutoplayAction = autoplayAction;
            // The click waits 200 ms and is dropped if the view is gone by then.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        onActionClicked(finalAutoplayAction);
                    }
                }
            }, 200);
        }
    }

    /**
     * Records the theme and applies it to the activity if attached; with no activity only the
     * field changes.
     */
    private void setTheme(int theme) {
        mTheme = theme;
        if (getActivity() != null) {
            getActivity().setTheme(theme);
        }
    }

    public int getTheme() {
        return mTheme;
    }

    /**
     * With fillParentWidth the image is cleared to a null bitmap; otherwise the default portrait
     * poster is shown as a placeholder.
     */
    private static void drawEmptyImage(Context ctx, AssetViewPresenter.ImageCardViewImageDimensions dimens, DetailsOverviewRow row, boolean fillParentWidth) {
        final Bitmap empty = null;
        if (fillParentWidth) {
            row.setImageBitmap(ctx, empty);
        } else {
            row.setImageDrawable(ctx.getResources().getDrawable(R.drawable.default_poster_portrait_single));
        }
    }

    /**
     * Scans the actions adapter currently installed on the row and returns null when no action has
     * the id; detailsRow must already exist.
     */
    private Action getAction(int id) {
        ObjectAdapter sa = detailsRow.getActionsAdapter();
        int size = sa.size();
        for (int i = 0; i < size; i++) {
            if (sa.get(i) instanceof Action && ((Action) sa.get(i)).getId() == id) {
                return (Action) sa.get(i);
            }
        }
        return null;
    }

    /**
     * Same scan as getAction, returning the adapter position or -1; processRecordingKeyEvent uses
     * it to move the selection to the record button.
     */
    private int getActionPosition(int id) {
        ObjectAdapter sa = detailsRow.getActionsAdapter();
        int size = sa.size();
        for (int i = 0; i < size; i++) {
            if (sa.get(i) instanceof Action && ((Action) sa.get(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates the details row on the first call and only swaps its item later, so the row keeps
     * its place at index 0 of mAdapter.
     */
    private void setupDetailsOverviewRow() {
        Log.d(TAG, "setupDetailsOverviewRow: " + mSelectedMovie.toString());

        boolean firstRow = detailsRow == null;

        if (firstRow) {
            detailsRow = new DetailsOverviewRow(mSelectedMovie);
        } else {
            detailsRow.setItem(mSelectedMovie);
        }

        // The poster is requested only when the row is first created, and only for an item that
        // was not already requested.
        if (!mSelectedMovie.equals(mImageRequested) && firstRow) {
            updatePoster();
        }

        ((BaseTvActivity) getActivity()).updateBackground(mSelectedMovie, managers);

        // Added once; later refreshes reuse the same row object.
        if (firstRow) {
            mAdapter.add(detailsRow);
        }
    }

    /**
     * Shows the shared transition poster if one is set. Otherwise it draws a placeholder, loads
     * the real poster asynchronously and asks the handler to check the row image.
     */
    private void updatePoster() {
        mImageRequested = mSelectedMovie;
        // Unsubscribing stops an older poster request from overwriting this one when it arrives
        // late.
        if (detailsInfoPosterPromise != null) {
            detailsInfoPosterPromise.unsubscribe(this);
        }

        // A bitmap handed over from the previous screen is shown immediately without a network
        // load.
        if (TRANSITION_POSTER != null) {
            detailsRow.setImageBitmap(getActivity(), TRANSITION_POSTER);
            ItvLog.d(TAG, "Use transition poster");
        } else {
            int width = imageDimens.getBitmapWidth();
            int height = imageDimens.getBitmapHeight();
            // The placeholder is drawn first so the row is never empty while the poster loads.
            drawEmptyImage(getActivity(), imageDimens, detailsRow, false);
            // May return null, in which case the placeholder stays.
            detailsInfoPosterPromise = ImageUtils.getDetailsInfoPosterPromiseFallbackTaggedImage(managers, width, height, mSelectedMovie);
            if (detailsInfoPosterPromise != null) {
                detailsInfoPosterPromise.subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
                    @Override
                    protected void onArrival(ImagePromise.Result result) {
                        Log.d(TAG, "poster image url ready: " + result.bitmap.getWidth()
                                + "x" + result.bitmap.getHeight() + " : " + result.builder.getHash());

                        // A ready drawable is preferred over the raw bitmap.
                        if (result.drawable != null) {
                            detailsRow.setImageDrawable(result.drawable);
                        } else {
                            detailsRow.setImageBitmap(getContext(), result.bitmap);
                        }
                    }

                    @Override
                    protected void onError(Exception exception) {
                        ItvLog.d(TAG, "Failed to load image", exception);
                        drawEmptyImage(getActivity(), imageDimens, detailsRow, false);
                    }
                });
            }
            // Runs now rather than waiting for the poster, so the entrance transition starts even
            // when the image is still loading.
            HANDLER.checkRowImage();
        }
    }

    /**
     * Builds the button set for the selected item in a new adapter. Playback buttons depend on
     * session playback, PPV status, item type and timing; the watch-list and Episodes buttons
     * follow. Recordable items finish asynchronously through getRSButtonsInfo, and all other items
     * are presented at the end.
     */
    private void setActionButtons() {
        actionButtonsAdapter = new SparseArrayObjectAdapter();
        Resources res = getResources();

        // Without playback rights no play, watch, purchase or trailer button is added, but the
        // watch-list, episodes and recording buttons can still appear.
        if (managers.sessionData.hasPlayback()) {
            Ppv.PpvItemStatus status;

            // For a channel, PPV status comes from the program currently scheduled on it.
            if (mSelectedMovie instanceof TvChannel) {
                status = Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
                TvProgram currentProgram = null;
                // If the EPG is not collected the status stays "not a PPV item", so the channel
                // shows a plain Watch button.
                try {
                    currentProgram = managers.epg.getCurrentScheduledProgram((TvChannel) mSelectedMovie);
                    status = managers.ppvController.getPpvItemStatus(currentProgram);
                } catch (EpgDataManager.EpgNotCollectedException e) {
                    // do nothing;
                }
                // Needing purchase or being in free preview both hide Watch; Purchase is offered
                // only inside the purchase window and when purchases are allowed.
                if (status == Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE ||
                        status == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {

                    // The button text is the purchase label followed by the price.
                    if (managers.ppvController.isPpvItemOutOfPurchaseWindow(currentProgram) == false
                            && managers.edge.isPurchaseAllowed()) {
                        String price = managers.ppvController.getPpvItemPrice(currentProgram);
                        String btnText = res.getString(R.string.purchase_ppv_program) + " " + price;
                        setAction(actionButtonsAdapter, new Action(ACTION_NEED_PURCHASE, btnText));
                    }
                    // In free preview, a Preview button plays the channel live without purchase.
                    if (status == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                        setAction(actionButtonsAdapter, new Action(ACTION_PREVIEW, res.getString(R.string.purchase_ppv_preview)));
                    }
                } else if (ItvSession.getInstance().isDisableCancelPurchase() == false
                        && status == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED) {
                    // Cancel is offered for a purchased PPV program unless cancel purchase is
                    // disabled for the session.
                    setAction(actionButtonsAdapter, new Action(ACTION_CANCEL_PURCHASE, res.getString(R.string.cancel_ppv_program)));
                }

                // Watch appears for free programs, purchased ones and channels with no EPG data;
                // its second label is the channel's call sign.
                if (status != Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE
                        && status != Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                    setAction(actionButtonsAdapter, new Action(ACTION_WATCH,
                            res.getString(R.string.watch_channel), ((TvChannel) mSelectedMovie).getCallSign()));
                }
            } else if (mSelectedMovie instanceof TvProgram) {
                // For programs only ItvTvAssetObject items carry PPV status; other programs skip
                // straight to the playback checks.
                TvProgram program = (TvProgram) mSelectedMovie;

                status = Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;

                if (mSelectedMovie instanceof ItvTvAssetObject) {

                    status = managers.ppvController.getPpvItemStatus(mSelectedMovie);

                    if (status == Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE ||
                            status == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {

                        if (managers.ppvController.isPpvItemOutOfPurchaseWindow(mSelectedMovie) == false
                                && managers.edge.isPurchaseAllowed()) {
                            String price = managers.ppvController.getPpvItemPrice(mSelectedMovie);
                            String btnText = res.getString(R.string.purchase_ppv_program) + " " + price;
                            setAction(actionButtonsAdapter, new Action(ACTION_NEED_PURCHASE, btnText));
                        }
                        if (status == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                            setAction(actionButtonsAdapter, new Action(ACTION_PREVIEW, res.getString(R.string.purchase_ppv_preview)));
                        }
                    } else if (ItvSession.getInstance().isDisableCancelPurchase() == false
                            && status == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED
                            && !((ItvTvAssetObject) mSelectedMovie).isCurrentlyRunning()) {
                        // A purchased program that is already running cannot be cancelled.
                        setAction(actionButtonsAdapter, new Action(ACTION_CANCEL_PURCHASE, res.getString(R.string.cancel_ppv_program)));
                    }

                }


                // An empty playback URL means no playback button at all.
                String url = PlaybackUtils.getPlaybackUrl(mSelectedMovie);

                // Programs shown while browsing a recording schedule get no playback buttons.
                if (!url.isEmpty() && !(mInitialContent instanceof ScheduleBrowse)) {

                    // A running program that is not a recording is watched live, as long as it
                    // needs no purchase and is not in free preview.
                    if (program.isCurrentlyRunning() && !(program instanceof SingleRecording)) {

                        // The status is read again for any program, not only ItvTvAssetObject,
                        // before the live buttons are added.
                        status = managers.ppvController.getPpvItemStatus(mSelectedMovie);
                        if (status != Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE
                                && status != Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                            setAction(actionButtonsAdapter, new Action(ACTION_WATCH, res.getString(R.string.watch_channel)));
                            // Restart appears only when the program supports restart TV.
                            if (PlaybackUtils.hasRestartTv(program)) {
                                setAction(actionButtonsAdapter, new Action(ACTION_RESTART, res.getString(R.string.restart_btn)));
                            }
                        }
                    } else if ((program.getEndDateTime() < System.currentTimeMillis() && program.isCatchupEnabled(System.currentTimeMillis())
                            || program instanceof SingleRecording)) {
                        // Reached for recordings at any time, or for programs that have ended and
                        // still have catch-up enabled now, because the && binds tighter than the
                        // ||.
                        setAction(actionButtonsAdapter, new Action(ACTION_PLAY, res.getString(R.string.play)));
                        Playable playable = (Playable) program;
                        // Resume is skipped for a recording watched to near its padded end, so a
                        // finished recording offers only Play.
                        if (!isRecordingWatched(playable)) {
                            showResumeButton(actionButtonsAdapter, playable);
                        }
                    }
                }
            } else if (mSelectedMovie instanceof VodAsset && isAllowedPlatform(mSelectedMovie)) {
                // VOD assets get buttons only when the playback platform is not denied; the asset
                // is also used as a Purchasable to format the rent price.
                VodAsset vodAsset = (VodAsset) mSelectedMovie;
                Purchasable vodPurchasable = (Purchasable) vodAsset;

                // Playable means technically playable and purchase not blocked, or matched to a
                // third-party app.
                if (isPlayable(vodAsset)) {
                    ItvVodAssetObject assetObject = (ItvVodAssetObject) mSelectedMovie;
                    // App-based assets replace Play or Rent and Resume with a single app-launch
                    // button.
                    if (assetObject.hasAppProtocolResource() || assetObject.hasThirdPartyAppMatch()) {
                        addGoToAppButton(actionButtonsAdapter, res);
                    } else {
                        // Free items get Play. Others get Rent with the formatted price and
                        // duration, and Rent leads to the purchase dialog.
                        if (!TvUtils.isPurchaseRequired(vodAsset)) {
                            setAction(actionButtonsAdapter, new Action(ACTION_PLAY, res.getString(R.string.play)));
                        } else {
                            String price = managers.sessionData.getInfoProvider().formatRentPriceDuration(vodPurchasable, true);
                            setAction(actionButtonsAdapter, new Action(ACTION_RENT, res.getString(R.string.rent_for_value, price)));
                        }
                        // Resume is added for both free and rental items when a position is
                        // stored; clicking it on an unpaid item starts the purchase first.
                        showResumeButton(actionButtonsAdapter, (Playable) mSelectedMovie);
                    }
                }

                // The trailer button appears whenever the asset has a trailer, even if the asset
                // itself cannot be played.
                if (vodAsset.hasTrailer()) {
                    setAction(actionButtonsAdapter, new Action(ACTION_TRAILER, res.getString(R.string.watch_trailer_1)));
                }
            }
        }

        // Watch-list buttons depend only on the feature flag and the favorite state, not on
        // playback rights.
        if (ItvSession.getInstance().isWatchListEnabled() && mSelectedMovie instanceof VodAsset) {
            VodAsset detailsUnit = (VodAsset) mSelectedMovie;
            if (detailsUnit.isFavorite()) {
                setAction(actionButtonsAdapter, new Action(ACTION_REMOVE_FROM_WATCH_LIST, res.getString(R.string.remove_from_watch_list)));
            } else {
                setAction(actionButtonsAdapter, new Action(ACTION_ADD_TO_WATCH_LIST, res.getString(R.string.add_to_watch_list)));
            }
        }

        // Episodes appears for a recording whose parent season holds more than one recording, and
        // for live or VOD series.
        if ((mSelectedMovie instanceof SingleRecording
                && ((SingleRecording) mSelectedMovie).getParentSeason() != null
                && ((SingleRecording) mSelectedMovie).getParentSeason().getRecordings().size() > 1)
                || isShowingLiveTvSeries() || isShowingVodSeries()) {
            setAction(actionButtonsAdapter, new Action(ACTION_EPISODES, getString(R.string.episodes)));
        }

        // getRSButtonsInfo returns true when a recording lookup will call presentButtons later, so
        // the buttons are presented here only when no lookup was started.
        if (!getRSButtonsInfo(actionButtonsAdapter)) {
            presentButtons(actionButtonsAdapter);
        }
    }

    /**
     * The button label names the matched app; an asset with only an app protocol resource gets a
     * Play label that launches the same way.
     */
    private void addGoToAppButton(SparseArrayObjectAdapter actionButtonsAdapter, Resources res) {
        if (mSelectedMovie instanceof ItvVodAssetObject) {
            ItvVodAssetObject assetObject = (ItvVodAssetObject) mSelectedMovie;
            if (assetObject.hasThirdPartyAppMatch()) {
                // The app name is requested in the "eng" language.
                setAction(actionButtonsAdapter, new Action(ACTION_LAUNCH_APP, res.getString(R.string.go_to_app, assetObject.getAppForRedirection().getName("eng"))));
            } else {
                setAction(actionButtonsAdapter, new Action(ACTION_LAUNCH_APP, res.getString(R.string.play)));
                ItvLog.i(TAG, "No app item that matches the conditions for Go To app button.");
                ItvLog.i(TAG, "Show Play button that makes the same thing like the Go to app button");
            }
        }
    }

    /**
     * Installs a new button set on the details row. If the row already has a sparse adapter, that
     * adapter is updated key by key instead of replaced, and the method also removes the loading
     * screen and checks autoplay.
     */
    private void presentButtons(SparseArrayObjectAdapter actionButtonsAdapter) {
        SparseArrayObjectAdapter adapter = actionButtonsAdapter;
        // Example: the row holds Resume(3) and Play(4) and the new set holds Play(4) and
        // Trailer(9); the loop clears 3, sets 4 and 9, and the row keeps its adapter showing Play
        // then Trailer.
        if (detailsRow.getActionsAdapter() instanceof SparseArrayObjectAdapter) {
            SparseArrayObjectAdapter a = (SparseArrayObjectAdapter) detailsRow.getActionsAdapter();
            // Keys run from 1, the lowest action id, to ACTION_LAST.
            for (int i = 1; i <= ACTION_LAST; i++) {
                if (adapter.indexOf(i) < 0) {
                    ItvLog.d(TAG, String.format(Locale.ROOT,"Clear action: %d", i));
                    a.clear(i);
                } else {
                    a.set(i, adapter.get(adapter.indexOf(i)));
                }
            }
            // The row's own adapter, now updated, is reinstalled below instead of the new one.
            adapter = a;
        }

        // Marks the buttons as ready, which lets the description show its error message again.
        buttonInitialisationComplete = true;
        detailsRow.setActionsAdapter(adapter);
        hideLoadingFragment();
        // Autoplay is checked only after the final button set is in place, so it can find Resume,
        // Play or Watch.
        checkAutoplay();
    }

    /**
     * Starts the recording lookup for recordings, TV assets on a channel with NDVR enabled,
     * browsed schedules and series, and returns true when it did so.
     */
    private boolean getRSButtonsInfo(SparseArrayObjectAdapter actionButtonsAdapter) {
        boolean hasRecordingStudioItem = false;

        if (mSelectedMovie instanceof SingleRecording ||
                (mSelectedMovie instanceof ItvTvAssetObject && FullScreenPlaybackInfo.getChannel(mSelectedMovie) != null
                        && FullScreenPlaybackInfo.getChannel(mSelectedMovie).isNDVREnabled())
                || mInitialContent instanceof ScheduleBrowse || mSelectedMovie instanceof ItvSeriesObject) {
            // The lookup always ends in addRSButtons, which always presents the buttons, either at
            // once or from a promise callback.
            startPresentRecordingPromise(actionButtonsAdapter);
            hasRecordingStudioItem = true;
        }

        return hasRecordingStudioItem;
    }

    /**
     * Adds the recording buttons for the loaded recording state, then presents the set. With no
     * state the protect button is removed; with an empty state Record is added; otherwise the edit
     * buttons are added.
     */
    private void addRSButtons(SparseArrayObjectAdapter actionButtonsAdapter) {
        if (recordingInfoBundleObject != null) {
            // All four parts empty means nothing is recorded or scheduled, so the item gets a
            // plain Record button.
            if (!(recordingInfoBundleObject.getSeriesRecordingSchedule() == null &&
                    recordingInfoBundleObject.getSeasonRecordings().isEmpty() &&
                    recordingInfoBundleObject.getRecordingAsset() == null &&
                    recordingInfoBundleObject.getRecordingTask() == null)) {
                // For a series schedule the schedule details are loaded first, and both arrival
                // and error then add the same edit buttons.
                if (recordingInfoBundleObject.getSeriesRecordingSchedule() != null) {
                    managers.recordings_v3.promiseLoadScheduleDetails(recordingInfoBundleObject.getSeriesRecordingSchedule())
                            .subscribe(new Promise.UICallback<ScheduleBrowse>(this) {

                                @Override
                                protected void onArrival(ScheduleBrowse details) {
                                    addEditRecording(actionButtonsAdapter);
                                    presentButtons(actionButtonsAdapter);
                                    ItvLog.d(TAG, "[recopt] enable edit btn (onArrival): addEditRecording");
                                }

                                @Override
                                protected void onError(Exception exception) {
                                    ItvLog.d(TAG, "Can not retrieve recordParameters for series schedule: " + recordingInfoBundleObject.getSeriesRecordingSchedule());
                                    addEditRecording(actionButtonsAdapter);
                                    presentButtons(actionButtonsAdapter);
                                }
                            });
                    // Presenting is left to the callback above; continuing here would present the
                    // set twice.
                    return;
                }
                addEditRecording(actionButtonsAdapter);
                presentButtons(actionButtonsAdapter);
                ItvLog.d(TAG, "[recopt] enable edit btn: addEditRecording");
            } else {
                // Record is added only when recording is available and the item is recordable, so
                // the set may be presented with no record button.
                addRecordButton(actionButtonsAdapter);
                presentButtons(actionButtonsAdapter);
            }
        } else {
            // Without recording state no protect button can apply.
            removeAction(actionButtonsAdapter, ACTION_PROTECT);
            presentButtons(actionButtonsAdapter);
        }
    }

    /**
     * Protect or Unprotect is shown only for a single recording, matching its current state; every
     * recorded or scheduled item gets the Manage recording button under ACTION_RECORD.
     */
    private void addEditRecording(SparseArrayObjectAdapter actionButtonsAdapter) {
        if (mSelectedMovie instanceof SingleRecording) {
            SingleRecording recording = (SingleRecording) mSelectedMovie;
            if (recording.isProtected()) {
                setAction(actionButtonsAdapter, new Action(ACTION_PROTECT, getString(R.string.unprotect_recording)));
            } else {
                setAction(actionButtonsAdapter, new Action(ACTION_PROTECT, getString(R.string.protect_recording)));
            }
        }
        // The Manage label shares ACTION_RECORD with Record, so both open confirmRecord;
        // processRecordingKeyEvent tells them apart by label.
        setAction(actionButtonsAdapter, new Action(ACTION_RECORD, getActivity().getString(R.string.manage_recording)));
    }

    /**
     * Adds the Record button only when a recordings manager exists and the item can be recorded.
     */
    private void addRecordButton(SparseArrayObjectAdapter actionButtonsAdapter) {
        if (managers.recordings_v3 != null && RecordingsDataManager_v3.isRecordable(mSelectedMovie)) {
            Resources res = getResources();
            setAction(actionButtonsAdapter, new Action(ACTION_RECORD, res.getString(R.string.record)));
        }
    }

    /**
     * A technically playable item passes when no purchase is needed or purchases are allowed; a
     * third-party app match passes either way.
     */
    private boolean isPlayable(CommonInfo commonInfo) {
        return (commonInfo.isTechnicallyPlayable() && (!TvUtils.isPurchaseRequired(commonInfo) || managers.edge.isPurchaseAllowed())) ||
                (commonInfo instanceof ItvVodAssetObject && ((ItvVodAssetObject) commonInfo).hasThirdPartyAppMatch());
    }

    /**
     * True only for Playable items whose playback platform the info provider does not deny.
     */
    private boolean isAllowedPlatform(CommonInfo commonInfo) {
        return (commonInfo instanceof Playable) && !managers.sessionData.getInfoProvider().isPlaybackPlatformDenied((Playable) commonInfo);
    }

    /**
     * A stored position above zero adds Resume; zero means the item was never started.
     */
    private void showResumeButton(SparseArrayObjectAdapter actionButtonsAdapter, Playable playable) {
        if (playable.getPosition() > 0) {
            Resources res = getResources();
            setAction(actionButtonsAdapter, new Action(ACTION_RESUME, res.getString(R.string.resume)));
        }
    }

    /**
     * Puts an action under its id, replacing any action already there. It does nothing when an
     * action with the same id and first label is present, so repeated calls leave the adapter
     * untouched.
     */
    private void setAction(SparseArrayObjectAdapter adapter, Action action) {
        int id = (int) action.getId();
        int currentIndex = adapter.indexOf(id);
        if (currentIndex < 0
                || !((Action) adapter.get(currentIndex)).getLabel1().equals(action.getLabel1())) {
            adapter.set(id, action);
        }
    }

    /**
     * Removes the action with this id; a null adapter is ignored.
     */
    private void removeAction(SparseArrayObjectAdapter adapter, int id) {
        if (adapter != null) {
            adapter.clear(id);
        }
    }

    /**
     * Shows a purchase error in the description for the two error statuses, each with its own
     * code, and passes 0 for every other status.
     */
    @Override
    public void OnPpvPurchase(CommonInfo commonInfo, Ppv.PpvPurchaseTxnStatus txnStatus) {
        if (txnStatus == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR) {
            detailsDescriptionPresenter.setPpvErrorMsgVisibility(commonInfo, 99992);
        } else if (txnStatus == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_ERROR_LIMIT_EXCEEDED) {
            detailsDescriptionPresenter.setPpvErrorMsgVisibility(commonInfo, 99993);
        } else {
            detailsDescriptionPresenter.setPpvErrorMsgVisibility(commonInfo, 0);
        }
    }

    @Override
    public void OnPpvCancelPurchase(CommonInfo commonInfo, Ppv.PpvPurchaseTxnStatus status) {
    }

    /**
     * Back is consumed only when a child dialog was popped; otherwise the host handles it.
     */
    @Override
    public boolean handleBackKey() {
        return isAdded() && closeChildFragment();
    }

    /**
     * Sets up the presenters: a details overview row with shared-element entry and this fragment
     * as action listener, and list rows at a height computed from the card size.
     */
    private void setupAdapter() {
        /* Setup the row presenters */
        DetailsOverviewLogoPresenter detailsOverviewLogoPresenter = new DetailsOverviewLogoPresenter();

        detailsDescriptionPresenter = new DetailsDescriptionPresenter(getActivity());

        detailsRowPresenter = new DetailsOverviewRowPresenter(getActivity(), detailsDescriptionPresenter, detailsOverviewLogoPresenter);
        detailsRowPresenter.setActionsBackgroundColor(ContextCompat.getColor(getActivity(), R.color.details_action_btn_bar));

        FullWidthDetailsOverviewSharedElementHelper mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The row listens for the "hero" shared element with a 2000 ms timeout.
        mHelper.setSharedElementEnterTransition(getActivity(), "hero", 2000);
        ItvLog.d(TAG, "prepareEntranceTransition");
        detailsRowPresenter.setListener(mHelper);
        // The row does not take part in the entrance transition; checkRowImage starts that
        // transition once an image is set.
        detailsRowPresenter.setParticipatingEntranceTransition(false);

        detailsRowPresenter.setOnActionClickedListener(this);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        mAdapter = new ArrayObjectAdapter(presenterSelector);
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsRowPresenter);
        // The row height passed to the list row presenter comes from calculateListRowHeight.
        presenterSelector.addClassPresenter(ListRow.class, new CustomListRowPresenter(2, calculateListRowHeight(), true));
        setAdapter(mAdapter);
    }

    /**
     * Row height is the poster height of a card plus the medium title height.
     */
    private int calculateListRowHeight(){
        @SuppressWarnings("UnnecessaryLocalVariable")
        int cardHeight = AssetCardView.calculatePosterSize(getActivity(),
                StripeStyle.getHorizontalSpacing(16), 2, 16).getHeight();
        int cardSize = cardHeight + getContext().getResources().getDimensionPixelSize(R.dimen.card_title_medium_height);

        return cardSize;
    }

    /**
     * Shows the other sources of the current TV asset, excluding the displayed one and any
     * restricted one. The row is created on first use, and later calls replace its items.
     */
    private void addOtherWayToWatchListRow() {
        if (displayedAssetSourceList != null) {
            List<ItvSourcedProgramObject> filteredAssetSourceList = new ArrayList<>();

            for (ItvSourcedProgramObject item : displayedAssetSourceList) {
                // Example: sources A, B and C with B displayed and C restricted leave only A in
                // the row.
                if (!item.getContentId().equals(mSelectedMovie.getContentId()) && ! item.isRestricted()) {
                    filteredAssetSourceList.add(item);
                }
            }

            // When filtering leaves nothing, an existing row keeps the items it already had.
            if (filteredAssetSourceList.size()> 0) {
                // Creating the row also tells the indicator that more content is below the
                // details.
                if (sourceListRowAdapter == null) {
                    HeaderItem headerItem = new HeaderItem(getString(R.string.other_ways_to_watch));
                    sourceListRowAdapter = new ArrayObjectAdapter(new SourceViewPresenter(managers,Promise.Fragile.from(this)));
                    sourceListRowAdapter.addAll(0, filteredAssetSourceList);
                    mAdapter.add(new ListRow(headerItem, sourceListRowAdapter));
                    moreIndicatorHelper.setHasMoreContent();
                } else {
                    // Switching source reuses the row and only swaps its items.
                    sourceListRowAdapter.clear();
                    sourceListRowAdapter.addAll(0, filteredAssetSourceList);
                }
            }
        }

    }

    /**
     * Loads similar titles and adds them to the current adapter
     */
    protected void loadSimilar() {
        // Stops here once a similar row exists, so refreshes and source switches do not add
        // duplicates.
        if (similarListRowAdapter != null) {
            return;
        }

        SimilarObject similarObject = null;

        // TV assets of a series with a season are matched by season; other TV assets are matched
        // by their program id.
        if (mSelectedMovie instanceof TvAsset) {
            // Uses displayedSeason, which refresh sets when the season lookup returned a season.
            if (!TextUtils.isEmpty(((TvAsset) mSelectedMovie).getSeriesId()) && ((TvAsset) mSelectedMovie).getSeasonObject() != null) {
                similarObject = new SimilarObject(ItvObjectType.SEASON, displayedSeason.getContentId());
            } else {
                similarObject = new SimilarObject(ItvObjectType.TV_SCHEDULE, ((TvAsset) mSelectedMovie).getProgramId());
            }
        } else {
            // Other items are matched by their own type and content id.
            similarObject = new SimilarObject(mSelectedMovie.getType(), mSelectedMovie.getContentId());
        }

        // A recurring subscription; each non-empty page creates a new similar row with a new
        // adapter.
        similarObject.getPagingPromise().subscribeRecurring(new Promise.UICallback<List<CommonInfo>>(this) {
            @Override
            protected void onArrival(List<CommonInfo> arg) {
                // An empty result adds no row and leaves the adapter null, so the next refresh
                // tries again.
                if (!arg.isEmpty()) {
                    HeaderItem headerItem = new HeaderItem(getString(R.string.similar_titles));
                    similarListRowAdapter = new ArrayObjectAdapter(new AssetViewPresenter(Promise.Fragile.from(VideoDetailsFragment.this)));
                    similarListRowAdapter.addAll(0, (List) arg);
                    mAdapter.add(new ListRow(headerItem, similarListRowAdapter));
                    moreIndicatorHelper.setHasMoreContent();
                }
            }

            @Override
            protected void onError(Exception throwable) {
            }
        });
    }

    /**
     * Maps each button id to its flow. Playback buttons choose a play mode and start position,
     * purchase buttons go to PpvUiMgr or startPurchase, and recording buttons open the choice
     * dialogs.
     */
    @Override
    public void onActionClicked(Action action) {
        ItvLog.d(TAG, "onActionClicked() " + action);
        switch ((int) action.getId()) {
            case ACTION_RECORD:
                confirmRecord();
                break;
            case ACTION_PROTECT:
                confirmProtection();
                break;
            case ACTION_NEED_PURCHASE:
                // PPV purchase is run by PpvUiMgr, which reports back through OnPpvPurchase.
                PpvUiMgr.getInstance().startPurchaseProcess(getActivity().getSupportFragmentManager(),
                        this, mSelectedMovie, this);
                break;

            case ACTION_RESUME:
                // Resume goes through purchase first when payment is still required, keeping the
                // resume point for playback afterwards.
                int resumePoint = ((Playable) mSelectedMovie).getPosition();
                if (TvUtils.isPurchaseRequired(mSelectedMovie)) {
                    startPurchase(resumePoint);
                } else if (mSelectedMovie instanceof SingleRecording) {
                    startPlayback(mSelectedMovie, resumePoint, PlayMode.RECORDING);
                } else {
                    startPlayback(mSelectedMovie, resumePoint, PlayMode.getDefault(mSelectedMovie));
                }
                break;
            case ACTION_PLAY:
                // Play starts recordings in recording mode, a running program from its start in
                // restart mode, and anything else from 0 in its default mode.
                if (mSelectedMovie instanceof SingleRecording) {
                    startPlayback(mSelectedMovie, 0, PlayMode.RECORDING);
                } else if (mSelectedMovie instanceof TvProgram
                        && ((TvProgram) mSelectedMovie).isCurrentlyRunning()) {
                    startPlayback(mSelectedMovie, 0, PlayMode.RESTART_TV);
                } else {
                    startPlayback(mSelectedMovie);
                }
                break;
            // The app button falls through to Watch, so both start live playback of the item.
            case ACTION_LAUNCH_APP:
            case ACTION_WATCH:
                startPlayback(mSelectedMovie, 0, PlayMode.LIVE);
                break;
            case ACTION_PREVIEW:
                // Preview plays live without marking the playback as coming from a purchase.
                startPlayback(mSelectedMovie, 0, PlayMode.LIVE, false);
                break;
            case ACTION_RENT:
                startPurchase(0);
                break;
            case ACTION_RESTART:
                startPlayback(mSelectedMovie, 0, PlayMode.RESTART_TV);
                break;
            case ACTION_TRAILER:
                VodAsset vod = (VodAsset) mSelectedMovie;
                // The trailer's own playable is started, not the asset.
                startPlayback(vod.getTrailerPlayable(), 0, PlayMode.TRAILER);
                break;
            case ACTION_EPISODES: {
                // A recording with season recordings opens the first season list; VOD opens the
                // VOD series screen; other items open the live seasons screen for the item itself.
                CommonInfo object = mSelectedMovie;
                // Needs recordingInfoBundleObject to be loaded when the item is a recording.
                if (mSelectedMovie instanceof TvRecording
                        && recordingInfoBundleObject.getSeasonRecordings().size() > 0) {
                    object = recordingInfoBundleObject.getSeasonRecordings().get(0);
                    SingleActivity.presentDetails(getActivity(), object, -1, "LiveSeasonsFragment");
                } else if (mSelectedMovie instanceof ItvVodAssetObject) {
                    SingleActivity.presentDetails(getActivity(), object, -1, "VodSeriesFragment");
                } else {
                    SingleActivity.presentDetails(getActivity(), object, -1, "LiveSeasonsFragment");
                }
            }
            break;
            case ACTION_CANCEL_PURCHASE: {
                // Cancelling a purchase is also run by PpvUiMgr; OnPpvCancelPurchase is empty
                // here.
                PpvUiMgr.getInstance().startCancelPurchaseProcess(getActivity().getSupportFragmentManager(),
                        this, mSelectedMovie, this);
            }
            break;
            case ACTION_ADD_TO_WATCH_LIST:
                processAddToWatchList();
                break;
            case ACTION_REMOVE_FROM_WATCH_LIST:
                processRemoveFromWatchList();
                break;
            default:
                // Any other id only shows a short toast with the action's text.
                Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Adds the VOD asset to favorites by its analytics id and, on success, swaps the Add button
     * for Remove in actionButtonsAdapter.
     */
    private void processAddToWatchList() {
        ItvVodAssetObject asset = (ItvVodAssetObject) mSelectedMovie;

        Promise<Boolean> promise = ItvSession.getInstance().getEdgeManager().promiseAddFavorite(asset.getAnalyticsObjectId());
        hope(promise).subscribe(new Promise.UICallback<Boolean>(getActivity()) {
            @Override
            protected void onArrival(Boolean successful) {
                // A false result or an error leaves the buttons unchanged.
                if (successful) {
                    removeAction(actionButtonsAdapter, ACTION_ADD_TO_WATCH_LIST);
                    setAction(actionButtonsAdapter, new Action(ACTION_REMOVE_FROM_WATCH_LIST,
                            getResources().getString(R.string.remove_from_watch_list)));
                }
            }

            @Override
            protected void onError(Exception exception) {
                ItvLog.d(TAG, "Couldn't add favorite, error: " + exception.getMessage());
            }
        });
    }

    /**
     * Removes the asset from favorites; on success it swaps Remove for Add and marks the model as
     * not favorite.
     */
    private void processRemoveFromWatchList() {
        ItvVodAssetObject asset = (ItvVodAssetObject) mSelectedMovie;

        Promise<Boolean> promise = ItvSession.getInstance()
                .getEdgeManager().promiseRemoveFavorite(asset.getAnalyticsObjectId());

        hope(promise).subscribe(new Promise.UICallback<Boolean>(getActivity()) {
            @Override
            protected void onArrival(Boolean successful) {
                // The swap waits 800 ms on a Handler created on the callback's thread.
                new Handler().postDelayed(() -> {
                    if (successful) {
                        removeAction(actionButtonsAdapter, ACTION_REMOVE_FROM_WATCH_LIST);
                        setAction(actionButtonsAdapter, new Action(ACTION_ADD_TO_WATCH_LIST,
                                getResources().getString(R.string.add_to_watch_list)));
                        updateModel(false);
                    }
                }, 800);
            }

            @Override
            protected void onError(Exception exception) {
                ItvLog.d(TAG, "Couldn't remove favorite, error: " + exception.getMessage());
            }
        });
    }

    /**
     * Stores the favorite flag on the selected item so the next setActionButtons picks the
     * matching button.
     */
    private void updateModel(boolean isFavorite) {
        ((VideoDetailsUnit) mSelectedMovie).setFavorite(isFavorite);
    }

    /**
     * Integer.MIN_VALUE marks a dialog with no parent choice; the settings dialogs pass their own
     * choice id instead.
     */
    private void displayChoicesListFragment(int guidanceTitleResId, int titleResId,
                                            ChoicesListFragment.ChoicesProvider choicesProvider,
                                            OnChoiceConfirmationListener listener) {
        displayChoicesListFragment(guidanceTitleResId, titleResId, Integer.MIN_VALUE, choicesProvider, listener);
    }

    private void displayChoicesListFragment(int guidanceTitleResId, String title,
                                            ChoicesListFragment.ChoicesProvider choicesProvider,
                                            OnChoiceConfirmationListener listener) {
        displayChoicesListFragment(guidanceTitleResId, title, Integer.MIN_VALUE, choicesProvider, listener);
    }

    private void displayChoicesListFragment(int guidanceTitleResId, int titleResId, int parentChoiceId,
                                            ChoicesListFragment.ChoicesProvider choicesProvider,
                                            OnChoiceConfirmationListener listener) {
        displayChoicesListFragment(guidanceTitleResId, getString(titleResId), parentChoiceId, choicesProvider, listener);
    }

    /**
     * Opens a choices list inside a guidance container with a transparent left side; the title
     * resource is used for the guidance side and the string for the list.
     */
    private void displayChoicesListFragment(int guidanceTitleResId, String title, int parentChoiceId,
                                            ChoicesListFragment.ChoicesProvider choicesProvider,
                                            OnChoiceConfirmationListener listener) {
        GuidanceContainerFragment guidance = new GuidanceContainerFragment();
        guidance.setUseLeftContainerTransparentBackground(true);
        guidance.setGuidanceTitleString(guidanceTitleResId);

        // The fragment receives the provider and listener and calls them itself later.
        ChoicesListFragment content = ChoicesListFragment.newInstance(managers, choicesProvider, listener);
        content.setTitle(title);
        content.setParentChoiceId(parentChoiceId);

        // only open the list when there is something to choose from
        ArrayList<ChoiceDefinition> choices = choicesProvider.provideChoices(null);
        // The provider is called once here with null only to test for choices; an empty or null
        // list opens nothing.
        if (choices != null && choices.size() > 0) {
            openChainedNavigationFragment(guidance, content);
        }
    }

    /**
     * Keeps the promise in the holder so onDestroyView can drop it.
     */
    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return hopes.hold(promise);
    }

    /**
     * Saves dialog visibility, removes the loading screen, detaches the shared handler and drops
     * held promises before the view goes away.
     */
    @Override
    public void onDestroyView() {
        guidanceFragmentPlaceholderVisibility = guidanceFragmentPlaceholder.getVisibility();
        hideLoadingFragment();
        // The handler is static and shared, so all its pending messages are cleared and its
        // fragment reference reset.
        HANDLER.removeCallbacksAndMessages(null);
        HANDLER.setFragment(null);
        hopes.drop();
        moreIndicatorHelper.onDestroyView();
        super.onDestroyView();
    }

    /**
     * Shows a recording chosen from the list by making its season the initial content, with that
     * recording as the suggested episode. Only the first season in the recording state is
     * searched, and recordings are matched by identity.
     */
    private void selectRecording(SingleRecording singleRecording) {
        if (recordingInfoBundleObject.getSeasonRecordings().size() > 0) {
            SeasonRecording seasonRecording = recordingInfoBundleObject.getSeasonRecordings().get(0);
            List<SingleRecording> recordings = seasonRecording.getRecordings();
            for (int i = 0; i < recordings.size(); i++) {
                // Example: if the clicked recording is the third entry, index 2 is stored as the
                // suggested episode.
                if (recordings.get(i) == singleRecording) {
                    seasonRecording.setSuggestedEpisodeIdx(i);
                    mInitialContent = seasonRecording;
                    Log.d(TAG, "Item: " + singleRecording.toString());
                    refresh();
                    // The view moves back to the top row to show the reloaded details.
                    setSelectedPosition(0);
                    return;
                }
            }
        }
    }

    /**
     * Switches to the selected source.
     *
     * @param presentInfo Source to switch to
     */
    private void switchSourcePromise(CommonInfo presentInfo) {

        // Scrolls to the top, then resolves the chosen source and shows it through the shared
        // display callback; mInitialContent is unchanged, so a later refresh returns to the
        // original item.
        getRowsSupportFragment().getVerticalGridView().scrollToPosition(0);

        Promise<CommonInfo> commonInfoPromise = managers.edge.createPresentInfoPromise(presentInfo);
        hope(commonInfoPromise).subscribe(getDisplayAssetCallback);
    }

    /**
     * Toggles protection of the current recording's asset, shows the loading screen while the
     * request runs, then invalidates caches and refreshes. Needs recordingInfoBundleObject and a
     * TvRecording as the selected item.
     */
    private void confirmProtection() {
        if (managers.recordings_v3 == null) {
            return;
        }
        RecordingsDataManager_v3.RecordChunk recordChunk = recordingInfoBundleObject.getRecordingAsset();

        // The request asks for the opposite of the current state; the toast text is chosen now to
        // match.
        boolean isProtect = !((TvRecording) mSelectedMovie).isProtected();
        final String toastMsg = getString(isProtect ? R.string.recording_is_protected : R.string.recording_is_unprotected);

        // Not a UI callback: its methods run in whatever context the promise delivers them.
        hope(managers.recordings_v3.promiseProtectRecording(isProtect, recordChunk)).subscribe(new Promise.AbstractCallback<Void>() {
            @Override
            protected void onArrival(Void result) {
                Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();

                if (managers.recordings_v3 != null) {
                    managers.recordings_v3.invalidateRecordedAssets();
                }

                SeasonRecording seasonRecording = null;
                // The season is found by season number among the recorded seasons, so its cached
                // details can be dropped.
                int seasonNumber = mSelectedMovie instanceof TvRecording ?
                        ((TvRecording) mSelectedMovie).getSeasonNumber() : ((ItvTvAssetObject) mSelectedMovie).getSeasonNumber();
                for (SeasonRecording recording : recordingInfoBundleObject.getSeasonRecordings()) {
                    if (seasonNumber == recording.getSeasonNumber()) {
                        seasonRecording = recording;
                        break;
                    }
                }

                if (seasonRecording != null) {
                    // Forgetting the result makes the season's details load again, showing the new
                    // protection state.
                    seasonRecording.getDetailsPromise(managers).forgetResult(Promise.Amnesia.FULL);
                }

                hideLoadingFragment();
                refresh();
            }

            @Override
            protected void onError(Exception exception) {
                if (managers.recordings_v3 != null) {
                    managers.recordings_v3.invalidateRecordedAssets();
                }
                hideLoadingFragment();
                showError(R.string.error_recording_protection);
            }
        });

        // The loading screen is shown after subscribing; the callbacks remove it again.
        showLoadingFragment();
    }

    /**
     * Builds recording options and shows them. Options that open settings are relabelled from the
     * current record parameters each time the provider runs, and the listener maps each confirmed
     * option to a record request, a cancel or delete dialog, or a settings sub-list.
     */
    private void confirmRecord() {
        if (managers.recordings_v3 == null) {
            return;
        }
        // Options are regenerated every time the dialog opens, with 0 as the second argument.
        recordingInfoBundleObject.generateRecordingOptions(managers.epg, 0, getContext());

        final ArrayList<ChoiceDefinition> choices =
                recordingInfoBundleObject.getAtvChoice();

        // The provider may be called again by the list when it is shown or returned to, so changes
        // from the settings dialogs appear in these labels.
        displayChoicesListFragment(R.string.options_menu_title_recordings, R.string.empty_message,
                new ChoicesListFragment.ChoicesProvider() {
                    @Override
                    public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> ignore) {
                        // Only the three settings choices are relabelled; every other choice keeps
                        // its title.
                        for (ChoiceDefinition choice : choices) {
                            switch (choice.getChoiceId()) {
                                case RECORD_SERIES_SOURCE:
                                    if (recordingInfoBundleObject.getRecordParameters().shouldRecordFromCurrentChannel()) {
                                        choice.title(getActivity().getString(R.string.record_from_current_channel,
                                                recordingInfoBundleObject.getChannelCallsign(managers.epg)));
                                    } else {
                                        choice.titleId(R.string.record_from_all_channels);
                                    }
                                    break;
                                case RECORD_SERIES_EPISODES_TYPE:
                                    if (recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly) {
                                        choice.titleId(R.string.record_new_episodes_only);
                                    } else {
                                        choice.titleId(R.string.record_all_available_episodes);
                                    }
                                    break;
                                case RECORD_SERIES_KEEP_TYPE: {
                                    // Only -1, 5 and 10 have labels; any other count leaves the
                                    // title as generated.
                                    switch (recordingInfoBundleObject.getRecordParameters().episodesCount) {
                                        case -1:
                                            choice.titleId(R.string.record_keep_all_episodes);
                                            break;
                                        case 5:
                                            choice.titleId(R.string.record_keep_5_episodes);
                                            break;
                                        case 10:
                                            choice.titleId(R.string.record_keep_10_episodes);
                                            break;
                                    }
                                    break;
                                }
                            }
                        }
                        return choices;
                    }

                }, new OnChoiceConfirmationListener() {
                    @Override
                    public void onSuccess(ChoiceDefinition msg) {
                        // Protected deletions and cancel or delete options open their own
                        // confirmation dialogs and stop here.
                        if (openUnprotectRecordingDialog(msg)) {
                            return;
                        }
                        // Single and episode recording requests clear the series flag, and series
                        // or edit requests set it, before the request is sent.
                        switch (msg.getChoiceId()) {
                            case R.string.record:
                            case R.string.record_episode:
                            case ENABLE_EPISODE_RECORDING:

                                recordingInfoBundleObject.getRecordParameters().isSeries = false;
                                recordConfirmed(msg);
                                break;
                            case R.string.record_series:
                            case R.string.edit_series_recording:
                                recordingInfoBundleObject.getRecordParameters().isSeries = true;
                                recordConfirmed(msg);
                                break;
                            // The settings choices open a sub-list and return without closing, so
                            // this dialog stays behind the sub-list.
                            case RECORD_SERIES_SOURCE:
                                recordSeriesSourceSettings();
                                return;
                            case RECORD_SERIES_EPISODES_TYPE:
                                recordSeriesEpisodesTypeSettings();
                                return;
                            case RECORD_SERIES_KEEP_TYPE:
                                recordSeriesKeepSettings();
                                return;
                            default:
                                break;
                        }
                        // Record requests and unhandled choices close this dialog.
                        closeChildFragment();
                    }

                    @Override
                    public void onError(ChoiceDefinition error) {
                        // Only a cancel choice closes the dialog; other errors leave it open.
                        switch (error.getChoiceId()) {
                            case R.string.cancel:
                                closeChildFragment();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Decides whether a TV asset belongs to a live series for the Episodes button: a non-recording
     * TV asset with a series id. Before the recording state loads, a browsed schedule is excluded;
     * once it has loaded, an item with a recording schedule is excluded.
     */
    private boolean isShowingLiveTvSeries() {

        if (recordingInfoBundleObject == null) {
            return mSelectedMovie instanceof TvAsset
                    && !(mSelectedMovie instanceof TvRecording)
                    && isSeries()
                    && !(mInitialContent instanceof ScheduleBrowse);
        } else {
            return recordingInfoBundleObject.getRecordingSchedule() == null
                    && mSelectedMovie instanceof TvAsset
                    && !(mSelectedMovie instanceof TvRecording)
                    && isSeries();
        }

    }

    /**
     * True for VOD assets that belong to a season.
     */
    private boolean isShowingVodSeries() {
        return (mSelectedMovie instanceof ItvVodAssetObject && ((ItvVodAssetObject) mSelectedMovie).getSeason() != null);
    }

    /**
     * A non-empty series id from the recordings manager marks a series.
     */
    private boolean isSeries() {
        return !TextUtils.isEmpty(RecordingsDataManager_v3.getSeriesId(mSelectedMovie));
    }

    /**
     * Series items use the episode title and others the plain record title;
     * processRecordingKeyEvent passes it to the quick record request.
     */
    private int getSingleRecordTitle() {
        return isSeries() ? R.string.record_episode : R.string.record;
    }

    /**
     * Handles protected deletion: deleting a protected item first asks to unprotect it. Every
     * other choice goes to openDiscardRecordingDialog, and the result tells whether a dialog was
     * opened.
     */
    private boolean openUnprotectRecordingDialog(ChoiceDefinition msg) {
        // A recording uses its own flag, a TV asset uses the flag of its recorded asset when one
        // exists, and anything else counts as not protected.
        boolean protectedItem = mSelectedMovie instanceof TvRecording ?
                ((TvRecording) mSelectedMovie).isProtected() : mSelectedMovie instanceof TvAsset && recordingInfoBundleObject.getRecordingAsset() != null ?
                recordingInfoBundleObject.getRecordingAsset().isProtected : false;
        switch (msg.getChoiceId()) {
            case R.string.delete_recording: {
                if (protectedItem) {
                    displayChoicesListFragment(R.string.options_menu_title_unprotect_recording,
                            getString(R.string.confirm_msg_protected_from_deletion,
                                    recordingInfoBundleObject.getSingleRecordingDisplayTitle(getContext())),
                            new ChoicesListFragment.ChoicesProvider() {
                                @Override
                                public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> ignore) {
                                    final ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();
                                    choices.add(new ChoiceDefinition(R.string.unprotect));
                                    choices.add(ChoiceDefinition.CANCEL);
                                    return choices;
                                }
                            }, new OnChoiceConfirmationListener() {
                                @Override
                                public void onSuccess(ChoiceDefinition choice) {
                                    switch (choice.getChoiceId()) {
                                        case R.string.unprotect:
                                            // Unprotect runs asynchronously and refreshes when it
                                            // finishes, while the delete confirmation opens
                                            // immediately after this dialog closes.
                                            confirmProtection();
                                            closeChildFragment();
                                            openDiscardRecordingDialog(msg);
                                            break;
                                        case R.string.cancel:
                                            closeChildFragment();
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onError(ChoiceDefinition error) {
                                    closeChildFragment();
                                }
                            });
                    // True keeps confirmRecord from also handling the delete choice.
                    return true;
                } else {
                    return openDiscardRecordingDialog(msg);
                }
            }
            default:
                return openDiscardRecordingDialog(msg);
        }
    }

    /**
     * Builds the confirmation for a cancel, stop or delete choice from its id and opens it,
     * returning false for ids it does not handle. Confirming calls the delete or cancel request
     * with the series flag set for season and series choices.
     */
    private boolean openDiscardRecordingDialog(ChoiceDefinition msg) {
        String description;
        boolean deleteRecording = false;
        boolean protectedItem = false;
        boolean seriesRecording = false;
        int titleResId = R.string.options_menu_title_confirm_delete;

        // Delete and stop choices set deleteRecording and are sent as deletions; cancel choices
        // are sent as cancellations.
        switch (msg.getChoiceId()) {
            case R.string.delete_recording:
                description = getString(R.string.confirm_msg_delete_single_rec,
                        recordingInfoBundleObject.getSingleRecordingDisplayTitle(getContext()));
                deleteRecording = true;
                break;
            case R.string.cancel_single_recording:
            case R.string.cancel_episode_recording:
            case DISABLE_EPISODE_RECORDING:
                description = getString(R.string.confirm_msg_cancel_single_rec,
                        recordingInfoBundleObject.getSingleRecordingDisplayTitle(getContext()));
                titleResId = R.string.empty_message;
                break;
            case R.string.stop_recording: {
                String title = recordingInfoBundleObject.getSingleRecordingDisplayTitle(getContext());
                // A display title equal to the plain episode word is swapped for the "episode of"
                // form in the stop message.
                title = title.equals(getString(R.string.episode)) ? getString(R.string.episode_of) : title;
                description = getString(R.string.confirm_msg_stop_single_rec, title);
                deleteRecording = true;
                titleResId = R.string.empty_message;
                break;
            }
            case R.string.delete_season_recording:
                // Seasons with protected episodes get a message saying only unprotected ones are
                // deleted, and a matching button list.
                if (recordingInfoBundleObject.seasonHasProtectedEpisodes()) {
                    description = getString(R.string.confirm_msg_deletion_protected_season,
                            recordingInfoBundleObject.addBoldHTMLtags(managers.sessionData.getInfoProvider().getSeasonString(mSelectedMovie)),
                            recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSeasonTitle()));
                    deleteRecording = true;
                    seriesRecording = true;
                    protectedItem = true;
                } else {
                    description = getString(R.string.confirm_msg_delete_season_rec,
                            recordingInfoBundleObject.addBoldHTMLtags(managers.sessionData.getInfoProvider().getSeasonStringLowerCase(mSelectedMovie)),
                            recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSeasonTitle()));
                    deleteRecording = true;
                    seriesRecording = true;
                }
                break;
            case R.string.delete_series_recording:
                if (recordingInfoBundleObject.seriesHasProtectedEpisodes()) {
                    description = getString(R.string.confirm_msg_deletion_protected_series,
                            recordingInfoBundleObject.addBoldHTMLtags(mSelectedMovie.getTitle()));
                    deleteRecording = true;
                    seriesRecording = true;
                    protectedItem = true;
                } else {
                    description = getString(R.string.confirm_msg_delete_all_seasons_rec,
                            recordingInfoBundleObject.addBoldHTMLtags(mSelectedMovie.getTitle()));
                    deleteRecording = true;
                    seriesRecording = true;
                }
                break;

            case R.string.cancel_series_recording:
                description = getString(R.string.confirm_msg_cancel_series_rec,
                        recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSeriesRecordingSchedule().getTitle()));
                seriesRecording = true;
                titleResId = R.string.empty_message;
                break;
            default:
                // Unhandled ids let confirmRecord continue with its own switch.
                return false;
        }
        // Copied to effectively final locals so the anonymous classes can read them.
        boolean dialogDeleteRecording = deleteRecording;
        boolean dialogSeriesRecording = seriesRecording;
        boolean dialogProtectedItem = protectedItem;

        final String finalDescription = description;
        displayChoicesListFragment(titleResId, finalDescription,
                new ChoicesListFragment.ChoicesProvider() {
                    @Override
                    public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> ids) {
                        // Protected items offer "delete all unprotected" and Cancel; the rest get
                        // the shared yes and no list.
                        if (dialogProtectedItem) {
                            final ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();
                            choices.add(new ChoiceDefinition(R.string.delete_all_unprotected));
                            choices.add(ChoiceDefinition.CANCEL);
                            return choices;
                        } else {
                            return ChoicesListFragment.CHOICES_MESSAGE_YES_NO;
                        }
                    }
                }, new OnChoiceConfirmationListener() {
                    @Override
                    public void onSuccess(ChoiceDefinition choice) {
                        // Yes and "delete all unprotected" both send the request chosen by
                        // deleteRecording.
                        switch (choice.getChoiceId()) {
                            case R.string.yes:
                            case R.string.delete_all_unprotected:
                                if (dialogDeleteRecording) {
                                    deleteRecordingConfirmed(dialogSeriesRecording, msg);
                                } else {
                                    cancelRecordConfirmed(dialogSeriesRecording, msg);
                                }
                            // Reached directly and also by falling through from the confirm case,
                            // which has no break, so every stacked dialog closes after a choice.
                            case R.string.no:
                            case R.string.cancel:
                                closeAllChildFragments();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(ChoiceDefinition error) {
                        closeChildFragment();
                    }
                });
        // True means a dialog was opened.
        return true;
    }

    /**
     * Sends a record request for the current recording state and options. On success it shows a
     * toast and refreshes or leaves a browsed schedule; insufficient quota opens the quota dialog
     * and other errors show a message.
     */
    private void recordConfirmed(ChoiceDefinition request) {
        if (managers.recordings_v3 == null) {
            return;
        }
        // The parameters are copied before the request, so changes to the bundle while it runs do
        // not alter what the quota dialog retries with.
        final RecordingsDataManager_v3.RecordParameters recParams = recordingInfoBundleObject.getRecordParameters().clone();
        hope(managers.recordings_v3.recordConfirmedPromise(request, recordingInfoBundleObject, false))
                .subscribe(new Promise.UICallback<String>(getActivity()) {
                    @Override
                    protected void onArrival(String ruid) {
                        Toast.makeText(getContext(), getToastMsg(request), Toast.LENGTH_SHORT).show();
                        managers.recordings_v3.invalidateSchedules();
                        // After a series recording made from a browsed schedule, the resolved item
                        // becomes the initial content, so the screen refreshes instead of closing.
                        if (recParams.isSeries && mInitialContent instanceof ScheduleBrowse) {
                            mInitialContent = mSelectedMovie;
                        }
                        // A single recording made from a browsed schedule closes the screen.
                        if (mInitialContent instanceof ScheduleBrowse) {
                            closeDetailsFragment();
                        } else {
                            refresh();
                        }

                    }

                    @Override
                    protected void onError(Exception exception) {
                        managers.recordings_v3.invalidateSchedules();
                        hideLoadingFragment();
                        // The quota dialog receives the item and the copied parameters, with the
                        // two listeners that manage the loading screen around it.
                        if (exception instanceof InsufficientQuotaException) {
                            InsufficientQuotaFragment.showQuotaFragment(((SingleActivity) getActivity()),
                                    mQuotaRequestListener, mQuotaResponseListener, mSelectedMovie, recParams);
                        } else {
                            showError(R.string.error_recording_start);
                        }
                    }
                });
        showLoadingFragment();
    }

    /**
     * Errors are shown only inside a SingleActivity; other hosts show nothing.
     */
    private void showError(int msgResId) {
        if (getActivity() instanceof SingleActivity) {
            ((SingleActivity)getActivity()).showErrorFragmentInContainer(msgResId, true);
        }
    }

    /**
     * Lets the user pick recording from the current channel or from all channels; the bullet marks
     * the current setting.
     */
    private void recordSeriesSourceSettings() {
        final ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();
        choices.add(new ChoiceDefinition(RECORD_SERIES_SOURCE_CURRENT_CHANNEL)
                .title(getActivity().getString(R.string.record_from_current_channel,
                        recordingInfoBundleObject.getChannelCallsign(managers.epg)))
                .leftIcon(recordingInfoBundleObject.getRecordParameters().shouldRecordFromCurrentChannel() ? IcoFont.BULLET : null));
        choices.add(new ChoiceDefinition(R.string.record_from_all_channels)
                .leftIcon(!recordingInfoBundleObject.getRecordParameters().shouldRecordFromCurrentChannel() ? IcoFont.BULLET : null));

        displayChoicesListFragment(R.string.options_menu_title_series_recordings, R.string.empty_message, RECORD_SERIES_SOURCE,
                new ChoicesListFragment.ChoicesProvider() {
                    @Override
                    public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> ignored) {
                        return choices;
                    }
                }, new OnChoiceConfirmationListener() {
                    @Override
                    public void onSuccess(ChoiceDefinition msg) {
                        switch (msg.getChoiceId()) {
                            case RECORD_SERIES_SOURCE_CURRENT_CHANNEL:
                                // The current channel is stored as the matching channel id, and 0
                                // means all channels.
                                recordingInfoBundleObject.getRecordParameters().matchingChannelId = recordingInfoBundleObject.getMatchingChannelId();
                                closeChildFragment();
                                break;
                            case R.string.record_from_all_channels:
                                recordingInfoBundleObject.getRecordParameters().matchingChannelId = 0;
                                closeChildFragment();
                                break;
                            default:
                                closeChildFragment();
                                break;
                        }
                    }

                    @Override
                    public void onError(ChoiceDefinition error) {
                        closeChildFragment();
                    }
                });
    }

    /**
     * Lets the user pick new episodes only or all available episodes; the flag is stored in the
     * record parameters.
     */
    private void recordSeriesEpisodesTypeSettings() {
        final ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();
        choices.add(new ChoiceDefinition(R.string.record_new_episodes_only)
                .leftIcon(recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly ? IcoFont.BULLET : null));
        choices.add(new ChoiceDefinition(R.string.record_all_available_episodes)
                .leftIcon(!recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly ? IcoFont.BULLET : null));

        displayChoicesListFragment(R.string.options_menu_title_series_recordings, R.string.empty_message, RECORD_SERIES_EPISODES_TYPE,
                new ChoicesListFragment.ChoicesProvider() {
                    @Override
                    public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> ignored) {
                        return choices;
                    }
                }, new OnChoiceConfirmationListener() {
                    @Override
                    public void onSuccess(ChoiceDefinition msg) {
                        switch (msg.getChoiceId()) {
                            case R.string.record_new_episodes_only:
                                recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly = true;
                                break;
                            case R.string.record_all_available_episodes:
                                recordingInfoBundleObject.getRecordParameters().recordNewEpisodesOnly = false;
                                break;
                            default:
                                break;
                        }
                        closeChildFragment();
                    }

                    @Override
                    public void onError(ChoiceDefinition error) {
                        closeChildFragment();
                    }
                });
    }

    /**
     * Lets the user pick how many episodes to keep: 5, 10 or all, stored as -1.
     */
    private void recordSeriesKeepSettings() {
        final ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();
        choices.add(new ChoiceDefinition(R.string.record_keep_5_episodes)
                .leftIcon(recordingInfoBundleObject.getRecordParameters().episodesCount == 5 ? IcoFont.BULLET : null));
        choices.add(new ChoiceDefinition(R.string.record_keep_10_episodes)
                .leftIcon(recordingInfoBundleObject.getRecordParameters().episodesCount == 10 ? IcoFont.BULLET : null));
        choices.add(new ChoiceDefinition(R.string.record_keep_all_episodes)
                .leftIcon(recordingInfoBundleObject.getRecordParameters().episodesCount == -1 ? IcoFont.BULLET : null));

        displayChoicesListFragment(R.string.options_menu_title_series_recordings, R.string.empty_message, RECORD_SERIES_KEEP_TYPE,
                new ChoicesListFragment.ChoicesProvider() {
                    @Override
                    public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> ignored) {
                        return choices;
                    }
                }, new OnChoiceConfirmationListener() {
                    @Override
                    public void onSuccess(ChoiceDefinition msg) {
                        switch (msg.getChoiceId()) {
                            case R.string.record_keep_5_episodes:
                                recordingInfoBundleObject.getRecordParameters().episodesCount = 5;
                                break;
                            case R.string.record_keep_10_episodes:
                                recordingInfoBundleObject.getRecordParameters().episodesCount = 10;
                                break;
                            case R.string.record_keep_all_episodes:
                                recordingInfoBundleObject.getRecordParameters().episodesCount = -1;
                                break;
                            default:
                                break;
                        }
                        closeChildFragment();
                    }

                    @Override
                    public void onError(ChoiceDefinition error) {
                        closeChildFragment();
                    }
                });
    }

    /**
     * Sends a cancel request for the current recording state, with the flag telling whether a
     * series is cancelled. A null promise means nothing to send, and then no loading screen is
     * shown.
     */
    private void cancelRecordConfirmed(boolean deletingRecording, ChoiceDefinition request) {
        if (managers.recordings_v3 == null) {
            return;
        }
        Promise<String> promise = managers.recordings_v3.cancelRecordConfirmed(request, recordingInfoBundleObject, deletingRecording);
        if (promise == null) {
            return;
        }
        hope(promise).subscribe(new Promise.UICallback<String>(getActivity()) {
            @Override
            protected void onArrival(String arg) {
                Toast.makeText(getContext(), getToastMsg(request), Toast.LENGTH_SHORT).show();
                managers.recordings_v3.invalidateSchedules();
                // Cancelling from a browsed schedule or a series closes the screen, because the
                // schedule no longer exists; otherwise the item is reloaded.
                if (mInitialContent instanceof ScheduleBrowse || mInitialContent instanceof ItvSeriesObject) {
                    closeDetailsFragment();
                } else {
                    refresh();
                }
            }

            @Override
            protected void onError(Exception exception) {
                managers.recordings_v3.invalidateSchedules();
                hideLoadingFragment();
                showError(R.string.error_recording_cancel);
            }
        });
        showLoadingFragment();
    }

    /**
     * Sends a delete request and then decides what to show. Season and series deletions end on the
     * season list, while a single deletion removes the recording from its season list and shows
     * the next one or leaves.
     */
    private void deleteRecordingConfirmed(boolean deletingRecording, ChoiceDefinition request) {
        if (managers.recordings_v3 == null) {
            return;
        }
        // Stopping an episode that is still recording keeps the screen open afterwards instead of
        // closing it.
        final boolean isStopEpisodeRecordingOp = request.getChoiceId() == R.string.stop_recording;
        Promise<String> promise = managers.recordings_v3.deleteRecordingConfirmed(request, recordingInfoBundleObject, deletingRecording);
        if (promise == null) {
            return;
        }
        hope(promise).subscribe(new Promise.UICallback<String>(getActivity()) {
            @Override
            protected void onArrival(String arg) {
                Toast.makeText(getContext(), getToastMsg(request), Toast.LENGTH_SHORT).show();
                managers.recordings_v3.invalidateCache();

                SeasonRecording seasonRecording = null;
                // Only episodic items are matched to a season recording.
                if (mSelectedMovie instanceof Episodic) {
                    seasonRecording = RecordingInfoBundleObject.getSeasonRecording(
                            (Episodic) mSelectedMovie, recordingInfoBundleObject.getSeasonRecordings());
                }

                if (seasonRecording != null) {
                    // Callers pass the series flag here, so for season or series deletions the
                    // list starts empty and no recording is searched.
                    List<SingleRecording> recordings = deletingRecording ? Collections.<SingleRecording>emptyList()
                            : seasonRecording.getRecordings();

                    // The deleted recording is removed from the cached season list by id; the loop
                    // stops after the first match.
                    for (Iterator<SingleRecording> iter = recordings.iterator(); iter.hasNext(); ) {
                        if (iter.next().getId().equals(mSelectedMovie instanceof SingleRecording
                                ? ((SingleRecording) mSelectedMovie).getId() : null)) {
                            iter.remove();
                            break;
                        }
                    }
                    // With no recordings left the screen closes when it was opened on a recorded
                    // asset and this was not a stop; otherwise it refreshes.
                    if (recordings.size() == 0) {
                        if (mInitialContent instanceof RecAsset && !isStopEpisodeRecordingOp) {
                            closeDetailsFragment();
                        } else {
                            refresh();
                        }
                    } else {
                        // Example: a season holding e1, e2 and e3 with e2 deleted keeps e1 and e3,
                        // and e1 is then shown.
                        selectRecording(recordings.get(0));
                    }
                } else if (mInitialContent instanceof SingleRecording && !isStopEpisodeRecordingOp) {
                    // A deleted single recording that was the initial content closes the screen,
                    // unless the request only stopped it.
                    closeDetailsFragment();
                } else {
                    refresh();
                }
            }

            @Override
            protected void onError(Exception exception) {
                managers.recordings_v3.invalidateCache();
                hideLoadingFragment();
                showError(R.string.error_recording_delete);

            }
        });
        showLoadingFragment();
    }

    @Override
    protected void onSetRowStatus(RowPresenter rowPresenter, RowPresenter.ViewHolder viewHolder,
                                  int adapterPosition, int selectedPosition, int selectedSubPosition) {
        super.onSetRowStatus(rowPresenter, viewHolder, adapterPosition, selectedPosition, selectedSubPosition);
        ItvLog.d(TAG, String.format(Locale.ROOT, "onSetRowStatus() (presenter: %s) (viewHolder: %s) " +
                "(adapterPosition: %d) (selectedPosition: %d) (selectedSubPosition: %d)",
                rowPresenter,viewHolder, adapterPosition ,selectedPosition,selectedSubPosition));
    }

    /**
     * Caches the actions row for the record key and adjusts the description whenever the details
     * row changes state.
     */
    @Override
    protected void onSetDetailsOverviewRowStatus(FullWidthDetailsOverviewRowPresenter rowPresenter,
                                                 FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder,
                                                 int adapterPosition, int selectedPosition, int selectedSubPosition) {
        super.onSetDetailsOverviewRowStatus(rowPresenter, viewHolder, adapterPosition,
                selectedPosition, selectedSubPosition);

        // Kept so processRecordingKeyEvent can move the selection to the record button.
        ViewGroup actionsRow = viewHolder.getActionsRow();
        if (actionsRow instanceof HorizontalGridView) {
            actionsRowView = (HorizontalGridView) actionsRow;
        }

        // The error message is shown only after buttons are presented, and only when the row is
        // not in its half state.
        if (detailsDescriptionPresenter != null && buttonInitialisationComplete) {
            detailsDescriptionPresenter.setErrorMessageVisibility(mSelectedMovie, viewHolder.getState() != FullWidthDetailsOverviewRowPresenter.STATE_HALF);
        }

        if (detailsDescriptionPresenter != null) {
            // State 1, the full state, uses the description's top margin; other states use the
            // vertical safe-zone margin.
            int desiredPixelSize = 1 == viewHolder.getState() ? actionsRow.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_description_margin_top) :
                    actionsRow.getResources().getDimensionPixelSize(R.dimen.safe_zone_vertical);
            detailsDescriptionPresenter.updateContentTopSpace(desiredPixelSize);
        }
    }

    /**
     * Handles clicks on items in the lower rows, telling the rows apart by header text or item
     * type.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            HeaderItem headerItem = row.getHeaderItem();

            // The header names must match the strings used when the rows are created.
            if (headerItem != null && headerItem.getName().equals(getString(R.string.other_ways_to_watch))) {
                CommonInfo presentInfo = (CommonInfo) item;
                switchSourcePromise(presentInfo);
            } else if (headerItem != null && headerItem.getName().equals((getString(R.string.similar_titles)))) {
                // Similar titles open a new details screen with no fragment name.
                SingleActivity.presentDetails(getActivity(), (CommonInfo) item, -1, null);
            } else if (item instanceof SingleRecording) {
                SingleRecording singleRecording = (SingleRecording) item;
                // Recordings in a list switch this screen to the chosen episode.
                selectRecording(singleRecording);
            } else if (item instanceof CommonInfo) {
                CommonInfo commonInfo = (CommonInfo) item;
                // Any other item starts playing in its default mode.
                startPlayback(commonInfo);
            }
        }
    }


    /**
     * Pops every child dialog at once and hides the placeholder.
     */
    private void closeAllChildFragments() {
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        guidanceFragmentPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Pops one child dialog synchronously and returns whether something was popped.
     */
    private boolean closeChildFragment() {
        boolean result = getChildFragmentManager().popBackStackImmediate();
        // The placeholder is hidden only when no choices dialog remains below.
        if (getActiveChoicesFragment() == null) {
            guidanceFragmentPlaceholder.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * Returns the guidance container's right-side fragment as a chained navigation fragment, or
     * null without a container.
     */
    private ChainedNavigationFragment getActiveChoicesFragment() {
        GuidanceContainerFragment guidanceContainerFragment = getGuidanceContainerFragment();
        return guidanceContainerFragment != null ?
                (ChainedNavigationFragment) guidanceContainerFragment.getRightContainerFragment() :
                null;
    }

    /**
     * The guidance container is found by its tag in the child fragment manager.
     */
    private GuidanceContainerFragment getGuidanceContainerFragment(){
        return (GuidanceContainerFragment) getChildFragmentManager().findFragmentByTag(GuidanceContainerFragment.TAG);
    }

    /**
     * Shows a dialog in the guidance container and adds it to the child back stack, so each open
     * stacks on the previous one and back pops them one at a time.
     */
    private void openChainedNavigationFragment(GuidanceContainerFragment container, ChainedNavigationFragment content) {
        // Opens within the debounce window are dropped without showing anything.
        if (!openChainedNavigationDebounce.canPerform()) {
            return;
        }

        if (guidanceFragmentPlaceholder.getVisibility() == View.GONE) {
            guidanceFragmentPlaceholder.setVisibility(View.VISIBLE);
        }
        container.setRightContainerFragmentInst(content);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Enter and re-enter slide in from the right over 200 ms.
        Transition slideFromRightTransition = new Slide(Gravity.RIGHT);
        slideFromRightTransition.setDuration(200);
        container.setEnterTransition(slideFromRightTransition);
        // Exit and return use a 1 ms fade so the covered dialog disappears almost at once.
        Transition instantTransition = new Fade(Fade.OUT);
        instantTransition.setDuration(1);
        container.setExitTransition(instantTransition);
        Transition slideFromLeftBackTransition = new Slide(Gravity.RIGHT);
        slideFromLeftBackTransition.setDuration(200);
        container.setReenterTransition(slideFromLeftBackTransition);
        container.setReturnTransition(instantTransition);
        container.setAllowEnterTransitionOverlap(false);
        // Replacing under a fixed tag means getGuidanceContainerFragment always finds the newest
        // container.
        ft.replace(R.id.guidance_fragment_placeholder, container, GuidanceContainerFragment.TAG)
                .addToBackStack(GuidanceContainerFragment.TAG).commit();
    }

    /**
     * Removes the loading screen and pops this screen from the parent back stack.
     */
    private void closeDetailsFragment() {
        hideLoadingFragment();
        getFragmentManager().popBackStack();
    }

    /**
     * Asks to confirm a purchase, with a PIN screen when the session requires one or a yes and no
     * list otherwise, then plays the item from the given position.
     */
    private void startPurchase(final int position) {

        // The PIN requirement is read when the dialog opens.
        final boolean pinEnabled = managers.sessionData.isPinRequired();

        final GuidanceContainerFragment guidance = new GuidanceContainerFragment();

        OnChoiceConfirmationListener confirmListener =
                new OnChoiceConfirmationListener() {

                    @Override
                    public void onSuccess(ChoiceDefinition msg) {
                        switch (msg.getChoiceId()) {
                            // Yes reports the purchase to analytics, closes the dialog and starts
                            // playback marked as coming from a purchase.
                            case R.string.yes:
                                ((SingleActivity) getActivity()).getAnalyticsListener()
                                        .onVodPurchase((Playable) mSelectedMovie);
                                closeChildFragment();
                                startPlayback(mSelectedMovie, position, PlayMode.getDefault(mSelectedMovie), true);
                                break;
                            case R.string.no:
                                closeChildFragment();
                                break;
                        }
                    }

                    @Override
                    public void onError(ChoiceDefinition error) {
                        switch (error.getChoiceId()) {
                            case R.string.cancel:
                                closeChildFragment();
                                break;
                            default:
                                // Errors other than cancel are shown in the guidance breadcrumb
                                // and the dialog stays open.
                                guidance.setGuidanceBreadcrumb(error.getTitle(getActivity()));
                                break;
                        }
                    }
                };

        int titleResId;
        ChainedNavigationFragment content;

        // The PIN and yes/no variants share one listener; only the content fragment and the title
        // differ.
        if (pinEnabled) {
            titleResId = R.string.purchase_confirmation_title;
            content = PurchasePinFragment.newInstance(managers, confirmListener);
        } else {
            titleResId = R.string.purchase_prompt_message;
            content = ChoicesListFragment.newInstance(managers,
                    new ChoicesListFragment.ChoicesProvider() {

                        @Override
                        public ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> childChoices) {
                            return ChoicesListFragment.CHOICES_MESSAGE_YES_NO;
                        }
                    }, confirmListener);
        }
        guidance.setGuidanceTitleString(titleResId);
        openChainedNavigationFragment(guidance, content);
    }

    /**
     * Plays from 0 in the item's default mode.
     */
    private void startPlayback(CommonInfo movie) {
        startPlayback(movie, 0, PlayMode.getDefault(movie));
    }

    private void startPlayback(CommonInfo movie, int position, PlayMode playMode) {
        startPlayback(movie, position, playMode, false);
    }

    private void startPlayback(CommonInfo movie, int position, PlayMode playMode, boolean fromPurchase) {
        startPlayback(getActivity(), movie, position, playMode, fromPurchase, createStartPlaybackParams());
    }

    /**
     * Every playback started here carries request source 1 in its extra parameters.
     */
    private ExtraStartPlaybackParams createStartPlaybackParams(){
        return new ExtraStartPlaybackParams().setPlaybackRequestSource(1);
    }

    /**
     * Starts playback through SingleActivity after clearing the autoplay marker in the activity
     * intent.
     */
    public static void startPlayback(Activity act, CommonInfo movie, int position, PlayMode playMode, boolean fromPurchase, ExtraStartPlaybackParams extraStartPlaybackParams) {
        Intent intent = act.getIntent();
        // Writing NO_NOTIFICATION back into the intent stops checkAutoplay from playing again on
        // the next refresh.
        intent.putExtra(EXTRA_NOTIFICATION_ID, NO_NOTIFICATION);
        act.setIntent(intent);
        // Always NO_NOTIFICATION, -1, because the extra was written just above.
        int appNotificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        SingleActivity.startPlayback(act, movie, position, playMode, fromPurchase, appNotificationId, false, extraStartPlaybackParams);
    }

    /**
     * Example: duration 3600, pad-in 120 and pad-out 300 give 4020, minus 60 gives 3960, so a
     * position of 3970 counts as watched and no Resume button is added.
     */
    private boolean isRecordingWatched(Playable playable) {
        return (playable.getDuration() + playable.getPadin() + playable.getPadout())
                - WATCHED_RECORDING_INTERVAL < playable.getPosition();
    }

    /**
     * Cancels the loading timeout and removes the loading fragment if one is shown.
     */
    private void hideLoadingFragment() {
        HANDLER.removeCallbacks(mHideLoadingRunnable);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment loadingFragment = fragmentManager.findFragmentByTag("LoadingFragment");
        if (loadingFragment != null) {
            // The fragment was added with its own back stack entry, so that entry is popped as
            // well as the fragment removed.
            fragmentManager.beginTransaction().remove(loadingFragment).commit();
            fragmentManager.popBackStack();
        }
    }

    /**
     * Adds the loading screen once, tagged so repeated calls find it, and schedules it to hide
     * after the loading timeout.
     */
    private void showLoadingFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment loadingFragment = fragmentManager.findFragmentByTag("LoadingFragment");
        if (loadingFragment == null) {
            fragmentManager.beginTransaction().replace(R.id.details_fragment_root,
                    LoadingFragment.newInstance(false), "LoadingFragment")
                    .addToBackStack("LoadingFragment").commit();
        }
        // Posted on every call; hideLoadingFragment removes all pending posts of this runnable.
        HANDLER.postDelayed(mHideLoadingRunnable, LoadingFragment.LOADING_TIMEOUT);
    }

    /**
     * True when the item's content id matches the requested item or the last resolved one, checked
     * in that order.
     */
    public boolean isDisplayingSameContent(CommonInfo bundle) {
        if (mInitialContent != null && bundle != null &&
                mInitialContent.getContentId().equals(bundle.getContentId())) {
            return true;
        } else if (mDetailsContent != null && bundle != null &&
                mDetailsContent.getContentId().equals(bundle.getContentId())) {
            return true;
        }
        return false;
    }

    /**
     * Main-thread handler shared by all instances. It reaches the current fragment only through a
     * weak reference, and its callback prunes the transition poster or checks the row image.
     */
    private static class VideoDetailsHandler extends Handler {
        private WeakReference<VideoDetailsFragment> mFragment;

        VideoDetailsHandler() {
            // Bound to the main looper so row image work runs on the UI thread even when sent from
            // elsewhere.
            super(Looper.getMainLooper(), new Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_PRUNE_POSTER:
                            TRANSITION_POSTER = null;
                            break;
                        case MSG_CHECK_ROW_IMAGE:
                            HANDLER.checkRowImage();
                            break;
                        default:
                            break;
                    }
                    // Returning false lets Handler.handleMessage run too, which this subclass
                    // leaves as the empty default.
                    return false;
                }
            });
            // Starts with a weak reference to null, so mFragment is never null when checkRowImage
            // runs.
            setFragment(null);
        }

        /**
         * If the row still has no image, draws the empty image; either way it starts the entrance
         * transition, but only for an attached fragment with a details row.
         */
        void checkRowImage() {
            VideoDetailsFragment parent = mFragment.get();
            if (parent != null && parent.getActivity() != null && parent.isAdded()) {
                if (parent.detailsRow != null) {
                    if (parent.detailsRow.getImageDrawable() == null) {
                        ItvLog.d(TAG, "drawEmptyImage()");
                        drawEmptyImage(parent.getActivity(), parent.imageDimens, parent.detailsRow, true);
                    }
                    // Starts the entrance transition whether the row shows a poster or the empty
                    // image.
                    parent.startEntranceTransition();
                }
            }
        }

        void setFragment(VideoDetailsFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }
    }

    /**
     * Picks the toast text for a finished recording request from the choice's title id and falls
     * back to the choice title.
     */
    public String getToastMsg(ChoiceDefinition recordSelection) {
        String msg;
        String msgFutureRecording = getResources().getString(R.string.program_scheduled_for_recording);
        String msgRecordingStart = getResources().getString(R.string.recording_started);

        // Only ItvTvAssetObject items that start in the future count as scheduled; everything else
        // counts as already started.
        boolean isScheduledTvProgram = (mSelectedMovie instanceof ItvTvAssetObject) ? (System.currentTimeMillis() < ((ItvTvAssetObject) mSelectedMovie).getStartDateTime()) : false;
        // The switch uses the title id, not the choice id.
        switch (recordSelection.getTitleId()) {
            case R.string.record:
                msg = isScheduledTvProgram ? msgFutureRecording : msgRecordingStart;
                break;
            case R.string.record_episode:
                msg = isScheduledTvProgram ? getResources().getString(R.string.schedule_record_episode) : getResources().getString(R.string.start_record_episode);
                break;
            case R.string.stop_recording:
                msg = getResources().getString(R.string.recording_stopped);
                break;
            case R.string.record_series:
                msg = getResources().getString(R.string.schedule_series_recording);
                break;
            case R.string.edit_series_recording:
                msg = getResources().getString(R.string.update_series_recording_option);
                break;
            case DISABLE_EPISODE_RECORDING:
            case R.string.cancel_episode_recording:
                msg = getResources().getString(R.string.cancel_episode);
                break;
            case R.string.cancel_single_recording:
                msg = getResources().getString(R.string.recording_cancelled);
                break;
            case R.string.cancel_series_recording:
                msg = getResources().getString(R.string.cancel_series);
                break;
            case R.string.delete_recording:
                msg = getResources().getString(R.string.recording_deleted);
                break;
            case R.string.delete_series_recording:
                msg = getResources().getString(R.string.delete_recorded_series);
                break;
            case R.string.delete_season_recording:
                msg = getResources().getString(R.string.recorded_season_deleted);
                break;
            case R.string.delete_episode:
                msg = getResources().getString(R.string.episode_deleted);
                break;
            case R.string.stop_episode_recording:
                msg = getResources().getString(R.string.stop_recording_episode);
                break;
            default:
                // Ids not listed show the choice's own title text.
                msg = recordSelection.getTitle(getActivity());
                break;
        }
        return msg;
    }

    /**
     * Handles only the media record key; every other key returns false so the host can handle it.
     */
    @Override
    public boolean customKeyEventHandle(int keyCode, KeyEvent event) {
        // Only key-down triggers the action, and the debounce merges repeated presses.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                recordingKeyDebounce.acton(() -> processRecordingKeyEvent());
            }
            // Both down and up events of the record key are consumed.
            return true;
        }
        return false;
    }

    /**
     * On the record key: closes an open choices dialog, or else starts recording through the
     * record button and moves the button selection to it.
     */
    private void processRecordingKeyEvent() {
        // Pressing record while a choices dialog is open just closes that dialog.
        if (getActiveChoicesFragment() != null) {
            closeChildFragment();
            return;
        }

        Action recordAction = getAction(ACTION_RECORD);

        int actionPosition = getActionPosition(ACTION_RECORD);
        // Does nothing when the row has no record button.
        if (recordAction != null && actionPosition >= 0) {
            if (isSeries()) {
                onActionClicked(recordAction);
            } else {
                Context ctx = getContext();
                // A non-series item whose button still reads Record is recorded at once with
                // default parameters and no dialog; a Manage button opens the options instead.
                if (ctx != null && ctx.getString(R.string.record).equals("" + recordAction.getLabel1())) {
                    recordingInfoBundleObject.setRecordParameters(new RecordingsDataManager_v3.RecordParameters());
                    recordConfirmed(new ChoiceDefinition(getSingleRecordTitle()));
                } else {
                    onActionClicked(recordAction);
                }
            }
            // The selection moves to the record button so focus matches the action taken.
            if (actionsRowView != null) {
                actionsRowView.setSelectedPosition(actionPosition);
            }
        }
    }


    /**
     * Starts a promise that will load all information from the RS API.
     *
     * @param actionButtonsAdapter adapter that receives the recording buttons
     */
    private void startPresentRecordingPromise(final SparseArrayObjectAdapter actionButtonsAdapter) {

        // Without a recordings manager the buttons are presented from whatever recording state is
        // already stored.
        if (managers == null || managers.recordings_v3 == null) {
            addRSButtons(actionButtonsAdapter);
            return;
        }
        managers.recordings_v3.createPresentRecordingPromise(mSelectedMovie)
                .subscribe(new Promise.UICallback<RecordingInfoBundleObject>(this) {
                    @Override
                    protected void onArrival(RecordingInfoBundleObject arg) {
                        // The new recording state is stored before the buttons are built from it.
                        recordingInfoBundleObject = arg;
                        addRSButtons(actionButtonsAdapter);
                    }

                    @Override
                    protected void onError(Exception exception) {
                        // On error the previous recording state, possibly null, decides the
                        // buttons.
                        addRSButtons(actionButtonsAdapter);
                    }
                });
    }
}
