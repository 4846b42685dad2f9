/*
 * Query text arrives in four ways: typed text, debounced by posting delayedSearch on handler; a
 * submit, searched at once; the "query" argument; or a spoken result handed to setSearchQuery.
 * Each path ends in search(), which records currentQuery and holds the SearchContentProvider
 * promise in hopes. Its results are split into up to three ListRows in rowsAdapter, which the
 * leanback fragment shows through getResultsAdapter. showState makes at most one of the spinner,
 * noResult and noContent visible. The muted flag brackets speech recognition so onDestroy can
 * restore playback.
 */
package com.vallenex.itvfusion.tv.yourtv.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.SearchContentProvider;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.databinding.LbSearchFragmentBinding;
import com.vallenex.itvfusion.tv.yourtv.ondemand.AssetViewPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen: text typed in the search bar (or spoken, or handed over as the "query"
 * argument) is searched in the back office's content and the guide's channels, and the results
 * are shown in rows (channels, TV programmes, on demand). A click shows the item's details. A
 * search that finds nothing shows the empty result; one that fails says so. While the user
 * speaks a query, playback is muted through {@link Callbacks}.
 *
 * <p>Arguments: "query" (searched at once) and "query_type" (an {@link ItvObjectType} name that
 * limits the search).
 */
public class SearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {
    private static final String TAG = "SearchFragment";

    /**
     * The most results asked of SearchContentProvider for one query.
     */
    private static final int SEARCH_LIMIT = 50;
    /**
     * Typing searches once the text rests this long; submitting searches at once.
     */
    private static final long SEARCH_DELAY_MS = 500L;
    /**
     * Request code that lets onActivityResult recognise the speech recognizer's answer.
     */
    private static final int REQUEST_SPEECH = 7301;

    /**
     * The host mutes playback while the user speaks a query.
     */
    public interface Callbacks {
        void playbackMute();

        void playbackUnmute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    private Callbacks callbacks;
    private LbSearchFragmentBinding binding;
    /**
     * Search promises are held here and the holder is dropped in onDestroy.
     */
    private Promise.Holder hopes;
    /**
     * Passed to every search; stays null when the fragment has no arguments.
     */
    private ItvObjectType type;
    /**
     * The latest trimmed typed text, read by delayedSearch when it fires.
     */
    private String pendingQuery;
    /**
     * The query of the latest search started; it both skips repeated searches and drops stale
     * results. It is null when cleared or after a failure, so the same text searches again.
     */
    private String currentQuery;
    /**
     * True between mute() and unmute(), so onDestroy knows a spoken query was still pending.
     */
    private boolean muted;

