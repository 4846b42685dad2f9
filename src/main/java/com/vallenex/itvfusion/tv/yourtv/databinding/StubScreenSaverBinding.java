/*
 * Wraps the stub_screen_saver layout, whose root is the ScreenSaverView itself. inflate creates
 * the views, adds them to a parent if asked, then hands off to bind. bind casts the root and
 * returns it both as getRoot() and as screenSaverView, two references to one object.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.inactivity.ScreenSaverView;

public final class StubScreenSaverBinding implements ViewBinding {
  @NonNull
  private final ScreenSaverView rootView;

  @NonNull
  public final ScreenSaverView screenSaverView;

  private StubScreenSaverBinding(@NonNull ScreenSaverView rootView,
      @NonNull ScreenSaverView screenSaverView) {
    this.rootView = rootView;
    this.screenSaverView = screenSaverView;
  }

  @Override
  @NonNull
  public ScreenSaverView getRoot() {
    return rootView;
  }

  @NonNull
  public static StubScreenSaverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StubScreenSaverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stub_screen_saver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StubScreenSaverBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here with a
    // named exception before the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ScreenSaverView.
    ScreenSaverView screenSaverView = (ScreenSaverView) rootView;

    return new StubScreenSaverBinding((ScreenSaverView) rootView, screenSaverView);
  }
}
