/*
 * Holds typed references to the views of the eas_fragment layout: a FrameLayout root, a scrolling
 * crawler text view, a hint container with six text parts and a LinearLayout, a curtain frame, and
 * an info panel with title, icon and description. Callers either use one of the two inflate
 * methods, which both end in bind, or pass an already inflated tree to bind directly. bind
 * resolves every child by id before it constructs the object, so a returned binding never holds a
 * missing view. All fields are final and set once in the constructor.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.ScrollableTextView;

public final class EasFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object bind received, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under the id eas_cralwer_hint_unblocked, so this name must match the layout's
   * resource name exactly for bind to find it.
   */
  @NonNull
  public final LinearLayout easCralwerHintUnblocked;

  @NonNull
  public final ScrollableTextView easCrawler;

  @NonNull
  public final FrameLayout easCrawlerHintContainer;

  /**
   * Each of the six hint parts is looked up from the root on its own, not from the hint container.
   * A part therefore still binds after moving elsewhere in the layout, as long as its id stays
   * under the root.
   */
  @NonNull
  public final TextView easCrawlerHintPart1;

  @NonNull
  public final TextView easCrawlerHintPart2;

  @NonNull
  public final TextView easCrawlerHintPart3;

  @NonNull
  public final TextView easCrawlerHintPart4;

  @NonNull
  public final TextView easCrawlerHintPart5;

  @NonNull
  public final TextView easCrawlerHintPart6;

  @NonNull
  public final FrameLayout easCurtain;

  @NonNull
  public final RelativeLayout easInfo;

  @NonNull
  public final TextView easInfoDescription;

  @NonNull
  public final TextView easInfoIcon;

  @NonNull
  public final TextView easInfoTitle;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor itself stores the views without checking.
   */
  private EasFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout easCralwerHintUnblocked, @NonNull ScrollableTextView easCrawler,
      @NonNull FrameLayout easCrawlerHintContainer, @NonNull TextView easCrawlerHintPart1,
      @NonNull TextView easCrawlerHintPart2, @NonNull TextView easCrawlerHintPart3,
      @NonNull TextView easCrawlerHintPart4, @NonNull TextView easCrawlerHintPart5,
      @NonNull TextView easCrawlerHintPart6, @NonNull FrameLayout easCurtain,
      @NonNull RelativeLayout easInfo, @NonNull TextView easInfoDescription,
      @NonNull TextView easInfoIcon, @NonNull TextView easInfoTitle) {
    this.rootView = rootView;
    this.easCralwerHintUnblocked = easCralwerHintUnblocked;
    this.easCrawler = easCrawler;
    this.easCrawlerHintContainer = easCrawlerHintContainer;
    this.easCrawlerHintPart1 = easCrawlerHintPart1;
    this.easCrawlerHintPart2 = easCrawlerHintPart2;
    this.easCrawlerHintPart3 = easCrawlerHintPart3;
    this.easCrawlerHintPart4 = easCrawlerHintPart4;
    this.easCrawlerHintPart5 = easCrawlerHintPart5;
    this.easCrawlerHintPart6 = easCrawlerHintPart6;
    this.easCurtain = easCurtain;
    this.easInfo = easInfo;
    this.easInfoDescription = easInfoDescription;
    this.easInfoIcon = easInfoIcon;
    this.easInfoTitle = easInfoTitle;
  }

  /**
   * Narrows ViewBinding's View return type, so callers get the FrameLayout without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so layout_ attributes on the eas_fragment root have
   * no parent to build layout params from.
   */
  @NonNull
  public static EasFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the inflated root rather than
    // parent, and that root is what bind needs. Passing parent only lets the root get layout
    // params generated from it.
    View root = inflater.inflate(R.layout.eas_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves all fourteen child views in a fixed order and builds the binding only once every one
   * of them is found.
   */
  @NonNull
  public static EasFragmentBinding bind(@NonNull View rootView) {
    // Always holds the id currently being looked up, so after a failed lookup breaks out of the
    // labelled block, it names the view that was missing.
    int id;
    // Any break leaves this block early and skips the return, so control reaches the end only
    // after every lookup has succeeded. Example: if eas_crawler is absent, the first lookup
    // succeeds, id is set to R.id.eas_crawler, its null check breaks, and the thrown message ends
    // with that id's resource name.
    missingId: {
      id = R.id.eas_cralwer_hint_unblocked;
      LinearLayout easCralwerHintUnblocked = ViewBindings.findChildViewById(rootView, id);
      if (easCralwerHintUnblocked == null) {
        break missingId;
      }

      id = R.id.eas_crawler;
      ScrollableTextView easCrawler = ViewBindings.findChildViewById(rootView, id);
      if (easCrawler == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_container;
      FrameLayout easCrawlerHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintContainer == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_part1;
      TextView easCrawlerHintPart1 = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintPart1 == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_part2;
      TextView easCrawlerHintPart2 = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintPart2 == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_part3;
      TextView easCrawlerHintPart3 = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintPart3 == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_part4;
      TextView easCrawlerHintPart4 = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintPart4 == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_part5;
      TextView easCrawlerHintPart5 = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintPart5 == null) {
        break missingId;
      }

      id = R.id.eas_crawler_hint_part6;
      TextView easCrawlerHintPart6 = ViewBindings.findChildViewById(rootView, id);
      if (easCrawlerHintPart6 == null) {
        break missingId;
      }

      id = R.id.eas_curtain;
      FrameLayout easCurtain = ViewBindings.findChildViewById(rootView, id);
      if (easCurtain == null) {
        break missingId;
      }

      id = R.id.eas_info;
      RelativeLayout easInfo = ViewBindings.findChildViewById(rootView, id);
      if (easInfo == null) {
        break missingId;
      }

      id = R.id.eas_info_description;
      TextView easInfoDescription = ViewBindings.findChildViewById(rootView, id);
      if (easInfoDescription == null) {
        break missingId;
      }

      id = R.id.eas_info_icon;
      TextView easInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (easInfoIcon == null) {
        break missingId;
      }

      id = R.id.eas_info_title;
      TextView easInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (easInfoTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a FrameLayout makes this line throw
      // ClassCastException, even though every lookup has already passed.
      return new EasFragmentBinding((FrameLayout) rootView, easCralwerHintUnblocked, easCrawler,
          easCrawlerHintContainer, easCrawlerHintPart1, easCrawlerHintPart2, easCrawlerHintPart3,
          easCrawlerHintPart4, easCrawlerHintPart5, easCrawlerHintPart6, easCurtain, easInfo,
          easInfoDescription, easInfoIcon, easInfoTitle);
    }
    // getResourceName turns the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing rather than by returning null, so callers can rely on
    // every field being non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
