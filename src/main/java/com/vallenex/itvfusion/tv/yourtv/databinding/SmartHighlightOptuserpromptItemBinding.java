/*
 * Binds the poster ImageView and a RecyclerDotsView inside a ConstraintLayout item layout.
 * Inflation always passes through bind, which resolves the poster first and the RecyclerDotsView
 * second, and throws a NullPointerException naming the first id it cannot find. A binding is
 * returned only with both views present.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.RecyclerDotsView;

public final class SmartHighlightOptuserpromptItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView posterimage;

  @NonNull
  public final RecyclerDotsView recyclerDotsView;

  private SmartHighlightOptuserpromptItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView posterimage, @NonNull RecyclerDotsView recyclerDotsView) {
    this.rootView = rootView;
    this.posterimage = posterimage;
    this.recyclerDotsView = recyclerDotsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightOptuserpromptItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightOptuserpromptItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when non-null, only provides layout params; attaching happens in the next step
    // and requires parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.smart_highlight_optuserprompt_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightOptuserpromptItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.posterimage;
      ImageView posterimage = ViewBindings.findChildViewById(rootView, id);
      if (posterimage == null) {
        break missingId;
      }

      id = R.id.recycler_dots_view;
      // The lookup's generic result is cast to RecyclerDotsView on assignment, so a view of
      // another class with this id throws ClassCastException.
      RecyclerDotsView recyclerDotsView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDotsView == null) {
        break missingId;
      }

      return new SmartHighlightOptuserpromptItemBinding((ConstraintLayout) rootView, posterimage,
          recyclerDotsView);
    }
    // For example, if the poster image is missing, id still holds R.id.posterimage, the dots view
    // is never looked up, and the message names posterimage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
