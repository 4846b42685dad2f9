/*
 * Binds the avatar_selection_layout views to final fields; its root is the app's
 * FocusRestrictingConstraintLayout rather than a stock layout. Callers reach the views through
 * either inflate overload or through bind on an existing tree. bind looks up four children and
 * takes the root itself for a fifth field. It throws with the first missing id if a lookup fails.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class AvatarSelectionLayoutBinding implements ViewBinding {
  /**
   * Typed as the custom root class, so getRoot returns that type without a cast.
   */
  @NonNull
  private final FocusRestrictingConstraintLayout rootView;

  @NonNull
  public final BrowseFrameLayout accountsView;

  @NonNull
  public final AppCompatButton buttonSettings;

  /**
   * The same object as rootView, filled from the root itself rather than by a lookup.
   */
  @NonNull
  public final FocusRestrictingConstraintLayout chooseAccountView;

  @NonNull
  public final AppCompatTextView deviceId;

  @NonNull
  public final SwitchCompat switchDoNotShowThisScreen;

  private AvatarSelectionLayoutBinding(@NonNull FocusRestrictingConstraintLayout rootView,
      @NonNull BrowseFrameLayout accountsView, @NonNull AppCompatButton buttonSettings,
      @NonNull FocusRestrictingConstraintLayout chooseAccountView,
      @NonNull AppCompatTextView deviceId, @NonNull SwitchCompat switchDoNotShowThisScreen) {
    this.rootView = rootView;
    this.accountsView = accountsView;
    this.buttonSettings = buttonSettings;
    this.chooseAccountView = chooseAccountView;
    this.deviceId = deviceId;
    this.switchDoNotShowThisScreen = switchDoNotShowThisScreen;
  }

  @Override
  @NonNull
  public FocusRestrictingConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches manually, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.avatar_selection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarSelectionLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a break can report which view was missing.
    int id;
    missingId: {
      // The search covers only the root's descendants and stops at the first null. With
      // accounts_view and deviceId both absent, accounts_view is reported.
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

      // The cast needs the root to be a FocusRestrictingConstraintLayout, or ClassCastException is
      // thrown. id is not changed here, so a failure on the next lookup still names deviceId.
      FocusRestrictingConstraintLayout chooseAccountView = (FocusRestrictingConstraintLayout) rootView;

      id = R.id.deviceId;
      AppCompatTextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.switchDoNotShowThisScreen;
      SwitchCompat switchDoNotShowThisScreen = ViewBindings.findChildViewById(rootView, id);
      if (switchDoNotShowThisScreen == null) {
        break missingId;
      }

      // Casts the root again; this argument and chooseAccountView are the same object.
      return new AvatarSelectionLayoutBinding((FocusRestrictingConstraintLayout) rootView,
          accountsView, buttonSettings, chooseAccountView, deviceId, switchDoNotShowThisScreen);
    }
    // Reached only via break; getResourceName yields the package:type/name form used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
