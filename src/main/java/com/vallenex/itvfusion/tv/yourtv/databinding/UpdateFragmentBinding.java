/*
 * Binds the update_fragment layout: a ConstraintLayout root with cancel and update buttons, a
 * title text and a description text. The inflate overloads create the tree and pass its root to
 * bind. bind looks up the four children by id and builds the binding only if all are found.
 * Otherwise it throws with the name of the first missing id.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class UpdateFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * AppCompatButton fields; the views under these ids must be AppCompatButton instances for the
   * generic lookups to assign without ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnUpdate;

  @NonNull
  public final TextView updateDescriptionMsg;

  @NonNull
  public final TextView updateRequiredTitle;

  private UpdateFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnUpdate,
      @NonNull TextView updateDescriptionMsg, @NonNull TextView updateRequiredTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnUpdate = btnUpdate;
    this.updateDescriptionMsg = updateDescriptionMsg;
    this.updateRequiredTitle = updateRequiredTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is not attached to any parent; callers must place getRoot() themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attachment happens through addView so that bind
    // receives the ConstraintLayout root rather than the parent.
    View root = inflater.inflate(R.layout.update_fragment, parent, false);
    // A true attachToParent with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // These ids use camelCase names, so the resource name in an error message matches these
      // strings, for example ":id/btnUpdate".
      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // Not reached if btnCancel was missing; only the first missing id is ever reported.
      id = R.id.btnUpdate;
      AppCompatButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.updateDescriptionMsg;
      TextView updateDescriptionMsg = ViewBindings.findChildViewById(rootView, id);
      if (updateDescriptionMsg == null) {
        break missingId;
      }

      id = R.id.updateRequiredTitle;
      TextView updateRequiredTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateRequiredTitle == null) {
        break missingId;
      }

      // All four lookups succeeded, so every field of the binding is non-null.
      return new UpdateFragmentBinding((ConstraintLayout) rootView, btnCancel, btnUpdate,
          updateDescriptionMsg, updateRequiredTitle);
    }
    // The id still names the failed lookup; getResourceName makes it readable in the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
