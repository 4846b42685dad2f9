/*
 * Wraps the stub_small_notification_view layout, whose root is the SmallNotificationView itself,
 * so the binding holds one view under two names. Creation always ends in bind: the one-argument
 * inflate calls the three-argument form with no parent, which inflates, attaches if asked, then
 * binds.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.pushnotifications.SmallNotificationView;

public final class StubSmallNotificationViewBinding implements ViewBinding {
  @NonNull
  private final SmallNotificationView rootView;

  @NonNull
  public final SmallNotificationView smallNotificationView;

  private StubSmallNotificationViewBinding(@NonNull SmallNotificationView rootView,
      @NonNull SmallNotificationView smallNotificationView) {
    this.rootView = rootView;
    this.smallNotificationView = smallNotificationView;
  }

  @Override
  @NonNull
  public SmallNotificationView getRoot() {
    return rootView;
  }

  @NonNull
  public static StubSmallNotificationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot turn the root's layout_ attributes into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StubSmallNotificationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stub_small_notification_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StubSmallNotificationViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the target view, so a layout whose root is another type fails this cast with
    // ClassCastException.
    SmallNotificationView smallNotificationView = (SmallNotificationView) rootView;

    return new StubSmallNotificationViewBinding((SmallNotificationView) rootView,
        smallNotificationView);
  }
}
