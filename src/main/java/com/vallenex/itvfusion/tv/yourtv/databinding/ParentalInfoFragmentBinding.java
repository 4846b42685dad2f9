/*
 * Binds the parental-info fragment layout, which is a single AppCompatTextView. The binding
 * exposes nothing beyond getRoot. bind only null-checks and casts the root.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Auto-generated view binding class for R.layout.parental_info_fragment.
 */
public final class ParentalInfoFragmentBinding implements ViewBinding {
  /**
   * The only view held; no public field is declared, so callers reach the text view through
   * getRoot.
   */
  @NonNull
  private final AppCompatTextView rootView;

  private ParentalInfoFragmentBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentalInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentalInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches separately, so the inflated text view is what gets bound.
    View root = inflater.inflate(R.layout.parental_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentalInfoFragmentBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check keeps a null root from producing a binding with
    // a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an AppCompatTextView.
    return new ParentalInfoFragmentBinding((AppCompatTextView) rootView);
  }
}
