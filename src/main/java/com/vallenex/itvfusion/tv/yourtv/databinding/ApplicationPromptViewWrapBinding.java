/*
 * Gives typed access to the wrapping application prompt layout, with the same logo, title,
 * description and launch button fields as the non-wrapping variant. It differs only in the layout
 * resource it inflates. inflate builds the tree and calls bind. bind casts the root to serve as
 * promptContainer, resolves the four children in a fixed order, and returns a holder or throws for
 * the first view it cannot find.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ApplicationPromptViewWrapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView. Changing the container changes the root.
   */
  @NonNull
  public final ConstraintLayout promptContainer;

  @NonNull
  public final AppCompatTextView promptDescription;

  @NonNull
  public final AppCompatButton promptLaunchButton;

  @NonNull
  public final AppCompatImageView promptLogo;

  @NonNull
  public final AppCompatTextView promptTitle;

  /**
   * Private, so instances exist only after bind has found every child; no field is ever null.
   */
  private ApplicationPromptViewWrapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout promptContainer,
      @NonNull AppCompatTextView promptDescription,
      @NonNull AppCompatButton promptLaunchButton, @NonNull AppCompatImageView promptLogo,
      @NonNull AppCompatTextView promptTitle) {
    this.rootView = rootView;
    this.promptContainer = promptContainer;
    this.promptDescription = promptDescription;
    this.promptLaunchButton = promptLaunchButton;
    this.promptLogo = promptLogo;
    this.promptTitle = promptTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplicationPromptViewWrapBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplicationPromptViewWrapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself. A true attachToParent is honoured only through
    // addView below, which needs a real parent.
    View root = inflater.inflate(R.layout.application_prompt_view_wrap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplicationPromptViewWrapBinding bind(@NonNull View rootView) {
    // The root view itself serves as the prompt container.
    ConstraintLayout promptContainer = (ConstraintLayout) rootView;

    int id;
    // Ids are checked in the order description, launch button, logo, title. When several are
    // missing, the earliest in this order is reported.
    missingId: {
      id = R.id.prompt_description;
      AppCompatTextView promptDescription = ViewBindings.findChildViewById(rootView, id);
      if (promptDescription == null) {
        break missingId;
      }

      id = R.id.prompt_launch_button;
      AppCompatButton promptLaunchButton = ViewBindings.findChildViewById(rootView, id);
      if (promptLaunchButton == null) {
        break missingId;
      }

      id = R.id.prompt_logo;
      AppCompatImageView promptLogo = ViewBindings.findChildViewById(rootView, id);
      if (promptLogo == null) {
        break missingId;
      }

      id = R.id.prompt_title;
      AppCompatTextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) {
        break missingId;
      }

      // The same root object fills both the rootView and promptContainer slots.
      return new ApplicationPromptViewWrapBinding((ConstraintLayout) rootView, promptContainer,
          promptDescription, promptLaunchButton, promptLogo, promptTitle);
    }
    // id still holds the failing lookup's value. getResourceName turns it into a readable name,
    // and the result is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
