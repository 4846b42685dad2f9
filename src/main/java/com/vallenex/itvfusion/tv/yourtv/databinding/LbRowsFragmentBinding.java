/*
 * Binds the rows-fragment layout to typed fields for a vertical grid, a progress bar and a text
 * view under a FrameLayout root. Both inflate methods end in bind, which looks up the three
 * children by id in a fixed order. It throws a NullPointerException naming the first child that is
 * missing.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.MinervaVerticalGridView;

/**
 * Auto-generated view binding class for R.layout.lb_rows_fragment.
 */
public final class LbRowsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The grid widget from the app's widget package; bind looks it up first.
   */
  @NonNull
  public final MinervaVerticalGridView containerList;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView noContent;

  private LbRowsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull MinervaVerticalGridView containerList, @NonNull ProgressBar loadingProgress,
      @NonNull TextView noContent) {
    this.rootView = rootView;
    this.containerList = containerList;
    this.loadingProgress = loadingProgress;
    this.noContent = noContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbRowsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbRowsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout itself. Attaching is done
    // separately below, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.lb_rows_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbRowsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id keeps the last id tried, so breaking out leaves it set to the missing view for the error
    // message below.
    missingId: {
      id = R.id.container_list;
      MinervaVerticalGridView containerList = ViewBindings.findChildViewById(rootView, id);
      if (containerList == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.no_content;
      TextView noContent = ViewBindings.findChildViewById(rootView, id);
      if (noContent == null) {
        break missingId;
      }

      // The cast assumes the root element is a FrameLayout, and throws ClassCastException
      // otherwise.
      return new LbRowsFragmentBinding((FrameLayout) rootView, containerList, loadingProgress,
          noContent);
    }
    // Reached only through a break; resolves the missing id to its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
