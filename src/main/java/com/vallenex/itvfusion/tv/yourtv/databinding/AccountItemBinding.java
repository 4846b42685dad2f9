/*
 * Wraps the account_item layout, whose root is a leanback BrowseFrameLayout, and exposes six child
 * views: a ConstraintLayout group, a background view, two images and two text views. Callers
 * obtain an instance from inflate or bind. bind looks each child up in a fixed order and
 * constructs the binding only once all six are found, so a caller holding an instance can use
 * every field without null checks. A missing child ends binding with a NullPointerException naming
 * that view's resource.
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
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class AccountItemBinding implements ViewBinding {
  /**
   * Returned by getRoot(). Unlike the public fields, it is not reached by an id lookup; it is the
   * view passed to bind.
   */
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final ConstraintLayout childGroup;

  @NonNull
  public final View editAccountBackground;

  @NonNull
  public final ImageView ivAccountAvatar;

  @NonNull
  public final ImageView ivAccountItemEditAccount;

  @NonNull
  public final TextView tvAccountItemEditAccount;

  @NonNull
  public final TextView tvAccountName;

  /**
   * Private, so instances come only from bind after all lookups have succeeded.
   */
  private AccountItemBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull ConstraintLayout childGroup, @NonNull View editAccountBackground,
      @NonNull ImageView ivAccountAvatar, @NonNull ImageView ivAccountItemEditAccount,
      @NonNull TextView tvAccountItemEditAccount, @NonNull TextView tvAccountName) {
    this.rootView = rootView;
    this.childGroup = childGroup;
    this.editAccountBackground = editAccountBackground;
    this.ivAccountAvatar = ivAccountAvatar;
    this.ivAccountItemEditAccount = ivAccountItemEditAccount;
    this.tvAccountItemEditAccount = tvAccountItemEditAccount;
    this.tvAccountName = tvAccountName;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it is passed only to shape layout parameters; attaching happens
    // below through addView.
    View root = inflater.inflate(R.layout.account_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. The labeled block exits early with it unchanged when
    // a lookup returns null.
    int id;
    missingId: {
      id = R.id.child_group;
      ConstraintLayout childGroup = ViewBindings.findChildViewById(rootView, id);
      if (childGroup == null) {
        break missingId;
      }

      id = R.id.edit_account_background;
      View editAccountBackground = ViewBindings.findChildViewById(rootView, id);
      if (editAccountBackground == null) {
        break missingId;
      }

      id = R.id.iv_account_avatar;
      ImageView ivAccountAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAccountAvatar == null) {
        break missingId;
      }

      id = R.id.iv_account_item_edit_account;
      ImageView ivAccountItemEditAccount = ViewBindings.findChildViewById(rootView, id);
      if (ivAccountItemEditAccount == null) {
        break missingId;
      }

      id = R.id.tv_account_item_edit_account;
      TextView tvAccountItemEditAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountItemEditAccount == null) {
        break missingId;
      }

      id = R.id.tv_account_name;
      TextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a BrowseFrameLayout, even when all
      // six lookups passed.
      return new AccountItemBinding((BrowseFrameLayout) rootView, childGroup,
          editAccountBackground, ivAccountAvatar, ivAccountItemEditAccount,
          tvAccountItemEditAccount, tvAccountName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with child_group and edit_account_background present but iv_account_avatar absent,
    // the third check breaks and the text names iv_account_avatar. The last three ids are never
    // searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
