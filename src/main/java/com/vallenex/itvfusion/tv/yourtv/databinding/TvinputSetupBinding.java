/*
 * Wraps the tvinput_setup layout without binding any child views. The binding holds only the root
 * view. inflate creates that view, and bind wraps whatever root it is given.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class TvinputSetupBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private TvinputSetupBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TvinputSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree with no parent; the caller is responsible for attaching getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvinputSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent for layout params only; attaching is done separately so the layout's own
    // root is returned.
    View root = inflater.inflate(R.layout.tvinput_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvinputSetupBinding bind(@NonNull View rootView) {
    // Explicit check despite @NonNull, so a null root fails here with the message "rootView"
    // instead of later in a caller.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No ids are checked, so any non-null view is accepted as the root.
    return new TvinputSetupBinding(rootView);
  }
}
