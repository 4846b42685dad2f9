/*
 * Binds the loading-indicator layout, whose single bound view is its root LinearLayout. bind
 * null-checks and casts the root without any child lookup, so loadingIndicator and getRoot refer
 * to the same view.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Auto-generated view binding class for R.layout.loading_indicator.
 */
public final class LoadingIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same reference as rootView; bind assigns the root to it.
   */
  @NonNull
  public final LinearLayout loadingIndicator;

  private LoadingIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loadingIndicator) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches separately, so the inflated root is what gets bound.
    View root = inflater.inflate(R.layout.loading_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingIndicatorBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check keeps a null root from producing a binding with
    // null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    LinearLayout loadingIndicator = (LinearLayout) rootView;

    return new LoadingIndicatorBinding((LinearLayout) rootView, loadingIndicator);
  }
}
