/*
 * Wraps the activity_playback layout, whose root FrameLayout is the only bound view, reachable as
 * getRoot() and as activityPlaybackContainer. This differs from ActivityMainBinding, where a field
 * of the same name is found by a child lookup.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ActivityPlaybackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityPlaybackContainer;

  private ActivityPlaybackBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityPlaybackContainer) {
    this.rootView = rootView;
    this.activityPlaybackContainer = activityPlaybackContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is given to the inflater as false so that the inflated FrameLayout, rather
    // than the parent, is handed to bind.
    View root = inflater.inflate(R.layout.activity_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaybackBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass both casts and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout activityPlaybackContainer = (FrameLayout) rootView;

    return new ActivityPlaybackBinding((FrameLayout) rootView, activityPlaybackContainer);
  }
}
