/*
 * Binds the lb_headers_fragment layout to typed fields: a BrowseFrameLayout root holding a
 * VerticalGridView, a wrapper, gradient and fade views, and a ProfileMenuView. inflate builds the
 * tree and forwards it to bind, which looks up six children by id in order and throws on the first
 * one not found. browseHeadersRoot is the root itself, not a child, so it and getRoot return the
 * same object. Callers that already have the tree from their own inflation can call bind directly.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.ProfileMenuView;

public final class LbHeadersFragmentBinding implements ViewBinding {
  @NonNull
  private final BrowseFrameLayout rootView;

  @NonNull
  public final VerticalGridView browseHeaders;

  /**
   * Set from the root in bind, so it always equals getRoot().
   */
  @NonNull
  public final BrowseFrameLayout browseHeadersRoot;

  @NonNull
  public final LinearLayout browseHeadersWrapper;

  @NonNull
  public final View fadeOutEdge;

  @NonNull
  public final View menuBottomGradient;

  @NonNull
  public final View menuTopGradient;

  @NonNull
  public final ProfileMenuView profileMenuView;

  private LbHeadersFragmentBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull VerticalGridView browseHeaders, @NonNull BrowseFrameLayout browseHeadersRoot,
      @NonNull LinearLayout browseHeadersWrapper, @NonNull View fadeOutEdge,
      @NonNull View menuBottomGradient, @NonNull View menuTopGradient,
      @NonNull ProfileMenuView profileMenuView) {
    this.rootView = rootView;
    this.browseHeaders = browseHeaders;
    this.browseHeadersRoot = browseHeadersRoot;
    this.browseHeadersWrapper = browseHeadersWrapper;
    this.fadeOutEdge = fadeOutEdge;
    this.menuBottomGradient = menuBottomGradient;
    this.menuTopGradient = menuTopGradient;
    this.profileMenuView = profileMenuView;
  }

  @Override
  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbHeadersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbHeadersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind works on the new root alone. With attachToParent
    // true, the root is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.lb_headers_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbHeadersFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.browse_headers;
      VerticalGridView browseHeaders = ViewBindings.findChildViewById(rootView, id);
      if (browseHeaders == null) {
        break missingId;
      }

      // The cast comes after browse_headers is found, so a missing browse_headers is reported
      // before a wrong root type could throw ClassCastException.
      BrowseFrameLayout browseHeadersRoot = (BrowseFrameLayout) rootView;

      id = R.id.browse_headers_wrapper;
      LinearLayout browseHeadersWrapper = ViewBindings.findChildViewById(rootView, id);
      if (browseHeadersWrapper == null) {
        break missingId;
      }

      id = R.id.fade_out_edge;
      View fadeOutEdge = ViewBindings.findChildViewById(rootView, id);
      if (fadeOutEdge == null) {
        break missingId;
      }

      id = R.id.menu_bottom_gradient;
      View menuBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (menuBottomGradient == null) {
        break missingId;
      }

      id = R.id.menu_top_gradient;
      View menuTopGradient = ViewBindings.findChildViewById(rootView, id);
      if (menuTopGradient == null) {
        break missingId;
      }

      id = R.id.profile_menu_view;
      // The child with id profile_menu_view must be a ProfileMenuView, or this assignment throws
      // ClassCastException.
      ProfileMenuView profileMenuView = ViewBindings.findChildViewById(rootView, id);
      if (profileMenuView == null) {
        break missingId;
      }

      return new LbHeadersFragmentBinding((BrowseFrameLayout) rootView, browseHeaders,
          browseHeadersRoot, browseHeadersWrapper, fadeOutEdge, menuBottomGradient, menuTopGradient,
          profileMenuView);
    }
    // getResourceName turns the failed id into its full resource name, which is appended to the
    // message so the absent child can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
