/*
 * Exposes the views of the lb_login_error_fragment layout as typed fields: two buttons, an image,
 * a logo and a message inside a BrowseFrameLayout root. inflate creates the tree and passes it to
 * bind, which checks the five children by id in a fixed order and throws on the first one not
 * found. errorFrame is the root itself, so it matches getRoot.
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

public final class LbLoginErrorFragmentBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button closeButton;

  /**
   * Holds the root rather than a child, because bind assigns the cast root here.
   */
  @NonNull
  public final BrowseFrameLayout errorFrame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView message;

  private LbLoginErrorFragmentBinding(@NonNull BrowseFrameLayout rootView, @NonNull Button button,
      @NonNull Button closeButton, @NonNull BrowseFrameLayout errorFrame,
      @NonNull ImageView image, @NonNull ImageView logo, @NonNull TextView message) {
    this.rootView = rootView;
    this.button = button;
    this.closeButton = closeButton;
    this.errorFrame = errorFrame;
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
  public static LbLoginErrorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbLoginErrorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so passing a parent with attachToParent false only affects
    // the root's layout params.
    View root = inflater.inflate(R.layout.lb_login_error_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbLoginErrorFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // A root that is not a BrowseFrameLayout throws ClassCastException here, but only after
      // button and close_button have been found.
      BrowseFrameLayout errorFrame = (BrowseFrameLayout) rootView;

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

      return new LbLoginErrorFragmentBinding((BrowseFrameLayout) rootView, button, closeButton,
          errorFrame, image, logo, message);
    }
    // id names the first failed lookup in the order button, close_button, image, logo, message. A
    // layout lacking only logo gives a message ending with the logo resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