    /**
     * Reads pendingQuery when it runs rather than when it is posted, so only the last text typed
     * is searched.
     */
    private final Runnable delayedSearch = () -> search(pendingQuery);

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hopes = new Promise.Holder(Promise.Fragile.from(this));
        Bundle args = getArguments();
        String query = null;
        if (args != null) {
            type = ItvObjectType.valueOfOpt(args.getString("query_type"));
            query = args.getString("query");
        }
        // With this fragment as provider, leanback reads getResultsAdapter and forwards text
        // changes and submits here.
        setSearchResultProvider(this);
        // The cast holds because every row is built by addRow from CommonInfo lists; the click
        // does nothing unless the host activity implements ActionListener.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (getActivity() instanceof ActionListener) {
                ((ActionListener) getActivity()).presentDetails((CommonInfo) item, itemViewHolder.view);
            }
        });
        // With a speech callback set, leanback calls recognizeSpeech instead of starting
        // recognition itself.
        setSpeechRecognitionCallback(this::recognizeSpeech);
        if (!TextUtils.isEmpty(query)) {
            // Submitting leads to onQueryTextSubmit, so the argument's query is searched without
            // the typing delay.
            setSearchQuery(query, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // binding wraps the view made by the superclass and is null outside the view's lifetime,
        // hence the null checks wherever it is used.
        binding = LbSearchFragmentBinding.bind(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A search still waiting on the handler must not run after the view is gone.
        handler.removeCallbacks(delayedSearch);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A query still being spoken when the screen closes must not leave playback muted.
        if (muted) {
            unmute();
        }
        hopes.drop();
        super.onDestroy();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Each keystroke cancels the pending search, so the search runs 500 ms after the last
        // change. For example, typing "news" one letter every 100 ms posts four times, but only
        // the post after "s" fires.
        handler.removeCallbacks(delayedSearch);
        if (TextUtils.isEmpty(newQuery) || TextUtils.isEmpty(newQuery.trim())) {
            // Blank text clears results and state; resetting currentQuery lets the same text
            // search again when retyped.
            currentQuery = null;
            rowsAdapter.clear();
            showState(null);
            return true;
        }
        pendingQuery = newQuery.trim();
        handler.postDelayed(delayedSearch, SEARCH_DELAY_MS);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without this cancel, a delayed search of older text (e.g. "new") could fire after "news"
        // is submitted and replace its results.
        handler.removeCallbacks(delayedSearch);
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return true;
        }
        search(query.trim());
        return true;
    }

    /**
     * Searches query unless it is the query already searched; a result that arrives for an
     * earlier query is dropped.
     */
    private void search(final String query) {
        // A repeat, such as a submit after the delayed search of the same text, starts no new
        // request.
        if (query.equals(currentQuery)) {
            return;
        }
        // Set before the request so both callbacks can compare against the latest query.
        currentQuery = query;
        ItvLog.d(TAG, "Searching '" + query + "' (" + type + ")");
        showState(binding != null ? binding.loadingProgress : null);
        hopes.hold(SearchContentProvider.search(query, SEARCH_LIMIT, false, type))
                .subscribe(new Promise.UICallback<Pair<ManagerHolder, List<CommonInfo>>>(this) {
                    @Override
                    protected void onArrival(Pair<ManagerHolder, List<CommonInfo>> result) {
                        // A result for an older query is ignored: if "ne" answers after "new"
                        // started, currentQuery is "new".
                        if (query.equals(currentQuery)) {
                            showResults(result.second);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        if (query.equals(currentQuery)) {
                            ItvLog.w(TAG, "Search for '" + query + "' failed", e);
                            // Cleared so submitting the same query retries it.
                            currentQuery = null;
                            rowsAdapter.clear();
                            showState(binding != null ? binding.noContent : null);
                        }
                    }
                });
    }

    private void showResults(List<CommonInfo> results) {
        List<CommonInfo> channels = new ArrayList<>();
        List<CommonInfo> programs = new ArrayList<>();
        List<CommonInfo> onDemand = new ArrayList<>();
        // Channels are chosen by instance first, then TV programmes by type; everything else,
        // including items with a null type, goes to on demand.
        for (CommonInfo item : results) {
            if (item instanceof TvChannel) {
                channels.add(item);
            } else if (item.getType() != null && item.getType().isTVObject()) {
                programs.add(item);
            } else {
                onDemand.add(item);
            }
        }
        rowsAdapter.clear();
        addRow(R.string.search_row_channels, channels, new AssetViewPresenter(Promise.Fragile.from(this), true));
        addRow(R.string.search_row_programs, programs, new AssetViewPresenter(Promise.Fragile.from(this)));
        addRow(R.string.search_row_on_demand, onDemand, new AssetViewPresenter(Promise.Fragile.from(this)));
        ItvLog.d(TAG, "'" + currentQuery + "': " + results.size() + " results");
        // The no-result message shows only for an empty list; otherwise all three states are
        // hidden.
        showState(results.isEmpty() && binding != null ? binding.noResult : null);
    }

    private void addRow(int titleResId, List<CommonInfo> items, AssetViewPresenter presenter) {
        if (items.isEmpty()) {
            return;
        }
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        adapter.addAll(0, items);
        // Empty lists add no row, so each header id is the count of rows before it; with no
        // channels, programmes get 0 and on demand gets 1.
        rowsAdapter.add(new ListRow(new HeaderItem(rowsAdapter.size(), getString(titleResId)), adapter));
    }

    /**
     * Shows one of the spinner and the two messages (null for none).
     */
    private void showState(View shown) {
        // Without a view there is nothing to toggle.
        if (binding == null) {
            return;
        }
        binding.loadingProgress.setVisibility(shown == binding.loadingProgress ? View.VISIBLE : View.GONE);
        binding.noResult.setVisibility(shown == binding.noResult ? View.VISIBLE : View.GONE);
        binding.noContent.setVisibility(shown == binding.noContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the system's speech recognizer for a query; playback is muted until it answers.
     */
    private void recognizeSpeech() {
        // Playback is muted first; if no recognizer activity exists, unmute undoes that at once.
        mute();
        try {
            startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            ItvLog.w(TAG, "No speech recognizer", e);
            unmute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH) {
            // Unmutes for any result code, cancel included; only a successful result with data
            // becomes a query.
            unmute();
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Leanback reads the recognizer's text from the intent and submits it, which runs
                // the search at once.
                setSearchQuery(data, true);
            }
        }
    }

    private void mute() {
        muted = true;
        // Without callbacks only the flag changes.
        if (callbacks != null) {
            callbacks.playbackMute();
        }
    }

    private void unmute() {
        muted = false;
        if (callbacks != null) {
            callbacks.playbackUnmute();
        }
    }
}
