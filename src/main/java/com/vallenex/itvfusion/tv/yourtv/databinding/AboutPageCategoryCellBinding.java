/*
 * Wraps the about_page_category_cell layout: a line view, a category name text and the root
 * ConstraintLayout, which is exposed twice, as getRoot() and as containerFields. inflate leads to
 * bind, which finds the two child views before building the instance and otherwise throws with the
 * missing view's resource name.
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

public final class AboutPageCategoryCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View aboutCategoryLine;

  @NonNull
  public final TextView aboutCategoryName;

  @NonNull
  public final ConstraintLayout containerFields;

  private AboutPageCategoryCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull View aboutCategoryLine, @NonNull TextView aboutCategoryName,
      @NonNull ConstraintLayout containerFields) {
    this.rootView = rootView;
    this.aboutCategoryLine = aboutCategoryLine;
    this.aboutCategoryName = aboutCategoryName;
    this.containerFields = containerFields;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutPageCategoryCellBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutPageCategoryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.about_page_category_cell, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutPageCategoryCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.about_category_line;
      View aboutCategoryLine = ViewBindings.findChildViewById(rootView, id);
      if (aboutCategoryLine == null) {
        break missingId;
      }

      id = R.id.about_category_name;
      TextView aboutCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (aboutCategoryName == null) {
        break missingId;
      }

      // The root itself fills containerFields instead of a child lookup, so rootView and
      // containerFields are one object. A root of another type throws ClassCastException here.
      ConstraintLayout containerFields = (ConstraintLayout) rootView;

      return new AboutPageCategoryCellBinding((ConstraintLayout) rootView, aboutCategoryLine,
          aboutCategoryName, containerFields);
    }
    // Reached only through a break. id then holds about_category_line or about_category_name,
    // whichever failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
