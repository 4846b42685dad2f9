/*
 * Paints the top-ten filter slots from selection state shared by every slot the presenter binds.
 * boundHolders holds the holders bound right now, so setSelected can repaint them at once. Holders
 * bound later pick up the same state in onBindViewHolder. Every paint goes through apply, which
 * also runs on each focus change of a slot.
 */
package com.vallenex.itvfusion.tv.yourtv.topten;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.databinding.TopTenFiltersItemBinding;

import java.util.HashSet;
import java.util.Set;

/**
 * Presenter of the top-ten filter row: each slot shows a filter name (a group name, or the name
 * of the choice made in that filter). The slot showing the chosen name takes the choice's
 * colours; a focused slot is highlighted.
 */
public class TopTenFilterViewPresenter extends Presenter {
    private static final String TAG = "TopTenFilterViewPresenter";

    /**
     * Added on bind and removed on unbind, so only slots on screen are repainted.
     */
    private final Set<FilterViewHolder> boundHolders = new HashSet<>();
    /**
     * Shared selection state; apply reads all three fields.
     */
    private String selectedName;
    private String selectedBackgroundColor;
    private String selectedTextColor;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TopTenFiltersItemBinding binding = TopTenFiltersItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        ViewGroup.LayoutParams params = binding.getRoot().getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.getRoot().setLayoutParams(params);
        binding.getRoot().setFocusable(true);
        binding.getRoot().setFocusableInTouchMode(true);
        final FilterViewHolder holder = new FilterViewHolder(binding);
        // Re-applying on focus change puts the selection colours back when a slot loses focus.
        binding.getRoot().setOnFocusChangeListener((view, hasFocus) -> apply(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        // Items must be Strings, the names the slots show.
        holder.name = (String) item;
        holder.binding.name.setText(holder.name);
        boundHolders.add(holder);
        apply(holder);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        boundHolders.remove(holder);
        // Cleared so the unbound holder can no longer match selectedName.
        holder.name = null;
    }

    /**
     * Marks the slot showing name with the given colours (#rrggbb, null for the usual ones); a
     * null name marks none.
     */
    public void setSelected(String name, String backgroundColor, String textColor) {
        selectedName = name;
        selectedBackgroundColor = backgroundColor;
        selectedTextColor = textColor;
        for (FilterViewHolder holder : boundHolders) {
            apply(holder);
        }
    }

    private void apply(FilterViewHolder holder) {
        View root = holder.binding.getRoot();
        // Matching is by name, so two slots with the same name are both marked.
        boolean selected = selectedName != null && selectedName.equals(holder.name);
        int background = ContextCompat.getColor(root.getContext(), R.color.top_ten_filter_background);
        int text = ContextCompat.getColor(root.getContext(), R.color.top_ten_filter_text);
        // Colours are layered: the defaults, then the chosen item's colours for the matching slot,
        // then focus replaces the background only. A focused chosen slot with text colour
        // "#ff0000" gets the focused background and red text.
        if (selected && selectedBackgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            background = Color.parseColor(selectedBackgroundColor);
        }
        if (selected && selectedTextColor != null) {
            text = Color.parseColor(selectedTextColor);
        }
        // hasFocus is true when the slot or any child inside it has focus.
        if (root.hasFocus()) {
            background = ContextCompat.getColor(root.getContext(), R.color.top_ten_filter_focused_background);
        }
        root.setBackgroundColor(background);
        holder.binding.name.setTextColor(text);
    }

    private static class FilterViewHolder extends ViewHolder {
        final TopTenFiltersItemBinding binding;
        String name;

        FilterViewHolder(TopTenFiltersItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
