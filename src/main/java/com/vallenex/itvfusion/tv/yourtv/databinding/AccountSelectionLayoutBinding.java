/*
 * Wraps the account_selection_layout layout, rooted in a FocusRestrictingConstraintLayout, with
 * fields for an accounts BrowseFrameLayout, a settings button, a device id text, a zoomed avatar
 * image and a switch. bind looks up five children in order and reuses the root itself as
 * chooseAccountView, so getRoot() and chooseAccountView return the same object. Any missing child
 * stops binding with a NullPointerException that names it. Otherwise the private constructor
 * receives only non-null views.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.FocusRestrictingConstraintLayout;

public final class AccountSelectionLayoutBinding implements ViewBinding {
  @NonNull
  private final FocusRestrictingConstraintLayout rootView;

  @NonNull
  public final BrowseFrameLayout accountsView;

  @NonNull
  public final AppCompatButton buttonSettings;

  /**
   * Same instance as rootView, set by a cast in bind rather than found by id.
   */
  @NonNull
  public final FocusRestrictingConstraintLayout chooseAccountView;

  @NonNull
  public final AppCompatTextView deviceId;

  @NonNull
  public final ImageView ivZoomedAvatar;

  @NonNull
  public final SwitchCompat switchDoNotShowThisScreen;

  private AccountSelectionLayoutBinding(@NonNull FocusRestrictingConstraintLayout rootView,
      @NonNull BrowseFrameLayout accountsView, @NonNull AppCompatButton buttonSettings,
      @NonNull FocusRestrictingConstraintLayout chooseAccountView,
      @NonNull AppCompatTextView deviceId, @NonNull ImageView ivZoomedAvatar,
      @NonNull SwitchCompat switchDoNotShowThisScreen) {
    this.rootView = rootView;
    this.accountsView = accountsView;
    this.buttonSettings = buttonSettings;
    this.chooseAccountView = chooseAccountView;
    this.deviceId = deviceId;
    this.ivZoomedAvatar = ivZoomedAvatar;
    this.switchDoNotShowThisScreen = switchDoNotShowThisScreen;
  }

  @Override
  @NonNull
  public FocusRestrictingConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false and applied below. An attached inflate
    // returns the parent, and bind must receive the inflated layout root instead.
    View root = inflater.inflate(R.layout.account_selection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSelectionLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.accounts_view;
      BrowseFrameLayout accountsView = ViewBindings.findChildViewById(rootView, id);
      if (accountsView == null) {
        break missingId;
      }

      id = R.id.button_settings;
      AppCompatButton buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      // Taken from rootView without a lookup, between the second and third checks. A cast cannot
      // break out of the block, so its position does not change which missing id is reported. A
      // root of another type throws ClassCastException here, before deviceId is searched.
      FocusRestrictingConstraintLayout chooseAccountView = (FocusRestrictingConstraintLayout) rootView;

      id = R.id.deviceId;
      AppCompatTextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.iv_zoomed_avatar;
      ImageView ivZoomedAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomedAvatar == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return means all five children were found.
      id = R.id.switchDoNotShowThisScreen;
      SwitchCompat switchDoNotShowThisScreen = ViewBindings.findChildViewById(rootView, id);
      if (switchDoNotShowThisScreen == null) {
        break missingId;
      }

      return new AccountSelectionLayoutBinding((FocusRestrictingConstraintLayout) rootView,
          accountsView, buttonSettings, chooseAccountView, deviceId, ivZoomedAvatar,
          switchDoNotShowThisScreen);
    }
    // id holds the last value assigned before the break. For example, it is R.id.deviceId when the
    // device id text is absent while accounts_view and button_settings exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
