/*
 * Feeds a RecyclerView with filter chips. onCreateViewHolder inflates the chip layout, and the
 * holder gives it the applied look once; onBindViewHolder then sets only the chip's filter and
 * name. Each holder keeps the filter it was last bound to, so the one click listener it makes at
 * creation passes the filter it now shows to the shared listener. setItems swaps the whole list
 * and redraws every chip.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.List;

/**
 * Adapter of the applied filter chips above a filtered grid: one chip per filter, drawn in the
 * applied style (with its remove mark). A click on a chip hands its filter to the listener.
 */
public class VodFilterItemRecyclerAdapter extends RecyclerView.Adapter<VodFilterItemRecyclerAdapter.FilterViewHolder> {
    private static final String TAG = "VodFilterItemRecyclerAdapter";

    /**
     * Not final, as setItems replaces it; onBindViewHolder and getItemCount both read this list,
     * so positions and count always come from the same list.
     */
    private List<VodFilterItem> items;
    private final OnFilterClickListener listener;

    public VodFilterItemRecyclerAdapter(List<VodFilterItem> items, OnFilterClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces the chips shown.
     */
    public void setItems(List<VodFilterItem> items) {
        this.items = items;
        // Redraws every chip, since the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView removeIcon;
        /**
         * Null until the first bind; the click listener checks it, so a click before binding does
         * nothing.
         */
        private VodFilterItem item;

        FilterViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.vod_filter_name);
            removeIcon = view.findViewById(R.id.vod_filter_item_remove_iv);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // Styled here rather than in bind because every chip has the applied look whatever
            // filter it holds, and recycled holders keep it.
            view.setBackgroundResource(R.drawable.vod_filter_background_selector_applied);
            name.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.black));
            removeIcon.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> {
                if (item != null) {
                    listener.onFilterClicked(item);
                }
            });
        }

        void bind(VodFilterItem item) {
            // Kept so the listener made in the constructor reports the filter shown now, not the
            // one from an earlier bind of this recycled holder.
            this.item = item;
            name.setText(item.getName());
        }
    }
}
