/*
 * Wraps the subtitle_cc_selection_item layout, a single TextView that serves as both root and
 * subtitleCcSelectionButton. inflate produces the view and bind wraps it; since the root is the
 * only view, there is no id lookup and nothing can be reported missing.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.itvfusion.tv.yourtv.R;

public final class SubtitleCcSelectionItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView subtitleCcSelectionButton;

  private SubtitleCcSelectionItemBinding(@NonNull TextView rootView,
      @NonNull TextView subtitleCcSelectionButton) {
    this.rootView = rootView;
    this.subtitleCcSelectionButton = subtitleCcSelectionButton;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SubtitleCcSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubtitleCcSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater, so root stays the
    // TextView. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.subtitle_cc_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubtitleCcSelectionItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup happens here: the bound view is the root, cast to TextView.
    TextView subtitleCcSelectionButton = (TextView) rootView;

    return new SubtitleCcSelectionItemBinding((TextView) rootView, subtitleCcSelectionButton);
  }
}
