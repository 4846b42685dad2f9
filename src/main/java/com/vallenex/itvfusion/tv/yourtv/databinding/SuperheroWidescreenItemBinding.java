/*
 * Binds the superhero_widescreen_item layout: a LinearLayout root holding a tag image, a dots
 * indicator, channel info and logo, description, program info, subtitle and title texts, and two
 * guidelines. inflate builds the layout, adds it to a parent if asked, and hands it to bind. bind
 * looks up the ten children one by one in a fixed order and constructs the binding only when all
 * are present. Otherwise it throws, naming the first absent id.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.RecyclerDotsView;

public final class SuperheroWidescreenItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The ids shared with SuperheroItemBinding are looked up the same way there, but the two
   * bindings expose these fields on no common type, so each layout needs its own binding class.
   */
  @NonNull
  public final ImageView ivUiTag;

  @NonNull
  public final RecyclerDotsView recyclerDotsView;

  @NonNull
  public final TextView superheroItemChannelInfo;

  @NonNull
  public final ImageView superheroItemChannelLogo;

  @NonNull
  public final TextView superheroItemDescription;

  @NonNull
  public final Guideline superheroItemInfoEndGuideline;

  @NonNull
  public final Guideline superheroItemInfoStartGuideline;

  @NonNull
  public final TextView superheroItemProgramInfo;

  @NonNull
  public final TextView superheroItemSubtitle;

  @NonNull
  public final TextView superheroItemTitle;

  private SuperheroWidescreenItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivUiTag, @NonNull RecyclerDotsView recyclerDotsView,
      @NonNull TextView superheroItemChannelInfo, @NonNull ImageView superheroItemChannelLogo,
      @NonNull TextView superheroItemDescription,
      @NonNull Guideline superheroItemInfoEndGuideline,
      @NonNull Guideline superheroItemInfoStartGuideline,
      @NonNull TextView superheroItemProgramInfo, @NonNull TextView superheroItemSubtitle,
      @NonNull TextView superheroItemTitle) {
    this.rootView = rootView;
    this.ivUiTag = ivUiTag;
    this.recyclerDotsView = recyclerDotsView;
    this.superheroItemChannelInfo = superheroItemChannelInfo;
    this.superheroItemChannelLogo = superheroItemChannelLogo;
    this.superheroItemDescription = superheroItemDescription;
    this.superheroItemInfoEndGuideline = superheroItemInfoEndGuideline;
    this.superheroItemInfoStartGuideline = superheroItemInfoStartGuideline;
    this.superheroItemProgramInfo = superheroItemProgramInfo;
    this.superheroItemSubtitle = superheroItemSubtitle;
    this.superheroItemTitle = superheroItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperheroWidescreenItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroWidescreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate against parent for layout params but attach separately, so root is the LinearLayout
    // passed to bind. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.superhero_widescreen_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroWidescreenItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Every lookup must succeed; the first null leaves this block with id set to the failing id
    // and skips the lookups after it. For example, if superhero_item_channel_logo is absent, the
    // three earlier lookups succeed, id holds the logo id, and the remaining six are never tried.
    missingId: {
      id = R.id.iv_ui_tag;
      // findChildViewById searches below rootView, never rootView itself, and returns null when no
      // descendant has the id or rootView is not a ViewGroup.
      ImageView ivUiTag = ViewBindings.findChildViewById(rootView, id);
      if (ivUiTag == null) {
        break missingId;
      }

      id = R.id.recycler_dots_view;
      RecyclerDotsView recyclerDotsView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDotsView == null) {
        break missingId;
      }

      id = R.id.superhero_item_channel_info;
      TextView superheroItemChannelInfo = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemChannelInfo == null) {
        break missingId;
      }

      id = R.id.superhero_item_channel_logo;
      ImageView superheroItemChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemChannelLogo == null) {
        break missingId;
      }

      id = R.id.superhero_item_description;
      TextView superheroItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemDescription == null) {
        break missingId;
      }

      id = R.id.superhero_item_info_end_guideline;
      Guideline superheroItemInfoEndGuideline = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemInfoEndGuideline == null) {
        break missingId;
      }

      id = R.id.superhero_item_info_start_guideline;
      Guideline superheroItemInfoStartGuideline = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemInfoStartGuideline == null) {
        break missingId;
      }

      id = R.id.superhero_item_program_info;
      TextView superheroItemProgramInfo = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemProgramInfo == null) {
        break missingId;
      }

      id = R.id.superhero_item_subtitle;
      TextView superheroItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemSubtitle == null) {
        break missingId;
      }

      id = R.id.superhero_item_title;
      TextView superheroItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several neighbours share a
      // type (five TextViews, two ImageViews, two Guidelines), so a swap would still compile.
      return new SuperheroWidescreenItemBinding((LinearLayout) rootView, ivUiTag, recyclerDotsView,
          superheroItemChannelInfo, superheroItemChannelLogo, superheroItemDescription,
          superheroItemInfoEndGuideline, superheroItemInfoStartGuideline, superheroItemProgramInfo,
          superheroItemSubtitle, superheroItemTitle);
    }
    // Builds the message from the resource name of the failed id, so the exception names the
    // missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
