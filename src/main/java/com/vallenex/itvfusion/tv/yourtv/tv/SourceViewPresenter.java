/*
 * Binds each source item into a channel card. bind sets the text and progress right away, while
 * the channel logo arrives through an image promise. Each view holder creates one logo callback
 * and reuses it across binds. unbind unsubscribes that callback and clears the logo, so a recycled
 * card stops getting the previous item's logo. The injected managers format the title, and the
 * injected fragile is handed to each logo callback.
 */
package com.vallenex.itvfusion.tv.yourtv.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Presents one source of a programme in the "Other ways to watch" row of the details screen
 * (R.layout.tv_channel_card_view): the logo, number and name of the channel that airs it, the
 * programme's title and time slot, and how far a running programme has got.
 */
public class SourceViewPresenter extends Presenter {
    private static final String TAG = "SourceViewPresenter";

    /**
     * Read at bind time for the info provider that formats the source's title.
     */
    private final ManagerHolder managers;
    /**
     * Given to each holder's logo callback when the holder is built.
     */
    private final Promise.Fragile fragile;

    public SourceViewPresenter(ManagerHolder managers, Promise.Fragile fragile) {
        this.managers = managers;
        this.fragile = fragile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_channel_card_view, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Fixed width from resources and height from content, so every card in the row has the
        // same width.
        params.width = parent.getResources().getDimensionPixelSize(R.dimen.source_card_width);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        // Focusable in both modes so the card can take focus, which drives the background
        // selection set up in the holder.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new SourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((SourceViewHolder) viewHolder).bind((CommonInfo) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((SourceViewHolder) viewHolder).unbind();
    }

    private class SourceViewHolder extends ViewHolder {
        private final TextView programName;
        private final ProgressBar progressBar;
        private final View background;
        private final ImageView channelLogo;
        private final TextView channelName;
        private final TextView channelNumber;
        /**
         * Logo size in pixels, used both for the logo view's layout and as the size requested from
         * the image promise.
         */
        private final int logoWidth;
        private final int logoHeight;

        /**
         * Promise of the logo now bound; null after unbind, and not replaced when a source has no
         * channel.
         */
        private Promise<ImagePromise.Result> logoPromise;
        /**
         * One callback per holder, so unbind can remove exactly the subscription bind made.
         */
        private final Promise.UICallback<ImagePromise.Result> logoCallback;

        SourceViewHolder(View view) {
            super(view);
            programName = view.findViewById(R.id.chanel_program_name);
            progressBar = view.findViewById(R.id.channel_card_progress_bar);
            background = view.findViewById(R.id.channel_item_background);
            channelLogo = view.findViewById(R.id.channel_logo);
            channelName = view.findViewById(R.id.channel_name);
            channelNumber = view.findViewById(R.id.tv_channel_number);
            logoWidth = view.getResources().getDimensionPixelSize(R.dimen.source_card_logo_width);
            logoHeight = view.getResources().getDimensionPixelSize(R.dimen.source_card_logo_height);
            ViewGroup.LayoutParams logoParams = channelLogo.getLayoutParams();
            logoParams.width = logoWidth;
            logoParams.height = logoHeight;
            channelLogo.setLayoutParams(logoParams);

            // The card background follows focus.
            background.setSelected(false);
            view.setOnFocusChangeListener((v, hasFocus) -> background.setSelected(hasFocus));

            logoCallback = new Promise.UICallback<ImagePromise.Result>(fragile) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    // The drawable wins when it is set; otherwise the bitmap is shown.
                    if (result.drawable != null) {
                        channelLogo.setImageDrawable(result.drawable);
                    } else {
                        channelLogo.setImageBitmap(result.bitmap);
                    }
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.d(TAG, "No channel logo", e);
                }
            };
        }

        void bind(CommonInfo source) {
            String title = managers.sessionData.getInfoProvider().getTitle(source);
            String slot = PlaybackUtils.getSubtitle(source);
            // For example, a title T with a slot S gives "T\nS", and an empty slot gives just "T".
            programName.setText(slot.isEmpty() ? title : title + "\n" + slot);

            int max = PlaybackUtils.getMaxProgressValue(source);
            // Progress is read at the wall-clock time of binding and passed through
            // PadinPadoutHelper before it is compared with max.
            int current = PadinPadoutHelper.getPositionForProgress(source, PlaybackUtils.getCurrentProgressValue(source, System.currentTimeMillis()));
            // Only a programme strictly under way shows a bar. With max 3600, current values of 0
            // or 3600 hide it, while 1800 shows it half full.
            boolean running = max > 0 && current > 0 && current < max;
            // Max and progress are set only when the bar shows; a hidden bar keeps its old values.
            if (running) {
                progressBar.setMax(max);
                progressBar.setProgress(current);
            }
            progressBar.setVisibility(running ? View.VISIBLE : View.GONE);

            // Only ItvTvAssetObject sources carry a channel; other sources get blank channel text
            // and no logo.
            TvChannel channel = source instanceof ItvTvAssetObject ? ((ItvTvAssetObject) source).getChannel() : null;
            // Cleared first, so a recycled card shows no old logo while the new one loads.
            channelLogo.setImageDrawable(null);
            if (channel != null) {
                channelName.setText(channel.getTitle());
                channelNumber.setText(channel.getChannelNumber());
                // Requested at the same pixel size the logo view was given in the constructor.
                logoPromise = UIUtils.makeImagePromise(channel, ImageUsage.CH_LOGO, logoWidth, logoHeight,
                        true, null, null, false);
                // Recurring, so each delivery of the promise reaches logoCallback until unbind
                // removes it.
                logoPromise.subscribeRecurring(logoCallback);
            } else {
                channelName.setText("");
                channelNumber.setText("");
            }
        }

        void unbind() {
            if (logoPromise != null) {
                // Removes this holder's callback, so a logo that arrives later no longer reaches
                // this card.
                logoPromise.unsubscribe(logoCallback);
                logoPromise = null;
            }
            channelLogo.setImageDrawable(null);
        }
    }
}
