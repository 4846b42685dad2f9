/*
 * Holds typed references to the views of the keypad channel switch layout: a channel list, a
 * channel number text and the KeypadChannelSwitchView at its root. Callers either inflate the
 * layout, which passes the new tree to bind, or bind an existing tree directly. bind checks each
 * required child before the private constructor stores it, so a binding object never holds a
 * missing view.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.KeypadChannelSwitchView;

public final class KeypadChannelSwitchBinding implements ViewBinding {
  @NonNull
  private final KeypadChannelSwitchView rootView;

  @NonNull
  public final ListView channelList;

  @NonNull
  public final TextView channelNumber;

  /**
   * Same object as rootView, because bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final KeypadChannelSwitchView sceneTransitionCommon;

  private KeypadChannelSwitchBinding(@NonNull KeypadChannelSwitchView rootView,
      @NonNull ListView channelList, @NonNull TextView channelNumber,
      @NonNull KeypadChannelSwitchView sceneTransitionCommon) {
    this.rootView = rootView;
    this.channelList = channelList;
    this.channelNumber = channelNumber;
    this.sceneTransitionCommon = sceneTransitionCommon;
  }

  @Override
  @NonNull
  public KeypadChannelSwitchView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadChannelSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeypadChannelSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching layout params, while attaching is left to
    // addView below. If attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.keypad_channel_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadChannelSwitchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the first missing child. For
      // example, if channel_list is found but channel_number is not, the exception reports
      // channel_number.
      id = R.id.channel_list;
      ListView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      id = R.id.channel_number;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      // A root of any other class fails here with ClassCastException, not with the missing-view
      // exception.
      KeypadChannelSwitchView sceneTransitionCommon = (KeypadChannelSwitchView) rootView;

      return new KeypadChannelSwitchBinding((KeypadChannelSwitchView) rootView, channelList,
          channelNumber, sceneTransitionCommon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
