/*
 * Binds the assisted_login_launch_layout views to final fields for callers. Callers either inflate
 * the layout through an inflate overload or bind a tree that is already inflated. bind must find
 * all five required children beneath the root; otherwise it throws and names the first id it could
 * not find.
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

/**
 * Holds final references only; a new instance comes solely from bind, after every view has been
 * found.
 */
public final class AssistedLoginLaunchLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button logInOnTv;

  @NonNull
  public final Button logInOnWeb;

  @NonNull
  public final TextView welcome;

  /**
   * Both Button parameters and the three TextView ones share types, so swapping arguments in bind
   * would compile yet attach the wrong views.
   */
  private AssistedLoginLaunchLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceId, @NonNull TextView infoText, @NonNull Button logInOnTv,
      @NonNull Button logInOnWeb, @NonNull TextView welcome) {
    this.rootView = rootView;
    this.deviceId = deviceId;
    this.infoText = infoText;
    this.logInOnTv = logInOnTv;
    this.logInOnWeb = logInOnWeb;
    this.welcome = welcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistedLoginLaunchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to LayoutInflater in every case. The parent only shapes the layout params, and
   * manual attachment follows when requested, which then needs a non-null parent.
   */
  @NonNull
  public static AssistedLoginLaunchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assisted_login_launch_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistedLoginLaunchLayoutBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so the failure path below knows which view was
    // missing.
    int id;
    missingId: {
      // The search covers only the root's descendants and stops at the first null in this order.
      // With log_in_on_tv and welcome both missing, the message names log_in_on_tv.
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

      id = R.id.log_in_on_tv;
      Button logInOnTv = ViewBindings.findChildViewById(rootView, id);
      if (logInOnTv == null) {
        break missingId;
      }

      id = R.id.log_in_on_web;
      Button logInOnWeb = ViewBindings.findChildViewById(rootView, id);
      if (logInOnWeb == null) {
        break missingId;
      }

      id = R.id.welcome;
      TextView welcome = ViewBindings.findChildViewById(rootView, id);
      if (welcome == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here instead of the
      // missing-id error.
      return new AssistedLoginLaunchLayoutBinding((ConstraintLayout) rootView, deviceId, infoText,
          logInOnTv, logInOnWeb, welcome);
    }
    // Runs only after a break; getResourceName gives the package:type/name form of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
