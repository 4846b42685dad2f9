/*
 * Binds the quota view layout, a ConstraintLayout root holding a barrier, three buttons (cancel,
 * continue and increase quota), a progress bar and two text views, to final typed fields. Both
 * inflate overloads delegate to bind, which looks up all seven children and only then calls the
 * private constructor. A layout lacking any of these IDs throws a NullPointerException carrying
 * that ID's resource name. The progress bar and the two text view IDs are the same ones
 * RowQuotaViewBinding resolves, but each binding searches only under its own root, so the two
 * never share views.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class QuotaViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper, yet it sits in the view hierarchy like any other
   * child, which is why it can be looked up and held here.
   */
  @NonNull
  public final Barrier quotaViewBarrier;

  @NonNull
  public final Button quotaViewCancelBtn;

  @NonNull
  public final Button quotaViewContinueBtn;

  @NonNull
  public final Button quotaViewIncreaseQuotaBtn;

  @NonNull
  public final ProgressBar stripeQuotaViewProgressPb;

  @NonNull
  public final TextView stripeQuotaViewProgressStringTv;

  @NonNull
  public final TextView stripeQuotaViewQuotaTv;

  private QuotaViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier quotaViewBarrier, @NonNull Button quotaViewCancelBtn,
      @NonNull Button quotaViewContinueBtn, @NonNull Button quotaViewIncreaseQuotaBtn,
      @NonNull ProgressBar stripeQuotaViewProgressPb,
      @NonNull TextView stripeQuotaViewProgressStringTv, @NonNull TextView stripeQuotaViewQuotaTv) {
    this.rootView = rootView;
    this.quotaViewBarrier = quotaViewBarrier;
    this.quotaViewCancelBtn = quotaViewCancelBtn;
    this.quotaViewContinueBtn = quotaViewContinueBtn;
    this.quotaViewIncreaseQuotaBtn = quotaViewIncreaseQuotaBtn;
    this.stripeQuotaViewProgressPb = stripeQuotaViewProgressPb;
    this.stripeQuotaViewProgressStringTv = stripeQuotaViewProgressStringTv;
    this.stripeQuotaViewQuotaTv = stripeQuotaViewQuotaTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuotaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuotaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here. The view joins the parent on the next line,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.quota_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuotaViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is barrier, cancel, continue, increase quota, progress bar, progress text, then
    // quota text. The first null breaks out of the block with id set to that entry, so only one
    // missing view is reported per call even if several are absent.
    missingId: {
      id = R.id.quota_view_barrier;
      Barrier quotaViewBarrier = ViewBindings.findChildViewById(rootView, id);
      if (quotaViewBarrier == null) {
        break missingId;
      }

      id = R.id.quota_view_cancel_btn;
      Button quotaViewCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (quotaViewCancelBtn == null) {
        break missingId;
      }

      id = R.id.quota_view_continue_btn;
      Button quotaViewContinueBtn = ViewBindings.findChildViewById(rootView, id);
      if (quotaViewContinueBtn == null) {
        break missingId;
      }

      id = R.id.quota_view_increase_quota_btn;
      Button quotaViewIncreaseQuotaBtn = ViewBindings.findChildViewById(rootView, id);
      if (quotaViewIncreaseQuotaBtn == null) {
        break missingId;
      }

      // This ID is also used in the row quota layout. Here the result must be a ProgressBar, and
      // the text IDs that follow must resolve to TextView.
      id = R.id.stripe_quota_view_progress_pb;
      ProgressBar stripeQuotaViewProgressPb = ViewBindings.findChildViewById(rootView, id);
      if (stripeQuotaViewProgressPb == null) {
        break missingId;
      }

      id = R.id.stripe_quota_view_progress_string_tv;
      TextView stripeQuotaViewProgressStringTv = ViewBindings.findChildViewById(rootView, id);
      if (stripeQuotaViewProgressStringTv == null) {
        break missingId;
      }

      id = R.id.stripe_quota_view_quota_tv;
      TextView stripeQuotaViewQuotaTv = ViewBindings.findChildViewById(rootView, id);
      if (stripeQuotaViewQuotaTv == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only once every child is present. Any other root type
      // throws ClassCastException.
      return new QuotaViewBinding((ConstraintLayout) rootView, quotaViewBarrier, quotaViewCancelBtn,
          quotaViewContinueBtn, quotaViewIncreaseQuotaBtn, stripeQuotaViewProgressPb,
          stripeQuotaViewProgressStringTv, stripeQuotaViewQuotaTv);
    }
    // getResourceName maps the failing ID to its full resource name, so the message points at the
    // exact entry missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
