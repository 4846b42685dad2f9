/*
 * Binds the fragment_filters layout: a FrameLayout root with a RecyclerView for filters and a
 * ProgressBar for loading. Both inflate methods end in bind, which finds the two children by id
 * and throws a NullPointerException naming the first one that is absent, so a returned binding
 * always has both views. The class sets no visibility, adapter or other state on them.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class FragmentFiltersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView filtersRecyclerView;

  @NonNull
  public final ProgressBar progressLoadingFilters;

  private FragmentFiltersBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView filtersRecyclerView, @NonNull ProgressBar progressLoadingFilters) {
    this.rootView = rootView;
    this.filtersRecyclerView = filtersRecyclerView;
    this.progressLoadingFilters = progressLoadingFilters;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFiltersBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it is used to name the missing view in
    // the message.
    int id;
    missingId: {
      // The order matters only for which error is reported: if both views are missing, the message
      // names filters_recyclerView, because its check breaks first.
      id = R.id.filters_recyclerView;
      RecyclerView filtersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filtersRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_loading_filters;
      ProgressBar progressLoadingFilters = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadingFilters == null) {
        break missingId;
      }

      return new FragmentFiltersBinding((FrameLayout) rootView, filtersRecyclerView,
          progressLoadingFilters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
