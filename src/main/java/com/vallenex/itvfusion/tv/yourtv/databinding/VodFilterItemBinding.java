/*
 * Gives typed access to the two children of the vod_filter_item layout, a name TextView and an
 * AppCompatImageView. Inflation and binding follow the same path as in the other bindings: either
 * inflate overload hands its view to bind, and bind needs both children to be present, throwing
 * NullPointerException with the resource name of the first absent one.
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

public final class VodFilterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView vodFilterItemRemoveIv;

  @NonNull
  public final TextView vodFilterName;

  private VodFilterItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView vodFilterItemRemoveIv, @NonNull TextView vodFilterName) {
    this.rootView = rootView;
    this.vodFilterItemRemoveIv = vodFilterItemRemoveIv;
    this.vodFilterName = vodFilterName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflating, so bind sees the item's own LinearLayout root.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.vod_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodFilterItemBinding bind(@NonNull View rootView) {
    int id;
    // The remove icon is checked before the name, so if both are absent the message names
    // vod_filter_item_remove_iv.
    missingId: {
      id = R.id.vod_filter_item_remove_iv;
      AppCompatImageView vodFilterItemRemoveIv = ViewBindings.findChildViewById(rootView, id);
      if (vodFilterItemRemoveIv == null) {
        break missingId;
      }

      id = R.id.vod_filter_name;
      TextView vodFilterName = ViewBindings.findChildViewById(rootView, id);
      if (vodFilterName == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or the cast throws ClassCastException.
      return new VodFilterItemBinding((LinearLayout) rootView, vodFilterItemRemoveIv,
          vodFilterName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
