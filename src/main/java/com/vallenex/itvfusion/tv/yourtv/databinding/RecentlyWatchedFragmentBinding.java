/*
 * Wraps the recently watched fragment layout and exposes only its ConstraintLayout root. bind
 * performs no child lookups, so it depends only on the root being non-null and of that type.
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

public final class RecentlyWatchedFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private RecentlyWatchedFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentlyWatchedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentlyWatchedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recently_watched_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentlyWatchedFragmentBinding bind(@NonNull View rootView) {
    // With no lookups to fail, a null root is caught by this explicit check, which throws with the
    // message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    
    // The root is cast directly. A layout whose root is not a ConstraintLayout makes this throw
    // ClassCastException.
    return new RecentlyWatchedFragmentBinding((ConstraintLayout) rootView);
  }
}
