/*
 * Binds the secondary control button layout, whose root SelectableFrameLayout is also exposed as
 * button, with an icon and a label inside it. bind casts the root first, then requires the icon
 * and label children, throwing with the resource name of the first one missing. inflate builds the
 * tree and routes it through bind.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.SelectableFrameLayout;

public final class LbControlButtonSecondaryBinding implements ViewBinding {
  @NonNull
  private final SelectableFrameLayout rootView;

  /**
   * Same object as rootView, so anything set on button, such as a listener or selected state,
   * applies to getRoot() as well.
   */
  @NonNull
  public final SelectableFrameLayout button;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView label;

  private LbControlButtonSecondaryBinding(@NonNull SelectableFrameLayout rootView,
      @NonNull SelectableFrameLayout button, @NonNull AppCompatImageView icon,
      @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.button = button;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public SelectableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbControlButtonSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbControlButtonSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. A true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.lb_control_button_secondary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbControlButtonSecondaryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another class fails with ClassCastException
      // even when icon and label exist.
      SelectableFrameLayout button = (SelectableFrameLayout) rootView;

      // If icon is missing, label is never checked and the message names icon.
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new LbControlButtonSecondaryBinding((SelectableFrameLayout) rootView, button, icon,
          label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
