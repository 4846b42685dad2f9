/*
 * Wraps the about_page layout in typed fields for its header text, OK button and category
 * container. Both inflate overloads end in bind, which can also take a view already inflated from
 * this layout. bind finds every required child before calling the private constructor, so a built
 * instance never holds a null field.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class AboutPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutPageHeader;

  @NonNull
  public final Button aboutPageOkBtn;

  @NonNull
  public final LinearLayout categoryContainer;

  private AboutPageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView aboutPageHeader,
      @NonNull Button aboutPageOkBtn, @NonNull LinearLayout categoryContainer) {
    this.rootView = rootView;
    this.aboutPageHeader = aboutPageHeader;
    this.aboutPageOkBtn = aboutPageOkBtn;
    this.categoryContainer = categoryContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means the parent only
    // supplies layout parameters. With attachToParent true, a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.about_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutPageBinding bind(@NonNull View rootView) {
    // Each step sets id before its lookup, so after a break id still holds the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.about_page_header;
      TextView aboutPageHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutPageHeader == null) {
        break missingId;
      }

      id = R.id.about_page_ok_btn;
      Button aboutPageOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutPageOkBtn == null) {
        break missingId;
      }

      id = R.id.category_container;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

      return new AboutPageBinding((ConstraintLayout) rootView, aboutPageHeader, aboutPageOkBtn,
          categoryContainer);
    }
    // Example: if only the OK button is absent, the second check breaks and category_container is
    // never looked up. The message then ends with the resource name for about_page_ok_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
