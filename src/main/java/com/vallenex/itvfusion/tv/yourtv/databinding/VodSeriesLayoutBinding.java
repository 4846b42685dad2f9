/*
 * Wraps the root of the vod_series_layout layout, which exposes no child views, so the binding
 * only hands back its RelativeLayout through getRoot.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class VodSeriesLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private VodSeriesLayoutBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodSeriesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodSeriesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vod_series_layout, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodSeriesLayoutBinding bind(@NonNull View rootView) {
    // There are no child lookups, so this null check is the only validation before the cast. A
    // root that is not a RelativeLayout causes ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new VodSeriesLayoutBinding((RelativeLayout) rootView);
  }
}
