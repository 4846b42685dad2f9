/*
 * Collects static helpers that the TV app's screens call for navigation, remote keys, the soft
 * keyboard, filter chips, app links and playback support. Each remote-key handler checks one key
 * code, then either forwards it to a running SingleActivity or opens the matching content section,
 * and returns whether the key was consumed. playChannel and searchAndPlay block on session
 * promises to find a match, then hand it to playContent or fall back to the search results screen;
 * the promise wrappers run them inside the session. App links are resolved locally first, and when
 * no real handler exists an asynchronous package lookup leads to an error screen or the Play
 * Store. Playback metadata lives in the shared static PLAYBACK_CUSTOM_DATA object, which
 * updatePlaybackInfoObject rebuilds from scratch on every call.
 */
package com.vallenex.itvfusion.tv.yourtv.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.SearchContentProvider;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.ChannelPackage;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.ItvPersonObject;
import com.vallenex.android.backoffice.UserAddress;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.playback.Track;
import com.vallenex.android.pushnotifications.PushNotifications;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.FlowLayout;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SearchResultResolveActivity;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.WebActivity;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedActionsStylist;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.OnFilterClickListener;
import com.vallenex.itvfusion.tv.yourtv.search.ChipClickListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General purpose utility class for the TV app (e.g. launching {@link
 * SingleActivity}).
 */
public class TvUtils {
    private static final String TAG = TvUtils.class.getSimpleName();
    /**
     * Shared, mutable playback metadata. It stays null until updatePlaybackInfoObject or
     * resetPlaybackInfoObject first runs, and each of those replaces the whole object rather than
     * editing the previous one, so a reader still holding an older reference keeps seeing the
     * older values.
     */
    public static JSONObject PLAYBACK_CUSTOM_DATA = null;


    /**
     * Only static helpers live here, so the private constructor stops instances from being
     * created.
     */
    private TvUtils() {
        // no-op
    }

