/*
 * Binds the lb_playback_fragment layout, a BrowseFrameLayout root with a controls dock and a
 * background child, to typed fields. inflate creates the tree and forwards it to bind, which
 * requires both children and throws, naming the first id not found. playbackFragmentRoot is the
 * root itself, the same object that getRoot returns.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class LbPlaybackFragmentBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  /**
   * Typed only as View, so this holder does not fix the dock's concrete class.
   */
  @NonNull
  public final View playbackControlsDock;

  @NonNull
  public final View playbackFragmentBackground;

  @NonNull
  public final BrowseFrameLayout playbackFragmentRoot;

  private LbPlaybackFragmentBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull View playbackControlsDock, @NonNull View playbackFragmentBackground,
      @NonNull BrowseFrameLayout playbackFragmentRoot) {
    this.rootView = rootView;
    this.playbackControlsDock = playbackControlsDock;
    this.playbackFragmentBackground = playbackFragmentBackground;
    this.playbackFragmentRoot = playbackFragmentRoot;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbPlaybackFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbPlaybackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added to parent after inflation, so parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.lb_playback_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbPlaybackFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.playback_controls_dock;
      View playbackControlsDock = ViewBindings.findChildViewById(rootView, id);
      if (playbackControlsDock == null) {
        break missingId;
      }

      id = R.id.playback_fragment_background;
      View playbackFragmentBackground = ViewBindings.findChildViewById(rootView, id);
      if (playbackFragmentBackground == null) {
        break missingId;
      }

      // Cast after both lookups succeed, so a missing child is reported before a root that is not
      // a BrowseFrameLayout throws ClassCastException.
      BrowseFrameLayout playbackFragmentRoot = (BrowseFrameLayout) rootView;

      return new LbPlaybackFragmentBinding((BrowseFrameLayout) rootView, playbackControlsDock,
          playbackFragmentBackground, playbackFragmentRoot);
    }
    // Reached only on a break. If playback_controls_dock is missing, the background is never
    // searched and the message names the dock.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
