/*
 * Binds the assisted_login_register_layout views, including the two FrameLayout containers and the
 * ImageView, to final fields. Either inflate overload inflates the layout and then hands the root
 * to bind, which callers may also use directly on an existing tree. bind looks up ten children in
 * a fixed order and builds the binding only if all of them are present. The first absent id
 * becomes the message of the exception it throws.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * All state is set once by the private constructor; bind is the only way to obtain an instance.
 */
public final class AssistedLoginRegisterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final Button generate;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView loginMessage;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final FrameLayout qrDescriptionView;

  @NonNull
  public final FrameLayout qrView;

  @NonNull
  public final TextView registerUrl;

  @NonNull
  public final TextView welcome;

  /**
   * Six of the parameters are TextViews and two are FrameLayouts. Their order must match the call
   * in bind exactly, because the compiler cannot catch a swap between views of the same type.
   */
  private AssistedLoginRegisterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView code, @NonNull TextView deviceId, @NonNull Button generate,
      @NonNull TextView infoText, @NonNull TextView loginMessage, @NonNull ImageView qrCode,
      @NonNull FrameLayout qrDescriptionView, @NonNull FrameLayout qrView,
      @NonNull TextView registerUrl, @NonNull TextView welcome) {
    this.rootView = rootView;
    this.code = code;
    this.deviceId = deviceId;
    this.generate = generate;
    this.infoText = infoText;
    this.loginMessage = loginMessage;
    this.qrCode = qrCode;
    this.qrDescriptionView = qrDescriptionView;
    this.qrView = qrView;
    this.registerUrl = registerUrl;
    this.welcome = welcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistedLoginRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; the layout root is added to parent afterwards when asked,
   * so bind always receives the layout's own root. Asking to attach with a null parent throws
   * NullPointerException at addView.
   */
  @NonNull
  public static AssistedLoginRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assisted_login_register_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistedLoginRegisterLayoutBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress, which the failure path turns into the error
    // message.
    int id;
    missingId: {
      // The first null ends the search. If code, qr_view and welcome were all missing, only code
      // would be reported.
      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.device_id;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.generate;
      Button generate = ViewBindings.findChildViewById(rootView, id);
      if (generate == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.login_message;
      TextView loginMessage = ViewBindings.findChildViewById(rootView, id);
      if (loginMessage == null) {
        break missingId;
      }

      // A view with this id that is not an ImageView throws ClassCastException at this assignment.
      id = R.id.qr_code;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qr_description_view;
      FrameLayout qrDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (qrDescriptionView == null) {
        break missingId;
      }

      id = R.id.qr_view;
      FrameLayout qrView = ViewBindings.findChildViewById(rootView, id);
      if (qrView == null) {
        break missingId;
      }

      id = R.id.register_url;
      TextView registerUrl = ViewBindings.findChildViewById(rootView, id);
      if (registerUrl == null) {
        break missingId;
      }

      id = R.id.welcome;
      TextView welcome = ViewBindings.findChildViewById(rootView, id);
      if (welcome == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new AssistedLoginRegisterLayoutBinding((ConstraintLayout) rootView, code, deviceId,
          generate, infoText, loginMessage, qrCode, qrDescriptionView, qrView, registerUrl,
          welcome);
    }
    // Only reached by a break; builds the message from the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
