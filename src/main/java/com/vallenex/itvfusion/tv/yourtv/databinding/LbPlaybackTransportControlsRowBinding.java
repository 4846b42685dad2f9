/*
 * Binds the transport-controls row layout to typed references for its sixteen named child views
 * plus its root LinearLayout. Callers can inflate the layout through either inflate method, or
 * pass an already inflated view to bind. Both paths end in bind, which looks every child up by id
 * and throws a NullPointerException naming the first id it cannot find. All fields are final and
 * are set once in the constructor, so every field points into the same view tree for as long as
 * the binding object lives.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.player.CustomPlaybackTransportRowView;
import com.vallenex.itvfusion.tv.yourtv.widget.SeekSpeedIndicatorView;
import com.vallenex.itvfusion.tv.yourtv.widget.ThumbSeekDirectionView;

/**
 * Auto-generated view binding class for R.layout.lb_playback_transport_controls_row.
 */
public final class LbPlaybackTransportControlsRowBinding implements ViewBinding {
  /**
   * The top view of the inflated tree; it is reachable only through getRoot, typed as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout controlsCard;

  @NonNull
  public final FrameLayout controlsDock;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final FrameLayout descriptionDock;

  @NonNull
  public final ImageView image;

  /**
   * Declared as plain View, so a caller needs a cast before using any subclass behaviour.
   */
  @NonNull
  public final View playbackProgress;

  @NonNull
  public final FrameLayout secondaryControlsDock;

  @NonNull
  public final SeekSpeedIndicatorView seekSpeedIndicator;

  @NonNull
  public final ImageView seekThumbnailView;

  @NonNull
  public final FrameLayout seekThumbnailViewParent;

  @NonNull
  public final AppCompatTextView seekTime;

  @NonNull
  public final TextView separateTime;

  @NonNull
  public final ThumbSeekDirectionView thumbSeekDirectionIndication;

  /**
   * Also plain View; its concrete type is whatever the layout declares for this id.
   */
  @NonNull
  public final View thumbsRow;

  @NonNull
  public final TextView totalTime;

  /**
   * Custom row view from the player package; bind requires it to be present like every other
   * child.
   */
  @NonNull
  public final CustomPlaybackTransportRowView transportRow;

  /**
   * Private, so instances come only from bind, which has already checked that none of the child
   * arguments is null.
   */
  private LbPlaybackTransportControlsRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout controlsCard, @NonNull FrameLayout controlsDock,
      @NonNull TextView currentTime, @NonNull FrameLayout descriptionDock,
      @NonNull ImageView image, @NonNull View playbackProgress,
      @NonNull FrameLayout secondaryControlsDock,
      @NonNull SeekSpeedIndicatorView seekSpeedIndicator, @NonNull ImageView seekThumbnailView,
      @NonNull FrameLayout seekThumbnailViewParent, @NonNull AppCompatTextView seekTime,
      @NonNull TextView separateTime, @NonNull ThumbSeekDirectionView thumbSeekDirectionIndication,
      @NonNull View thumbsRow, @NonNull TextView totalTime,
      @NonNull CustomPlaybackTransportRowView transportRow) {
    this.rootView = rootView;
    this.controlsCard = controlsCard;
    this.controlsDock = controlsDock;
    this.currentTime = currentTime;
    this.descriptionDock = descriptionDock;
    this.image = image;
    this.playbackProgress = playbackProgress;
    this.secondaryControlsDock = secondaryControlsDock;
    this.seekSpeedIndicator = seekSpeedIndicator;
    this.seekThumbnailView = seekThumbnailView;
    this.seekThumbnailViewParent = seekThumbnailViewParent;
    this.seekTime = seekTime;
    this.separateTime = separateTime;
    this.thumbSeekDirectionIndication = thumbSeekDirectionIndication;
    this.thumbsRow = thumbsRow;
    this.totalTime = totalTime;
    this.transportRow = transportRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the inflater has no parent to build the root's layout
   * params from.
   */
  @NonNull
  public static LbPlaybackTransportControlsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbPlaybackTransportControlsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the root's layout params are built for it, and never attaches here;
    // this way the inflater returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.lb_playback_transport_controls_row, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on both inflate paths, so a layout that lacks any required id fails here instead
    // of returning a partial binding.
    return bind(root);
  }

  @NonNull
  public static LbPlaybackTransportControlsRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the id just
    // tried, so the code after the block knows which view to report. A full successful pass
    // returns from inside the block and never reaches that code.
    missingId: {
      id = R.id.controls_card;
      LinearLayout controlsCard = ViewBindings.findChildViewById(rootView, id);
      if (controlsCard == null) {
        break missingId;
      }

      id = R.id.controls_dock;
      FrameLayout controlsDock = ViewBindings.findChildViewById(rootView, id);
      if (controlsDock == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.description_dock;
      FrameLayout descriptionDock = ViewBindings.findChildViewById(rootView, id);
      if (descriptionDock == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.playback_progress;
      View playbackProgress = ViewBindings.findChildViewById(rootView, id);
      if (playbackProgress == null) {
        break missingId;
      }

      id = R.id.secondary_controls_dock;
      FrameLayout secondaryControlsDock = ViewBindings.findChildViewById(rootView, id);
      if (secondaryControlsDock == null) {
        break missingId;
      }

      // From this step on the lookups return the app's own widget types; the target type is
      // inferred from the local variable.
      id = R.id.seek_speed_indicator;
      SeekSpeedIndicatorView seekSpeedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (seekSpeedIndicator == null) {
        break missingId;
      }

      id = R.id.seek_thumbnail_view;
      ImageView seekThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (seekThumbnailView == null) {
        break missingId;
      }

      id = R.id.seek_thumbnail_view_parent;
      FrameLayout seekThumbnailViewParent = ViewBindings.findChildViewById(rootView, id);
      if (seekThumbnailViewParent == null) {
        break missingId;
      }

      id = R.id.seek_time;
      AppCompatTextView seekTime = ViewBindings.findChildViewById(rootView, id);
      if (seekTime == null) {
        break missingId;
      }

      id = R.id.separate_time;
      TextView separateTime = ViewBindings.findChildViewById(rootView, id);
      if (separateTime == null) {
        break missingId;
      }

      id = R.id.thumb_seek_direction_indication;
      ThumbSeekDirectionView thumbSeekDirectionIndication = ViewBindings.findChildViewById(rootView, id);
      if (thumbSeekDirectionIndication == null) {
        break missingId;
      }

      id = R.id.thumbs_row;
      View thumbsRow = ViewBindings.findChildViewById(rootView, id);
      if (thumbsRow == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.transport_row;
      CustomPlaybackTransportRowView transportRow = ViewBindings.findChildViewById(rootView, id);
      if (transportRow == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a LinearLayout; any other root type
      // makes it throw ClassCastException.
      return new LbPlaybackTransportControlsRowBinding((LinearLayout) rootView, controlsCard,
          controlsDock, currentTime, descriptionDock, image, playbackProgress,
          secondaryControlsDock, seekSpeedIndicator, seekThumbnailView, seekThumbnailViewParent,
          seekTime, separateTime, thumbSeekDirectionIndication, thumbsRow, totalTime, transportRow);
    }
    // Turns the numeric id left by the failed lookup into its resource name. For example, if the
    // seek time view is absent, the message ends in "<package>:id/seek_time".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
