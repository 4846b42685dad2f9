/*
 * Binds the details description layout, whose RelativeLayout root carries twenty-seven public view
 * references: text views, a channel logo image, linear holders and three FlowLayout lists. bind
 * checks twenty-six of them in field order and throws on the first one it cannot find. The one it
 * skips is detailsDescriptionHolder, which is the root itself. Only when every lookup succeeds
 * does the private constructor run. inflate produces the tree and passes it to the same bind, so
 * both paths share its checks and its exception.
 */
package com.vallenex.itvfusion.tv.yourtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.itvfusion.tv.yourtv.FlowLayout;
import com.vallenex.itvfusion.tv.yourtv.R;

public final class LbDetailsDescriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by lookup, unlike detailsDescriptionHolder, so it must be a RelativeLayout found under
   * the root.
   */
  @NonNull
  public final RelativeLayout detailsDescriptionContainer;

  /**
   * Refers to the same RelativeLayout as rootView, so changes made through either, such as
   * visibility or padding, affect the whole layout.
   */
  @NonNull
  public final RelativeLayout detailsDescriptionHolder;

  @NonNull
  public final TextView detailsErrorMessage;

  @NonNull
  public final TextView expireTime;

  @NonNull
  public final TextView lbDetailsDescriptionBody;

  @NonNull
  public final ImageView lbDetailsDescriptionChannelLogoIv;

  @NonNull
  public final TextView lbDetailsDescriptionChannelNumTv;

  @NonNull
  public final TextView lbDetailsDescriptionScheduleTimeTv;

  @NonNull
  public final TextView lbDetailsDescriptionSubtitle;

  @NonNull
  public final TextView lbDetailsDescriptionSubtitle2;

  /**
   * Declared as plain View, unlike the neighbouring text fields, so bind accepts any view class
   * under this id. Callers must cast before using text methods.
   */
  @NonNull
  public final View lbDetailsDescriptionTitle;

  @NonNull
  public final TextView lbPpvProgramPurchased;

  /**
   * Required like every other child. A layout variant without ll_details cannot be bound at all,
   * even if no caller uses this field.
   */
  @NonNull
  public final LinearLayout llDetails;

  @NonNull
  public final TextView protectedEpisodeIcon;

  @NonNull
  public final TextView tvDetailsCast;

  @NonNull
  public final LinearLayout tvDetailsCastHolder;

  /**
   * The cast, director and genre groups each pair a LinearLayout holder with a FlowLayout list.
   * bind checks that each exists somewhere under the root, but not that a list sits inside its
   * holder.
   */
  @NonNull
  public final FlowLayout tvDetailsCastList;

  /**
   * The four tag TextViews (cc, duration, hd and rating) are separate required children. bind does
   * not set their text or visibility, so they keep whatever the layout gives them.
   */
  @NonNull
  public final TextView tvDetailsCcTag;

  @NonNull
  public final TextView tvDetailsDirector;

  @NonNull
  public final LinearLayout tvDetailsDirectorHolder;

  @NonNull
  public final FlowLayout tvDetailsDirectorsList;

  @NonNull
  public final TextView tvDetailsDurationTag;

  @NonNull
  public final LinearLayout tvDetailsGenreHolder;

  @NonNull
  public final TextView tvDetailsGenreLabel;

  @NonNull
  public final FlowLayout tvDetailsGenreList;

  @NonNull
  public final TextView tvDetailsHdTag;

  @NonNull
  public final TextView tvDetailsRatingTag;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. It stores the
   * references as given, without further checks.
   */
  private LbDetailsDescriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout detailsDescriptionContainer,
      @NonNull RelativeLayout detailsDescriptionHolder, @NonNull TextView detailsErrorMessage,
      @NonNull TextView expireTime, @NonNull TextView lbDetailsDescriptionBody,
      @NonNull ImageView lbDetailsDescriptionChannelLogoIv,
      @NonNull TextView lbDetailsDescriptionChannelNumTv,
      @NonNull TextView lbDetailsDescriptionScheduleTimeTv,
      @NonNull TextView lbDetailsDescriptionSubtitle, @NonNull TextView lbDetailsDescriptionSubtitle2,
      @NonNull View lbDetailsDescriptionTitle, @NonNull TextView lbPpvProgramPurchased,
      @NonNull LinearLayout llDetails, @NonNull TextView protectedEpisodeIcon,
      @NonNull TextView tvDetailsCast, @NonNull LinearLayout tvDetailsCastHolder,
      @NonNull FlowLayout tvDetailsCastList, @NonNull TextView tvDetailsCcTag,
      @NonNull TextView tvDetailsDirector, @NonNull LinearLayout tvDetailsDirectorHolder,
      @NonNull FlowLayout tvDetailsDirectorsList, @NonNull TextView tvDetailsDurationTag,
      @NonNull LinearLayout tvDetailsGenreHolder, @NonNull TextView tvDetailsGenreLabel,
      @NonNull FlowLayout tvDetailsGenreList, @NonNull TextView tvDetailsHdTag,
      @NonNull TextView tvDetailsRatingTag) {
    this.rootView = rootView;
    this.detailsDescriptionContainer = detailsDescriptionContainer;
    this.detailsDescriptionHolder = detailsDescriptionHolder;
    this.detailsErrorMessage = detailsErrorMessage;
    this.expireTime = expireTime;
    this.lbDetailsDescriptionBody = lbDetailsDescriptionBody;
    this.lbDetailsDescriptionChannelLogoIv = lbDetailsDescriptionChannelLogoIv;
    this.lbDetailsDescriptionChannelNumTv = lbDetailsDescriptionChannelNumTv;
    this.lbDetailsDescriptionScheduleTimeTv = lbDetailsDescriptionScheduleTimeTv;
    this.lbDetailsDescriptionSubtitle = lbDetailsDescriptionSubtitle;
    this.lbDetailsDescriptionSubtitle2 = lbDetailsDescriptionSubtitle2;
    this.lbDetailsDescriptionTitle = lbDetailsDescriptionTitle;
    this.lbPpvProgramPurchased = lbPpvProgramPurchased;
    this.llDetails = llDetails;
    this.protectedEpisodeIcon = protectedEpisodeIcon;
    this.tvDetailsCast = tvDetailsCast;
    this.tvDetailsCastHolder = tvDetailsCastHolder;
    this.tvDetailsCastList = tvDetailsCastList;
    this.tvDetailsCcTag = tvDetailsCcTag;
    this.tvDetailsDirector = tvDetailsDirector;
    this.tvDetailsDirectorHolder = tvDetailsDirectorHolder;
    this.tvDetailsDirectorsList = tvDetailsDirectorsList;
    this.tvDetailsDurationTag = tvDetailsDurationTag;
    this.tvDetailsGenreHolder = tvDetailsGenreHolder;
    this.tvDetailsGenreLabel = tvDetailsGenreLabel;
    this.tvDetailsGenreList = tvDetailsGenreList;
    this.tvDetailsHdTag = tvDetailsHdTag;
    this.tvDetailsRatingTag = tvDetailsRatingTag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbDetailsDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout params for the root and the tree is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbDetailsDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and addView does the attaching. A true
    // attachToParent with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.lb_details_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbDetailsDescriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // With twenty-six lookups, the order matters for diagnosis, because the message names only the
    // first missing id. For example, a layout lacking both expire_time and tv_details_rating_tag
    // reports expire_time. Only after that is added does a second run report the rating tag.
    missingId: {
      // The container is checked first, so a tree with none of these ids reports
      // details_description_container.
      id = R.id.details_description_container;
      RelativeLayout detailsDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsDescriptionContainer == null) {
        break missingId;
      }

      // Taken from the root by cast and not searched, so it cannot trigger the missing-view
      // exception. A root of another type throws ClassCastException instead, after the container
      // lookup has already passed.
      RelativeLayout detailsDescriptionHolder = (RelativeLayout) rootView;

      id = R.id.details_error_message;
      TextView detailsErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (detailsErrorMessage == null) {
        break missingId;
      }

      id = R.id.expire_time;
      TextView expireTime = ViewBindings.findChildViewById(rootView, id);
      if (expireTime == null) {
        break missingId;
      }

      id = R.id.lb_details_description_body;
      TextView lbDetailsDescriptionBody = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionBody == null) {
        break missingId;
      }

      id = R.id.lb_details_description_channel_logo_iv;
      ImageView lbDetailsDescriptionChannelLogoIv = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionChannelLogoIv == null) {
        break missingId;
      }

      id = R.id.lb_details_description_channel_num_tv;
      TextView lbDetailsDescriptionChannelNumTv = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionChannelNumTv == null) {
        break missingId;
      }

      id = R.id.lb_details_description_schedule_time_tv;
      TextView lbDetailsDescriptionScheduleTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionScheduleTimeTv == null) {
        break missingId;
      }

      id = R.id.lb_details_description_subtitle;
      TextView lbDetailsDescriptionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionSubtitle == null) {
        break missingId;
      }

      id = R.id.lb_details_description_subtitle_2;
      TextView lbDetailsDescriptionSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionSubtitle2 == null) {
        break missingId;
      }

      id = R.id.lb_details_description_title;
      View lbDetailsDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (lbDetailsDescriptionTitle == null) {
        break missingId;
      }

      id = R.id.lb_ppv_program_purchased;
      TextView lbPpvProgramPurchased = ViewBindings.findChildViewById(rootView, id);
      if (lbPpvProgramPurchased == null) {
        break missingId;
      }

      id = R.id.ll_details;
      LinearLayout llDetails = ViewBindings.findChildViewById(rootView, id);
      if (llDetails == null) {
        break missingId;
      }

      id = R.id.protected_episode_icon;
      TextView protectedEpisodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (protectedEpisodeIcon == null) {
        break missingId;
      }

      id = R.id.tv_details_cast;
      TextView tvDetailsCast = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsCast == null) {
        break missingId;
      }

      id = R.id.tv_details_cast_holder;
      LinearLayout tvDetailsCastHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsCastHolder == null) {
        break missingId;
      }

      id = R.id.tv_details_cast_list;
      // The FlowLayout type is enforced only by the implicit cast on assignment. A view with this
      // id but another class throws ClassCastException rather than the missing-view exception.
      FlowLayout tvDetailsCastList = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsCastList == null) {
        break missingId;
      }

      id = R.id.tv_details_cc_tag;
      TextView tvDetailsCcTag = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsCcTag == null) {
        break missingId;
      }

      id = R.id.tv_details_director;
      TextView tvDetailsDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsDirector == null) {
        break missingId;
      }

      id = R.id.tv_details_director_holder;
      LinearLayout tvDetailsDirectorHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsDirectorHolder == null) {
        break missingId;
      }

      id = R.id.tv_details_directors_list;
      FlowLayout tvDetailsDirectorsList = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsDirectorsList == null) {
        break missingId;
      }

      id = R.id.tv_details_duration_tag;
      TextView tvDetailsDurationTag = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsDurationTag == null) {
        break missingId;
      }

      id = R.id.tv_details_genre_holder;
      LinearLayout tvDetailsGenreHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsGenreHolder == null) {
        break missingId;
      }

      id = R.id.tv_details_genre_label;
      TextView tvDetailsGenreLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsGenreLabel == null) {
        break missingId;
      }

      id = R.id.tv_details_genre_list;
      FlowLayout tvDetailsGenreList = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsGenreList == null) {
        break missingId;
      }

      id = R.id.tv_details_hd_tag;
      TextView tvDetailsHdTag = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsHdTag == null) {
        break missingId;
      }

      id = R.id.tv_details_rating_tag;
      // This is the last check; reaching the return means all twenty-six lookups succeeded.
      TextView tvDetailsRatingTag = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsRatingTag == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Many neighbours share the
      // TextView type, so swapping two would still compile and would bind the wrong views.
      return new LbDetailsDescriptionBinding((RelativeLayout) rootView, detailsDescriptionContainer,
          detailsDescriptionHolder, detailsErrorMessage, expireTime, lbDetailsDescriptionBody,
          lbDetailsDescriptionChannelLogoIv, lbDetailsDescriptionChannelNumTv,
          lbDetailsDescriptionScheduleTimeTv, lbDetailsDescriptionSubtitle,
          lbDetailsDescriptionSubtitle2, lbDetailsDescriptionTitle, lbPpvProgramPurchased, llDetails,
          protectedEpisodeIcon, tvDetailsCast, tvDetailsCastHolder, tvDetailsCastList,
          tvDetailsCcTag, tvDetailsDirector, tvDetailsDirectorHolder, tvDetailsDirectorsList,
          tvDetailsDurationTag, tvDetailsGenreHolder, tvDetailsGenreLabel, tvDetailsGenreList,
          tvDetailsHdTag, tvDetailsRatingTag);
    }
    // getResourceName turns the numeric id left by the last assignment into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
