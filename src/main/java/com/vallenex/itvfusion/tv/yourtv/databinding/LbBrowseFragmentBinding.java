/*
 * Binds the browse fragment layout: a FrameLayout root holding a container dock, a headers dock, a
 * scale frame and a BrowseFragmentCustomBrowseFrameLayout. bind looks up four children in field
 * order and stops at the first one missing, throwing with that id's resource name. browseDummy is
 * not looked up but is the root view itself, so browseDummy and getRoot return the same
 * FrameLayout. inflate feeds a freshly inflated tree into the same bind path.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.BrowseFragmentCustomBrowseFrameLayout;

public final class LbBrowseFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed only as View, so bind accepts any class under this id, and callers must cast before
   * using subclass methods.
   */
  @NonNull
  public final View browseContainerDock;

  @NonNull
  public final FrameLayout browseDummy;

  @NonNull
  public final BrowseFragmentCustomBrowseFrameLayout browseFrame;

  @NonNull
  public final FrameLayout browseHeadersDock;

  @NonNull
  public final View scaleFrame;

  private LbBrowseFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull View browseContainerDock, @NonNull FrameLayout browseDummy,
      @NonNull BrowseFragmentCustomBrowseFrameLayout browseFrame,
      @NonNull FrameLayout browseHeadersDock, @NonNull View scaleFrame) {
    this.rootView = rootView;
    this.browseContainerDock = browseContainerDock;
    this.browseDummy = browseDummy;
    this.browseFrame = browseFrame;
    this.browseHeadersDock = browseHeadersDock;
    this.scaleFrame = scaleFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbBrowseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbBrowseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and addView does the attaching. addView needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.lb_browse_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbBrowseFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.browse_container_dock;
      View browseContainerDock = ViewBindings.findChildViewById(rootView, id);
      if (browseContainerDock == null) {
        break missingId;
      }

      // There is no lookup and no null check: the root is reused. A root that is not a FrameLayout
      // throws ClassCastException.
      FrameLayout browseDummy = (FrameLayout) rootView;

      id = R.id.browse_frame;
      // The generic lookup result is cast on assignment. A child with this id but another class
      // throws ClassCastException instead of the missing-view exception.
      BrowseFragmentCustomBrowseFrameLayout browseFrame = ViewBindings.findChildViewById(rootView, id);
      if (browseFrame == null) {
        break missingId;
      }

      id = R.id.browse_headers_dock;
      FrameLayout browseHeadersDock = ViewBindings.findChildViewById(rootView, id);
      if (browseHeadersDock == null) {
        break missingId;
      }

      id = R.id.scale_frame;
      View scaleFrame = ViewBindings.findChildViewById(rootView, id);
      if (scaleFrame == null) {
        break missingId;
      }

      return new LbBrowseFragmentBinding((FrameLayout) rootView, browseContainerDock, browseDummy,
          browseFrame, browseHeadersDock, scaleFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
