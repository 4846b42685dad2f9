/*
 * Binds the push notification fragment layout, rooted in a leanback BrowseFrameLayout, to seven
 * typed children: title, description, three images, a dismiss button and the title container.
 * Callers inflate the layout through one of the inflate overloads or hand an existing root to
 * bind. bind resolves the children one after another and creates the holder only when all seven
 * exist. Because the fields are final and set only in the private constructor, a binding instance
 * is fixed to the views it was built from and cannot be repointed.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class PushNotificationFragmentBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final TextView pnDescription;

  @NonNull
  public final Button pnDismissBtn;

  @NonNull
  public final ImageView pnImage;

  @NonNull
  public final ImageView pnLargeIcon;

  @NonNull
  public final ImageView pnSmallIcon;

  @NonNull
  public final TextView pnTitle;

  @NonNull
  public final LinearLayout pnTitleContainer;

  private PushNotificationFragmentBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull TextView pnDescription, @NonNull Button pnDismissBtn, @NonNull ImageView pnImage,
      @NonNull ImageView pnLargeIcon, @NonNull ImageView pnSmallIcon, @NonNull TextView pnTitle,
      @NonNull LinearLayout pnTitleContainer) {
    this.rootView = rootView;
    this.pnDescription = pnDescription;
    this.pnDismissBtn = pnDismissBtn;
    this.pnImage = pnImage;
    this.pnLargeIcon = pnLargeIcon;
    this.pnSmallIcon = pnSmallIcon;
    this.pnTitle = pnTitle;
    this.pnTitleContainer = pnTitleContainer;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PushNotificationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PushNotificationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params suited to that
    // parent. Attachment is a separate, optional step that needs a non-null parent.
    View root = inflater.inflate(R.layout.push_notification_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PushNotificationFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: description, dismiss button, image, large icon, small icon,
    // title, title container. The first one that returns null ends the block, so if both pn_image
    // and pn_title are missing, only pn_image is reported. A view found under a matching ID but of
    // another class fails at the assignment with ClassCastException, not through this path.
    missingId: {
      id = R.id.pn_description;
      TextView pnDescription = ViewBindings.findChildViewById(rootView, id);
      if (pnDescription == null) {
        break missingId;
      }

      id = R.id.pn_dismiss_btn;
      Button pnDismissBtn = ViewBindings.findChildViewById(rootView, id);
      if (pnDismissBtn == null) {
        break missingId;
      }

      id = R.id.pn_image;
      ImageView pnImage = ViewBindings.findChildViewById(rootView, id);
      if (pnImage == null) {
        break missingId;
      }

      id = R.id.pn_large_icon;
      ImageView pnLargeIcon = ViewBindings.findChildViewById(rootView, id);
      if (pnLargeIcon == null) {
        break missingId;
      }

      id = R.id.pn_small_icon;
      ImageView pnSmallIcon = ViewBindings.findChildViewById(rootView, id);
      if (pnSmallIcon == null) {
        break missingId;
      }

      id = R.id.pn_title;
      TextView pnTitle = ViewBindings.findChildViewById(rootView, id);
      if (pnTitle == null) {
        break missingId;
      }

      id = R.id.pn_title_container;
      LinearLayout pnTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (pnTitleContainer == null) {
        break missingId;
      }

      // The root is cast to BrowseFrameLayout only after all lookups have passed. A layout whose
      // root has a different type throws ClassCastException here.
      return new PushNotificationFragmentBinding((BrowseFrameLayout) rootView, pnDescription,
          pnDismissBtn, pnImage, pnLargeIcon, pnSmallIcon, pnTitle, pnTitleContainer);
    }
    // The numeric ID left in id is turned into its resource name so the exception states which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
