/*
 * Binds the view_epg_clock layout, which holds date and time text views, into a parent the caller
 * supplies. inflate adds the layout's content to the parent and binds that parent. The parent is
 * therefore the binding's root. bind needs both date and time to be present, and throws naming the
 * first one it cannot find.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class ViewEpgClockBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatTextView time;

  private ViewEpgClockBinding(@NonNull View rootView, @NonNull AppCompatTextView date,
      @NonNull AppCompatTextView time) {
    this.rootView = rootView;
    this.date = date;
    this.time = time;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEpgClockBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check so a null parent fails with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent; the call's return value is not
    // used.
    inflater.inflate(R.layout.view_epg_clock, parent);
    // Binding the parent means getRoot() returns that container, and the lookups search its whole
    // subtree.
    return bind(parent);
  }

  @NonNull
  public static ViewEpgClockBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Looked up before time, so if both are missing the message names date.
      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.time;
      AppCompatTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is kept as a plain View without a cast, so it can be any container.
      return new ViewEpgClockBinding(rootView, date, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
