/*
 * Binds the video_view layout, whose root is itself a leanback VideoSurfaceView. The inflate
 * overloads create that root and pass it to bind. bind exposes the same view both as the root and
 * as the videoSurface field.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VideoSurfaceView;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class VideoViewBinding implements ViewBinding {
  @NonNull
  private final VideoSurfaceView rootView;

  @NonNull
  public final VideoSurfaceView videoSurface;

  private VideoViewBinding(@NonNull VideoSurfaceView rootView,
      @NonNull VideoSurfaceView videoSurface) {
    this.rootView = rootView;
    this.videoSurface = videoSurface;
  }

  @Override
  @NonNull
  public VideoSurfaceView getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached surface view; the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent without attaching gives the surface layout params that suit the parent
    // while still returning the surface itself.
    View root = inflater.inflate(R.layout.video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoViewBinding bind(@NonNull View rootView) {
    // Explicit null check despite @NonNull, so the failure names "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup here: the root view is the video surface. A root of any other type
    // throws ClassCastException here.
    VideoSurfaceView videoSurface = (VideoSurfaceView) rootView;

    // getRoot() and videoSurface therefore return the same object.
    return new VideoViewBinding((VideoSurfaceView) rootView, videoSurface);
  }
}
