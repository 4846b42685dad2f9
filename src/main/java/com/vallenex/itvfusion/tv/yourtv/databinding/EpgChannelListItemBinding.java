/*
 * Binds the epg_channel_list_item layout: a LinearLayout root holding a checkmark image and a name
 * text view. inflate builds the tree and hands it to bind, which finds both children by id and
 * throws an exception naming the first one that is missing. The root is exposed twice, through
 * getRoot and through the epgChannelListLayout field, and both point to the same LinearLayout.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class EpgChannelListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView epgChannelListCheckmarkImage;

  /**
   * Same object as rootView. bind fills it by casting the root rather than by an id lookup, so it
   * gets no null check.
   */
  @NonNull
  public final LinearLayout epgChannelListLayout;

  @NonNull
  public final TextView epgChannelListNameView;

  private EpgChannelListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView epgChannelListCheckmarkImage,
      @NonNull LinearLayout epgChannelListLayout, @NonNull TextView epgChannelListNameView) {
    this.rootView = rootView;
    this.epgChannelListCheckmarkImage = epgChannelListCheckmarkImage;
    this.epgChannelListLayout = epgChannelListLayout;
    this.epgChannelListNameView = epgChannelListNameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgChannelListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgChannelListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.epg_channel_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgChannelListItemBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labelled block jumps past the return to the throw, with id still set to
    // the lookup that failed. If the checkmark is missing, the name view is never searched for.
    missingId: {
      id = R.id.epg_channel_list_checkmark_image;
      AppCompatImageView epgChannelListCheckmarkImage = ViewBindings.findChildViewById(rootView, id);
      if (epgChannelListCheckmarkImage == null) {
        break missingId;
      }

      // Taken from the root rather than found by id, so it cannot be missing. A root that is not a
      // LinearLayout throws ClassCastException here, after the checkmark lookup has run.
      LinearLayout epgChannelListLayout = (LinearLayout) rootView;

      id = R.id.epg_channel_list_name_view;
      TextView epgChannelListNameView = ViewBindings.findChildViewById(rootView, id);
      if (epgChannelListNameView == null) {
        break missingId;
      }

      return new EpgChannelListItemBinding((LinearLayout) rootView, epgChannelListCheckmarkImage,
          epgChannelListLayout, epgChannelListNameView);
    }
    // The message carries the full resource name of whichever id was being looked up when the
    // break happened.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
