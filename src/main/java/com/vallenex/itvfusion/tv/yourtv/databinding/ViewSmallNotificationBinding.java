/*
 * Holds the icon, title and text views of the small notification layout. inflate requires a
 * parent, attaches the layout to it and binds against it, so getRoot returns that parent. bind
 * looks up the icon, then the text, then the title, and throws naming the first one missing.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ViewSmallNotificationBinding implements ViewBinding {
  /**
   * For instances made by inflate, this is the parent the layout was attached to.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final AppCompatTextView notificationText;

  @NonNull
  public final AppCompatTextView notificationTitle;

  private ViewSmallNotificationBinding(@NonNull View rootView, @NonNull ImageView notificationIcon,
      @NonNull AppCompatTextView notificationText,
      @NonNull AppCompatTextView notificationTitle) {
    this.rootView = rootView;
    this.notificationIcon = notificationIcon;
    this.notificationText = notificationText;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSmallNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation does not stop a null at runtime, so this check fails early with the
    // argument's name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching to parent is what puts the notification views beneath the view that bind searches.
    inflater.inflate(R.layout.view_small_notification, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSmallNotificationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.notification_icon;
      ImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.notification_text;
      // notification_text is checked before notification_title, so when both are absent the error
      // names notification_text.
      AppCompatTextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.notification_title;
      AppCompatTextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // Text comes before title here, matching the constructor's parameters. Both are
      // AppCompatTextView, so swapping them would compile and silently bind each field to the
      // other view.
      return new ViewSmallNotificationBinding(rootView, notificationIcon, notificationText,
          notificationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
