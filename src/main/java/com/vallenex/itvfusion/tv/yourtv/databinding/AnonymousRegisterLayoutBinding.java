/*
 * Gives typed access to the anonymous register layout, which shows a QR code with its description
 * area, a registration address text, the welcome and info texts, the device id and a next button.
 * inflate builds the tree and hands the root to bind. bind resolves eight required views one after
 * another and either wraps them with the root in an immutable holder or throws for the first one
 * it cannot find.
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

public final class AnonymousRegisterLayoutBinding implements ViewBinding {
  /**
   * Top-level view of the layout, exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button next;

  @NonNull
  public final ImageView qrCode;

  /**
   * Looked up as a FrameLayout, so the view with this id must be that type or a subclass.
   */
  @NonNull
  public final FrameLayout qrDescriptionView;

  @NonNull
  public final FrameLayout qrView;

  @NonNull
  public final TextView registerUrl;

  @NonNull
  public final TextView welcome;

  /**
   * Private, and bind calls it only after all eight lookups succeed, so each field is non-null for
   * the object's lifetime.
   */
  private AnonymousRegisterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceId, @NonNull TextView infoText, @NonNull Button next,
      @NonNull ImageView qrCode, @NonNull FrameLayout qrDescriptionView,
      @NonNull FrameLayout qrView, @NonNull TextView registerUrl, @NonNull TextView welcome) {
    this.rootView = rootView;
    this.deviceId = deviceId;
    this.infoText = infoText;
    this.next = next;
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
  public static AnonymousRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller is responsible for attaching the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnonymousRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. If attachToParent is true, parent must be
    // non-null because addView runs on it directly.
    View root = inflater.inflate(R.layout.anonymous_register_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnonymousRegisterLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Eight lookups run in this order; the first null breaks out carrying that view's id. For
    // example, if both qr_view and welcome are missing, qr_view is reported because it is checked
    // first.
    missingId: {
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

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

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

      // All eight views were found. The root must also be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new AnonymousRegisterLayoutBinding((ConstraintLayout) rootView, deviceId, infoText,
          next, qrCode, qrDescriptionView, qrView, registerUrl, welcome);
    }
    // Resolves the failing id to its full resource name, such as package:id/register_url when that
    // view is absent, and reports it in a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
