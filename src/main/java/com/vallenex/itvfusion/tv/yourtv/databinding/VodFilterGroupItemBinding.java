/*
 * Gives typed access to the header, divider, empty-state text and FlowLayout list of the
 * vod_filter_group_item layout. The inflate overloads create the view and hand it to bind, or a
 * caller passes an existing view to bind directly. bind checks the four required children in a
 * fixed order and fails with a NullPointerException that names the first one it cannot find.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.FlowLayout;
import com.vallenex.itvfusion.tv.yourtv.R;

public final class VodFilterGroupItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView idFilterGroupHeader;

  @NonNull
  public final View itemsDivider;

  @NonNull
  public final TextView noAppliedFiltersTv;

  @NonNull
  public final FlowLayout vodFiltersList;

  private VodFilterGroupItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView idFilterGroupHeader, @NonNull View itemsDivider,
      @NonNull TextView noAppliedFiltersTv, @NonNull FlowLayout vodFiltersList) {
    this.rootView = rootView;
    this.idFilterGroupHeader = idFilterGroupHeader;
    this.itemsDivider = itemsDivider;
    this.noAppliedFiltersTv = noAppliedFiltersTv;
    this.vodFiltersList = vodFiltersList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodFilterGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodFilterGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards, so bind always receives the layout's
    // root. A true attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.vod_filter_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodFilterGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it naming the missing child. With
    // items_divider and vod_filters_list both absent, items_divider is reported because it is
    // checked first.
    missingId: {
      id = R.id.id_filter_group_header;
      TextView idFilterGroupHeader = ViewBindings.findChildViewById(rootView, id);
      if (idFilterGroupHeader == null) {
        break missingId;
      }

      id = R.id.items_divider;
      View itemsDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemsDivider == null) {
        break missingId;
      }

      id = R.id.no_applied_filters_tv;
      TextView noAppliedFiltersTv = ViewBindings.findChildViewById(rootView, id);
      if (noAppliedFiltersTv == null) {
        break missingId;
      }

      id = R.id.vod_filters_list;
      FlowLayout vodFiltersList = ViewBindings.findChildViewById(rootView, id);
      if (vodFiltersList == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, otherwise ClassCastException is thrown
      // after all four children were found.
      return new VodFilterGroupItemBinding((RelativeLayout) rootView, idFilterGroupHeader,
          itemsDivider, noAppliedFiltersTv, vodFiltersList);
    }
    // Converts the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
