/*
 * Binds one row of the player analytics layout: a LinearLayout root with a label text and a value
 * text, both AppCompatTextView. Either inflate overload ends in bind, which finds label and then
 * value before building the immutable holder. Each inflation makes a fresh row with its own pair
 * of views.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class RowPlayerAnalyticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView label;

  @NonNull
  public final AppCompatTextView value;

  private RowPlayerAnalyticsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView label, @NonNull AppCompatTextView value) {
    this.rootView = rootView;
    this.label = label;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPlayerAnalyticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPlayerAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the row params matching that parent. The
    // optional attach follows, so attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.row_player_analytics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPlayerAnalyticsBinding bind(@NonNull View rootView) {
    int id;
    // label is looked up before value, so if both IDs are missing the error names the label ID.
    // Each lookup searches only under this row's root.
    missingId: {
      id = R.id.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.value;
      AppCompatTextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens after both lookups. Any other root type throws
      // ClassCastException.
      return new RowPlayerAnalyticsBinding((LinearLayout) rootView, label, value);
    }
    // The ID that failed is converted into its resource name so the exception says which child the
    // row layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
