/*
 * Gives typed access to the views of the anonymous error layout, so callers reach the device id
 * text, the error image, the title and info texts, and the two buttons without their own lookups.
 * Both inflate overloads build the layout and pass its root to bind. bind looks up the six
 * required views in a fixed order. It either returns an instance holding all of them or throws
 * with the name of the first view it could not find.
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

public final class AnonymousErrorLayoutBinding implements ViewBinding {
  /**
   * The layout's top view, which getRoot returns. It is the same object passed to bind.
   */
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
  public final Button maybeLater;

  @NonNull
  public final Button tryAgain;

  /**
   * Private, so every instance comes from bind and always holds all six child views as non-null
   * references.
   */
  private AnonymousErrorLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceId, @NonNull ImageView errorImage, @NonNull TextView errorInfo,
      @NonNull TextView errorTitle, @NonNull Button maybeLater, @NonNull Button tryAgain) {
    this.rootView = rootView;
    this.deviceId = deviceId;
    this.errorImage = errorImage;
    this.errorInfo = errorInfo;
    this.errorTitle = errorTitle;
    this.maybeLater = maybeLater;
    this.tryAgain = tryAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnonymousErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnonymousErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for it. Attaching happens in
    // the next step, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.anonymous_error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnonymousErrorLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A null lookup breaks out of this block with id still set to that view's id. This skips the
    // constructor and falls through to the error path below.
    missingId: {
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

      id = R.id.maybe_later;
      Button maybeLater = ViewBindings.findChildViewById(rootView, id);
      if (maybeLater == null) {
        break missingId;
      }

      id = R.id.try_again;
      Button tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout. Any other root type throws
      // ClassCastException even when all six children were found.
      return new AnonymousErrorLayoutBinding((ConstraintLayout) rootView, deviceId, errorImage,
          errorInfo, errorTitle, maybeLater, tryAgain);
    }
    // For example, if error_image is absent but device_id exists, id holds R.id.error_image and
    // the message ends with a full name such as package:id/error_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
