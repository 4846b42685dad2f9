/*
 * Fills the details screen's description view from a CommonInfo and keeps the bound view holder
 * and item so later calls can redraw parts of that view in place. onBindDescription sets nearly
 * every field through setText, which hides a TextView whose text is empty, so a missing value
 * takes no space in the layout. The PPV error code and its content id, the error line flag and the
 * top space are kept in fields, so each bind applies them again, and each setter redraws its part
 * at once while a holder is bound. The channel logo loads asynchronously through logoPromise,
 * which is dropped on every rebind and on unbind.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Describes the content of the details screen (R.layout.lb_details_description): title, season
 * and episode, year, description, the channel and time slot of a programme, tags (duration,
 * rating, HD, CC, protected), when a rental ends, whether a PPV programme is bought, the genres
 * (each opens a search) and an error line (a failed PPV purchase, or content this device may not
 * play). Titles and descriptions of restricted content are hidden through the session's info
 * provider.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {
    private static final String TAG = "DetailsDescriptionPresenter";

    /** PPV purchase failures as the details screen reports them. */
    private static final int PPV_ERROR_UNKNOWN = 99992;
    private static final int PPV_ERROR_LIMIT_EXCEEDED = 99993;

    /**
     * Passed to the info provider's getGenresList on each bind; the genre chips show whatever list
     * it returns.
     */
    private static final int MAX_GENRES = 5;
    /** Search filter of the genre chips. */
    private static final String GENRE_SEARCH_FILTER = "genre";

    private final Context context;
    private ManagerHolder managers;

    /**
     * Holder and item of the last bind; the update methods below leave the view alone while
     * boundHolder is null.
     */
    private ViewHolder boundHolder;
    private CommonInfo boundItem;
    /**
     * Last PPV result set through setPpvErrorMsgVisibility, and the content id it belongs to; its
     * message shows only while the bound item has that same content id, so a code stored for other
     * content is kept but not shown.
     */
    private int ppvErrorCode;
    private String ppvErrorContentId;
    /**
     * Gate for the whole error line: while false the line stays hidden even when a PPV or platform
     * error applies.
     */
    private boolean errorMessageVisible;
    /**
     * -1 means no space was given yet, and applyContentTopSpace then leaves the layout's own top
     * padding untouched.
     */
    private int contentTopSpace = -1;

    /**
     * The pending logo load of the bound channel, or null; it is unsubscribed before a new load
     * starts and on unbind, so only the current channel's logo reaches logoCallback.
     */
    private Promise<ImagePromise.Result> logoPromise;
    private final Promise.UICallback<ImagePromise.Result> logoCallback;

    public DetailsDescriptionPresenter(Context context) {
        this.context = context;
        // Made once for the presenter's lifetime, because unsubscribe must get the same callback
        // instance that subscribe got.
        logoCallback = new Promise.UICallback<ImagePromise.Result>(context) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                // A logo arriving after the holder was unbound has no view to draw into, so it is
                // dropped.
                if (boundHolder == null) {
                    return;
                }
                ImageView logo = boundHolder.view.findViewById(R.id.lb_details_description_channel_logo_iv);
                // The result may carry a drawable or a bitmap; a non-null drawable is used first.
                if (result.drawable != null) {
                    logo.setImageDrawable(result.drawable);
                } else {
                    logo.setImageBitmap(result.bitmap);
                }
                // bindChannel hid the logo, so it becomes visible only once an image has arrived.
                logo.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onError(Exception e) {
                // A failed load leaves the logo hidden; nothing but a debug line is written.
                ItvLog.d(TAG, "No channel logo", e);
            }
        };
    }

    /**
     * The session's managers (info provider, PPV controller); set before the item is bound.
     */
    public void setManagersHolder(ManagerHolder managers) {
        this.managers = managers;
    }

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        // Any item that is not a CommonInfo fails here with a ClassCastException.
        CommonInfo info = (CommonInfo) item;
        // Remembered so the update methods can redraw parts of this same view later.
        boundHolder = vh;
        boundItem = info;
        View view = vh.view;
        // Null until setManagersHolder was called; each field that needs it then falls back to the
        // item's own value or to empty text, which hides that field.
        DetailedInfoProvider provider = getInfoProvider();

        vh.getTitle().setText(provider != null ? provider.getTitle(info) : PlaybackUtils.getTitle(info));
        vh.getSubtitle().setText(DetailedInfoProvider.getSeasonEpisodeFullTitle(context, info));
        setText(view, R.id.lb_details_description_subtitle_2, PlaybackUtils.getYear(info));
        vh.getBody().setText(provider != null ? provider.getDescription(info) : info.getDescription());

        bindChannel(view, info);
        // The time slot exists only for programmes; for other content the empty text hides the
        // view.
        setText(view, R.id.lb_details_description_schedule_time_tv,
                info instanceof TvProgram && provider != null ? provider.getFormattedTimingValue((TvProgram) info, true) : "");
        setText(view, R.id.tv_details_duration_tag, provider != null ? provider.getDuration(info) : "");
        setText(view, R.id.tv_details_rating_tag, info.getRating());
        // VideoDetails is asked first; a TvProgram is asked only when the item is not
        // VideoDetails, and any other type shows no HD tag.
        boolean hd = info instanceof VideoDetails ? ((VideoDetails) info).isHD()
                : info instanceof TvProgram && ((TvProgram) info).isHD();
        view.findViewById(R.id.tv_details_hd_tag).setVisibility(hd ? View.VISIBLE : View.GONE);
        boolean cc = info instanceof VideoDetails && ((VideoDetails) info).isCC();
        view.findViewById(R.id.tv_details_cc_tag).setVisibility(cc ? View.VISIBLE : View.GONE);
        // The shield is a glyph of the icon font, so the typeface is set together with the glyph;
        // the icon shows only for a protected recording.
        TextView protectedIcon = view.findViewById(R.id.protected_episode_icon);
        protectedIcon.setTypeface(TextDrawable.getIcoFont(context));
        protectedIcon.setText(IcoFont.PROTECTED_SHIELD);
        protectedIcon.setVisibility(info instanceof TvRecording && ((TvRecording) info).isProtected()
                ? View.VISIBLE : View.GONE);

        setText(view, R.id.expire_time, getRentExpiry(info));
        bindPpvStatus(view, info);
        bindGenres(view, info);
        // No credits are read for the details (cast and directors stay hidden).
        view.findViewById(R.id.tv_details_cast_holder).setVisibility(View.GONE);
        view.findViewById(R.id.tv_details_director_holder).setVisibility(View.GONE);
        bindErrorMessage(view, info);
        // Applied on every bind as well, so a newly bound view gets the stored top space and not
        // only the view that was bound when updateContentTopSpace was called.
        applyContentTopSpace(view);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Stops the logo load so its callback no longer writes into a view that is being unbound.
        if (logoPromise != null) {
            logoPromise.unsubscribe(logoCallback);
            logoPromise = null;
        }
        // Cleared only when it is the holder being unbound, so a newer bind is not lost when an
        // older holder is unbound after it.
        if (viewHolder == boundHolder) {
            boundHolder = null;
        }
        super.onUnbindViewHolder(viewHolder);
    }

    /**
     * Shows again whether the shown PPV programme is bought (after a purchase or a cancel).
     */
    public void updatePpvStatus(CommonInfo info) {
        // Redraws only when info is the same content as the bound item; a status change of other
        // content is ignored.
        if (boundHolder != null && info != null && boundItem != null && sameContent(boundItem, info)) {
            bindPpvStatus(boundHolder.view, info);
        }
    }

    /**
     * Records the result of a PPV purchase of the content: 99992 (the purchase failed) or 99993
     * (the purchase limit is reached) shows its message, 0 clears it.
     */
    public void setPpvErrorMsgVisibility(CommonInfo info, int errorCode) {
        // Stored even while no view is bound, so the next bind shows it.
        ppvErrorCode = errorCode;
        ppvErrorContentId = info != null ? info.getContentId() : null;
        if (boundHolder != null && boundItem != null) {
            // Redraws with the bound item rather than info, so the message appears only when info
            // had the bound item's content id.
            bindErrorMessage(boundHolder.view, boundItem);
        }
    }

    /**
     * Shows or hides the error line of the content (it shows only when the content has an error).
     */
    public void setErrorMessageVisibility(CommonInfo info, boolean visible) {
        errorMessageVisible = visible;
        if (boundHolder != null) {
            // A null info falls back to the bound item.
            bindErrorMessage(boundHolder.view, info != null ? info : boundItem);
        }
    }

    /**
     * The space above the description, in pixels (it changes with the state of the details row).
     */
    public void updateContentTopSpace(int pixels) {
        // Stored even while no view is bound, so the next bind applies it.
        contentTopSpace = pixels;
        if (boundHolder != null) {
            applyContentTopSpace(boundHolder.view);
        }
    }

    private void applyContentTopSpace(View view) {
        if (contentTopSpace < 0) {
            return;
        }
        View container = view.findViewById(R.id.details_description_container);
        if (container.getPaddingTop() != contentTopSpace) {
            // Only the top padding is replaced; left, right and bottom keep the values the
            // container already has.
            container.setPadding(container.getPaddingLeft(), contentTopSpace,
                    container.getPaddingRight(), container.getPaddingBottom());
        }
    }

    private DetailedInfoProvider getInfoProvider() {
        // Null while no managers were set; each caller treats null as having no provider.
        return managers != null ? managers.sessionData.getInfoProvider() : null;
    }

    private static boolean sameContent(CommonInfo a, CommonInfo b) {
        // Same content means the same object or an equal non-null content id; two different
        // objects whose ids are both null do not match.
        return a == b || (a.getContentId() != null && a.getContentId().equals(b.getContentId()));
    }

    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        // Null or empty text hides the view with GONE, which is how absent values drop out of the
        // screen.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindChannel(View view, CommonInfo info) {
        ImageView logo = view.findViewById(R.id.lb_details_description_channel_logo_iv);
        if (logoPromise != null) {
            logoPromise.unsubscribe(logoCallback);
            logoPromise = null;
        }
        // Cleared and hidden first so a reused view does not show the previous channel's logo
        // while the new one loads.
        logo.setImageDrawable(null);
        logo.setVisibility(View.GONE);
        // Only ItvTvAssetObject items have a channel here; for any other item the channel number
        // and logo stay hidden.
        TvChannel channel = info instanceof ItvTvAssetObject ? ((ItvTvAssetObject) info).getChannel() : null;
        setText(view, R.id.lb_details_description_channel_num_tv, channel != null ? channel.getChannelNumber() : "");
        if (channel != null) {
            logoPromise = UIUtils.makeImagePromise(channel, ImageUsage.CH_LOGO,
                    context.getResources().getDimensionPixelSize(R.dimen.details_channel_logo_width),
                    context.getResources().getDimensionPixelSize(R.dimen.details_channel_logo_height),
                    false, null, null, false);
            logoPromise.subscribe(logoCallback);
        }
    }

    private String getRentExpiry(CommonInfo info) {
        if (info instanceof Purchasable) {
            Purchasable purchasable = (Purchasable) info;
            long expiry = purchasable.getRentExpirationTs();
            // Shown only for a bought item whose rental ends after now; an expiry in the past, or
            // zero, gives empty text and hides the line. Example: an expiry one hour ahead is
            // formatted as a medium date with a short time and put into the details_rent_expires
            // string.
            if (purchasable.isPurchased() && expiry > System.currentTimeMillis()) {
                // The date and time are formatted for the device's default locale.
                String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(expiry));
                return context.getString(R.string.details_rent_expires, date);
            }
        }
        return "";
    }

    private void bindPpvStatus(View view, CommonInfo info) {
        Ppv ppv = managers != null ? managers.ppvController : null;
        // Without a PPV controller the item counts as not bought and the line is hidden.
        boolean purchased = ppv != null && ppv.getPpvItemStatus(info) == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED;
        setText(view, R.id.lb_ppv_program_purchased,
                purchased ? context.getString(R.string.epg_expanded_ppv_help_already_paid) : "");
    }

    private void bindGenres(View view, CommonInfo info) {
        DetailedInfoProvider provider = getInfoProvider();
        // Items that are not Genre, or a missing provider, give an empty list, which hides the
        // genre holder.
        List<String> genres = info instanceof Genre && provider != null
                ? provider.getGenresList((Genre) info, MAX_GENRES) : Collections.<String>emptyList();
        view.findViewById(R.id.tv_details_genre_holder).setVisibility(genres.isEmpty() ? View.GONE : View.VISIBLE);
        // A chip click opens a search with the chip's title and filter only when the context is a
        // SingleActivity; in any other context the click does nothing.
        TvUtils.generateChipsView(view.findViewById(R.id.tv_details_genre_list), genres, (title, searchFilter) -> {
            if (context instanceof SingleActivity) {
                ((SingleActivity) context).presentSearch(title, searchFilter);
            }
        }, GENRE_SEARCH_FILTER);
    }

    private void bindErrorMessage(View view, CommonInfo info) {
        String message = "";
        // A stored PPV error for this content outranks the platform check: once the code is
        // non-zero and the ids match, the platform message is never chosen, and a code other than
        // the two known ones gives empty text.
        if (info != null && ppvErrorCode != 0 && TextUtils.equals(ppvErrorContentId, info.getContentId())) {
            if (ppvErrorCode == PPV_ERROR_UNKNOWN) {
                message = context.getString(R.string.details_ppv_purchase_error);
            } else if (ppvErrorCode == PPV_ERROR_LIMIT_EXCEEDED) {
                message = context.getString(R.string.details_ppv_purchase_limit_exceeded);
            }
        } else if (info instanceof Playable && getInfoProvider() != null
                && getInfoProvider().isPlaybackPlatformDenied((Playable) info)) {
            message = context.getString(R.string.details_playback_platform_denied);
        }
        // The message is worked out even when the line is hidden; errorMessageVisible alone
        // decides whether it shows.
        setText(view, R.id.details_error_message, errorMessageVisible ? message : "");
    }
}
