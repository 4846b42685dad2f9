/*
 * Turns the top_ten_info_view layout into an object with one typed field per required child view.
 * Both inflate overloads build the view tree and pass its root to bind. bind looks up each child
 * by id and gives all of them to the private constructor. An instance therefore always holds
 * non-null references to all twelve child views and the ConstraintLayout root. If any child cannot
 * be found, no binding is built and an exception names the id that was missing.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class TopTenInfoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView topTenCcTag;

  @NonNull
  public final TextView topTenHdTag;

  @NonNull
  public final TextView topTenInfoDescription;

  @NonNull
  public final TextView topTenInfoDuration;

  @NonNull
  public final LinearLayout topTenInfoDurationRow;

  @NonNull
  public final TextView topTenInfoGenre;

  @NonNull
  public final LinearLayout topTenInfoGenreLayout;

  @NonNull
  public final TextView topTenInfoGenreList;

  @NonNull
  public final TextView topTenInfoTitle;

  @NonNull
  public final TextView topTenLiveTag;

  @NonNull
  public final TextView topTenRatingTag;

  @NonNull
  public final TextView topTenSeriesTag;

  /**
   * Private so that the only way to get an instance is through bind, after every lookup has
   * succeeded.
   */
  private TopTenInfoViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView topTenCcTag,
      @NonNull TextView topTenHdTag, @NonNull TextView topTenInfoDescription,
      @NonNull TextView topTenInfoDuration, @NonNull LinearLayout topTenInfoDurationRow,
      @NonNull TextView topTenInfoGenre, @NonNull LinearLayout topTenInfoGenreLayout,
      @NonNull TextView topTenInfoGenreList, @NonNull TextView topTenInfoTitle,
      @NonNull TextView topTenLiveTag, @NonNull TextView topTenRatingTag,
      @NonNull TextView topTenSeriesTag) {
    this.rootView = rootView;
    this.topTenCcTag = topTenCcTag;
    this.topTenHdTag = topTenHdTag;
    this.topTenInfoDescription = topTenInfoDescription;
    this.topTenInfoDuration = topTenInfoDuration;
    this.topTenInfoDurationRow = topTenInfoDurationRow;
    this.topTenInfoGenre = topTenInfoGenre;
    this.topTenInfoGenreLayout = topTenInfoGenreLayout;
    this.topTenInfoGenreList = topTenInfoGenreList;
    this.topTenInfoTitle = topTenInfoTitle;
    this.topTenLiveTag = topTenLiveTag;
    this.topTenRatingTag = topTenRatingTag;
    this.topTenSeriesTag = topTenSeriesTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopTenInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and is not attached; the
    // caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopTenInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from the parent. It also makes the call return the layout's own root rather than the parent,
    // which is the view bind expects.
    View root = inflater.inflate(R.layout.top_ten_info_view, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly; the
    // one-argument overload always passes false, so it never reaches this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view tree inflated elsewhere, but rootView must be the root of this layout and
   * must be a ConstraintLayout, or the cast at construction throws ClassCastException.
   */
  @NonNull
  public static TopTenInfoViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. If top_ten_hd_tag and
      // top_ten_series_tag are both absent, only top_ten_hd_tag is reported, and the later lookups
      // never run.
      id = R.id.top_ten_cc_tag;
      TextView topTenCcTag = ViewBindings.findChildViewById(rootView, id);
      if (topTenCcTag == null) {
        break missingId;
      }

      id = R.id.top_ten_hd_tag;
      TextView topTenHdTag = ViewBindings.findChildViewById(rootView, id);
      if (topTenHdTag == null) {
        break missingId;
      }

      id = R.id.top_ten_info_description;
      TextView topTenInfoDescription = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoDescription == null) {
        break missingId;
      }

      id = R.id.top_ten_info_duration;
      TextView topTenInfoDuration = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoDuration == null) {
        break missingId;
      }

      id = R.id.top_ten_info_duration_row;
      LinearLayout topTenInfoDurationRow = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoDurationRow == null) {
        break missingId;
      }

      id = R.id.top_ten_info_genre;
      TextView topTenInfoGenre = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoGenre == null) {
        break missingId;
      }

      id = R.id.top_ten_info_genre_layout;
      LinearLayout topTenInfoGenreLayout = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoGenreLayout == null) {
        break missingId;
      }

      id = R.id.top_ten_info_genre_list;
      TextView topTenInfoGenreList = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoGenreList == null) {
        break missingId;
      }

      id = R.id.top_ten_info_title;
      TextView topTenInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTenInfoTitle == null) {
        break missingId;
      }

      id = R.id.top_ten_live_tag;
      TextView topTenLiveTag = ViewBindings.findChildViewById(rootView, id);
      if (topTenLiveTag == null) {
        break missingId;
      }

      id = R.id.top_ten_rating_tag;
      TextView topTenRatingTag = ViewBindings.findChildViewById(rootView, id);
      if (topTenRatingTag == null) {
        break missingId;
      }

      id = R.id.top_ten_series_tag;
      TextView topTenSeriesTag = ViewBindings.findChildViewById(rootView, id);
      if (topTenSeriesTag == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the root is cast here rather than
      // checked, so a wrong root type surfaces as ClassCastException.
      return new TopTenInfoViewBinding((ConstraintLayout) rootView, topTenCcTag, topTenHdTag,
          topTenInfoDescription, topTenInfoDuration, topTenInfoDurationRow, topTenInfoGenre,
          topTenInfoGenreLayout, topTenInfoGenreList, topTenInfoTitle, topTenLiveTag,
          topTenRatingTag, topTenSeriesTag);
    }
    // getResourceName returns the full package:type/entry name. A missing title view, for example,
    // gives a message ending in ":id/top_ten_info_title", which points to the exact layout id to
    // restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
