/*
 * Binds the top_ten_filters_selector_item layout, a LinearLayout root with a plain View named
 * color, a name TextView and a selectedImage ImageView. Every inflation path ends in bind, which
 * requires all three children. It looks them up in the order color, name, selectedImage and
 * throws, naming the first one missing.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class TopTenFiltersSelectorItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View color;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectedImage;

  private TopTenFiltersSelectorItemBinding(@NonNull LinearLayout rootView, @NonNull View color,
      @NonNull TextView name, @NonNull ImageView selectedImage) {
    this.rootView = rootView;
    this.color = color;
    this.name = name;
    this.selectedImage = selectedImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopTenFiltersSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopTenFiltersSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching gives layout params from the parent yet leaves root as
    // the inflated LinearLayout. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.top_ten_filters_selector_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopTenFiltersSelectorItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // If name is absent, color has already been found, id is R.id.name when the block exits, and
    // selectedImage is never searched.
    missingId: {
      id = R.id.color;
      View color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selected_image;
      ImageView selectedImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedImage == null) {
        break missingId;
      }

      return new TopTenFiltersSelectorItemBinding((LinearLayout) rootView, color, name,
          selectedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
