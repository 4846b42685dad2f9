/*
 * Holds the seven views of the fullscreen overlay info layout: two buttons, an icon, title and
 * subtitle text, an info container and a nested FullscreenChannelLogoNumberView. inflate adds the
 * layout under a required parent and binds against that parent. bind resolves each id beneath the
 * root in order and throws, naming the id, at the first one that is absent.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenChannelLogoNumberView;

public final class ViewFullscreenOverlayInfoBinding implements ViewBinding {
  /**
   * For instances made by inflate, this is the supplied parent, not a view defined by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton button1;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final LinearLayout containerInfo;

  @NonNull
  public final FullscreenChannelLogoNumberView fullscreenLogoNumberView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatTextView title;

  private ViewFullscreenOverlayInfoBinding(@NonNull View rootView, @NonNull AppCompatButton button1,
      @NonNull AppCompatButton button2, @NonNull LinearLayout containerInfo,
      @NonNull FullscreenChannelLogoNumberView fullscreenLogoNumberView,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView subtitle,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.containerInfo = containerInfo;
    this.fullscreenLogoNumberView = fullscreenLogoNumberView;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFullscreenOverlayInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is attached to it and then searched; without this
    // check a null would fail later and less clearly.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a non-null root makes inflate attach the inflated views to parent.
    inflater.inflate(R.layout.view_fullscreen_overlay_info, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFullscreenOverlayInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup stores its id before searching, so a break leaves id set to the view that could
    // not be found.
    missingId: {
      // button1, button2, icon, title and subtitle use short ids. If the tree under rootView holds
      // several views with one of these ids, only one of them is bound.
      id = R.id.button1;
      AppCompatButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      AppCompatButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.container_info;
      LinearLayout containerInfo = ViewBindings.findChildViewById(rootView, id);
      if (containerInfo == null) {
        break missingId;
      }

      id = R.id.fullscreen_logo_number_view;
      // The cast to FullscreenChannelLogoNumberView happens here, so a view of another class under
      // this id throws ClassCastException instead of breaking out.
      FullscreenChannelLogoNumberView fullscreenLogoNumberView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLogoNumberView == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewFullscreenOverlayInfoBinding(rootView, button1, button2, containerInfo,
          fullscreenLogoNumberView, icon, subtitle, title);
    }
    // The id of the first missing view is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
