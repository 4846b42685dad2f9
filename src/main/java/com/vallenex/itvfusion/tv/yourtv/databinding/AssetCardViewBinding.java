/*
 * Maps the asset_card_view layout onto typed, final fields so callers reach each part of the card
 * without their own id lookups. There are two ways in. Callers either inflate the layout through
 * one of the two inflate overloads, or pass an already inflated tree to bind. Both paths end in
 * bind, which finds eighteen children by id, takes the root itself for one more field, and only
 * then calls the private constructor. A tree lacking any of those ids fails at once with an
 * exception that names the first missing id.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Instances never change after construction: every field is final and is set once by the private
 * constructor. Only bind calls that constructor, and only with views it has already null-checked.
 */
public final class AssetCardViewBinding implements ViewBinding {
  /**
   * The layout's top-level view, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space assetBottomSpace;

  @NonNull
  public final TextView assetCardChannelNumber;

  /**
   * The same object as rootView, not a separate child. bind fills it by casting the root rather
   * than by a lookup, so any change made through one reference shows through the other.
   */
  @NonNull
  public final ConstraintLayout assetCardConstraintLayout;

  @NonNull
  public final AppCompatTextView assetCardContentTv;

  @NonNull
  public final ImageView assetCardImageIv;

  @NonNull
  public final View assetCardInfoBackground;

  @NonNull
  public final ProgressBar assetCardProgressBar;

  @NonNull
  public final AppCompatTextView assetCardTitleTv;

  @NonNull
  public final TextView assetCardTopText;

  @NonNull
  public final TextView fallBackTitle;

  @NonNull
  public final ImageView ivUiTag;

  @NonNull
  public final LinearLayoutCompat llAssetsContent;

  @NonNull
  public final AppCompatTextView seeAllText;

  @NonNull
  public final View stripeItemBackground;

  @NonNull
  public final TextView tvContentDefaultCallsign;

  @NonNull
  public final ImageView tvContentDefaultChannelImage;

  @NonNull
  public final LinearLayout tvContentDefaultLayout;

  @NonNull
  public final TextView tvContentDefaultSubtitle;

  @NonNull
  public final TextView tvContentDefaultTitle;

  /**
   * Only stores references; all checking happens earlier in bind. Several parameters share a type,
   * such as the TextView and AppCompatTextView ones, so the call in bind must keep this exact
   * order. A swap would compile but bind the wrong views.
   */
  private AssetCardViewBinding(@NonNull ConstraintLayout rootView, @NonNull Space assetBottomSpace,
      @NonNull TextView assetCardChannelNumber, @NonNull ConstraintLayout assetCardConstraintLayout,
      @NonNull AppCompatTextView assetCardContentTv, @NonNull ImageView assetCardImageIv,
      @NonNull View assetCardInfoBackground, @NonNull ProgressBar assetCardProgressBar,
      @NonNull AppCompatTextView assetCardTitleTv, @NonNull TextView assetCardTopText,
      @NonNull TextView fallBackTitle, @NonNull ImageView ivUiTag,
      @NonNull LinearLayoutCompat llAssetsContent, @NonNull AppCompatTextView seeAllText,
      @NonNull View stripeItemBackground, @NonNull TextView tvContentDefaultCallsign,
      @NonNull ImageView tvContentDefaultChannelImage, @NonNull LinearLayout tvContentDefaultLayout,
      @NonNull TextView tvContentDefaultSubtitle, @NonNull TextView tvContentDefaultTitle) {
    this.rootView = rootView;
    this.assetBottomSpace = assetBottomSpace;
    this.assetCardChannelNumber = assetCardChannelNumber;
    this.assetCardConstraintLayout = assetCardConstraintLayout;
    this.assetCardContentTv = assetCardContentTv;
    this.assetCardImageIv = assetCardImageIv;
    this.assetCardInfoBackground = assetCardInfoBackground;
    this.assetCardProgressBar = assetCardProgressBar;
    this.assetCardTitleTv = assetCardTitleTv;
    this.assetCardTopText = assetCardTopText;
    this.fallBackTitle = fallBackTitle;
    this.ivUiTag = ivUiTag;
    this.llAssetsContent = llAssetsContent;
    this.seeAllText = seeAllText;
    this.stripeItemBackground = stripeItemBackground;
    this.tvContentDefaultCallsign = tvContentDefaultCallsign;
    this.tvContentDefaultChannelImage = tvContentDefaultChannelImage;
    this.tvContentDefaultLayout = tvContentDefaultLayout;
    this.tvContentDefaultSubtitle = tvContentDefaultSubtitle;
    this.tvContentDefaultTitle = tvContentDefaultTitle;
  }

