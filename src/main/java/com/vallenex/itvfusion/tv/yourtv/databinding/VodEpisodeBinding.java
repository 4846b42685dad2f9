/*
 * Gives typed access to the views of the vod_episode layout so callers reach each one without
 * repeated lookups. A caller can inflate the layout through either inflate overload, or pass an
 * already inflated view to bind. Both paths end in bind, which finds each required child and
 * builds the object through the private constructor. Every field is final and set once, so a
 * binding stays tied to the one view tree it was made from. If any required child is absent,
 * binding stops with a NullPointerException that names that child's resource.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.SelectableLinearLayout;

public final class VodEpisodeBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, whose return type is narrowed from
   * ViewBinding's View to SelectableLinearLayout.
   */
  @NonNull
  private final SelectableLinearLayout rootView;

  @NonNull
  public final TextView episodeDescription;

  @NonNull
  public final TextView episodeDuration;

  @NonNull
  public final ImageView episodeImage;

  @NonNull
  public final TextView episodeTitle;

  @NonNull
  public final TextView episodeTitleDuration;

  @NonNull
  public final View imageBorder;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final ProgressBar playbackProgress;

  @NonNull
  public final TextView protectedEpisodeIcon;

  @NonNull
  public final LinearLayout textContainer;

  private VodEpisodeBinding(@NonNull SelectableLinearLayout rootView,
      @NonNull TextView episodeDescription, @NonNull TextView episodeDuration,
      @NonNull ImageView episodeImage, @NonNull TextView episodeTitle,
      @NonNull TextView episodeTitleDuration, @NonNull View imageBorder,
      @NonNull ImageView playBtn, @NonNull ProgressBar playbackProgress,
      @NonNull TextView protectedEpisodeIcon, @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.episodeDescription = episodeDescription;
    this.episodeDuration = episodeDuration;
    this.episodeImage = episodeImage;
    this.episodeTitle = episodeTitle;
    this.episodeTitleDuration = episodeTitleDuration;
    this.imageBorder = imageBorder;
    this.playBtn = playBtn;
    this.playbackProgress = playbackProgress;
    this.protectedEpisodeIcon = protectedEpisodeIcon;
    this.textContainer = textContainer;
  }

  @Override
  @NonNull
  public SelectableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout parameters from, so the
    // inflated view stays detached and any root layout attributes that need a parent are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, and bind gets the right view. When attachToParent is true, parent must not be
    // null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.vod_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodEpisodeBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so breaking out of this labeled block leaves id
    // holding the first child that was not found. Lookups run in this fixed order: if both
    // episode_title and play_btn are absent, the error names episode_title.
    missingId: {
      id = R.id.episode_description;
      TextView episodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (episodeDescription == null) {
        break missingId;
      }

      id = R.id.episode_duration;
      TextView episodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (episodeDuration == null) {
        break missingId;
      }

      id = R.id.episode_image;
      ImageView episodeImage = ViewBindings.findChildViewById(rootView, id);
      if (episodeImage == null) {
        break missingId;
      }

      id = R.id.episode_title;
      TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitle == null) {
        break missingId;
      }

      id = R.id.episode_title_duration;
      TextView episodeTitleDuration = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitleDuration == null) {
        break missingId;
      }

      id = R.id.image_border;
      View imageBorder = ViewBindings.findChildViewById(rootView, id);
      if (imageBorder == null) {
        break missingId;
      }

      id = R.id.play_btn;
      ImageView playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.playback_progress;
      ProgressBar playbackProgress = ViewBindings.findChildViewById(rootView, id);
      if (playbackProgress == null) {
        break missingId;
      }

      id = R.id.protected_episode_icon;
      TextView protectedEpisodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (protectedEpisodeIcon == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // Reached only after all ten children were found. The cast throws ClassCastException if
      // rootView is not a SelectableLinearLayout.
      return new VodEpisodeBinding((SelectableLinearLayout) rootView, episodeDescription,
          episodeDuration, episodeImage, episodeTitle, episodeTitleDuration, imageBorder, playBtn,
          playbackProgress, protectedEpisodeIcon, textContainer);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // identifies which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
