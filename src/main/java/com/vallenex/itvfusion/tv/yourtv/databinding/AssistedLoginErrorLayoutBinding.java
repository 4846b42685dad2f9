/*
 * Binds the assisted_login_error_layout views to final fields. Callers reach the views through one
 * of the two inflate overloads or through bind on an existing tree. bind checks that every
 * required child exists before building the object, and reports the first absent id in an
 * exception.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Immutable once built. Its only constructor is private and is fed by bind after each lookup has
 * succeeded.
 */
public final class AssistedLoginErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorInfo;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final Button okBtn;

  /**
   * deviceId, errorInfo and errorTitle are all TextViews, so the order of arguments in bind is the
   * only thing keeping each view in its own field.
   */
  private AssistedLoginErrorLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceId, @NonNull ImageView errorImage, @NonNull TextView errorInfo,
      @NonNull TextView errorTitle, @NonNull Button okBtn) {
    this.rootView = rootView;
    this.deviceId = deviceId;
    this.errorImage = errorImage;
    this.errorInfo = errorInfo;
    this.errorTitle = errorTitle;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistedLoginErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistedLoginErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching; attachment is done by hand below, so the returned
    // binding always wraps the layout root.
    View root = inflater.inflate(R.layout.assisted_login_error_layout, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistedLoginErrorLayoutBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after a break, it identifies the child that was not
    // found.
    int id;
    missingId: {
      // Checks run in order and stop at the first null. If error_image and ok_btn were both
      // absent, error_image would be reported.
      id = R.id.device_id;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.error_image;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.error_info;
      TextView errorInfo = ViewBindings.findChildViewById(rootView, id);
      if (errorInfo == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new AssistedLoginErrorLayoutBinding((ConstraintLayout) rootView, deviceId, errorImage,
          errorInfo, errorTitle, okBtn);
    }
    // Reached only by a break from the block above; the id becomes a readable resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
