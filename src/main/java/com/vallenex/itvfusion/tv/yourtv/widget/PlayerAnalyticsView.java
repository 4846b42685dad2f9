/*
 * The panel keeps its own list of entries, and setData replaces the whole list before refreshing
 * the adapter. The inner adapter reads that list for the row count and for each row's label and
 * value. init inflates the layout into this frame and gives the recycler a vertical linear layout
 * manager and the adapter.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.models.PlayerAnalyticsEntry;
import com.vallenex.itvfusion.tv.yourtv.databinding.RowPlayerAnalyticsBinding;
import com.vallenex.itvfusion.tv.yourtv.databinding.ViewPlayerAnalyticsBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel over the video that lists the player's analytics (label and value per row: content
 * URL, resolution, bitrates, dropped frames...), refreshed with each analytics event.
 */
public class PlayerAnalyticsView extends FrameLayout {

    /**
     * Entries are copied from setData's argument, so later changes to the caller's list appear
     * only after the next setData.
     */
    private final List<PlayerAnalyticsEntry> entries = new ArrayList<>();
    private final EntriesAdapter adapter = new EntriesAdapter();

    public PlayerAnalyticsView(Context context) {
        super(context);
        init();
    }

    public PlayerAnalyticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerAnalyticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewPlayerAnalyticsBinding binding = ViewPlayerAnalyticsBinding.inflate(LayoutInflater.from(getContext()), this);
        binding.analyticsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.analyticsRecycler.setAdapter(adapter);
    }

    /**
     * Shows these entries in place of the ones shown.
     */
    public void setData(List<PlayerAnalyticsEntry> data) {
        entries.clear();
        // A null list clears the panel, the same as an empty one.
        if (data != null) {
            entries.addAll(data);
        }
        // The recycler is told that every row may have changed, so all visible rows are bound
        // again from entries.
        adapter.notifyDataSetChanged();
    }

    public void setShow(boolean show) {
        // GONE removes the panel from layout. The entries stay and show again unchanged when it is
        // shown.
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The row binding is kept with the holder, so binding a row reaches the label and value views
     * directly.
     */
    private static class EntryHolder extends RecyclerView.ViewHolder {
        final RowPlayerAnalyticsBinding binding;

        EntryHolder(RowPlayerAnalyticsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class EntriesAdapter extends RecyclerView.Adapter<EntryHolder> {

        @NonNull
        @Override
        public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToParent is false because the RecyclerView adds the row itself.
            return new EntryHolder(RowPlayerAnalyticsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
            PlayerAnalyticsEntry entry = entries.get(position);
            holder.binding.label.setText(entry.getLabel());
            holder.binding.value.setText(entry.getValue());
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
