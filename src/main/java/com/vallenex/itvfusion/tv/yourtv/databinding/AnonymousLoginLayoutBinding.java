/*
 * Gives typed access to the anonymous login layout: the welcome and info texts, the device id
 * text, and the browse-only, log-in and register buttons. Either inflate overload creates the view
 * tree and passes its root to bind. bind resolves all six views in order and returns one immutable
 * holder, or throws an exception naming the first missing view.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class AnonymousLoginLayoutBinding implements ViewBinding {
  /**
   * The top-level ConstraintLayout handed to bind and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button browseOnly;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button logIn;

  @NonNull
  public final Button register;

  @NonNull
  public final TextView welcome;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the public fields can be
   * null.
   */
  private AnonymousLoginLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button browseOnly, @NonNull TextView deviceId, @NonNull TextView infoText,
      @NonNull Button logIn, @NonNull Button register, @NonNull TextView welcome) {
    this.rootView = rootView;
    this.browseOnly = browseOnly;
    this.deviceId = deviceId;
    this.infoText = infoText;
    this.logIn = logIn;
    this.register = register;
    this.welcome = welcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnonymousLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnonymousLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here so the inflater never attaches the view itself. attachToParent then
    // decides it with addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.anonymous_login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnonymousLoginLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Lookups run in the order browse_only, device_id, info_text, log_in, register, welcome. When
    // several views are missing, the earliest one in this order is reported.
    missingId: {
      id = R.id.browse_only;
      Button browseOnly = ViewBindings.findChildViewById(rootView, id);
      if (browseOnly == null) {
        break missingId;
      }

      id = R.id.device_id;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.log_in;
      Button logIn = ViewBindings.findChildViewById(rootView, id);
      if (logIn == null) {
        break missingId;
      }

      id = R.id.register;
      Button register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.welcome;
      TextView welcome = ViewBindings.findChildViewById(rootView, id);
      if (welcome == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views. The root must be a ConstraintLayout or
      // the cast throws.
      return new AnonymousLoginLayoutBinding((ConstraintLayout) rootView, browseOnly, deviceId,
          infoText, logIn, register, welcome);
    }
    // id still holds the value from the lookup that failed. getResourceName turns it into a
    // readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
