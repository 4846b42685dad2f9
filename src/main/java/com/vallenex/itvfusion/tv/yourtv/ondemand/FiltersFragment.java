/*
 * Keeps the applied filter list it was given and rebuilds all groups from it and from the
 * storefront's groups. The rebuild runs when the view is created, after each click, and on each
 * arrival of the filtered result. A click goes to the parent, which edits the applied filters, so
 * the rebuild right after it already shows the chip moved between groups. The result subscription
 * is dropped in onDestroyView and the view fields are nulled there, so focus and click handling
 * check those fields for null.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.FlowLayout;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filter picker shown over a filtered grid: first the filters applied now (each click removes
 * one, "Clear all" removes every visible one), then every filter group of the VOD storefront with
 * the filters not applied yet (a click applies one). Clicks go to the parent fragment's
 * OnFilterClickListener, which changes the applied filter list and reloads the grid; the picker
 * shows the loading indicator until the new result arrives.
 */
public class FiltersFragment extends Fragment implements OnFilterClickListener {
    private static final String TAG = "FiltersFragment";

    /**
     * Id of the group of applied filters; TvUtils draws such a group in the applied style and adds
     * its "Clear all" chip.
     */
    private static final long APPLIED_GROUP_ID = Long.MIN_VALUE;

    /**
     * Subscriptions made through it end when onDestroyView drops it.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));

    /**
     * Read from the context in newInstance, so no context is needed for it later.
     */
    private String appliedGroupName;
    private PagerPromise<VodFilterResult> pagerPromise;
    /**
     * The list object is not copied. Each rebuild reads the caller's list as it is at that moment,
     * and it must not be null because buildGroups calls contains on it.
     */
    private List<VodFilterItem> appliedFilters;

    private RecyclerView recyclerView;
    private View progressView;
    /**
     * Created with the fragment and reused across views. It holds no groups until onViewCreated
     * fills it.
     */
    private final FilterGroupAdapter groupAdapter = new FilterGroupAdapter();

    public static FiltersFragment newInstance(Context context, PagerPromise<VodFilterResult> pagerPromise,
                                              List<VodFilterItem> appliedFilters) {
        FiltersFragment fragment = new FiltersFragment();
        fragment.appliedGroupName = context.getString(R.string.filters_applied);
        fragment.pagerPromise = pagerPromise;
        fragment.appliedFilters = appliedFilters;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filters, container, false);
        // The picker covers the grid it is shown over.
        root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.filters_background));
        recyclerView = root.findViewById(R.id.filters_recyclerView);
        progressView = root.findViewById(R.id.progress_loading_filters);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setAdapter(groupAdapter);
        // Hidden at first. Only a click shows it, and the next arrival or error of the pager hides
        // it.
        progressView.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled at once from the current state, so the picker is not empty while the pager has
        // not yet delivered.
        groupAdapter.setGroups(buildGroups());
        // Recurring: each new result rebuilds the groups, since the storefront's groups and the
        // applied list may have changed.
        hopes.hold(pagerPromise).subscribeRecurring(new Promise.UICallback<VodFilterResult>(this) {
            @Override
            protected void onArrival(VodFilterResult result) {
                progressView.setVisibility(View.GONE);
                groupAdapter.setGroups(buildGroups());
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "Filtered result failed", e);
                progressView.setVisibility(View.GONE);
            }
        });
        // Posted, so focus is requested later. The getView() check skips the request if the view
        // was destroyed in between, which would also have nulled recyclerView.
        recyclerView.post(() -> {
            if (getView() != null) {
                recyclerView.requestFocus();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dropped before the view fields are nulled, so no arrival uses them afterwards.
        hopes.drop();
        recyclerView = null;
        progressView = null;
        super.onDestroyView();
    }

    /**
     * Puts focus on the first filter chip; false when the picker has nothing to focus.
     */
    public boolean tryFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Gives false after onDestroyView, when the field is null.
        return recyclerView != null && recyclerView.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void onFilterClicked(VodFilterItem filterItem) {
        Fragment parent = getParentFragment();
        // Only a parent that implements the listener gets the click. Otherwise the click changes
        // nothing and the indicator stays hidden.
        if (parent instanceof OnFilterClickListener) {
            // The indicator shows before the parent reloads and stays until the pager's next
            // arrival or error.
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            ((OnFilterClickListener) parent).onFilterClicked(filterItem);
            // The applied list is the parent's, so it has changed already.
            groupAdapter.setGroups(buildGroups());
        }
    }

    /**
     * The applied group always comes first, even when empty, so its "none applied" text can show.
     * Each storefront group then keeps its visible filters that are not applied, and it is left
     * out when none remain. Example: Genre with Drama, Comedy and one hidden item, with Drama
     * applied, gives Genre with Comedy alone; once Comedy is also applied, Genre is dropped.
     */
    private List<VodFilterGroup> buildGroups() {
        List<VodFilterGroup> groups = new ArrayList<>();
        // Hidden applied filters get no chip here, but they stay in the caller's list.
        List<VodFilterItem> visibleApplied = UIUtils.removeHiddenFilters(appliedFilters, true);
        groups.add(new VodFilterGroup(APPLIED_GROUP_ID, appliedGroupName, visibleApplied));

        VodStorefrontManager storefront = ItvSession.getInstance().getVodStorefrontManager();
        // Without a storefront manager, only the applied group is listed.
        List<VodFilterGroup> offered = storefront != null ? storefront.getFilterGroups() : Collections.emptyList();
        for (VodFilterGroup group : offered) {
            List<VodFilterItem> free = new ArrayList<>();
            for (VodFilterItem item : group.getFilters()) {
                // The contains check uses VodFilterItem equality, so a storefront item equal to an
                // applied one is left out of its group.
                if (!item.isHidden() && !appliedFilters.contains(item)) {
                    free.add(item);
                }
            }
            if (!free.isEmpty()) {
                groups.add(new VodFilterGroup(group.getId(), group.getName(), free));
            }
        }
        return groups;
    }

    private class FilterGroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        /**
         * Starts as an empty list, so getItemCount returns 0 before setGroups.
         */
        private List<VodFilterGroup> groups = Collections.emptyList();

        void setGroups(List<VodFilterGroup> groups) {
            this.groups = groups;
            // Each set redraws every row, which covers chips moving from one group to another.
            notifyDataSetChanged();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_group_item, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            VodFilterGroup group = groups.get(position);
            // The applied group is recognised by its id, not by its position.
            boolean applied = group.getId() == APPLIED_GROUP_ID;
            holder.header.setText(group.getName());
            holder.noAppliedFilters.setText(R.string.filters_none_applied);
            // The text is set on every bind but shows only for an empty applied group.
            holder.noAppliedFilters.setVisibility(applied && group.getFilters().isEmpty() ? View.VISIBLE : View.GONE);
            holder.divider.setVisibility(applied ? View.VISIBLE : View.GONE);
            // TvUtils fills the holder's flow layout with the group's chips and gets this fragment
            // as the OnFilterClickListener, so chip clicks come back to onFilterClicked.
            TvUtils.generateFilterView(recyclerView, holder.filters, FiltersFragment.this, group, position, position);
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final View divider;
        final TextView noAppliedFilters;
        final FlowLayout filters;

        GroupViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.id_filter_group_header);
            divider = view.findViewById(R.id.items_divider);
            noAppliedFilters = view.findViewById(R.id.no_applied_filters_tv);
            filters = view.findViewById(R.id.vod_filters_list);
        }
    }
}
