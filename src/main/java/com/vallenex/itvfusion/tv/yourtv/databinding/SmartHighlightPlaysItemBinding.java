/*
 * Binds a ConstraintLayout plays item made of a plain bottom box View, two ImageViews and two
 * TextViews. Inflation flows into bind, which looks up the five children by id in a fixed order,
 * quits at the first missing one and throws a NullPointerException with its resource name;
 * otherwise it returns a holder with all five set.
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

public final class SmartHighlightPlaysItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so code using it reaches only View methods unless it casts.
   */
  @NonNull
  public final View bottomBox;

  @NonNull
  public final TextView durationbottom;

  @NonNull
  public final ImageView posterimage;

  @NonNull
  public final ImageView sportwatermark;

  @NonNull
  public final TextView titlebottom;

  private SmartHighlightPlaysItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomBox, @NonNull TextView durationbottom, @NonNull ImageView posterimage,
      @NonNull ImageView sportwatermark, @NonNull TextView titlebottom) {
    this.rootView = rootView;
    this.bottomBox = bottomBox;
    this.durationbottom = durationbottom;
    this.posterimage = posterimage;
    this.sportwatermark = sportwatermark;
    this.titlebottom = titlebottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightPlaysItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not apply the root's layout attributes from the file, and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightPlaysItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, is used only to build layout params; the add below runs when
    // attachToParent is true and requires a non-null parent.
    View root = inflater.inflate(R.layout.smart_highlight_plays_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightPlaysItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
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

      id = R.id.posterimage;
      ImageView posterimage = ViewBindings.findChildViewById(rootView, id);
      if (posterimage == null) {
        break missingId;
      }

      id = R.id.sportwatermark;
      // The generic lookup is cast to ImageView on assignment, so a view of another class under
      // this id throws ClassCastException.
      ImageView sportwatermark = ViewBindings.findChildViewById(rootView, id);
      if (sportwatermark == null) {
        break missingId;
      }

      id = R.id.titlebottom;
      TextView titlebottom = ViewBindings.findChildViewById(rootView, id);
      if (titlebottom == null) {
        break missingId;
      }

      return new SmartHighlightPlaysItemBinding((ConstraintLayout) rootView, bottomBox,
          durationbottom, posterimage, sportwatermark, titlebottom);
    }
    // For example, if only sportwatermark is missing, the first three lookups succeed, the fourth
    // breaks with id at R.id.sportwatermark, and titlebottom is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
