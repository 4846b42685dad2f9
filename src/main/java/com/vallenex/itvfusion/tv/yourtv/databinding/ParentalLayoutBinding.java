/*
 * Binds the parental layout's error text, channel logo-number widget, text input, logo image and
 * title to typed fields under a LinearLayout root. Both inflate methods end in bind. bind looks up
 * the five children by id in a fixed order and throws a NullPointerException naming the first
 * missing one. Fields are final, so the binding keeps pointing at one view tree.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenChannelLogoNumberView;

/**
 * Auto-generated view binding class for R.layout.parental_layout.
 */
public final class ParentalLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  /**
   * Custom widget from the app's widget package; it is required like the plain views.
   */
  @NonNull
  public final FullscreenChannelLogoNumberView fullscreenLogoNumberView;

  /**
   * The layout's editable text field; the binding only holds the reference and adds no listeners
   * or filters.
   */
  @NonNull
  public final EditText input;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView title;

  private ParentalLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView errorMessage,
      @NonNull FullscreenChannelLogoNumberView fullscreenLogoNumberView, @NonNull EditText input,
      @NonNull ImageView logo, @NonNull TextView title) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.fullscreenLogoNumberView = fullscreenLogoNumberView;
    this.input = input;
    this.logo = logo;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned root is the layout itself; attaching below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.parental_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentalLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id holds the id being tried, so a break leaves the missing view's id for the message below.
    missingId: {
      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.fullscreen_logo_number_view;
      FullscreenChannelLogoNumberView fullscreenLogoNumberView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLogoNumberView == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws ClassCastException otherwise.
      return new ParentalLayoutBinding((LinearLayout) rootView, errorMessage,
          fullscreenLogoNumberView, input, logo, title);
    }
    // Reached only after a break. For example, a missing title view yields a message ending in
    // "<package>:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
