package com.vallenex.itvfusion.tv.yourtv.topten;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.databinding.TopTenFiltersSelectorItemBinding;

import java.util.HashSet;
import java.util.Set;

/**
 * Presenter of the top-ten pop-up list ("bubble") of a filter: each row is a
 * {@link TopTenSelectorItem} with its colour mark and name, and the chosen one carries a tick.
 * Every row is one list-item height high, so the bubble sized by item count fits them all.
 */
public class TopTenFilterSelectorViewPresenter extends Presenter {
    private static final String TAG = "TopTenFilterSelectorViewPresenter";

    private final Set<SelectorViewHolder> boundHolders = new HashSet<>();
    private String selectedName;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TopTenFiltersSelectorItemBinding binding = TopTenFiltersSelectorItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        View root = binding.getRoot();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = parent.getResources().getDimensionPixelSize(R.dimen.top_ten_filters_list_item_height);
        root.setLayoutParams(params);
        // The colour mark is a bar a quarter of the row height wide, as high as the row.
        ViewGroup.LayoutParams colorParams = binding.color.getLayoutParams();
        colorParams.width = params.height / 4;
        colorParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        binding.color.setLayoutParams(colorParams);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        binding.selectedImage.setImageResource(android.R.drawable.checkbox_on_background);
        final SelectorViewHolder holder = new SelectorViewHolder(binding);
        root.setOnFocusChangeListener((view, hasFocus) -> view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                hasFocus ? R.color.top_ten_filter_focused_background : R.color.top_ten_filter_background)));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SelectorViewHolder holder = (SelectorViewHolder) viewHolder;
        TopTenSelectorItem selectorItem = (TopTenSelectorItem) item;
        holder.name = selectorItem.getName();
        holder.binding.name.setText(selectorItem.getName());
        holder.binding.name.setTextColor(ContextCompat.getColor(holder.view.getContext(), R.color.top_ten_filter_text));
        holder.binding.color.setBackgroundColor(selectorItem.getBackgroundColor() != null
                ? Color.parseColor(selectorItem.getBackgroundColor()) : Color.TRANSPARENT);
        boundHolders.add(holder);
        apply(holder);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SelectorViewHolder holder = (SelectorViewHolder) viewHolder;
        boundHolders.remove(holder);
        holder.name = null;
    }

    /**
     * Puts the tick on the row named name; null puts it on none.
     */
    public void setSelected(String name) {
        selectedName = name;
        for (SelectorViewHolder holder : boundHolders) {
            apply(holder);
        }
    }

    private void apply(SelectorViewHolder holder) {
        boolean selected = selectedName != null && selectedName.equals(holder.name);
        holder.binding.selectedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    private static class SelectorViewHolder extends ViewHolder {
        final TopTenFiltersSelectorItemBinding binding;
        String name;

        SelectorViewHolder(TopTenFiltersSelectorItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
