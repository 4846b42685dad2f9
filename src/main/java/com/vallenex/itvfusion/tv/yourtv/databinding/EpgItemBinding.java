/*
 * Binds the epg_item layout, whose root is a leanback BrowseFrameLayout holding a channel list
 * container, a ConstraintLayout child group, a clock view and a grid. Both inflate methods inflate
 * the layout and pass the root to bind, which finds the four children by id in turn. flEpgItem and
 * rootView refer to the same root object; only rootView is returned by getRoot.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.tv.GridView;
import com.vallenex.itvfusion.tv.yourtv.widget.EpgClockView;

public final class EpgItemBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final BrowseFrameLayout channelListsContainer;

  @NonNull
  public final ConstraintLayout childGroup;

  @NonNull
  public final EpgClockView clockView;

  /**
   * Not found by id: bind assigns the root itself to this field, cast to BrowseFrameLayout.
   */
  @NonNull
  public final BrowseFrameLayout flEpgItem;

  @NonNull
  public final GridView grid;

  private EpgItemBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull BrowseFrameLayout channelListsContainer, @NonNull ConstraintLayout childGroup,
      @NonNull EpgClockView clockView, @NonNull BrowseFrameLayout flEpgItem,
      @NonNull GridView grid) {
    this.rootView = rootView;
    this.channelListsContainer = channelListsContainer;
    this.childGroup = childGroup;
    this.clockView = clockView;
    this.flEpgItem = flEpgItem;
    this.grid = grid;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used only for layout params because attachToRoot is false, so inflate returns the
    // epg_item root rather than parent, and that root is what bind expects.
    View root = inflater.inflate(R.layout.epg_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order channel_lists_container, child_group, clock_view, grid. The first
    // one that returns null breaks out with id still set to it, and the later lookups are skipped.
    missingId: {
      id = R.id.channel_lists_container;
      BrowseFrameLayout channelListsContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelListsContainer == null) {
        break missingId;
      }

      id = R.id.child_group;
      ConstraintLayout childGroup = ViewBindings.findChildViewById(rootView, id);
      if (childGroup == null) {
        break missingId;
      }

      id = R.id.clock_view;
      EpgClockView clockView = ViewBindings.findChildViewById(rootView, id);
      if (clockView == null) {
        break missingId;
      }

      // Cast rather than looked up, so no id is recorded for it. A root of another type fails with
      // ClassCastException instead of the missing-view message.
      BrowseFrameLayout flEpgItem = (BrowseFrameLayout) rootView;

      id = R.id.grid;
      GridView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      return new EpgItemBinding((BrowseFrameLayout) rootView, channelListsContainer, childGroup,
          clockView, flEpgItem, grid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
