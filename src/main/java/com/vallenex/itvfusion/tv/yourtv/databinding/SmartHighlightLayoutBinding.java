/*
 * Binds a ConstraintLayout layout made of a title TextView and the root itself, which is also
 * exposed as smartHighlightView. Inflation goes through bind, which searches for the title by id
 * and throws a NullPointerException naming it when it is absent; the root needs no search.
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

public final class SmartHighlightLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView shAppTitle;

  /**
   * Same object as rootView, not a child; bind assigns it from the root cast.
   */
  @NonNull
  public final ConstraintLayout smartHighlightView;

  private SmartHighlightLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView shAppTitle, @NonNull ConstraintLayout smartHighlightView) {
    this.rootView = rootView;
    this.shAppTitle = shAppTitle;
    this.smartHighlightView = smartHighlightView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if any, only shapes layout params at this point; a true attachToParent adds the view
    // afterward and then requires a non-null parent.
    View root = inflater.inflate(R.layout.smart_highlight_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.sh_app_title;
      TextView shAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (shAppTitle == null) {
        break missingId;
      }

      // Reached only after the title was found, so the one remaining view is the root, taken by
      // cast rather than by lookup.
      ConstraintLayout smartHighlightView = (ConstraintLayout) rootView;

      return new SmartHighlightLayoutBinding((ConstraintLayout) rootView, shAppTitle,
          smartHighlightView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
