/*
 * Gives callers typed, non-null references to the fourteen views of the fullscreen info layout:
 * title and year text, pay-per-view purchase text, time text, containers, a leanback SeekBar and a
 * nested FullscreenChannelLogoNumberView. inflate attaches the layout to a required parent and
 * then runs bind on that parent. bind looks up each id beneath that root in a fixed order, and
 * either builds the binding or throws on the first id not found. The nested logo view is bound
 * only as a whole, and its inner views get no fields here.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.SeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenChannelLogoNumberView;

public final class ViewFullscreenInfoBinding implements ViewBinding {
  /**
   * When created by inflate, this is the caller's parent, so getRoot returns that container rather
   * than a view defined by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView currentTimeAndDuration;

  @NonNull
  public final LinearLayout fullscreenBottom;

  @NonNull
  public final ConstraintLayout fullscreenBottomContainer;

  @NonNull
  public final LinearLayout fullscreenContainerTitle;

  /**
   * Bound as one view; the logo and number views inside it are not fields of this binding.
   */
  @NonNull
  public final FullscreenChannelLogoNumberView fullscreenLogoNumberView;

  @NonNull
  public final AppCompatTextView fullscreenSubtitle;

  @NonNull
  public final AppCompatTextView fullscreenTitle;

  @NonNull
  public final AppCompatTextView fullscreenTitleYear;

  @NonNull
  public final AppCompatTextView ppvInfoTitle;

  @NonNull
  public final AppCompatTextView ppvPurchaseInstructionIcon;

  @NonNull
  public final AppCompatTextView ppvPurchaseInstructionPart1;

  @NonNull
  public final AppCompatTextView ppvPurchaseInstructionPart2;

  @NonNull
  public final AppCompatTextView ppvPurchasePrice;

  /**
   * This is androidx.leanback.widget.SeekBar, not the platform SeekBar, so only the leanback
   * class's methods are available through this field.
   */
  @NonNull
  public final SeekBar zappingProgressBar;

  /**
   * Private, so bind is the only way to create a binding, and each argument has already passed its
   * null check by the time it arrives.
   */
  private ViewFullscreenInfoBinding(@NonNull View rootView,
      @NonNull TextView currentTimeAndDuration, @NonNull LinearLayout fullscreenBottom,
      @NonNull ConstraintLayout fullscreenBottomContainer,
      @NonNull LinearLayout fullscreenContainerTitle,
      @NonNull FullscreenChannelLogoNumberView fullscreenLogoNumberView,
      @NonNull AppCompatTextView fullscreenSubtitle, @NonNull AppCompatTextView fullscreenTitle,
      @NonNull AppCompatTextView fullscreenTitleYear, @NonNull AppCompatTextView ppvInfoTitle,
      @NonNull AppCompatTextView ppvPurchaseInstructionIcon,
      @NonNull AppCompatTextView ppvPurchaseInstructionPart1,
      @NonNull AppCompatTextView ppvPurchaseInstructionPart2,
      @NonNull AppCompatTextView ppvPurchasePrice, @NonNull SeekBar zappingProgressBar) {
    this.rootView = rootView;
    this.currentTimeAndDuration = currentTimeAndDuration;
    this.fullscreenBottom = fullscreenBottom;
    this.fullscreenBottomContainer = fullscreenBottomContainer;
    this.fullscreenContainerTitle = fullscreenContainerTitle;
    this.fullscreenLogoNumberView = fullscreenLogoNumberView;
    this.fullscreenSubtitle = fullscreenSubtitle;
    this.fullscreenTitle = fullscreenTitle;
    this.fullscreenTitleYear = fullscreenTitleYear;
    this.ppvInfoTitle = ppvInfoTitle;
    this.ppvPurchaseInstructionIcon = ppvPurchaseInstructionIcon;
    this.ppvPurchaseInstructionPart1 = ppvPurchaseInstructionPart1;
    this.ppvPurchaseInstructionPart2 = ppvPurchaseInstructionPart2;
    this.ppvPurchasePrice = ppvPurchasePrice;
    this.zappingProgressBar = zappingProgressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFullscreenInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so a null parent is rejected explicitly, before
    // the layout is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The non-null parent makes inflate attach the layout's views to it, so the lookups in bind
    // must search beneath parent.
    inflater.inflate(R.layout.view_fullscreen_info, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFullscreenInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that failed, which
    // skips the return. Reaching the code after the block therefore always means a view was
    // missing.
    missingId: {
      // Lookups run in field order and stop at the first miss. If fullscreen_title and
      // ppv_purchase_price are both absent, the error names only fullscreen_title, because it is
      // checked earlier.
      id = R.id.current_time_and_duration;
      TextView currentTimeAndDuration = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeAndDuration == null) {
        break missingId;
      }

      id = R.id.fullscreen_bottom;
      LinearLayout fullscreenBottom = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenBottom == null) {
        break missingId;
      }

      id = R.id.fullscreen_bottom_container;
      ConstraintLayout fullscreenBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenBottomContainer == null) {
        break missingId;
      }

      id = R.id.fullscreen_container_title;
      LinearLayout fullscreenContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainerTitle == null) {
        break missingId;
      }

      id = R.id.fullscreen_logo_number_view;
      // The result is cast to FullscreenChannelLogoNumberView on assignment, so a plain view under
      // this id throws ClassCastException rather than reaching the null check.
      FullscreenChannelLogoNumberView fullscreenLogoNumberView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLogoNumberView == null) {
        break missingId;
      }

      id = R.id.fullscreen_subtitle;
      AppCompatTextView fullscreenSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenSubtitle == null) {
        break missingId;
      }

      id = R.id.fullscreen_title;
      AppCompatTextView fullscreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTitle == null) {
        break missingId;
      }

      id = R.id.fullscreen_title_year;
      AppCompatTextView fullscreenTitleYear = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTitleYear == null) {
        break missingId;
      }

      id = R.id.ppv_info_title;
      AppCompatTextView ppvInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (ppvInfoTitle == null) {
        break missingId;
      }

      id = R.id.ppv_purchase_instruction_icon;
      AppCompatTextView ppvPurchaseInstructionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ppvPurchaseInstructionIcon == null) {
        break missingId;
      }

      id = R.id.ppv_purchase_instruction_part1;
      AppCompatTextView ppvPurchaseInstructionPart1 = ViewBindings.findChildViewById(rootView, id);
      if (ppvPurchaseInstructionPart1 == null) {
        break missingId;
      }

      id = R.id.ppv_purchase_instruction_part2;
      AppCompatTextView ppvPurchaseInstructionPart2 = ViewBindings.findChildViewById(rootView, id);
      if (ppvPurchaseInstructionPart2 == null) {
        break missingId;
      }

      id = R.id.ppv_purchase_price;
      AppCompatTextView ppvPurchasePrice = ViewBindings.findChildViewById(rootView, id);
      if (ppvPurchasePrice == null) {
        break missingId;
      }

      id = R.id.zappingProgressBar;
      SeekBar zappingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (zappingProgressBar == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups have found a view. The argument order must match
      // the constructor's parameters, and many of them share the AppCompatTextView type, so a swap
      // would still compile.
      return new ViewFullscreenInfoBinding(rootView, currentTimeAndDuration, fullscreenBottom,
          fullscreenBottomContainer, fullscreenContainerTitle, fullscreenLogoNumberView,
          fullscreenSubtitle, fullscreenTitle, fullscreenTitleYear, ppvInfoTitle,
          ppvPurchaseInstructionIcon, ppvPurchaseInstructionPart1, ppvPurchaseInstructionPart2,
          ppvPurchasePrice, zappingProgressBar);
    }
    // Turns the failing int id into its resource name, so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
