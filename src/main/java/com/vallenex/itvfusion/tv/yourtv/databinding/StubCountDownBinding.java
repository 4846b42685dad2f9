/*
 * Wraps the stub_count_down layout, whose root view is itself the CountDownView, so binding needs
 * no child lookup. Both inflate overloads funnel into bind, which casts the root and keeps the
 * same object as both getRoot() and countdownView.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.inactivity.CountDownView;

public final class StubCountDownBinding implements ViewBinding {
  @NonNull
  private final CountDownView rootView;

  @NonNull
  public final CountDownView countdownView;

  private StubCountDownBinding(@NonNull CountDownView rootView,
      @NonNull CountDownView countdownView) {
    this.rootView = rootView;
    this.countdownView = countdownView;
  }

  @Override
  @NonNull
  public CountDownView getRoot() {
    return rootView;
  }

  @NonNull
  public static StubCountDownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StubCountDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching layout params, while attaching by hand keeps
    // root as the inflated view rather than the parent. A true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.stub_count_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StubCountDownBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CountDownView countdownView = (CountDownView) rootView;

    return new StubCountDownBinding((CountDownView) rootView, countdownView);
  }
}
