/*
 * Binds the profile header item layout, a ConstraintLayout root with a background view, an avatar
 * image and a username text, to final public fields. Inflation always goes through bind, which
 * checks the three children in a fixed order and constructs the holder only if all of them are
 * present. Otherwise it throws a NullPointerException that names the missing resource, so a layout
 * edit that drops or renames one of these IDs fails when the item is bound, not later on first
 * use.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ProfileHeaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View background;

  @NonNull
  public final ImageView profileHeaderItemAvatar;

  @NonNull
  public final TextView profileHeaderItemUsername;

  private ProfileHeaderItemBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull ImageView profileHeaderItemAvatar, @NonNull TextView profileHeaderItemUsername) {
    this.rootView = rootView;
    this.background = background;
    this.profileHeaderItemAvatar = profileHeaderItemAvatar;
    this.profileHeaderItemUsername = profileHeaderItemUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false. The optional attach on the
    // next line adds the view after inflation, so calling with attachToParent true and a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.profile_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHeaderItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      // background is typed as a plain View, so any widget class carrying this ID satisfies the
      // lookup.
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.profile_header_item_avatar;
      ImageView profileHeaderItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderItemAvatar == null) {
        break missingId;
      }

      id = R.id.profile_header_item_username;
      TextView profileHeaderItemUsername = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderItemUsername == null) {
        break missingId;
      }

      // The root cast happens last, after all three lookups have succeeded.
      return new ProfileHeaderItemBinding((ConstraintLayout) rootView, background,
          profileHeaderItemAvatar, profileHeaderItemUsername);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    // For example, a missing avatar yields "Missing required view with ID: " followed by that ID's
    // full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
