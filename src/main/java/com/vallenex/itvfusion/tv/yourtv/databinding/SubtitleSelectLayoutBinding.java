/*
 * Wraps the subtitle_select_layout layout, whose root is a leanback BrowseFrameLayout and which
 * exposes no child views, so the binding offers only getRoot(). The inflate overloads create the
 * layout and pass it to bind, which checks for null and casts.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class SubtitleSelectLayoutBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  private SubtitleSelectLayoutBinding(@NonNull BrowseFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubtitleSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubtitleSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subtitle_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubtitleSelectLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Only the root type is checked. A root that is not a BrowseFrameLayout throws
    // ClassCastException, and no children are looked up.
    return new SubtitleSelectLayoutBinding((BrowseFrameLayout) rootView);
  }
}
