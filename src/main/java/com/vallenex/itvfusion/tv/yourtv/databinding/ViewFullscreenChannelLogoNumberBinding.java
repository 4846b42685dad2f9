/*
 * Holds typed references to the four views of the fullscreen channel logo-and-number layout, so
 * callers need no repeated lookups. inflate attaches the layout to a parent that must be non-null
 * and passes that parent to bind. bind searches beneath the parent for each id and stops at the
 * first one it cannot find, throwing an error that names it. Instances come only from bind, so
 * every public field is non-null once construction returns.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ViewFullscreenChannelLogoNumberBinding implements ViewBinding {
  /**
   * For instances made by inflate, this is the parent container, not a view from the layout
   * itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView callSignTextView;

  @NonNull
  public final AppCompatTextView fullscreenChannelLineup;

  @NonNull
  public final AppCompatImageView fullscreenChannelLogo;

  @NonNull
  public final AppCompatTextView fullscreenChannelNumber;

  private ViewFullscreenChannelLogoNumberBinding(@NonNull View rootView,
      @NonNull TextView callSignTextView, @NonNull AppCompatTextView fullscreenChannelLineup,
      @NonNull AppCompatImageView fullscreenChannelLogo,
      @NonNull AppCompatTextView fullscreenChannelNumber) {
    this.rootView = rootView;
    this.callSignTextView = callSignTextView;
    this.fullscreenChannelLineup = fullscreenChannelLineup;
    this.fullscreenChannelLogo = fullscreenChannelLogo;
    this.fullscreenChannelNumber = fullscreenChannelNumber;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFullscreenChannelLogoNumberBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation, so this check makes a null parent fail here, with "parent"
    // as the message, before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the layout to parent, which is why
    // bind is given parent rather than a layout view.
    inflater.inflate(R.layout.view_fullscreen_channel_logo_number, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFullscreenChannelLogoNumberBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.call_sign_text_view;
      // findChildViewById looks only beneath rootView. The result is cast to TextView at this
      // assignment, so a view of another class under this id throws ClassCastException before the
      // null check.
      TextView callSignTextView = ViewBindings.findChildViewById(rootView, id);
      if (callSignTextView == null) {
        break missingId;
      }

      id = R.id.fullscreen_channel_lineup;
      AppCompatTextView fullscreenChannelLineup = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelLineup == null) {
        break missingId;
      }

      id = R.id.fullscreen_channel_logo;
      AppCompatImageView fullscreenChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelLogo == null) {
        break missingId;
      }

      id = R.id.fullscreen_channel_number;
      AppCompatTextView fullscreenChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelNumber == null) {
        break missingId;
      }

      return new ViewFullscreenChannelLogoNumberBinding(rootView, callSignTextView,
          fullscreenChannelLineup, fullscreenChannelLogo, fullscreenChannelNumber);
    }
    // getResourceName turns the int id into its full resource name, so if only the logo is absent
    // the message ends with a name of the form package:id/fullscreen_channel_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
