package com.vallenex.itvfusion.tv.yourtv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.HorizontalGridView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.util.Collections;
import java.util.List;

/**
 * The strip of recently watched channels shown with the player's controls over live TV (cards
 * from RecentlyWatchedChannelPresenter, most recent first, from the guide's
 * RecentlyWatchedChannelManager). Clicking a card switches to that channel. The strip is hidden
 * until the player shows it; the last-channel key shows it with the first card focused, and a
 * second press on the focused first card closes the controls again (FullScreenPlaybackInfo).
 */
public class RecentlyWatchedChannelsFragment extends Fragment {
    private static final String TAG = "RecentlyWatchedChannelsFragment";

    private static final long ANIMATION_DURATION_MS = 200;

    private ManagerHolder managers;
    private ListRowPresenter rowPresenter;
    private Presenter.ViewHolder rowViewHolder;
    private CustomObjectAdapter adapter;
    private View rootView;
    private FrameLayout rowContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.recently_watched_fragment, container, false);
        rowContainer = new FrameLayout(inflater.getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        rowContainer.setLayoutParams(params);
        root.addView(rowContainer);
        // Hidden until the player shows it.
        root.setVisibility(View.GONE);
        rootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card presenter needs the session's managers, so the row is built once they are there.
        ItvSession.getInstance().home().subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder holder) {
                if (rowContainer == null || rowViewHolder != null) {
                    return;
                }
                managers = holder;
                setupRow();
                update();
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.w(TAG, "No managers for the recently watched channels", e);
            }
        });
    }

    @Override
    public void onDestroyView() {
        rowViewHolder = null;
        rowPresenter = null;
        adapter = null;
        rootView = null;
        rowContainer = null;
        super.onDestroyView();
    }

    private void setupRow() {
        rowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        rowPresenter.setShadowEnabled(false);
        rowPresenter.setSelectEffectEnabled(true);
        rowPresenter.setHeaderPresenter(null);
        rowViewHolder = rowPresenter.onCreateViewHolder(rowContainer);
        adapter = new CustomObjectAdapter(new RecentlyWatchedChannelPresenter(getActivity(), managers));
        rowPresenter.onBindViewHolder(rowViewHolder, new ListRow(null, adapter));
        rowPresenter.getRowViewHolder(rowViewHolder).setOnItemViewClickedListener(
                (itemViewHolder, item, rowVH, row) -> {
                    ItvLog.d(TAG, "Recently watched channel clicked: " + item);
                    if (getActivity() instanceof SingleActivity) {
                        ((SingleActivity) getActivity()).switchChannel((TvChannel) item);
                    }
                });
        rowContainer.addView(rowViewHolder.view);
    }

    /**
     * Reloads the cards from the recently watched channels; nothing happens before the row is
     * built (it loads them itself then).
     */
    public void update() {
        if (adapter == null || managers == null || managers.epg == null) {
            return;
        }
        List<TvChannel> channels = managers.epg.getRecentlyWatchedChannelManager() != null
                ? managers.epg.getRecentlyWatchedChannelManager().getLast10Channels()
                : Collections.<TvChannel>emptyList();
        ItvLog.d(TAG, "update(): %d channels", channels.size());
        adapter.replaceAll(channels);
    }

    /**
     * Shows the strip. With focusFirstItem (the user asked for it with the last-channel key) the
     * first card also takes focus; otherwise the strip comes with the controls without focus.
     */
    public void show(boolean focusFirstItem) {
        if (rootView == null) {
            return;
        }
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.animate().cancel();
            rootView.setAlpha(0f);
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
        } else if (rootView.getAlpha() < 1f) {
            rootView.animate().cancel();
            rootView.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
        }
        if (focusFirstItem) {
            tryFocusToFirstItem();
        }
    }

    /**
     * Hides the strip, fading out when animate is true.
     */
    public void hide(boolean animate) {
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        final View view = rootView;
        view.animate().cancel();
        if (animate) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS)
                    .withEndAction(() -> view.setVisibility(View.GONE)).start();
        } else {
            view.setAlpha(0f);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * True while the strip is shown and its first card has focus.
     */
    public boolean isFocusedToFirstItem() {
        HorizontalGridView gridView = getGridView();
        if (gridView == null || rootView.getVisibility() != View.VISIBLE || !gridView.hasFocus()) {
            return false;
        }
        return gridView.getSelectedPosition() == 0;
    }

    /**
     * Selects and focuses the first card when there is one.
     */
    public void tryFocusToFirstItem() {
        HorizontalGridView gridView = getGridView();
        if (gridView == null || adapter == null || adapter.size() == 0) {
            return;
        }
        gridView.setSelectedPosition(0);
        gridView.requestFocus();
    }

    private HorizontalGridView getGridView() {
        if (rowViewHolder == null || rowPresenter == null) {
            return null;
        }
        return ((ListRowPresenter.ViewHolder) rowPresenter.getRowViewHolder(rowViewHolder)).getGridView();
    }
}
