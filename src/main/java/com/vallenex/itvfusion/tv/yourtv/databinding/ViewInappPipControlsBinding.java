/*
 * Exposes the three SelectableImageButton controls of the in-app picture-in-picture control
 * layout. inflate attaches the layout to a required parent and then binds that parent, so getRoot
 * returns the parent. bind checks the maximize, put-background and stop ids in that order and
 * throws, naming the id, at the first one missing.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.SelectableImageButton;

public final class ViewInappPipControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SelectableImageButton inappPipActionMaximize;

  @NonNull
  public final SelectableImageButton inappPipActionPutBackground;

  @NonNull
  public final SelectableImageButton inappPipActionStop;

  private ViewInappPipControlsBinding(@NonNull View rootView,
      @NonNull SelectableImageButton inappPipActionMaximize,
      @NonNull SelectableImageButton inappPipActionPutBackground,
      @NonNull SelectableImageButton inappPipActionStop) {
    this.rootView = rootView;
    this.inappPipActionMaximize = inappPipActionMaximize;
    this.inappPipActionPutBackground = inappPipActionPutBackground;
    this.inappPipActionStop = inappPipActionStop;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInappPipControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit null check, since @NonNull is not enforced at runtime and both the inflation and
    // the later search need a real parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // A non-null root makes inflate attach the layout to parent, so the buttons end up beneath the
    // view that bind searches.
    inflater.inflate(R.layout.view_inapp_pip_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewInappPipControlsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Labeled block whose breaks skip the return, leaving id set to the button that was not found.
    missingId: {
      id = R.id.inapp_pip_action_maximize;
      // Assigning to SelectableImageButton casts the result, so a different view class under this
      // id throws ClassCastException rather than returning null.
      SelectableImageButton inappPipActionMaximize = ViewBindings.findChildViewById(rootView, id);
      if (inappPipActionMaximize == null) {
        break missingId;
      }

      id = R.id.inapp_pip_action_put_background;
      SelectableImageButton inappPipActionPutBackground = ViewBindings.findChildViewById(rootView, id);
      if (inappPipActionPutBackground == null) {
        break missingId;
      }

      id = R.id.inapp_pip_action_stop;
      SelectableImageButton inappPipActionStop = ViewBindings.findChildViewById(rootView, id);
      if (inappPipActionStop == null) {
        break missingId;
      }

      return new ViewInappPipControlsBinding(rootView, inappPipActionMaximize,
          inappPipActionPutBackground, inappPipActionStop);
    }
    // The resource name of the failing id is put into the message, so the exception shows which
    // button the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
