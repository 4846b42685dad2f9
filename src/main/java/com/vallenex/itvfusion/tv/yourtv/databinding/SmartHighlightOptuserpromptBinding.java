/*
 * Wraps a layout whose only bound view is its ConstraintLayout root, exposed both through getRoot
 * and as smartHighlightOptuserpromptView. Both inflate overloads end in bind, which casts the root
 * without any id lookup.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class SmartHighlightOptuserpromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView, assigned from one cast in bind.
   */
  @NonNull
  public final ConstraintLayout smartHighlightOptuserpromptView;

  private SmartHighlightOptuserpromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout smartHighlightOptuserpromptView) {
    this.rootView = rootView;
    this.smartHighlightOptuserpromptView = smartHighlightOptuserpromptView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightOptuserpromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightOptuserpromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that a given parent only contributes layout params; a true
    // attachToParent then adds the view, which fails if parent is null.
    View root = inflater.inflate(R.layout.smart_highlight_optuserprompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightOptuserpromptBinding bind(@NonNull View rootView) {
    // A null root would survive the cast, so it is rejected here with the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout smartHighlightOptuserpromptView = (ConstraintLayout) rootView;

    return new SmartHighlightOptuserpromptBinding((ConstraintLayout) rootView,
        smartHighlightOptuserpromptView);
  }
}
