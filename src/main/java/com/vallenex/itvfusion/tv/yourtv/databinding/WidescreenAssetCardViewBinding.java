/*
 * Gives typed access to the image, two background views and guideline of the
 * widescreen_asset_card_view layout. Its root ConstraintLayout is exposed twice, as getRoot and as
 * assetCardConstraintLayout. The inflate overloads inflate unattached, optionally add the view to
 * a parent, then call bind. bind checks four children in a fixed order and throws
 * NullPointerException with the resource name of the first one that is absent.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class WidescreenAssetCardViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same view object that getRoot returns, because bind passes rootView for both.
   */
  @NonNull
  public final ConstraintLayout assetCardConstraintLayout;

  @NonNull
  public final ImageView assetCardImageIv;

  @NonNull
  public final View blackToWhiteGradientBackground;

  @NonNull
  public final View entirelyBlackBackground;

  @NonNull
  public final Guideline gradientBackgroundStartGuide;

  private WidescreenAssetCardViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout assetCardConstraintLayout, @NonNull ImageView assetCardImageIv,
      @NonNull View blackToWhiteGradientBackground, @NonNull View entirelyBlackBackground,
      @NonNull Guideline gradientBackgroundStartGuide) {
    this.rootView = rootView;
    this.assetCardConstraintLayout = assetCardConstraintLayout;
    this.assetCardImageIv = assetCardImageIv;
    this.blackToWhiteGradientBackground = blackToWhiteGradientBackground;
    this.entirelyBlackBackground = entirelyBlackBackground;
    this.gradientBackgroundStartGuide = gradientBackgroundStartGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidescreenAssetCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidescreenAssetCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand only when attachToParent is true, and parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.widescreen_asset_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidescreenAssetCardViewBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup. If the root is not a ConstraintLayout, ClassCastException
    // is thrown before any missing-child check can report.
    ConstraintLayout assetCardConstraintLayout = (ConstraintLayout) rootView;
    int id;
    // Each lookup stores its id first, so a break leaves id naming the first absent child. With
    // the gradient view and the guideline both absent, black_to_white_gradient_background is
    // reported.
    missingId: {
      id = R.id.asset_card_image_iv;
      ImageView assetCardImageIv = ViewBindings.findChildViewById(rootView, id);
      if (assetCardImageIv == null) {
        break missingId;
      }

      id = R.id.black_to_white_gradient_background;
      View blackToWhiteGradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (blackToWhiteGradientBackground == null) {
        break missingId;
      }

      id = R.id.entirely_black_background;
      View entirelyBlackBackground = ViewBindings.findChildViewById(rootView, id);
      if (entirelyBlackBackground == null) {
        break missingId;
      }

      id = R.id.gradient_background_start_guide;
      // A Guideline is found like any other child view, so it is required in the same way as the
      // visible views.
      Guideline gradientBackgroundStartGuide = ViewBindings.findChildViewById(rootView, id);
      if (gradientBackgroundStartGuide == null) {
        break missingId;
      }

      // rootView is given both as the root and as assetCardConstraintLayout, so both fields point
      // to the same layout.
      return new WidescreenAssetCardViewBinding((ConstraintLayout) rootView,
          assetCardConstraintLayout, assetCardImageIv, blackToWhiteGradientBackground,
          entirelyBlackBackground, gradientBackgroundStartGuide);
    }
    // Converts the numeric id into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
