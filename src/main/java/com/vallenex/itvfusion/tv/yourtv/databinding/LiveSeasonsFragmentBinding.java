/*
 * Binds the live-seasons fragment layout, whose only bound view is its root FrameLayout. bind does
 * no child lookup; it null-checks and casts the root, so container and getRoot return the same
 * object.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Auto-generated view binding class for R.layout.live_seasons_fragment.
 */
public final class LiveSeasonsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same reference as rootView, taken from the root in bind.
   */
  @NonNull
  public final FrameLayout container;

  private LiveSeasonsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSeasonsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveSeasonsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches separately, so the inflated root is what gets bound.
    View root = inflater.inflate(R.layout.live_seasons_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSeasonsFragmentBinding bind(@NonNull View rootView) {
    // Needed because casting null does not throw; without this check a binding holding null views
    // would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a FrameLayout.
    FrameLayout container = (FrameLayout) rootView;

    return new LiveSeasonsFragmentBinding((FrameLayout) rootView, container);
  }
}
