/*
 * Binds the view_count_down layout, whose views are inflated straight into a caller-supplied
 * parent. inflate adds the layout's children to that parent. It then calls bind on the parent, so
 * the parent becomes the binding's root. bind finds the count text, two content views and a
 * CircularProgressView by id, and throws naming the first id it cannot find.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.inactivity.CircularProgressView;

public final class ViewCountDownBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind; after inflate this is the parent container, not a view
   * created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView count;

  @NonNull
  public final AppCompatTextView playbackBackgroundContent;

  @NonNull
  public final LinearLayout playbackFullscreenContent;

  @NonNull
  public final CircularProgressView progressView;

  private ViewCountDownBinding(@NonNull View rootView, @NonNull AppCompatTextView count,
      @NonNull AppCompatTextView playbackBackgroundContent,
      @NonNull LinearLayout playbackFullscreenContent,
      @NonNull CircularProgressView progressView) {
    this.rootView = rootView;
    this.count = count;
    this.playbackBackgroundContent = playbackBackgroundContent;
    this.playbackFullscreenContent = playbackFullscreenContent;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCountDownBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check so a null parent fails with the message "parent" before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, since the parent is
    // non-null.
    inflater.inflate(R.layout.view_count_down, parent);
    // The parent is bound, so lookups search the parent's tree and getRoot() returns the parent.
    return bind(parent);
  }

  @NonNull
  public static ViewCountDownBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.count;
      AppCompatTextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.playbackBackgroundContent;
      AppCompatTextView playbackBackgroundContent = ViewBindings.findChildViewById(rootView, id);
      if (playbackBackgroundContent == null) {
        break missingId;
      }

      id = R.id.playbackFullscreenContent;
      LinearLayout playbackFullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (playbackFullscreenContent == null) {
        break missingId;
      }

      id = R.id.progressView;
      // Requires the view under progressView to be the app's CircularProgressView or a subclass,
      // or the assignment throws ClassCastException.
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The root is stored without a cast, as a plain View.
      return new ViewCountDownBinding(rootView, count, playbackBackgroundContent,
          playbackFullscreenContent, progressView);
    }
    // Turns the first failed id into its package:id/name string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
