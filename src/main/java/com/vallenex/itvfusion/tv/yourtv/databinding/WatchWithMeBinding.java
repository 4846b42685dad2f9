/*
 * Gives typed access to the single WebView inside the watch_with_me layout, together with its
 * FrameLayout root. Both inflate overloads create the view unattached, add it to the parent only
 * on request, then pass it to bind. bind fails with a NullPointerException naming the WebView's
 * resource when that child is absent.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class WatchWithMeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView wwmWebview;

  private WatchWithMeBinding(@NonNull FrameLayout rootView, @NonNull WebView wwmWebview) {
    this.rootView = rootView;
    this.wwmWebview = wwmWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatchWithMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WatchWithMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the FrameLayout root. Attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.watch_with_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatchWithMeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup, so the code after this block can name the missing WebView.
    missingId: {
      id = R.id.wwm_webview;
      WebView wwmWebview = ViewBindings.findChildViewById(rootView, id);
      if (wwmWebview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new WatchWithMeBinding((FrameLayout) rootView, wwmWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
