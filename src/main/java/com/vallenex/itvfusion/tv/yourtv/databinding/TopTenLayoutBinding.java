/*
 * Binds the top_ten_layout layout, whose FrameLayout root holds a background image, a filter
 * selector area, an info container, a loading overlay container and a row container. Either
 * inflate overload creates the tree and passes its root to bind. bind resolves all six children by
 * id before the private constructor runs, so a constructed binding has no null fields. A missing
 * child stops binding with an exception that names its id.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class TopTenLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final BrowseFrameLayout filterSelector;

  @NonNull
  public final LinearLayout filterSelectorLayout;

  @NonNull
  public final FrameLayout infoView;

  @NonNull
  public final FrameLayout loadingProgress;

  @NonNull
  public final LinearLayout rowView;

  private TopTenLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView backgroundImage,
      @NonNull BrowseFrameLayout filterSelector, @NonNull LinearLayout filterSelectorLayout,
      @NonNull FrameLayout infoView, @NonNull FrameLayout loadingProgress,
      @NonNull LinearLayout rowView) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.filterSelector = filterSelector;
    this.filterSelectorLayout = filterSelectorLayout;
    this.infoView = infoView;
    this.loadingProgress = loadingProgress;
    this.rowView = rowView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopTenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; the caller must attach getRoot() to a hierarchy before it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopTenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to addView below so that the
    // returned view is always this layout's FrameLayout root.
    View root = inflater.inflate(R.layout.top_ten_layout, parent, false);
    // A null parent with attachToParent true fails at addView, so callers that attach must supply
    // a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopTenLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.filter_selector;
      // Typed as the leanback BrowseFrameLayout, so the view under filter_selector must be that
      // class or a subclass; a plain FrameLayout with this id would fail the generic assignment
      // with ClassCastException.
      BrowseFrameLayout filterSelector = ViewBindings.findChildViewById(rootView, id);
      if (filterSelector == null) {
        break missingId;
      }

      id = R.id.filter_selector_layout;
      LinearLayout filterSelectorLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterSelectorLayout == null) {
        break missingId;
      }

      id = R.id.info_view;
      FrameLayout infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      FrameLayout loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // Last lookup; if background_image and row_view are both missing, only background_image is
      // reported, because the block is left at the first miss.
      id = R.id.row_view;
      LinearLayout rowView = ViewBindings.findChildViewById(rootView, id);
      if (rowView == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed, so no field of the result can be null.
      return new TopTenLayoutBinding((FrameLayout) rootView, backgroundImage, filterSelector,
          filterSelectorLayout, infoView, loadingProgress, rowView);
    }
    // The id variable still holds the failed lookup's id, which is turned into a readable
    // package:id/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
