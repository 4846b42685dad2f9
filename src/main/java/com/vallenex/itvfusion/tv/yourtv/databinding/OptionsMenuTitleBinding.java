/*
 * Binds the options-menu title layout, which is a single TextView acting as both root and the only
 * bound view. bind null-checks and casts the root with no lookup, so optionsMenuTitleTextview and
 * getRoot return the same object.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Auto-generated view binding class for R.layout.options_menu_title.
 */
public final class OptionsMenuTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same reference as rootView; there is no child lookup.
   */
  @NonNull
  public final TextView optionsMenuTitleTextview;

  private OptionsMenuTitleBinding(@NonNull TextView rootView,
      @NonNull TextView optionsMenuTitleTextview) {
    this.rootView = rootView;
    this.optionsMenuTitleTextview = optionsMenuTitleTextview;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsMenuTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionsMenuTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches separately, so the inflated TextView is what gets bound.
    View root = inflater.inflate(R.layout.options_menu_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsMenuTitleBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check keeps a null root from producing a binding with
    // null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextView.
    TextView optionsMenuTitleTextview = (TextView) rootView;

    return new OptionsMenuTitleBinding((TextView) rootView, optionsMenuTitleTextview);
  }
}
