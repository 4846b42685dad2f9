/*
 * Wraps the single RecyclerView of the player analytics layout, found beneath the parent that
 * inflate attaches the layout to. bind throws, naming the id, if no such view exists there.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ViewPlayerAnalyticsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView analyticsRecycler;

  private ViewPlayerAnalyticsBinding(@NonNull View rootView,
      @NonNull RecyclerView analyticsRecycler) {
    this.rootView = rootView;
    this.analyticsRecycler = analyticsRecycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlayerAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here because the layout is attached to parent and then searched
    // through it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent, which bind then searches.
    inflater.inflate(R.layout.view_player_analytics, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPlayerAnalyticsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.analytics_recycler;
      // If no view with this id exists beneath rootView, the block is left at once and the error
      // names analytics_recycler, the only id checked. A view of another class under this id
      // throws ClassCastException here instead.
      RecyclerView analyticsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (analyticsRecycler == null) {
        break missingId;
      }

      return new ViewPlayerAnalyticsBinding(rootView, analyticsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