  /**
   * Implements ViewBinding. The narrower ConstraintLayout return type lets callers use
   * constraint-specific APIs without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root element's layout attributes and the card comes
   * back detached. The caller must add it to a container.
   */
  @NonNull
  public static AssetCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always passes false to LayoutInflater and attaches by hand afterwards. The parent therefore
   * only supplies layout params during inflation, and bind always receives the card's own root
   * rather than the parent, which inflate would return when attaching.
   */
  @NonNull
  public static AssetCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.asset_card_view, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout. It is cast twice below, and any other type throws
   * ClassCastException rather than the missing-id error.
   */
  @NonNull
  public static AssetCardViewBinding bind(@NonNull View rootView) {
    // Always holds the id of the latest lookup, so when a lookup breaks out of the block, id names
    // the view that was missing.
    int id;
    // Labelled block that gives every failed lookup a single exit. The success path returns from
    // inside it, so the code after the block runs only after a break.
    missingId: {
      // Lookups run in this fixed order and stop at the first null. If both asset_bottom_space and
      // see_all_text were absent, only asset_bottom_space would be reported.
      id = R.id.asset_bottom_space;
      // findChildViewById searches the descendants of rootView, not rootView itself. Its result is
      // cast to the declared type, so an id placed on a view of another class throws
      // ClassCastException here.
      Space assetBottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (assetBottomSpace == null) {
        break missingId;
      }

      id = R.id.asset_card_channel_number;
      TextView assetCardChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (assetCardChannelNumber == null) {
        break missingId;
      }

      // No lookup and no change to id here, since the root itself is used. If the next lookup
      // fails, id already points at asset_card_content_tv.
      ConstraintLayout assetCardConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.asset_card_content_tv;
      AppCompatTextView assetCardContentTv = ViewBindings.findChildViewById(rootView, id);
      if (assetCardContentTv == null) {
        break missingId;
      }

      id = R.id.asset_card_image_iv;
      ImageView assetCardImageIv = ViewBindings.findChildViewById(rootView, id);
      if (assetCardImageIv == null) {
        break missingId;
      }

      id = R.id.asset_card_info_background;
      View assetCardInfoBackground = ViewBindings.findChildViewById(rootView, id);
      if (assetCardInfoBackground == null) {
        break missingId;
      }

      id = R.id.asset_card_progress_bar;
      ProgressBar assetCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (assetCardProgressBar == null) {
        break missingId;
      }

      id = R.id.asset_card_title_tv;
      AppCompatTextView assetCardTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (assetCardTitleTv == null) {
        break missingId;
      }

      id = R.id.asset_card_top_text;
      TextView assetCardTopText = ViewBindings.findChildViewById(rootView, id);
      if (assetCardTopText == null) {
        break missingId;
      }

      id = R.id.fall_back_title;
      TextView fallBackTitle = ViewBindings.findChildViewById(rootView, id);
      if (fallBackTitle == null) {
        break missingId;
      }

      id = R.id.iv_ui_tag;
      ImageView ivUiTag = ViewBindings.findChildViewById(rootView, id);
      if (ivUiTag == null) {
        break missingId;
      }

      id = R.id.ll_assets_content;
      LinearLayoutCompat llAssetsContent = ViewBindings.findChildViewById(rootView, id);
      if (llAssetsContent == null) {
        break missingId;
      }

      id = R.id.see_all_text;
      AppCompatTextView seeAllText = ViewBindings.findChildViewById(rootView, id);
      if (seeAllText == null) {
        break missingId;
      }

      id = R.id.stripe_item_background;
      View stripeItemBackground = ViewBindings.findChildViewById(rootView, id);
      if (stripeItemBackground == null) {
        break missingId;
      }

      id = R.id.tv_content_default_callsign;
      TextView tvContentDefaultCallsign = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultCallsign == null) {
        break missingId;
      }

      id = R.id.tv_content_default_channel_image;
      ImageView tvContentDefaultChannelImage = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultChannelImage == null) {
        break missingId;
      }

      id = R.id.tv_content_default_layout;
      LinearLayout tvContentDefaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultLayout == null) {
        break missingId;
      }

      id = R.id.tv_content_default_subtitle;
      TextView tvContentDefaultSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_content_default_title;
      TextView tvContentDefaultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultTitle == null) {
        break missingId;
      }

      // Casts the root again rather than reusing assetCardConstraintLayout; both arguments are the
      // same object.
      return new AssetCardViewBinding((ConstraintLayout) rootView, assetBottomSpace,
          assetCardChannelNumber, assetCardConstraintLayout, assetCardContentTv, assetCardImageIv,
          assetCardInfoBackground, assetCardProgressBar, assetCardTitleTv, assetCardTopText,
          fallBackTitle, ivUiTag, llAssetsContent, seeAllText, stripeItemBackground,
          tvContentDefaultCallsign, tvContentDefaultChannelImage, tvContentDefaultLayout,
          tvContentDefaultSubtitle, tvContentDefaultTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException because a missing view would otherwise leave a @NonNull field
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
