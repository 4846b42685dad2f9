/*
 * Binds the search-fragment layout, whose root is a BrowseFrameLayout, to typed fields for a
 * results frame, a search bar, its container, a progress bar and two text views. Both inflate
 * methods end in bind, which looks up six children by id. bind throws a NullPointerException
 * naming the first child it cannot find. The lbSearchFrame field is not looked up: bind points it
 * at the root view, so it and getRoot return the same object.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.SearchBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Auto-generated view binding class for R.layout.lb_search_fragment.
 */
public final class LbSearchFragmentBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final FrameLayout lbResultsFrame;

  @NonNull
  public final SearchBar lbSearchBar;

  /**
   * Same object as rootView; bind assigns the root here instead of searching for a child.
   */
  @NonNull
  public final BrowseFrameLayout lbSearchFrame;

  @NonNull
  public final LinearLayoutCompat llSearchBar;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView noContent;

  @NonNull
  public final TextView noResult;

  private LbSearchFragmentBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull FrameLayout lbResultsFrame, @NonNull SearchBar lbSearchBar,
      @NonNull BrowseFrameLayout lbSearchFrame, @NonNull LinearLayoutCompat llSearchBar,
      @NonNull ProgressBar loadingProgress, @NonNull TextView noContent, @NonNull TextView noResult) {
    this.rootView = rootView;
    this.lbResultsFrame = lbResultsFrame;
    this.lbSearchBar = lbSearchBar;
    this.lbSearchFrame = lbSearchFrame;
    this.llSearchBar = llSearchBar;
    this.loadingProgress = loadingProgress;
    this.noContent = noContent;
    this.noResult = noResult;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the root is returned rather than parent; parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.lb_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbSearchFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id records the id being looked up, so a break leaves it naming the missing view.
    missingId: {
      id = R.id.lb_results_frame;
      FrameLayout lbResultsFrame = ViewBindings.findChildViewById(rootView, id);
      if (lbResultsFrame == null) {
        break missingId;
      }

      id = R.id.lb_search_bar;
      SearchBar lbSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (lbSearchBar == null) {
        break missingId;
      }

      // Uses the root itself instead of a lookup, so this step cannot break out and leaves id
      // unchanged. The cast throws ClassCastException if the root is not a BrowseFrameLayout.
      BrowseFrameLayout lbSearchFrame = (BrowseFrameLayout) rootView;

      id = R.id.ll_search_bar;
      LinearLayoutCompat llSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (llSearchBar == null) {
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

      id = R.id.no_result;
      TextView noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      // rootView is cast again here; both casts yield the same reference, which is also stored in
      // lbSearchFrame.
      return new LbSearchFragmentBinding((BrowseFrameLayout) rootView, lbResultsFrame, lbSearchBar,
          lbSearchFrame, llSearchBar, loadingProgress, noContent, noResult);
    }
    // Builds the exception text from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
