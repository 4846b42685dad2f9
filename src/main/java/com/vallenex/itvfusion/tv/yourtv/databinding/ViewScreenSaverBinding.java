/*
 * Binds the single screen saver ImageView, located beneath the parent that inflate attaches the
 * layout to. bind throws, naming the id, when no such view is found.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ViewScreenSaverBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView screenSaverImage;

  private ViewScreenSaverBinding(@NonNull View rootView, @NonNull ImageView screenSaverImage) {
    this.rootView = rootView;
    this.screenSaverImage = screenSaverImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScreenSaverBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front, because the layout is added to it and it becomes the
    // binding's root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the layout to parent.
    inflater.inflate(R.layout.view_screen_saver, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewScreenSaverBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.screen_saver_image;
      // The result is cast to ImageView on assignment, so a view of another class under this id
      // throws ClassCastException rather than the missing-view error.
      ImageView screenSaverImage = ViewBindings.findChildViewById(rootView, id);
      if (screenSaverImage == null) {
        break missingId;
      }

      return new ViewScreenSaverBinding(rootView, screenSaverImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
