/*
 * Wraps the push notification activity layout, whose root FrameLayout is itself the container
 * exposed as pnContainer. No child lookup takes place: bind only checks for null, casts the root
 * and stores it in both fields, which therefore always reference the same object.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class PushNotificationActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout pnContainer;

  private PushNotificationActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout pnContainer) {
    this.rootView = rootView;
    this.pnContainer = pnContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PushNotificationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PushNotificationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.push_notification_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PushNotificationActivityBinding bind(@NonNull View rootView) {
    // With no children to look up, a null root is rejected explicitly here, with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    
    // pnContainer is the root itself, not a descendant. A root of any other view type fails here
    // with ClassCastException.
    FrameLayout pnContainer = (FrameLayout) rootView;

    return new PushNotificationActivityBinding((FrameLayout) rootView, pnContainer);
  }
}
