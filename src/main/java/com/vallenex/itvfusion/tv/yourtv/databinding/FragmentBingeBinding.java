/*
 * Binds the fragment_binge layout: a ConstraintLayout root holding a poster image, title,
 * subtitle, suggestion and description text views, and three buttons whose ids name them cancel,
 * play now and see details. Callers get a binding from either inflate overload, or from bind on an
 * existing tree. bind looks up all eight children by id before it creates the object, so every
 * public field is non-null for the life of the binding. The class only holds references: it sets
 * no listeners, text or images.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class FragmentBingeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bingeCancelBtn;

  @NonNull
  public final TextView bingeDescriptionTv;

  @NonNull
  public final Button bingePlayNowBtn;

  @NonNull
  public final ImageView bingePosterIv;

  @NonNull
  public final Button bingeSeeDetailsBtn;

  @NonNull
  public final TextView bingeSubtitleTv;

  @NonNull
  public final TextView bingeSuggestionTv;

  @NonNull
  public final TextView bingeTitleTv;

  /**
   * Private; only bind calls it, after checking each argument for null, so it stores the views as
   * given.
   */
  private FragmentBingeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bingeCancelBtn, @NonNull TextView bingeDescriptionTv,
      @NonNull Button bingePlayNowBtn, @NonNull ImageView bingePosterIv,
      @NonNull Button bingeSeeDetailsBtn, @NonNull TextView bingeSubtitleTv,
      @NonNull TextView bingeSuggestionTv, @NonNull TextView bingeTitleTv) {
    this.rootView = rootView;
    this.bingeCancelBtn = bingeCancelBtn;
    this.bingeDescriptionTv = bingeDescriptionTv;
    this.bingePlayNowBtn = bingePlayNowBtn;
    this.bingePosterIv = bingePosterIv;
    this.bingeSeeDetailsBtn = bingeSeeDetailsBtn;
    this.bingeSubtitleTv = bingeSubtitleTv;
    this.bingeSuggestionTv = bingeSuggestionTv;
    this.bingeTitleTv = bingeTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout_ attributes on the fragment_binge root have nothing to
   * build layout params from; the three-argument form supplies one.
   */
  @NonNull
  public static FragmentBingeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBingeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_binge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBingeBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, when a lookup fails, the throw below can name exactly that
    // view.
    int id;
    // The labelled block turns eight null checks into a single exit, because each break jumps past
    // the return to the throw. Example: a layout lacking binge_poster_iv passes the first three
    // lookups, sets id to R.id.binge_poster_iv, breaks, and the message names binge_poster_iv.
    missingId: {
      id = R.id.binge_cancel_btn;
      Button bingeCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (bingeCancelBtn == null) {
        break missingId;
      }

      id = R.id.binge_description_tv;
      TextView bingeDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeDescriptionTv == null) {
        break missingId;
      }

      id = R.id.binge_play_now_btn;
      Button bingePlayNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (bingePlayNowBtn == null) {
        break missingId;
      }

      id = R.id.binge_poster_iv;
      ImageView bingePosterIv = ViewBindings.findChildViewById(rootView, id);
      if (bingePosterIv == null) {
        break missingId;
      }

      id = R.id.binge_see_details_btn;
      Button bingeSeeDetailsBtn = ViewBindings.findChildViewById(rootView, id);
      if (bingeSeeDetailsBtn == null) {
        break missingId;
      }

      id = R.id.binge_subtitle_tv;
      TextView bingeSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeSubtitleTv == null) {
        break missingId;
      }

      id = R.id.binge_suggestion_tv;
      TextView bingeSuggestionTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeSuggestionTv == null) {
        break missingId;
      }

      id = R.id.binge_title_tv;
      TextView bingeTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeTitleTv == null) {
        break missingId;
      }

      // The root is cast only here, so a wrong root type shows up as ClassCastException only after
      // all eight child ids have resolved.
      return new FragmentBingeBinding((ConstraintLayout) rootView, bingeCancelBtn,
          bingeDescriptionTv, bingePlayNowBtn, bingePosterIv, bingeSeeDetailsBtn, bingeSubtitleTv,
          bingeSuggestionTv, bingeTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
