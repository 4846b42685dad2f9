/*
 * Turns the partner widget layout into typed references: a RelativeLayout root holding a TextClock
 * and a parental indicator image. Both inflate overloads end in bind, and bind also accepts a root
 * that was inflated elsewhere. bind looks up each child by ID and builds the holder only once
 * every view is found, so the public fields are never null after construction.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class PartnerWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextClock clock;

  @NonNull
  public final ImageView parentalIndicator;

  private PartnerWidgetBinding(@NonNull RelativeLayout rootView, @NonNull TextClock clock,
      @NonNull ImageView parentalIndicator) {
    this.rootView = rootView;
    this.clock = clock;
    this.parentalIndicator = parentalIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartnerWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartnerWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // without adding the view. Attaching, when requested, happens on the next line and then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.partner_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartnerWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that fails breaks out of this labeled block to one shared error path. At that
    // point id still holds the ID whose lookup failed, so the first missing view is the one
    // reported.
    missingId: {
      id = R.id.clock;
      // ViewBindings.findChildViewById searches the root's children, so an ID carried by the root
      // itself does not count as found.
      TextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.parental_indicator;
      ImageView parentalIndicator = ViewBindings.findChildViewById(rootView, id);
      if (parentalIndicator == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout, the cast throws ClassCastException even though both
      // children were found.
      return new PartnerWidgetBinding((RelativeLayout) rootView, clock, parentalIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
