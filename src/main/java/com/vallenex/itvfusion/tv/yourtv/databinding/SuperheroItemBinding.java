/*
 * Binds the superhero_item layout, a LinearLayout root holding a dots indicator, title and
 * description text, two guidelines and a gradient view. inflate creates the layout, adds it to a
 * parent if asked, and passes it to bind. bind looks up all six children by id in a fixed order
 * and only then builds the binding. A missing child aborts binding with an exception naming the
 * first id not found, so callers get either a complete binding or none.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.RecyclerDotsView;

public final class SuperheroItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerDotsView recyclerDotsView;

  @NonNull
  public final TextView superheroItemDescription;

  @NonNull
  public final Guideline superheroItemInfoEndGuideline;

  @NonNull
  public final Guideline superheroItemInfoStartGuideline;

  @NonNull
  public final TextView superheroItemTitle;

  @NonNull
  public final View viewBackgroundGradient;

  private SuperheroItemBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerDotsView recyclerDotsView, @NonNull TextView superheroItemDescription,
      @NonNull Guideline superheroItemInfoEndGuideline,
      @NonNull Guideline superheroItemInfoStartGuideline, @NonNull TextView superheroItemTitle,
      @NonNull View viewBackgroundGradient) {
    this.rootView = rootView;
    this.recyclerDotsView = recyclerDotsView;
    this.superheroItemDescription = superheroItemDescription;
    this.superheroItemInfoEndGuideline = superheroItemInfoEndGuideline;
    this.superheroItemInfoStartGuideline = superheroItemInfoStartGuideline;
    this.superheroItemTitle = superheroItemTitle;
    this.viewBackgroundGradient = viewBackgroundGradient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperheroItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps root as the LinearLayout that bind
    // expects. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.superhero_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path, with id still
    // holding the id that failed. Reaching the return means every view was found.
    missingId: {
      id = R.id.recycler_dots_view;
      // ViewBindings.findChildViewById searches the views under rootView, not rootView itself, and
      // yields null when nothing matches.
      RecyclerDotsView recyclerDotsView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDotsView == null) {
        break missingId;
      }

      id = R.id.superhero_item_description;
      TextView superheroItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemDescription == null) {
        break missingId;
      }

      id = R.id.superhero_item_info_end_guideline;
      Guideline superheroItemInfoEndGuideline = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemInfoEndGuideline == null) {
        break missingId;
      }

      id = R.id.superhero_item_info_start_guideline;
      Guideline superheroItemInfoStartGuideline = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemInfoStartGuideline == null) {
        break missingId;
      }

      id = R.id.superhero_item_title;
      TextView superheroItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemTitle == null) {
        break missingId;
      }

      id = R.id.view_background_gradient;
      View viewBackgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewBackgroundGradient == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException here rather than the missing-view error.
      return new SuperheroItemBinding((LinearLayout) rootView, recyclerDotsView,
          superheroItemDescription, superheroItemInfoEndGuideline, superheroItemInfoStartGuideline,
          superheroItemTitle, viewBackgroundGradient);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message; for
    // example, an absent title gives a name ending in id/superhero_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
