/*
 * Holds typed references to the views of the lb_guidedstep_fragment layout. Either inflate
 * overload builds the tree and passes it to bind. bind searches the root for nine required
 * children by id, in a fixed order, and constructs the holder only when every one is found;
 * otherwise it throws, naming the first id it could not find. The root is kept as a plain View
 * with no cast, so any root type is accepted, and gsRoot is that same root rather than a looked-up
 * child. Several fields are typed only as View, so callers must cast them to use anything beyond
 * View methods.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class LbGuidedstepFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View actionFragment;

  @NonNull
  public final View actionFragmentBackground;

  @NonNull
  public final View actionFragmentRoot;

  @NonNull
  public final View contentFragment;

  @NonNull
  public final LinearLayout contentFrame;

  @NonNull
  public final FrameLayout customMainFragment;

  /**
   * Always the same object as getRoot(), because bind assigns the root here without a lookup.
   */
  @NonNull
  public final View gsRoot;

  @NonNull
  public final FrameLayout guidedstepBackgroundViewRoot;

  @NonNull
  public final View guidedstepRoot;

  @NonNull
  public final ImageView logo;

  private LbGuidedstepFragmentBinding(@NonNull View rootView, @NonNull View actionFragment,
      @NonNull View actionFragmentBackground, @NonNull View actionFragmentRoot,
      @NonNull View contentFragment, @NonNull LinearLayout contentFrame,
      @NonNull FrameLayout customMainFragment, @NonNull View gsRoot,
      @NonNull FrameLayout guidedstepBackgroundViewRoot, @NonNull View guidedstepRoot,
      @NonNull ImageView logo) {
    this.rootView = rootView;
    this.actionFragment = actionFragment;
    this.actionFragmentBackground = actionFragmentBackground;
    this.actionFragmentRoot = actionFragmentRoot;
    this.contentFragment = contentFragment;
    this.contentFrame = contentFrame;
    this.customMainFragment = customMainFragment;
    this.gsRoot = gsRoot;
    this.guidedstepBackgroundViewRoot = guidedstepBackgroundViewRoot;
    this.guidedstepRoot = guidedstepRoot;
    this.logo = logo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LbGuidedstepFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbGuidedstepFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. When attachToParent is true the root is
    // added afterwards, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.lb_guidedstep_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbGuidedstepFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // Assigned before any lookup, so gsRoot can never fail the checks below.
      View gsRoot = rootView;

      id = R.id.action_fragment;
      View actionFragment = ViewBindings.findChildViewById(rootView, id);
      if (actionFragment == null) {
        break missingId;
      }

      id = R.id.action_fragment_background;
      View actionFragmentBackground = ViewBindings.findChildViewById(rootView, id);
      if (actionFragmentBackground == null) {
        break missingId;
      }

      id = R.id.action_fragment_root;
      View actionFragmentRoot = ViewBindings.findChildViewById(rootView, id);
      if (actionFragmentRoot == null) {
        break missingId;
      }

      id = R.id.content_fragment;
      View contentFragment = ViewBindings.findChildViewById(rootView, id);
      if (contentFragment == null) {
        break missingId;
      }

      id = R.id.content_frame;
      // The generic lookup result is cast to LinearLayout at this assignment. A child with this id
      // of another type throws ClassCastException here instead of breaking out of the block.
      LinearLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.custom_main_fragment;
      FrameLayout customMainFragment = ViewBindings.findChildViewById(rootView, id);
      if (customMainFragment == null) {
        break missingId;
      }

      id = R.id.guidedstep_background_view_root;
      FrameLayout guidedstepBackgroundViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (guidedstepBackgroundViewRoot == null) {
        break missingId;
      }

      id = R.id.guidedstep_root;
      View guidedstepRoot = ViewBindings.findChildViewById(rootView, id);
      if (guidedstepRoot == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      return new LbGuidedstepFragmentBinding(rootView, actionFragment, actionFragmentBackground,
          actionFragmentRoot, contentFragment, contentFrame, customMainFragment, gsRoot,
          guidedstepBackgroundViewRoot, guidedstepRoot, logo);
    }
    // id holds the first lookup that failed. For example, if content_frame and logo are both
    // missing, the exception names content_frame because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
