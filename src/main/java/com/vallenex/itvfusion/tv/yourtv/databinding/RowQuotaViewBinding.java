/*
 * Binds the quota row layout, a LinearLayout root with a divider, a progress bar and two
 * AppCompatTextView texts, to final fields. Callers inflate through one of the inflate methods or
 * give bind an existing root. bind resolves the four children in order and builds the holder only
 * when all are present. The progress and text IDs match those in QuotaViewBinding, but here the
 * texts must be AppCompatTextView instances rather than any TextView.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class RowQuotaViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * quotaDivider is held as a plain View, so its lookup accepts any widget class under that ID.
   */
  @NonNull
  public final View quotaDivider;

  @NonNull
  public final ProgressBar stripeQuotaViewProgressPb;

  @NonNull
  public final AppCompatTextView stripeQuotaViewProgressStringTv;

  @NonNull
  public final AppCompatTextView stripeQuotaViewQuotaTv;

  private RowQuotaViewBinding(@NonNull LinearLayout rootView, @NonNull View quotaDivider,
      @NonNull ProgressBar stripeQuotaViewProgressPb,
      @NonNull AppCompatTextView stripeQuotaViewProgressStringTv,
      @NonNull AppCompatTextView stripeQuotaViewQuotaTv) {
    this.rootView = rootView;
    this.quotaDivider = quotaDivider;
    this.stripeQuotaViewProgressPb = stripeQuotaViewProgressPb;
    this.stripeQuotaViewProgressStringTv = stripeQuotaViewProgressStringTv;
    this.stripeQuotaViewQuotaTv = stripeQuotaViewQuotaTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowQuotaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowQuotaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching is done separately below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.row_quota_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowQuotaViewBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookups: divider, progress bar, progress text, quota text. The first missing one
    // leaves its ID in id and jumps to the shared throw, e.g. a row without a divider reports the
    // divider ID even if the others are missing too.
    missingId: {
      id = R.id.quota_divider;
      View quotaDivider = ViewBindings.findChildViewById(rootView, id);
      if (quotaDivider == null) {
        break missingId;
      }

      id = R.id.stripe_quota_view_progress_pb;
      ProgressBar stripeQuotaViewProgressPb = ViewBindings.findChildViewById(rootView, id);
      if (stripeQuotaViewProgressPb == null) {
        break missingId;
      }

      id = R.id.stripe_quota_view_progress_string_tv;
      // The assignment narrows the found view to AppCompatTextView. A plain TextView under this ID
      // would fail with ClassCastException instead of reaching the missing-ID path.
      AppCompatTextView stripeQuotaViewProgressStringTv = ViewBindings.findChildViewById(rootView,
          id);
      if (stripeQuotaViewProgressStringTv == null) {
        break missingId;
      }

      id = R.id.stripe_quota_view_quota_tv;
      AppCompatTextView stripeQuotaViewQuotaTv = ViewBindings.findChildViewById(rootView, id);
      if (stripeQuotaViewQuotaTv == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four children are found. A different root
      // type throws ClassCastException here.
      return new RowQuotaViewBinding((LinearLayout) rootView, quotaDivider,
          stripeQuotaViewProgressPb, stripeQuotaViewProgressStringTv, stripeQuotaViewQuotaTv);
    }
    // getResourceName maps the failing ID to its full resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
