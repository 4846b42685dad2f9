/*
 * Binds the profile menu layout, whose root is a LinearLayout holding an avatar image and a
 * username text. Unlike the parent-attached bindings, inflate builds the layout detached, adds it
 * to a parent only when asked, and binds the layout's own root, so getRoot returns that
 * LinearLayout.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ViewProfileMenuBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind receives the layout's own root, not a parent container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView profileHeaderItemAvatar;

  @NonNull
  public final AppCompatTextView profileHeaderItemUsername;

  private ViewProfileMenuBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView profileHeaderItemAvatar,
      @NonNull AppCompatTextView profileHeaderItemUsername) {
    this.rootView = rootView;
    this.profileHeaderItemAvatar = profileHeaderItemAvatar;
    this.profileHeaderItemUsername = profileHeaderItemUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProfileMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProfileMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent only supplies layout params. Attaching
    // is left to the addView below.
    View root = inflater.inflate(R.layout.view_profile_menu, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProfileMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.profile_header_item_avatar;
      ImageView profileHeaderItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderItemAvatar == null) {
        break missingId;
      }

      id = R.id.profile_header_item_username;
      AppCompatTextView profileHeaderItemUsername = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderItemUsername == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a LinearLayout. Any other class throws
      // ClassCastException here, after both children were already found.
      return new ViewProfileMenuBinding((LinearLayout) rootView, profileHeaderItemAvatar,
          profileHeaderItemUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
