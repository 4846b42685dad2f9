/*
 * Binds a ConstraintLayout-rooted item with two plain View boxes and four TextViews, all found by
 * id. Inflation always ends in bind, which checks the six children in a fixed order, stops at the
 * first one missing and throws a NullPointerException naming it. The holder is built only when all
 * six are present.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class SmartHighlightItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View bottomBox;

  @NonNull
  public final TextView durationbottom;

  @NonNull
  public final TextView gamerecapItemBgIcon;

  @NonNull
  public final TextView minutes;

  @NonNull
  public final TextView number;

  @NonNull
  public final View topBox;

  private SmartHighlightItemBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomBox,
      @NonNull TextView durationbottom, @NonNull TextView gamerecapItemBgIcon,
      @NonNull TextView minutes, @NonNull TextView number, @NonNull View topBox) {
    this.rootView = rootView;
    this.bottomBox = bottomBox;
    this.durationbottom = durationbottom;
    this.gamerecapItemBgIcon = gamerecapItemBgIcon;
    this.minutes = minutes;
    this.number = number;
    this.topBox = topBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and uses parent only for layout params; attaching is left to the next
    // step, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.smart_highlight_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that failed. For
    // example, if durationbottom and minutes are both absent, the search stops at durationbottom
    // and minutes is never checked.
    missingId: {
      id = R.id.bottom_box;
      View bottomBox = ViewBindings.findChildViewById(rootView, id);
      if (bottomBox == null) {
        break missingId;
      }

      id = R.id.durationbottom;
      TextView durationbottom = ViewBindings.findChildViewById(rootView, id);
      if (durationbottom == null) {
        break missingId;
      }

      id = R.id.gamerecap_item_bg_icon;
      TextView gamerecapItemBgIcon = ViewBindings.findChildViewById(rootView, id);
      if (gamerecapItemBgIcon == null) {
        break missingId;
      }

      id = R.id.minutes;
      TextView minutes = ViewBindings.findChildViewById(rootView, id);
      if (minutes == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.top_box;
      View topBox = ViewBindings.findChildViewById(rootView, id);
      if (topBox == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root throws
      // ClassCastException.
      return new SmartHighlightItemBinding((ConstraintLayout) rootView, bottomBox, durationbottom,
          gamerecapItemBgIcon, minutes, number, topBox);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
