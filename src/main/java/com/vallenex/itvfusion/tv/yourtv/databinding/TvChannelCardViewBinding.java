/*
 * Binds the tv_channel_card_view layout, holding a channel card's name, number, logo, current
 * program text, progress bar and background view. The inflate overloads create the tree and pass
 * its root to bind. bind finds each child by id in a fixed order and builds the binding only when
 * all six are present. The first id that cannot be found is reported in a NullPointerException.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class TvChannelCardViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chanelProgramName;

  @NonNull
  public final ProgressBar channelCardProgressBar;

  /**
   * Declared as plain View, so whatever widget the layout places under channel_item_background is
   * accepted without a type constraint.
   */
  @NonNull
  public final View channelItemBackground;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView tvChannelNumber;

  /**
   * Private; instances come only from bind, which guarantees every argument is non-null.
   */
  private TvChannelCardViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chanelProgramName, @NonNull ProgressBar channelCardProgressBar,
      @NonNull View channelItemBackground, @NonNull ImageView channelLogo,
      @NonNull TextView channelName, @NonNull TextView tvChannelNumber) {
    this.rootView = rootView;
    this.chanelProgramName = chanelProgramName;
    this.channelCardProgressBar = channelCardProgressBar;
    this.channelItemBackground = channelItemBackground;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.tvChannelNumber = tvChannelNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvChannelCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached card; callers such as list adapters would attach getRoot()
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvChannelCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent without attaching lets the root receive layout params that fit the
    // parent's type while still returning the card's own ConstraintLayout root.
    View root = inflater.inflate(R.layout.tv_channel_card_view, parent, false);
    // Needs a non-null parent when true; addView is called directly on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvChannelCardViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The order here decides which id is reported. If both channel_logo and channel_name are
      // absent, the message names channel_logo, since it is looked up first.
      id = R.id.chanel_program_name;
      TextView chanelProgramName = ViewBindings.findChildViewById(rootView, id);
      if (chanelProgramName == null) {
        break missingId;
      }

      id = R.id.channel_card_progress_bar;
      ProgressBar channelCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (channelCardProgressBar == null) {
        break missingId;
      }

      id = R.id.channel_item_background;
      View channelItemBackground = ViewBindings.findChildViewById(rootView, id);
      if (channelItemBackground == null) {
        break missingId;
      }

      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.tv_channel_number;
      TextView tvChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNumber == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the root cast happens here, after the
      // child checks.
      return new TvChannelCardViewBinding((ConstraintLayout) rootView, chanelProgramName,
          channelCardProgressBar, channelItemBackground, channelLogo, channelName, tvChannelNumber);
    }
    // Converts the numeric id of the first missing view into its package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
