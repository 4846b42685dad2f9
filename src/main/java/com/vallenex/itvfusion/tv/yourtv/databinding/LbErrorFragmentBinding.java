/*
 * Binds the views of the lb_error_fragment layout to typed fields so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree and hands it to bind,
 * which finds each required child by id and creates the holder only when all of them are present.
 * bind can also be called directly on a tree inflated elsewhere. The root must be a
 * BrowseFrameLayout, and that one object is returned by getRoot and also stored in errorFrame.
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
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class LbErrorFragmentBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final BrowseFrameLayout errorFrame;

  @NonNull
  public final TextView headerErrorMessage;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView message;

  private LbErrorFragmentBinding(@NonNull BrowseFrameLayout rootView, @NonNull Button button,
      @NonNull BrowseFrameLayout errorFrame, @NonNull TextView headerErrorMessage,
      @NonNull ImageView image, @NonNull ImageView logo, @NonNull TextView message) {
    this.rootView = rootView;
    this.button = button;
    this.errorFrame = errorFrame;
    this.headerErrorMessage = headerErrorMessage;
    this.image = image;
    this.logo = logo;
    this.message = message;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbErrorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbErrorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done by the next step. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.lb_error_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbErrorFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // If the root is not a BrowseFrameLayout, this cast throws ClassCastException before the
      // remaining children are checked.
      BrowseFrameLayout errorFrame = (BrowseFrameLayout) rootView;

      id = R.id.header_error_message;
      TextView headerErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (headerErrorMessage == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new LbErrorFragmentBinding((BrowseFrameLayout) rootView, button, errorFrame,
          headerErrorMessage, image, logo, message);
    }
    // Reached only by a break, with id set to the first child not found in the order button,
    // header_error_message, image, logo, message. If image and logo are both absent, the message
    // names image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