    /**
     * Resolves the VIEW intent before starting it, so a missing handler never raises
     * ActivityNotFoundException here; when nothing on the device handles the URL, it is shown in
     * the app's own WebActivity instead.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        } else {
            WebActivity.startWebActivity(context, url);
        }
    }

    /**
     * Targets the launcher's apps view by explicit package and class name, so it only works where
     * that launcher is installed; elsewhere startActivity throws, and the failure is only logged,
     * leaving the user where they were.
     */
    public static void openAppsMenu(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.google.android.tvlauncher", "com.google.android.tvlauncher.appsview.AppsViewActivity");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ItvLog.e(TAG, "Can't launch apps menu", e);
        }
    }

    /**
     * Treats a search request like a press of the search key, so it always starts a search with no
     * query and returns true.
     */
    public static boolean onSearchRequested(Context context) {
        return handleSearchKey(context, KeyEvent.KEYCODE_SEARCH);
    }

    /**
     * Returns false for any other key so the caller can try further handlers; for the search key
     * it opens search with no query and reports the key as consumed.
     */
    public static boolean handleSearchKey(Context context, int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            return false;
        }

        startSearch(context);
        return true;
    }

    public static void startSearch(Context context) {
        startSearch(context, null, null);
    }

    /**
     * Builds an ACTION_SEARCH intent aimed at SingleActivity; the query extra is put even when it
     * is null, while query_type is added only when given.
     */
    public static void startSearch(Context context, String query, String queryType) {
        Intent intent = new Intent(context, SingleActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        if (queryType != null) {
            intent.putExtra("query_type", queryType);
        }

        // When already running inside SingleActivity, the intent is handed straight to its
        // onNewIntent, so the current activity switches to search instead of a new one being
        // started on top.
        if (context instanceof SingleActivity) {
            ((SingleActivity) context).onNewIntent(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * If context is a SingleActivity, let it handle the guide key press.
     * Otherwise open the live TV content.
     */
    public static boolean handleGuideKey(Context context, int keyCode) {
        // The key handlers below share one contract: false for a non-matching key so a caller can
        // chain them, true once the key has been acted on.
        if (keyCode != KeyEvent.KEYCODE_GUIDE) {
            return false;
        }

        if (context instanceof SingleActivity) {
            ((SingleActivity) context).handleGuideKeyPress();
        } else {
            HomeFragment.openContent(context, "content/livetv");
        }
        return true;
    }

    /**
     * If context is a SingleActivity, select its home section.
     * Otherwise open the home content.
     */
    public static boolean handleHomeKey(Context context, int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_MOVE_HOME) {
            return false;
        }

        if (context instanceof SingleActivity) {
            ((SingleActivity) context).selectHome();
        } else {
            HomeFragment.openContent(context, "content/home");
        }
        return true;
    }

    /**
     * Reuses the home key path with the matching key code, so it always acts and returns true.
     */
    public static boolean navigateHome(Context context) {
        return handleHomeKey(context, KeyEvent.KEYCODE_MOVE_HOME);
    }

    /**
     * If context is a SingleActivity, select its VOD section.
     * Otherwise open the VOD content.
     */
    public static boolean handleVodKey(Context context, int keyCode) {
        // The VOD section is bound to the F3 key code rather than to a dedicated media key.
        if (keyCode != KeyEvent.KEYCODE_F3) {
            return false;
        }

        if (context instanceof SingleActivity) {
            ((SingleActivity) context).selectVod();
        } else {
            HomeFragment.openContent(context, "content/vod");
        }
        return true;
    }

    /**
     * If context is a SingleActivity, select its recordings section.
     * Otherwise open the recordings content.
     */
    public static boolean handleDvrKey(Context context, int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_DVR) {
            return false;
        }

        if (context instanceof SingleActivity) {
            ((SingleActivity) context).selectRecordings();
        } else {
            HomeFragment.openContent(context, "content/recordings");
        }
        return true;
    }

    //Additional behaviour for seek-controlled buttons like DPAD_RIGHT, PLUS, MEDIA_FAST_FORWARD
    public static boolean isSeekEventHandled(KeyEvent event, boolean isSeeking) {
        // Returns true only while a seek is in progress and the key is right, plus or fast
        // forward, telling the caller to drop the event; every other key, and any key when not
        // seeking, gives false so normal dispatch goes on.
        if (((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) || (event.getKeyCode() == KeyEvent.KEYCODE_PLUS)
                || (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) && isSeeking) {
            ItvLog.d(TAG, "dispatchKeyEvent: Skipping event for seek !");
            return true;
        }
        return false;
    }

    public static void showKeyboardForView(View view) {
        // The keyboard is requested only if the view actually took focus, since showSoftInput acts
        // on the focused view; a null input manager is skipped quietly.
        if (view.requestFocus()) {
            final InputMethodManager mgr = getInputMethodManager(view.getContext());
            if (mgr != null) {
                mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboardForViewOnPreDraw(final View view) {
        if (view != null) {
            // Waits for the next pre-draw pass, when the view is laid out and attached, before
            // asking for the keyboard. The listener removes itself first so it fires only once,
            // and returning false cancels that one frame's drawing.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    TvUtils.showKeyboardForView(view);
                    return false;
                }
            });
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            // Hides by the view's window token, so the view must be attached for the request to
            // reach its window; a null view does nothing.
            getInputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Both the activity and its focused view must be present, because the focused view
        // supplies the window token; otherwise nothing is hidden.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isInPictureInPicture(Activity activity) {
        // The API level check comes first, so isInPictureInPictureMode is never called on releases
        // that lack it, and devices without picture-in-picture support report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && supportsPictureInPicture(activity) && activity.isInPictureInPictureMode();
    }

    public static boolean supportsPictureInPicture(Context context) {
        // Requires the platform picture-in-picture feature and excludes devices that report the
        // Fire TV feature, even if they also list picture-in-picture.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !isFireTV(context);
    }

    /**
     * Each entry is a literal keyword compiled case-insensitively; the pattern text itself doubles
     * as the canonical name that getCanonicalGenres returns.
     */
    private static final Pattern[] CANNONICAL_GENRES = {
            Pattern.compile("ANIMAL_WILDLIFE", Pattern.CASE_INSENSITIVE),
            Pattern.compile("ARTS", Pattern.CASE_INSENSITIVE),
            Pattern.compile("COMEDY", Pattern.CASE_INSENSITIVE),
            Pattern.compile("DRAMA", Pattern.CASE_INSENSITIVE),
            Pattern.compile("EDUCATION", Pattern.CASE_INSENSITIVE),
            Pattern.compile("ENTERTAINMENT", Pattern.CASE_INSENSITIVE),
            Pattern.compile("FAMILY_KIDS", Pattern.CASE_INSENSITIVE),
            Pattern.compile("GAMING", Pattern.CASE_INSENSITIVE),
            Pattern.compile("LIFE_STYLE", Pattern.CASE_INSENSITIVE),
            Pattern.compile("MOVIES", Pattern.CASE_INSENSITIVE),
            Pattern.compile("MUSIC", Pattern.CASE_INSENSITIVE),
            Pattern.compile("NEWS", Pattern.CASE_INSENSITIVE),
            Pattern.compile("PREMIER", Pattern.CASE_INSENSITIVE),
            Pattern.compile("SHOPPING", Pattern.CASE_INSENSITIVE),
            Pattern.compile("SPORTS", Pattern.CASE_INSENSITIVE),
            Pattern.compile("TECH_SCIENCE", Pattern.CASE_INSENSITIVE),
            Pattern.compile("TRAVEL", Pattern.CASE_INSENSITIVE)
    };

    /**
     * Splits the genre string on comma plus space and keeps every canonical keyword found anywhere
     * in a part, since find() matches substrings. For example "Movies, Family_Kids Comedy" gives
     * MOVIES, FAMILY_KIDS and COMEDY. A keyword found twice appears once, the array order follows
     * the HashSet and so is not fixed, and an info that is not a Genre gives an empty array.
     */
    public static String[] getCanonicalGenres(CommonInfo info) {
        Set<String> canonicalGenres = new HashSet<>();
        if (info instanceof Genre) {
            Genre asset = (Genre) info;
            // genres come as a comma-separated list
            String[] genres = asset.getGenre().split(", ");
            for (String genre : genres) {
                for (Pattern p : CANNONICAL_GENRES) {
                    Matcher m = p.matcher(genre);
                    if (m.find()) {
                        canonicalGenres.add(p.pattern());
                    }
                }
            }
        }
        return canonicalGenres.toArray(new String[canonicalGenres.size()]);
    }

    /**
     * Clears any chips already in the layout before adding new ones, so each call rebuilds the row
     * instead of appending to it.
     */
    public static void generateFilterView(final RecyclerView recyclerView, FlowLayout linearLayout, OnFilterClickListener onFilterClickListener, VodFilterGroup vodFilters, int offset, int tabIndex) {
        linearLayout.removeAllViews();
        generateFilterList(recyclerView, linearLayout, onFilterClickListener, vodFilters, offset, tabIndex);
    }

    private static void generateFilterList(final RecyclerView recyclerView, final ViewGroup layout, OnFilterClickListener listener, final VodFilterGroup filterGroup, final int offset, int tabIndex) {
        // A group whose id is Long.MIN_VALUE is drawn as the applied-filters row: black text, the
        // applied background and a visible remove icon on every chip.
        boolean clearAllButton = (filterGroup.getId() == Long.MIN_VALUE);
        // An applied group with more than one filter gets one extra slot for a clear-all chip;
        // with three filters amountFilter is 4, and index 3 becomes clear all. Any other group
        // gets exactly one chip per filter.
        int amountFilter = clearAllButton && !filterGroup.getFilters().isEmpty() && filterGroup.getFilters().size() > 1 ? filterGroup.getFilters().size() + 1 : filterGroup.getFilters().size();
        for (int i = 0; i < amountFilter; i++) {
            LinearLayout layoutForFilter = (LinearLayout) LayoutInflater.from(layout.getContext()).inflate(R.layout.vod_filter_item, layout, false);
            final TextView filterName = (TextView) layoutForFilter.findViewById(R.id.vod_filter_name);
            final ImageView removeBtn = (ImageView) layoutForFilter.findViewById(R.id.vod_filter_item_remove_iv);
            final ColorStateList textColorSelector = ContextCompat.getColorStateList(layout.getContext(), R.color.filter_item_text_selector);
            final int allFilterTextColor = ContextCompat.getColor(layout.getContext(), android.R.color.black);
            // The label switches to the clear-all text only for the last slot of an applied group
            // with more than two slots, which is the extra slot added above.
            if (amountFilter > 2 && i == amountFilter - 1 && clearAllButton) {
                filterName.setText(layout.getContext().getString(R.string.filters_clear_all));
            } else {
                filterName.setText(filterGroup.getFilters().get(i).getName());
            }
            final int position = i;
            // A click on the last slot of an applied group sends a made-up item with id -1 and the
            // clear-all name; any other click sends the filter at that index.
            layoutForFilter.setOnClickListener(view -> listener.onFilterClicked((position == amountFilter - 1 && clearAllButton
                    ? new VodFilterItem("-1", layout.getContext().getString(R.string.filters_clear_all), 0) : filterGroup.getFilters().get(position))));

            if (clearAllButton) {
                filterName.setTextColor(allFilterTextColor);
                layoutForFilter.setBackgroundResource(R.drawable.vod_filter_background_selector_applied);
                removeBtn.setVisibility(View.VISIBLE);
            } else {
                filterName.setTextColor(textColorSelector);
                layoutForFilter.setBackgroundResource(R.drawable.vod_filter_background_selector_normal);
                removeBtn.setVisibility(View.GONE);
            }

            // Focusing a chip scrolls the list back to its first row, but only when offset is
            // below 2.
            layoutForFilter.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus && offset < 2) {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
            // Chips are made focusable in both touch and non-touch modes so a remote can move
            // between them.
            layoutForFilter.setFocusable(true);
            layoutForFilter.setFocusableInTouchMode(true);
            layout.addView(layoutForFilter);
        }
    }

    /**
     * Maps each cast member to their name and reuses the chip builder, so clicks report the name
     * rather than the person object.
     */
    public static void generateCastView(FlowLayout linearLayout, List<ItvPersonObject> castList, ChipClickListener castItemClickListener, String searchFilter) {
        List<String> titles = new ArrayList<>(castList.size());
        for (ItvPersonObject cast : castList) {
            titles.add(cast.name);
        }
        generateChipsView(linearLayout, titles, castItemClickListener, searchFilter);
    }

    /**
     * Rebuilds the row from scratch: old chips are removed, then one chip per title is inflated in
     * list order.
     */
    public static void generateChipsView(FlowLayout linearLayout, final List<String> titles, final ChipClickListener castItemClickListener, String searchFilter) {
        LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());

        linearLayout.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            LinearLayout layoutForCastFilter = (LinearLayout) inflater.inflate(R.layout.cast_filter_item, linearLayout, false);
            final TextView filterName = (TextView) layoutForCastFilter.findViewById(R.id.cast_filter_tv);

            final int filterTextColor = ContextCompat.getColor(linearLayout.getContext(), R.color.gray_20);
            final int selectedFilterTextColor = ContextCompat.getColor(linearLayout.getContext(), R.color.details_btn_text_selected);

            layoutForCastFilter.setBackgroundResource(R.drawable.vod_filter_background_selector_normal);

            filterName.setText(titles.get(i));
            // Text colour follows focus, switching to the selected colour while focused and back
            // to gray when focus leaves.
            layoutForCastFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int filterTextColorCurrent = hasFocus ? selectedFilterTextColor : filterTextColor;
                    filterName.setTextColor(filterTextColorCurrent);
                }
            });
            final int position = i;
            // The listener keeps the chip's index and looks the title up at click time, passing it
            // to the listener together with the unchanged searchFilter.
            layoutForCastFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    castItemClickListener.onChipClick(titles.get(position), searchFilter);
                }
            });
            layoutForCastFilter.setFocusable(true);
            layoutForCastFilter.setFocusableInTouchMode(true);
            linearLayout.addView(layoutForCastFilter);
        }
    }


    /**
     * Checks the platform feature flag rather than the model name, so any device that advertises
     * it is treated as Fire TV.
     */
    public static boolean isFireTV(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * becomes false; any found package gives true.
     */
    private static boolean isPackageInstalled(String uri, PackageManager pm) {
        try {
            pm.getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void sendPlayStoreSearchQuery(Context context, ArrayList<String> packages) {
        final String marketPrefix = "market://";
        String subPacks = "";
        for (String packageName : packages) {
            if (!TextUtils.isEmpty(subPacks)) {
                subPacks += "+OR+";
            }
            subPacks += packageName;
        }

        Uri uri = Uri.parse(marketPrefix + "search?q=" + subPacks);
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setData(uri);
        playIntent.setPackage("com.android.vending");

        if (playIntent.resolveActivity(context.getPackageManager()) != null) {
            ItvLog.i(TAG, "Start Google Play to search with uri: %s", uri);
            context.startActivity(playIntent);
        } else {
            ItvLog.i(TAG, "Google Play is NOT installed to search for %s", uri);
        }
    }

    private static void sendPlayStoreInstallQuery(Context context, String packageName) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);

        // Builds the web details URL with the package as id and launch=true, but pins the intent
        // to the Play Store package so the store app handles it; if no store is present,
        // safeStartActivity absorbs the failure.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", packageName).appendQueryParameter("launch", "true").build();

        ItvLog.i(TAG, "Start Google Play to install app using: %s", uri);
        playIntent.setData(uri);
        playIntent.setPackage("com.android.vending");
        safeStartActivity(context, playIntent);
    }

    public static boolean canOpenWiFiSettings(Context context) {
        // A null context and a device with no Wi-Fi settings screen both give false, so callers
        // can hide the option instead of offering it.
        return context != null && context.getPackageManager().resolveActivity(getWiFiSettingsIntent(), 0) != null;
    }

    public static void openWiFiSettings(Context context) {
        safeStartActivity(context, getWiFiSettingsIntent());
        // The analytics event is sent after the start attempt whether or not an activity was
        // found, since safeStartActivity reports nothing back.
        AnalyticsEventListenerImpl.screenPresented("NetworkSettings");
    }

    private static Intent getWiFiSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        return intent;
    }

    private static void safeStartActivity(Context context, Intent intent) {
        // Null contexts are ignored and a missing handler is logged as a warning, so callers never
        // see ActivityNotFoundException.
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ItvLog.w(TAG, "Unable to start activity for intent: " + intent, e);
        }
    }

    /**
     * Picks the store action from the count: one package opens its install page, several open a
     * search for all of them, and an empty list shows the wrong-link error.
     */
    private static void moveToPlayStore(Context context, ArrayList<String> list) {
        if (list.size() == 1) {
            ItvLog.d(TAG, "Send Google Play install query for package name = %s", list.get(0));
            sendPlayStoreInstallQuery(context, list.get(0));
        } else if (list.size() > 1) {
            sendPlayStoreSearchQuery(context, list);
        } else {
            ErrorActivity.showError(context, R.string.error_wrong_link);
        }
    }

    /**
     * Opens an app link by first asking the package manager which activities handle it, then
     * falling back to a server lookup of the apps behind the link.
     */
    public static void startApplication(final Context context, String link) {
        final Uri appLink = Uri.parse(link);
        final Intent intent = new Intent(Intent.ACTION_VIEW, appLink);
        // NEW_TASK lets the link be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // A single match in the TV framework stub package does not count as a real handler, so
            // the throw sends it into the lookup path below. No match at all shows the wrong-link
            // error without any lookup.
            if (list.size() == 1 && "com.google.android.tv.frameworkpackagestubs".equals(list.get(0).activityInfo.packageName)) {
                throw new ActivityNotFoundException();
            } else if (list.size() == 0) {
                ErrorActivity.showError(context, R.string.error_wrong_link);
                ItvLog.i(TAG, "The app link is wrong (or it's a deep link and the application is not installed)");
            } else {
                ItvLog.d(TAG, "startApplication with link: " + link);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            //try to get an app from the app lookup service first
            final ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();
            // Reached in the stub case or when startActivity itself fails. The package lookup runs
            // through the edge network promise, so its result arrives later in a callback rather
            // than inside this method.
            edgeManager.getNetwork().
                    makePromise(new Callable<Promise<ArrayList<String>>>() {
                        @Override
                        public Promise<ArrayList<String>> call() throws Exception {
                            return Promise.forValue(edgeManager.getPackageNamesFromAppLink(appLink));
                        }
                    })
                    .subscribe(new Promise.AbstractCallback<ArrayList<String>>() {
                        @Override
                        protected void onArrival(ArrayList<String> list) {
                            // If any returned package is already on the device, the link still did
                            // not resolve to it, so the app is reported as disabled and no store
                            // action follows; otherwise the whole list goes to moveToPlayStore.
                            for (String packageName : list) {
                                if (isPackageInstalled(packageName, context.getPackageManager())) {
                                    //It means the app is installed but disabled
                                    ErrorActivity.showError(context, R.string.link_error_app_disabled);
                                    return;
                                }
                            }
                            moveToPlayStore(context, list);
                        }

                        // Any failure of the lookup shows the generic error screen.
                        protected void onError(Exception e) {
                                ErrorActivity.showError(context, R.string.error);
                        }
                    });
        }
    }

    private static boolean isEmulator() {
        String buildModel = Build.MODEL;
        return buildModel.startsWith("sdk")
                || "google_sdk".equals(buildModel)
                || buildModel.contains("Emulator")
                || buildModel.contains("Android SDK");
    }

    /**
     * Builds the tag object first, adding zip code and city only when a user address exists. Every
     * put that can throw JSONException comes before subscribe, so on failure neither the
     * subscription nor the tags are sent.
     */
    public static void subscribeForPushNotifications() {
        try {
            SessionDataManager sessionManager = ItvSession.getInstance().getSessionData();
            UserAddress address = sessionManager.getUserAddress();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account_id", sessionManager.getAccountId());
            jsonObject.put("device_id", sessionManager.getDeviceId());
            if (address != null) {
                jsonObject.put("zip_code", address.zip);
                jsonObject.put("city", address.city);
            }
            jsonObject.put("region_id", sessionManager.getRegionId());

            ItvLog.d(TAG, "OneSignal.setSubscription(true)");
            PushNotifications.subscribe();
            ItvLog.d(TAG, "OneSignal.sendTags(...)");
            PushNotifications.sendTags(jsonObject);
        } catch (JSONException e) {
            ItvLog.w(TAG, "subscribeForPushNotifications() failed to create JSON!", e);
        }
    }

    public static void disableEditTextSelectionOnErrorForFireTV(Context context, String error, CustomGuidedActionsStylist guidedStylist) {
        // Each call overwrites the stylist flag: true only on Fire TV when the error is non-empty,
        // false in every other case.
        if (isFireTV(context) && !TextUtils.isEmpty(error)) {
            guidedStylist.setDisableFirstEditActionOpened(true);
        } else {
            guidedStylist.setDisableFirstEditActionOpened(false);
        }
    }

    public static int getErrorMessage(Context context) {
        // Returns a string resource id: the connectivity message when the device is neither
        // connected nor connecting, otherwise the general communication message.
        if (!SharedUtils.isConnectedOrConnectingToInternet(context)) {
            return R.string.connectivity_error;
        }
        return R.string.comm_error;
    }

    public static boolean isPurchaseRequired(CommonInfo info) {
        // An item that implements Purchasable is judged only by that check and needs purchase when
        // it is neither free nor bought. A PurchasePageItem needs purchase when buying is enabled
        // and its price is valid. Anything else, null included, needs none.
        if (info instanceof Purchasable) {
            Purchasable purchasable = (Purchasable) info;
            return !purchasable.isFree() && !purchasable.isPurchased();
        } else if (info instanceof PurchasePageItem) {
            PurchasePageItem puchasePageItem = (PurchasePageItem) info;
            return puchasePageItem.isEnableBuy() && puchasePageItem.isPurchasePriceValid();
        }
        return false;
    }

    /**
     * Returns a currency formatter for the given locale.
     */
    public static NumberFormat getCurrencyFormatter(Locale locale) {
        return NumberFormat.getCurrencyInstance(locale);
    }

    /**
     * Returns a US-locale format with two decimals, prefixed by the currency sign and a space
     * when one is given (e.g. "$ 0.00").
     */
    public static DecimalFormat getDecimalFormat(String currencySign) {
        StringBuilder patternBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(currencySign)) {
            patternBuilder.append(currencySign).append(" ");
        }
        patternBuilder.append("0.00");
        // US number symbols fix the decimal separator as a dot whatever the device locale, and the
        // pattern always keeps two decimals, so 3.5 with sign "$" formats as "$ 3.50" and 0 with
        // no sign as "0.00".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern(patternBuilder.toString());
        return formatter;
    }

    /**
     * Same as {@link #playChannel(Context, String, String)} but wraps the work into a {@link Promise}.
     */
    public static Promise<Void> promisePlayChannel(final Context context, final String name, final String callSign) {
        // Runs the blocking playChannel inside the session promise named playChannel; success
        // resolves with null, and any exception is thrown out of call().
        return ItvSession.getInstance().makePromise("playChannel",
                new Callable<Promise<Void>>() {
                    @Override
                    public Promise<Void> call() throws Exception {
                        playChannel(context, name, callSign);
                        return Promise.forValue(null);
                    }
                });
    }

    /**
     * Play a specific channel given its channel name or callSign.
     * Falls back to a live channel search when no channel is found.
     */
    public static void playChannel(Context context, String name, String callSign) throws ExecutionException, InterruptedException, TimeoutException {
        // Blocks until the session's home data is ready, because the channel lineup and the
        // channel search both live on the returned holder.
        ManagerHolder items = SyncAdapter.valueForPromise(ItvSession.getInstance().home());
        TvChannel channel = null;

        // Try to resolve channel by callSign (case-insensitive)
        boolean hasCallsign = !TextUtils.isEmpty(callSign);
        if (hasCallsign) {
            // The callsign is matched as literal text, ignoring case. matches()
            // requires it to cover the whole channel callsign, so "abc" finds "ABC" but not
            // "ABC2".
            Pattern regex = Pattern.compile(Pattern.quote(callSign), Pattern.CASE_INSENSITIVE);
            TvChannel[] channels = items.epg.getChannelLineup();
            // The first lineup channel whose callsign equals the given one, ignoring case, is
            // chosen and ends the loop.
            for (TvChannel c : channels) {
                Matcher matcher = regex.matcher(c.getCallSign());
                if (matcher.matches()) {
                    channel = c;
                    ItvLog.d(TAG, "Found exact match by channel callsign" + channel);
                    break;
                }
            }
        }

        // Try search in EPG channels
        if (channel == null) {
            // Starts from an empty list so that without a callsign only the name search runs. The
            // callsign search is tried first, the name search only when it finds nothing, and the
            // first result is taken as the channel.
            List<CommonInfo> matchingChannels = Collections.emptyList();
            if (hasCallsign) {
                matchingChannels = items.epg.searchChannels(callSign, false);
            }
            if (matchingChannels.size() == 0) {
                matchingChannels = items.epg.searchChannels(name, false);
            }
            if (matchingChannels.size() > 0) {
                channel = (TvChannel) matchingChannels.get(0);
            }
        }

        if (channel != null) {
            playContent(context, channel);
        } else {
            ItvLog.d(TAG, String.format(Locale.ROOT, "Unable to find channel with matching (callSign: %s) or (name: %s)",
                    callSign, name));
            // When no channel is found, a live-channel search screen opens for the callsign, or
            // for the name when the callsign is empty.
            searchForContent(context, !TextUtils.isEmpty(callSign) ? callSign : name,
                    ItvObjectType.LIVE_CHANNEL);
        }
    }

    /**
     * Starts live playback for channels and VOD playback for assets;
     * any other item opens its details.
     */
    public static void playContent(Context context, CommonInfo item) {
        ItvLog.d(TAG, "playContent: " + item);
        // TV_CHANNEL and ASSET start playback in SingleActivity in live and VOD mode, each with
        // its own numeric argument; every other type opens its details screen instead.
        switch (item.getType()) {
            case TV_CHANNEL:
                SingleActivity.startPlayback(context, item, 0, PlayMode.LIVE);
                break;
            case ASSET:
                SingleActivity.startPlayback(context, item, -2, PlayMode.VOD);
                break;
            default:
                SearchResultResolveActivity.startPresentDetails(context, item, true);
                break;
        }
    }

    /**
     * Perform a search using keyword {@code content} and display the search results UI.
     */
    public static void searchForContent(Context context, String content) {
        searchForContent(context, content, ItvObjectType.GENERIC);
    }

    /**
     * The object type narrows what the search screen looks for; the shorter overload passes
     * GENERIC.
     */
    public static void searchForContent(Context context, String content, ItvObjectType type) {
        SearchResultResolveActivity.startSearch(context, content, type);
    }

    /**
     * Search for {@code content} and, if a matching item is found, trigger playback;
     * otherwise show the search results.
     */
    public static void searchAndPlay(Context context, String content) throws ExecutionException, InterruptedException, EdgeCommException, IOException, InstantiationException, TimeoutException {
        searchAndPlay(context, content, ItvObjectType.GENERIC);
    }

    public static void searchAndPlay(Context context, String content, ItvObjectType type) throws ExecutionException, InterruptedException, EdgeCommException, IOException, InstantiationException, TimeoutException {
        // Blocks on the content search, asking for 10 results of the given type, and keeps both
        // the manager holder and the result list.
        final Pair<ManagerHolder, List<CommonInfo>> searchResults = SyncAdapter.valueForPromise(SearchContentProvider.search(content, 10, false, type));
        // The query is matched as literal text, ignoring case, and find() accepts it
        // anywhere in a title or callsign.
        final Pattern matchAny = Pattern.compile(Pattern.quote(content), Pattern.CASE_INSENSITIVE);
        ManagerHolder items = searchResults.first;
        CommonInfo matchedItem = null;
        // Results are scanned in the order returned, and the first acceptable one wins. A title
        // that contains the query is preferred, so the query "news" matches "Evening News". A
        // TvSeason that matches by title is first resolved through the edge manager, and the loop
        // stops at it even when the resolved program is not running, which leaves no match.
        for (CommonInfo item : searchResults.second) {
            Matcher match = matchAny.matcher(item.getTitle());
            if (match.find()) {
                if (item instanceof TvSeason) {
                    item = items.edge.resolveSearch(item);
                    // a resolved program that is not running ends the search without a match
                    if (!(item instanceof TvProgram) || ((TvProgram) item).isCurrentlyRunning()) {
                        matchedItem = item;
                    }
                    break;
                } else {
                    matchedItem = item; // prefer to match title
                    break;
                }
            } else if (item instanceof TvChannel) {
                TvChannel channel = (TvChannel) item;
                match = matchAny.matcher(channel.getCallSign());
                if (match.find()) {
                    matchedItem = item;
                    break;
                }
            }
        }

        // A match plays through playContent, which also decides between live, VOD and the details
        // screen.
        if (matchedItem != null) {
            playContent(context, matchedItem);
        } else {
            //if nothing is found, transfer result to search activity
            searchForContent(context, content, type);
        }
    }

    /**
     * Same as {@link #searchAndPlay(Context, String, ItvObjectType)} but wrapped as a {@link Promise}.
     */
    public static Promise<Void> promiseSearchAndPlay(final Context context, final String query, final ItvObjectType itvObjectType) {
        // Runs the blocking searchAndPlay inside the session promise named searchAndPlay and
        // resolves with null once it returns.
        return ItvSession.getInstance().makePromise("searchAndPlay",
                new Callable<Promise<Void>>() {
                    @Override
                    public Promise<Void> call() throws Exception {
                        searchAndPlay(context, query, itvObjectType);
                        return Promise.forValue(null);
                    }
                });
    }

    /**
     * Clears the caller's builder and writes into it, so one builder can be reused on each update;
     * negative input shows "--". 3,725,000 ms gives s=3725, m=62, h=1, leaving 2 minutes and 5
     * seconds, so "1:02:05". 65,000 ms gives "1:05", or "0:01:05" with forceHours. Minutes are
     * zero-padded only when hours are shown.
     */
    public static void formatTime(long milliSeconds, StringBuilder builder, boolean forceHours) {
        builder.setLength(0);
        if (milliSeconds < 0) {
            builder.append("--");
            return;
        }
        final long s = milliSeconds / 1000;
        final long m = s / 60;
        final long h = m / 60;
        final long remainingSeconds = s - (m * 60);
        final long remainingMinutes = m - (h * 60);
        if (h > 0 || forceHours) {
            builder.append(h);
            builder.append(':');
            if (remainingMinutes < 10) {
                builder.append('0');
            }
        }
        builder.append(remainingMinutes);
        builder.append(':');
        if (remainingSeconds < 10) {
            builder.append('0');
        }
        builder.append(remainingSeconds);
    }

    public static Drawable getLiveProgressColor(Context context) {
        int backgroundColor = context.getResources().getColor(R.color.progressbar_background_color);
        int normalColor = context.getResources().getColor(R.color.progressbar_color);
        int liveColor = context.getResources().getColor(R.color.progressbar_live_color);
        // Uses the live colour as it is when it differs from the normal progress colour; when the
        // two are set equal, the live bar is lightened so it still stands out.
        if (liveColor != normalColor) {
            return createLiveProgressBarDrawable(liveColor, backgroundColor);
        } else {
            float[] hsl = new float[3];
            ColorUtils.colorToHSL(liveColor, hsl);
            // Raises HSL lightness by 0.2 with a ceiling of 1.0: lightness 0.5 becomes 0.7, while
            // 0.9 would go past 1.0 and is set to exactly 1.0, which is white.
            if (hsl[2] + 0.2f < 1.0f) {
                hsl[2] += 0.2f;
            } else {
                hsl[2] = 1.0f;
            }
            return createLiveProgressBarDrawable(ColorUtils.HSLToColor(hsl), backgroundColor);
        }

    }

    private static Drawable createLiveProgressBarDrawable(int progressColor, int backgroundColor) {
        int[][] states = new int[][]{new int[]{},
                new int[]{android.R.attr.state_selected},
        };

        int[] colors = new int[]{
                progressColor,
                progressColor,
        };
        ColorStateList tintList = new ColorStateList(states, colors);

        ShapeDrawable scrubberDrawable = new ShapeDrawable();
        // Both state entries hold the same colour, so the default colour read here is always the
        // progress colour, which the ShapeDrawable paints as its fill.
        scrubberDrawable.getPaint().setColor(tintList.getDefaultColor());

        // The clip grows horizontally from the start edge as the drawable's level rises, which is
        // how the progress amount shows.
        Drawable clipDrawable = new ClipDrawable(scrubberDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable backgroundDrawable = new ColorDrawable(backgroundColor);
        LayerDrawable resultDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, clipDrawable});
        // The background and progress ids let a ProgressBar find the two layers when this drawable
        // is set as its progress drawable.
        resultDrawable.setId(0, android.R.id.background);
        resultDrawable.setId(1, android.R.id.progress);
        return resultDrawable;
    }

    /**
     * Every playback info object starts with the channel map from the session's channel packages
     * and empty subtitle and audio fields, so all keys exist even before any track is known.
     */
    public static JSONObject getEmptyPlaybackInfoObject(SessionDataManager sessionDataManager) throws JSONException {
        JSONObject locationSettings = new JSONObject();
        //Channel package mapping
        locationSettings.put("VirtualChannelMap", ChannelPackage.getIdList(sessionDataManager));
        locationSettings.put("SubtitlingLanguage", "");
        locationSettings.put("SubtitlingStatus", "");
        locationSettings.put("AvailableSubtitles", new JSONArray());
        locationSettings.put("AudioLanguage", "");
        locationSettings.put("AVPlayer.Name", "VisualOn");
        return locationSettings;
    }

    public static void updatePlaybackInfoObject(Track[] audioTracks,
                                                Track[] textTracks,
                                                int audioTrackType,
                                                int textTrackType,
                                                CommonInfo programObject,
                                                SessionDataManager sessionDataManager,
                                                Context context,
                                                String masterPlaylist) {
        // A JSONException stops the filling partway and is ignored, so PLAYBACK_CUSTOM_DATA may
        // then hold only the defaults plus whatever was put before the failure.
        try {
            // The shared object is replaced with fresh defaults before it is filled, so values
            // from the previous content never carry over.
            PLAYBACK_CUSTOM_DATA = getEmptyPlaybackInfoObject(sessionDataManager);
            String channelNumber = "";
            // The channel number comes from a channel itself or from a program's channel;
            // recordings, which are programs too, and every other type leave it empty.
            if (programObject instanceof TvChannel || (programObject instanceof TvProgram && !(programObject instanceof SingleRecording))) {
                TvChannel tvChannel = programObject instanceof TvChannel ? (TvChannel) programObject : ((TvProgram) programObject).getChannel();
                channelNumber = tvChannel.getChannelNumber();
            }

            PLAYBACK_CUSTOM_DATA.put("VirtualChannelNumber", channelNumber);
            String selectedTextLanguage = TrackUtils.getSelectedTrackLanguage(textTracks, textTrackType, context);
            String selectedAudioLanguage = TrackUtils.getSelectedTrackLanguage(audioTracks, audioTrackType, context);
            String subtitleText = context.getString(R.string.subtitles_off);
            // Subtitles count as disabled when the selected text language is empty or equals the
            // localized subtitles-off label, ignoring case; any other language counts as enabled.
            String subtitlingStatus = selectedTextLanguage.equalsIgnoreCase(subtitleText) || TextUtils.isEmpty(selectedTextLanguage) ? "Disabled" : "Enabled";
            // When the language equals that label, the label's own spelling is stored rather than
            // the track's casing.
            PLAYBACK_CUSTOM_DATA.put("SubtitlingLanguage", selectedTextLanguage.equalsIgnoreCase(subtitleText) ? subtitleText : selectedTextLanguage);
            PLAYBACK_CUSTOM_DATA.put("SubtitlingStatus", subtitlingStatus);
            PLAYBACK_CUSTOM_DATA.put("AvailableSubtitles", TrackUtils.getSubtitleList(textTracks, context));
            PLAYBACK_CUSTOM_DATA.put("AudioLanguage", selectedAudioLanguage);
            PLAYBACK_CUSTOM_DATA.put("X_TELECOM-COM-AR_Stream.OTT.MasterPlaylist", masterPlaylist);
        } catch (JSONException ignore) {
        }
    }

    public static void resetPlaybackInfoObject() {
        try {
            // Replaces the shared object with defaults built with no session manager; if a
            // JSONException is thrown, the assignment never happens and the previous object stays
            // in place.
            PLAYBACK_CUSTOM_DATA = getEmptyPlaybackInfoObject(null);
        } catch (JSONException ignore) {
        }
    }

    public static boolean isLongPress(KeyEvent event) {
        // Measures how long the key has been held from the event's own times: pressed at 1000 ms
        // and reported at 1600 ms gives 600, which is over 500 and counts as a long press, while
        // exactly 500 does not.
        return event.getEventTime() - event.getDownTime() > 500;
    }
}
