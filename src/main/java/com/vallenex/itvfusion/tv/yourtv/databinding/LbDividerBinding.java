/*
 * Wraps the divider layout, whose only view is its root, and exposes that same view again as
 * rowHeader. bind performs no child lookups; inflate builds the view and passes it to bind.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class LbDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View rowHeader;

  private LbDividerBinding(@NonNull View rootView, @NonNull View rowHeader) {
    this.rootView = rootView;
    this.rowHeader = rowHeader;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LbDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lb_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbDividerBinding bind(@NonNull View rootView) {
    // The only failure bind checks for is a null root, reported as a NullPointerException with the
    // message rootView. Any non-null view is accepted, whatever its class.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LbDividerBinding(rootView, rootView);
  }
}
