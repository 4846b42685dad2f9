/*
 * Binds a ConstraintLayout player item with eight children: two plain Views, four TextViews and
 * two ImageViews. Inflation always ends in bind, which walks the children by id in the same
 * alphabetical order as the fields, breaks at the first one missing and throws a
 * NullPointerException carrying its resource name. The holder is built only when all eight are
 * found, so its fields are never null.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class SmartHighlightPlayersItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomBox;

  @NonNull
  public final TextView durationbottom;

  /**
   * Declared as plain View, like bottomBox, so the layout may use any view class for it.
   */
  @NonNull
  public final View fgPoster;

  @NonNull
  public final TextView jerseyid;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView nologoTeamname;

  @NonNull
  public final ImageView posterimage;

  @NonNull
  public final TextView titlebottom;

  private SmartHighlightPlayersItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomBox, @NonNull TextView durationbottom, @NonNull View fgPoster,
      @NonNull TextView jerseyid, @NonNull ImageView logo, @NonNull TextView nologoTeamname,
      @NonNull ImageView posterimage, @NonNull TextView titlebottom) {
    this.rootView = rootView;
    this.bottomBox = bottomBox;
    this.durationbottom = durationbottom;
    this.fgPoster = fgPoster;
    this.jerseyid = jerseyid;
    this.logo = logo;
    this.nologoTeamname = nologoTeamname;
    this.posterimage = posterimage;
    this.titlebottom = titlebottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightPlayersItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightPlayersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so parent serves only for layout params; the optional add that
    // follows needs parent to be non-null.
    View root = inflater.inflate(R.layout.smart_highlight_players_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightPlayersItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Assigning id before each lookup keeps it pointing at the view being checked, so the break
    // below carries the failing id out of the block.
    missingId: {
      id = R.id.bottom_box;
      View bottomBox = ViewBindings.findChildViewById(rootView, id);
      if (bottomBox == null) {
        break missingId;
      }

      id = R.id.durationbottom;
      TextView durationbottom = ViewBindings.findChildViewById(rootView, id);
      if (durationbottom == null) {
        break missingId;
      }

      id = R.id.fg_poster;
      View fgPoster = ViewBindings.findChildViewById(rootView, id);
      if (fgPoster == null) {
        break missingId;
      }

      id = R.id.jerseyid;
      TextView jerseyid = ViewBindings.findChildViewById(rootView, id);
      if (jerseyid == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.nologo_teamname;
      TextView nologoTeamname = ViewBindings.findChildViewById(rootView, id);
      if (nologoTeamname == null) {
        break missingId;
      }

      // posterimage and logo must be ImageViews in the layout; a view of a different class under
      // these ids fails the generic cast on assignment with ClassCastException.
      id = R.id.posterimage;
      ImageView posterimage = ViewBindings.findChildViewById(rootView, id);
      if (posterimage == null) {
        break missingId;
      }

      id = R.id.titlebottom;
      TextView titlebottom = ViewBindings.findChildViewById(rootView, id);
      if (titlebottom == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout.
      return new SmartHighlightPlayersItemBinding((ConstraintLayout) rootView, bottomBox,
          durationbottom, fgPoster, jerseyid, logo, nologoTeamname, posterimage, titlebottom);
    }
    // For example, with jerseyid and titlebottom both missing, the walk stops at jerseyid, the
    // fourth check, and the message names only that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
