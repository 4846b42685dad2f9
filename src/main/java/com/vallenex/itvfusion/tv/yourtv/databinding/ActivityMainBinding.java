/*
 * Wraps the activity_main layout. Its BrowseFrameLayout root holds a SurfaceView, many FrameLayout
 * containers, a PlayerAnalyticsView, three ViewStubs, a RelativeLayout and a ViewAnimator. bind
 * assigns the root itself to activityMainView, then looks up eighteen children in a fixed order,
 * stopping at the first absent one and throwing a NullPointerException that carries its resource
 * name. The private constructor runs only when every lookup succeeds, so each of the nineteen
 * public fields is non-null in any built instance.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.PlayerAnalyticsView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot() and refers to the same object as activityMainView.
   */
  @NonNull
  private final BrowseFrameLayout rootView;

  /**
   * Not a child lookup: bind fills this field by casting the root.
   */
  @NonNull
  public final BrowseFrameLayout activityMainView;

  @NonNull
  public final FrameLayout activityPlaybackContainer;

  @NonNull
  public final SurfaceView backSurface;

  @NonNull
  public final FrameLayout curtain;

  @NonNull
  public final FrameLayout keypadContainer;

  @NonNull
  public final FrameLayout main;

  @NonNull
  public final FrameLayout playbackAboveContainer;

  @NonNull
  public final FrameLayout playbackBackground;

  @NonNull
  public final FrameLayout playbackBelowContainer;

  @NonNull
  public final FrameLayout playbackGuidanceContainer;

  /**
   * The lookup's generic result is assigned to PlayerAnalyticsView, so a view of another class
   * under this id fails with ClassCastException rather than the missing-id exception.
   */
  @NonNull
  public final PlayerAnalyticsView playerAnalyticsView;

  @NonNull
  public final FrameLayout recentlyWatchedContainer;

  @NonNull
  public final FrameLayout secondary;

  /**
   * The three ViewStub fields hold the stubs as they sat when bind ran. ViewStub.inflate replaces
   * a stub in its parent with the inflated layout, so afterwards each field still points at the
   * detached stub, not at the new view.
   */
  @NonNull
  public final ViewStub stubCountDownView;

  @NonNull
  public final ViewStub stubScreenSaverView;

  @NonNull
  public final ViewStub stubSmallNotificationView;

  @NonNull
  public final FrameLayout topFragmentContainer;

  @NonNull
  public final RelativeLayout videoParent;

  @NonNull
  public final ViewAnimator viewSwitcher;

  /**
   * Takes twenty views in field order. bind is its only caller and passes rootView twice, as
   * rootView and as activityMainView.
   */
  private ActivityMainBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull BrowseFrameLayout activityMainView,
      @NonNull FrameLayout activityPlaybackContainer, @NonNull SurfaceView backSurface,
      @NonNull FrameLayout curtain, @NonNull FrameLayout keypadContainer,
      @NonNull FrameLayout main, @NonNull FrameLayout playbackAboveContainer,
      @NonNull FrameLayout playbackBackground, @NonNull FrameLayout playbackBelowContainer,
      @NonNull FrameLayout playbackGuidanceContainer,
      @NonNull PlayerAnalyticsView playerAnalyticsView,
      @NonNull FrameLayout recentlyWatchedContainer, @NonNull FrameLayout secondary,
      @NonNull ViewStub stubCountDownView, @NonNull ViewStub stubScreenSaverView,
      @NonNull ViewStub stubSmallNotificationView, @NonNull FrameLayout topFragmentContainer,
      @NonNull RelativeLayout videoParent, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.activityMainView = activityMainView;
    this.activityPlaybackContainer = activityPlaybackContainer;
    this.backSurface = backSurface;
    this.curtain = curtain;
    this.keypadContainer = keypadContainer;
    this.main = main;
    this.playbackAboveContainer = playbackAboveContainer;
    this.playbackBackground = playbackBackground;
    this.playbackBelowContainer = playbackBelowContainer;
    this.playbackGuidanceContainer = playbackGuidanceContainer;
    this.playerAnalyticsView = playerAnalyticsView;
    this.recentlyWatchedContainer = recentlyWatchedContainer;
    this.secondary = secondary;
    this.stubCountDownView = stubCountDownView;
    this.stubScreenSaverView = stubScreenSaverView;
    this.stubSmallNotificationView = stubSmallNotificationView;
    this.topFragmentContainer = topFragmentContainer;
    this.videoParent = videoParent;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the BrowseFrameLayout rather than the parent;
    // attaching follows only on request.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Set before each lookup so that a break leaves it pointing at the view that was not found.
    int id;
    missingId: {
      // This sits inside the block but cannot break it. A root of another type fails here with
      // ClassCastException before any child is searched.
      BrowseFrameLayout activityMainView = (BrowseFrameLayout) rootView;

      id = R.id.activity_playback_container;
      FrameLayout activityPlaybackContainer = ViewBindings.findChildViewById(rootView, id);
      if (activityPlaybackContainer == null) {
        break missingId;
      }

      id = R.id.back_surface;
      SurfaceView backSurface = ViewBindings.findChildViewById(rootView, id);
      if (backSurface == null) {
        break missingId;
      }

      id = R.id.curtain;
      FrameLayout curtain = ViewBindings.findChildViewById(rootView, id);
      if (curtain == null) {
        break missingId;
      }

      id = R.id.keypad_container;
      FrameLayout keypadContainer = ViewBindings.findChildViewById(rootView, id);
      if (keypadContainer == null) {
        break missingId;
      }

      id = R.id.main;
      FrameLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.playback_above_container;
      FrameLayout playbackAboveContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackAboveContainer == null) {
        break missingId;
      }

      id = R.id.playback_background;
      FrameLayout playbackBackground = ViewBindings.findChildViewById(rootView, id);
      if (playbackBackground == null) {
        break missingId;
      }

      id = R.id.playback_below_container;
      FrameLayout playbackBelowContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackBelowContainer == null) {
        break missingId;
      }

      id = R.id.playback_guidance_container;
      FrameLayout playbackGuidanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackGuidanceContainer == null) {
        break missingId;
      }

      id = R.id.player_analytics_view;
      PlayerAnalyticsView playerAnalyticsView = ViewBindings.findChildViewById(rootView, id);
      if (playerAnalyticsView == null) {
        break missingId;
      }

      id = R.id.recently_watched_container;
      FrameLayout recentlyWatchedContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentlyWatchedContainer == null) {
        break missingId;
      }

      id = R.id.secondary;
      FrameLayout secondary = ViewBindings.findChildViewById(rootView, id);
      if (secondary == null) {
        break missingId;
      }

      // If a stub was inflated before bind is called on this tree, the stub is no longer in it.
      // Its lookup then returns null, and bind throws naming that stub.
      id = R.id.stubCountDownView;
      ViewStub stubCountDownView = ViewBindings.findChildViewById(rootView, id);
      if (stubCountDownView == null) {
        break missingId;
      }

      id = R.id.stubScreenSaverView;
      ViewStub stubScreenSaverView = ViewBindings.findChildViewById(rootView, id);
      if (stubScreenSaverView == null) {
        break missingId;
      }

      id = R.id.stub_small_notification_view;
      ViewStub stubSmallNotificationView = ViewBindings.findChildViewById(rootView, id);
      if (stubSmallNotificationView == null) {
        break missingId;
      }

      id = R.id.top_fragment_container;
      FrameLayout topFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (topFragmentContainer == null) {
        break missingId;
      }

      id = R.id.video_parent;
      RelativeLayout videoParent = ViewBindings.findChildViewById(rootView, id);
      if (videoParent == null) {
        break missingId;
      }

      // This is the last of the eighteen lookups; only after it succeeds is the constructor
      // called.
      id = R.id.view_switcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      return new ActivityMainBinding((BrowseFrameLayout) rootView, activityMainView,
          activityPlaybackContainer, backSurface, curtain, keypadContainer, main,
          playbackAboveContainer, playbackBackground, playbackBelowContainer,
          playbackGuidanceContainer, playerAnalyticsView, recentlyWatchedContainer, secondary,
          stubCountDownView, stubScreenSaverView, stubSmallNotificationView,
          topFragmentContainer, videoParent, viewSwitcher);
    }
    // Example: if top_fragment_container is the first missing id, fifteen lookups have already
    // passed and the sixteenth breaks. The message names top_fragment_container, and video_parent
    // and view_switcher are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
