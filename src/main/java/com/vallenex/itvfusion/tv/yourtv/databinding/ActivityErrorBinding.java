/*
 * Wraps the activity_error layout, whose only bound view is its root FrameLayout, exposed both as
 * getRoot() and as errorContainer. With no child lookups, bind cannot report a missing id and
 * fails only on a null or wrongly typed root.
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

public final class ActivityErrorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout errorContainer;

  private ActivityErrorBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout errorContainer) {
    this.rootView = rootView;
    this.errorContainer = errorContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the FrameLayout itself, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.activity_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityErrorBinding bind(@NonNull View rootView) {
    // No child lookup follows that would reject a null root, and a null would pass the casts and
    // be stored. The exception message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout errorContainer = (FrameLayout) rootView;

    return new ActivityErrorBinding((FrameLayout) rootView, errorContainer);
  }
}
