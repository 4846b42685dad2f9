/*
 * Binds the title view's badge image, search orb and title text to typed fields. There is no
 * standalone inflate: the layout is inflated straight into a required parent, and that parent
 * becomes the binding's root. So bind must receive a view that already contains all three
 * children.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.SearchOrbView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Auto-generated view binding class for R.layout.lb_title_view.
 */
public final class LbTitleViewBinding implements ViewBinding {
  /**
   * Plain View, because the root is whatever parent the layout was inflated into, not a type fixed
   * by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView titleBadge;

  @NonNull
  public final SearchOrbView titleOrb;

  @NonNull
  public final TextView titleText;

  private LbTitleViewBinding(@NonNull View rootView, @NonNull ImageView titleBadge,
      @NonNull SearchOrbView titleOrb, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleBadge = titleBadge;
    this.titleOrb = titleOrb;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LbTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with a NullPointerException named "parent" before any inflation
    // starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This inflate overload adds the inflated content to parent, which is why bind runs on parent
    // rather than on a separate root.
    inflater.inflate(R.layout.lb_title_view, parent);
    return bind(parent);
  }

  @NonNull
  public static LbTitleViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break leaves id set to the missing child's id for the message below.
    missingId: {
      id = R.id.title_badge;
      ImageView titleBadge = ViewBindings.findChildViewById(rootView, id);
      if (titleBadge == null) {
        break missingId;
      }

      id = R.id.title_orb;
      SearchOrbView titleOrb = ViewBindings.findChildViewById(rootView, id);
      if (titleOrb == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Unlike the other bindings, no cast is needed, since the root is kept as plain View.
      return new LbTitleViewBinding(rootView, titleBadge, titleOrb, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
