/*
 * Wraps the lb_fullwidth_details_overview_logo layout, whose root is itself the ImageView. bind
 * therefore searches no children and cannot fail because an id is not found. inflate creates the
 * view and passes it to bind, and getRoot and detailsOverviewImage both return that one view.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class LbFullwidthDetailsOverviewLogoBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView detailsOverviewImage;

  private LbFullwidthDetailsOverviewLogoBinding(@NonNull ImageView rootView,
      @NonNull ImageView detailsOverviewImage) {
    this.rootView = rootView;
    this.detailsOverviewImage = detailsOverviewImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LbFullwidthDetailsOverviewLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbFullwidthDetailsOverviewLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbFullwidthDetailsOverviewLogoBinding bind(@NonNull View rootView) {
    // Null is rejected here with the message rootView, even though the parameter is annotated
    // NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException at this cast.
    ImageView detailsOverviewImage = (ImageView) rootView;

    return new LbFullwidthDetailsOverviewLogoBinding((ImageView) rootView, detailsOverviewImage);
  }
}
