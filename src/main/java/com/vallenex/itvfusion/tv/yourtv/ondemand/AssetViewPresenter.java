/*
 * Shows CommonInfo items as AssetCardView cards in a Leanback row. onCreateViewHolder builds a
 * card sized by ImageCardViewImageDimensions. onBindViewHolder passes the item, the presenter's
 * tag filters, style and progress flag to AssetViewHolder.bind, which starts a poster image
 * promise and fills in titles, channel number and progress bar. When the image result is missing
 * or default on a non-superhero card, the poster callback shows a fallback title or a default TV
 * layout, whose channel logo comes from a second promise. onUnbindViewHolder and the start of bind
 * cancel both promises, so a recycled holder stops listening for its previous item.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvPageAd;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.AssetCardView;

import java.util.Collection;
import java.util.Collections;

public class AssetViewPresenter extends Presenter {
    private static final String TAG = "AssetViewPresenter";

    /**
     * Used when no theme is given, and always by the three-argument ImageCardViewImageDimensions
     * constructor.
     */
    public static final int DEFAULT_IMAGECARDVIEW_THEME = R.style.AppTheme;

    /**
     * Handed to every UICallback the holders create, so image callbacks are tied to its lifetime.
     */
    private final Promise.Fragile mFragile;
    private final ImageCardViewImageDimensions mImageDimens;

    /**
     * Set only by the constructors that take isChannel. When true, bind casts every item to
     * TvChannel, and the poster callback leaves the scale type unchanged when a drawable arrives.
     */
    private boolean mIsChannel;
    private ImageView.ScaleType mMainImageScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Read when a card is created and by useStripeMetadataVisibility, so the setter must run
     * before either one to have any effect.
     */
    private boolean isGridOfPosters = false;
    private boolean isProgressbarVisible = true;
    /**
     * VERTICAL and MEDIUM remain the values whenever a constructor gets a null style.
     */
    private int itemStyle = StripeStyle.VERTICAL;
    private int posterScaling = StripeStyle.MEDIUM;

    /**
     * Passed both to each new holder, which keeps them for channel-logo requests, and to every
     * bind for poster requests.
     */
    private Collection<String> imageTagsMandatory = Collections.emptySet();
    private Collection<String> imageTagsOptional = Collections.emptySet();
    private int metadataVisibility = StripeStyle.METADATA_VISIBLE_ON_FOCUS;

    /**
     * Creates an AssetViewPresenter with the default card theme and
     * {@link ImageView.ScaleType#FIT_CENTER} scaling.
     *
     * @param fragile see {@link Promise.Fragile}.
     */
    public AssetViewPresenter(Promise.Fragile fragile) {
        // A null style keeps the field defaults for item style, scaling, tags and progress bar.
        this(fragile, AndroidTvApp.getInstance(), DEFAULT_IMAGECARDVIEW_THEME, null);
    }

    public AssetViewPresenter(Promise.Fragile fragile, Context context, int cardThemeResId,
            StripeStyle style) {
        this(fragile, context, cardThemeResId, ImageView.ScaleType.FIT_CENTER, style);
    }

    private AssetViewPresenter(Promise.Fragile fragile, Context context, int cardThemeResId,
            ImageView.ScaleType imageScaleType, StripeStyle style) {
        this(fragile, context, cardThemeResId, imageScaleType,
                StripeStyle.METADATA_VISIBLE_ON_FOCUS, style);
    }

    /**
     * Metadata visibility comes from the parameter and not from style.metadataVisibility, unlike
     * the constructor that takes isChannel and a style. mIsChannel stays false here.
     */
    public AssetViewPresenter(Promise.Fragile fragile, Context context, int cardThemeResId,
            ImageView.ScaleType imageScaleType, int metaDataVisibilityFlags, StripeStyle style) {
        if (style != null) {
            itemStyle = style.itemStyle;
            posterScaling = style.posterScaling;
            // Null tag collections become empty sets, so promise creation always gets a
            // collection.
            imageTagsMandatory = style.imageTagsMandatory != null ? style.imageTagsMandatory : Collections.emptySet();
            imageTagsOptional = style.imageTagsOptional != null ? style.imageTagsOptional : Collections.emptySet();
            isProgressbarVisible = style.isProgressBarVisible();
        }

        // Built after the style fields are copied because the card size depends on itemStyle and
        // posterScaling.
        mImageDimens = new ImageCardViewImageDimensions(context, cardThemeResId, itemStyle,
                posterScaling);
        mMainImageScaleType = imageScaleType;
        mFragile = fragile;
        metadataVisibility = metaDataVisibilityFlags;

    }

    public void setIsGridOfPosters(boolean isGridOfPosters) {
        this.isGridOfPosters = isGridOfPosters;
    }

    /**
     * Only lowers ALWAYS to ON_FOCUS, and only for a grid of posters when the stripe setting is
     * not used. It never raises visibility, and it affects only cards created after the call.
     */
    public void useStripeMetadataVisibility(boolean useStripeVisibility) {
        if (isGridOfPosters &&
                !useStripeVisibility &&
                metadataVisibility == StripeStyle.METADATA_VISIBLE_ALWAYS) {
            metadataVisibility = StripeStyle.METADATA_VISIBLE_ON_FOCUS;
        }
    }

    /**
     * Channel presenters use the themeless dimensions, which request a square bitmap, and CENTER
     * scaling. Other presenters use the default theme with a bitmap as large as the image view.
     * Tags stay empty and metadata shows on focus.
     */
    public AssetViewPresenter(Promise.Fragile fragile, boolean isChannel) {
        if (isChannel) {
            mImageDimens = new ImageCardViewImageDimensions(AndroidTvApp.getInstance(),
                    StripeStyle.VERTICAL,
                    StripeStyle.MEDIUM);
            mMainImageScaleType = ImageView.ScaleType.CENTER;
        } else {
            mImageDimens = new ImageCardViewImageDimensions(AndroidTvApp.getInstance(),
                    DEFAULT_IMAGECARDVIEW_THEME,
                    StripeStyle.VERTICAL,
                    StripeStyle.MEDIUM
);
            mMainImageScaleType = ImageView.ScaleType.FIT_CENTER;
        }
        mFragile = fragile;
        mIsChannel = isChannel;
    }

    public AssetViewPresenter(Promise.Fragile fragile, boolean isChannel, StripeStyle style) {

        if (style == null) {
            // A null style falls back to the shared default style, so every field below is read
            // from a non-null object.
            style = StripeStyle.DEFUALT_STYLE;
        }
        metadataVisibility = style.metadataVisibility;
        itemStyle = style.itemStyle;
        posterScaling = style.posterScaling;

        imageTagsMandatory = style.imageTagsMandatory != null ? style.imageTagsMandatory : Collections.<String>emptySet();
        imageTagsOptional = style.imageTagsOptional != null ? style.imageTagsOptional : Collections.<String>emptySet();
        isProgressbarVisible = style.isProgressBarVisible();

        if (isChannel) {
            mImageDimens = new ImageCardViewImageDimensions(AndroidTvApp.getInstance(),
                    style.itemStyle,
                    style.posterScaling);
            mMainImageScaleType = ImageView.ScaleType.CENTER;
        } else {
            mImageDimens = new ImageCardViewImageDimensions(AndroidTvApp.getInstance(),
                    DEFAULT_IMAGECARDVIEW_THEME,
                    style.itemStyle,
                    style.posterScaling
                    );
            mMainImageScaleType = ImageView.ScaleType.FIT_CENTER;
        }
        mFragile = fragile;
        mIsChannel = isChannel;
    }

    /**
     * Stored as given, with no null replacement. New values reach poster requests at the next
     * bind, but channel-logo requests keep the collections captured when each holder was created.
     */
    public void setImageTagsMandatory(Collection<String> imageTagsMandatory) {
        this.imageTagsMandatory = imageTagsMandatory;
    }

    public void setImageTagsOptional(Collection<String> imageTagsOptional) {
        this.imageTagsOptional = imageTagsOptional;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The card gets the themed context and the presenter's current grid, metadata and style
        // settings. Later setter calls do not change cards that already exist.
        AssetCardView cardView = new AssetCardView(mImageDimens.getContext(), isGridOfPosters, metadataVisibility, itemStyle, posterScaling);

        ImageView imageView = cardView.getMainImageView();
        imageView.setMaxWidth(mImageDimens.getImageViewWidth());
        imageView.setMaxHeight(mImageDimens.getImageViewHeight());
        // With adjustViewBounds off, the view keeps the bounds set in bind instead of resizing to
        // the image's aspect ratio. The scale type set here is only a starting value that the
        // poster callback may replace for each image.
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(mMainImageScaleType);

        cardView.setInfoVisibility(View.VISIBLE);

        return new AssetViewHolder(cardView, mFragile, mImageDimens, mMainImageScaleType, mIsChannel, itemStyle, posterScaling, imageTagsMandatory, imageTagsOptional);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        AssetViewHolder holder = (AssetViewHolder) viewHolder;
        // The item must be a CommonInfo, or the cast fails. The tag collections passed here are
        // the presenter's current ones.
        holder.bind((CommonInfo) item, imageTagsMandatory, imageTagsOptional, itemStyle, isProgressbarVisible);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        AssetViewHolder holder = (AssetViewHolder) viewHolder;
        holder.unbind();
    }

    /**
     * Holds one card and the two image callbacks it reuses across binds. Style values and tags are
     * captured at creation and used by the default TV layout.
     */
    private static class AssetViewHolder extends ViewHolder {

        private final AssetCardView imageCardView;
        private final Promise.Fragile mFragile;
        private final ImageCardViewImageDimensions mImageDimens;

        public AssetViewHolder(View view, Promise.Fragile fragile, ImageCardViewImageDimensions imageDimens, ImageView.ScaleType imageScaleType, boolean isChannel, int itemStyle, int posterScaling, Collection<String> imageTagsMandatory, Collection<String> imageTagsOptional) {
            super(view);
            imageCardView = (AssetCardView) view;
            mFragile = fragile;
            mImageDimens = imageDimens;
            mScaleType = imageScaleType;
            mIsChannel = isChannel;
            mItemStyle = itemStyle;
            mPosterScaling = posterScaling;
            mImageTagsMandatory = imageTagsMandatory;
            mImageTagsOptional = imageTagsOptional;

            // Created once per holder and resubscribed on every bind. It renders the poster, then
            // decides whether fallback content is needed.
            mPosterCallback = new Promise.UICallback<ImagePromise.Result>(mFragile) {

                @Override
                protected void onArrival(ImagePromise.Result result) {

                    // A drawable is stretched with FIT_XY for non-channel cards, and the
                    // transparent background hides the placeholder colour set in bind. Channel
                    // cards keep their current scale type.
                    if (result.drawable != null) {
                        imageCardView.setMainImage(result.drawable);
                        if (!mIsChannel) {
                            imageCardView.setMainImageScaleType(ImageView.ScaleType.FIT_XY);
                            imageCardView.getMainImageView().setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                        }
                    } else if (result.bitmap != null) {
                        Bitmap bitmap = result.bitmap;
                        int imageViewWidth = mImageDimens.getImageViewWidth();
                        int imageViewHeight = mImageDimens.getImageViewHeight();
                        // Resets to the presenter's scale type on each image so a crop chosen for
                        // an earlier item does not carry over.
                        mScaleType = imageScaleType;

                        // crop when the bitmap is noticeably smaller than the image view
                        if (!result.builder.isStackOfPosters()
                                && (ImageUtils.isSideLowerWithPercentage(bitmap.getWidth(), imageViewWidth)
                                || ImageUtils.isSideLowerWithPercentage(bitmap.getHeight(), imageViewHeight))) {
                            // Stacks of posters are never cropped, since cropping would cut off
                            // the stacked layers.
                            mScaleType = ImageView.ScaleType.CENTER_CROP;
                        }

                        if (!mIsChannel) {
                            imageCardView.getMainImageView().setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                        }
                        imageCardView.setMainImageScaleType(mScaleType);
                        imageCardView.setMainImage(bitmap);
                    }
                    // Runs after either branch, including a result with neither a drawable nor a
                    // bitmap.
                    onImage(result);
                }

                @Override
                protected void onError(Exception error) {
                    // Treated as having no image, so the fallback content appears unless the card
                    // is a superhero card.
                    onImage(null);
                }

                private void onImage(ImagePromise.Result result) {

                    // The bound item is read back from the card's tag, which bind sets before
                    // subscribing.
                    CommonInfo commonInfo = (CommonInfo) imageCardView.getTag();

                    // Fallback shows when the result is null or default and the card is not a
                    // superhero card. For example, an error on a normal card gives true, a
                    // non-default image gives false, and a superhero card always gives false.
                    boolean showDefaultData = !(result != null && !result.isDefault || isSuperHero());
                    if (showDefaultData) {
                        // show fallback data
                        if (commonInfo.getType().equals(ItvObjectType.TV_SCHEDULE) && !commonInfo.isRestricted()) {
                            showDefaultTvView(commonInfo);
                        } else {
                            String title;
                            // Channels show their call sign, restricted programs show the
                            // localised restricted text, and all other items show their title.
                            if (commonInfo instanceof TvChannel) {
                                title = ((TvChannel) commonInfo).getCallSign();
                            } else {
                                if (commonInfo instanceof TvProgram && commonInfo.isRestricted()) {
                                    title = getContext().getString(R.string.restricted);
                                } else {
                                    title = commonInfo.getTitle();
                                }
                            }
                            imageCardView.getFallBackTitleView().setText(title);
                            imageCardView.getFallBackTitleView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Both fallback views are hidden so they do not cover a real image.
                        imageCardView.getFallBackTitleView().setVisibility(View.GONE);
                        imageCardView.getTvContentDefaultLayout().setVisibility(View.GONE);
                    }
                }

                private void showDefaultTvView(CommonInfo commonInfo) {
                    // Text sizes and padding follow the posterScaling and itemStyle captured when
                    // the holder was created.
                    imageCardView.getTvContentDefaultTitle()
                            .setTextSize(LayoutUtils.getDefaultTvContentTitleTextSize(posterScaling, getContext()));
                    imageCardView.getTvContentDefaultSubtitle()
                            .setTextSize(LayoutUtils.getDefaultTvContentSubTitleTextSize(posterScaling, getContext()));
                    imageCardView.getTvContentDefaultCallSign()
                            .setTextSize(LayoutUtils.getDefaultTvContentTitleTextSize(posterScaling, getContext()));

                    int paddingTopDownHorizontal = LayoutUtils.getDefaultTvContentVerticalPadding(posterScaling, itemStyle, getContext());
                    int paddingLeftRight = LayoutUtils.getDefaultTvContentHorizontalPadding(posterScaling, getContext());
                    imageCardView.getTvContentDefaultLayout()
                            .setPadding(paddingLeftRight, paddingTopDownHorizontal,
                                    paddingLeftRight, paddingTopDownHorizontal);

                    imageCardView.setTvContentDefaultTitle(PlaybackUtils.getTitle(commonInfo));
                    imageCardView.setTvContentDefaultSubtitle(PlaybackUtils.getRegularStripeSubtitle(commonInfo, itemStyle == StripeStyle.HORIZONTAL));

                    // Assumes every TV_SCHEDULE item is a TvProgram; any other class fails this
                    // cast.
                    TvProgram tvProgram = (TvProgram) commonInfo;
                    TvChannel channel = tvProgram.getChannel();
                    // With no channel, no logo is requested and the call sign is left as it is.
                    if (channel != null) {
                        int imageSize = LayoutUtils.getDefaultTvContentImageSize(posterScaling, getContext());
                        // Requests a square logo sized for the current scaling, with the
                        // creation-time tags and stacks of posters disabled.
                        liveFallBackChannelImagePromise = UIUtils.makeImagePromise(
                                channel,
                                ImageUsage.CH_LOGO,
                                imageSize,
                                imageSize,
                                true,
                                imageTagsMandatory,
                                imageTagsOptional,
                                false
                        );
                        // Kept in a field so unsubscribe can cancel it when the card is rebound or
                        // unbound.
                        liveFallBackChannelImagePromise.subscribeRecurring(AssetViewHolder.this.liveFallBackChannelCallback);
                        imageCardView.setTvContentDefaultCallSign(channel.getCallSign());
                    }
                    imageCardView.getTvContentDefaultLayout().setVisibility(View.VISIBLE);
                }
            };

            // Swaps between logo and call sign: a bitmap shows the logo, while an error or missing
            // bitmap shows the call sign text.
            liveFallBackChannelCallback = new Promise.UICallback<ImagePromise.Result>(mFragile) {

                @Override
                protected void onArrival(ImagePromise.Result result) {
                    if (result.bitmap != null) {
                        imageCardView.getTvContentDefaultChannelImage().setImageBitmap(result.bitmap);
                        imageCardView.getTvContentDefaultCallSign().setVisibility(View.GONE);
                        imageCardView.getTvContentDefaultChannelImage().setVisibility(View.VISIBLE);
                    }
                    onDefaultChannel(result);
                }

                @Override
                protected void onError(Exception error) {
                    onDefaultChannel(null);
                }

                private void onDefaultChannel(ImagePromise.Result result) {
                    // Handles both the error path (null) and an arrival without a bitmap.
                    if (result == null || result.bitmap == null) {
                        imageCardView.getTvContentDefaultChannelImage().setVisibility(View.GONE);
                        imageCardView.getTvContentDefaultCallSign().setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        /**
         * Non-null only while subscribed; unsubscribe sets it back to null.
         */
        private Promise<ImagePromise.Result> posterPromise;
        /**
         * Last scale type chosen in the bitmap path of the poster callback.
         */
        private ImageView.ScaleType mScaleType;
        private boolean mIsChannel;
        private int mItemStyle;
        private int mPosterScaling;
        private Collection<String> mImageTagsMandatory;
        private Collection<String> mImageTagsOptional;

        boolean allowStackOfPosters() {
            // Delegates to the static theme check, so superhero and advertising themes block
            // stacks.
            return AssetViewPresenter.allowStackOfPosters(mImageDimens.mCardThemeResId);
        }

        private boolean isSuperHero() {
            // Only SuperheroCardTheme counts here; AdvertisingCardTheme shares the sizing but not
            // the mirror height or the hidden metadata.
            return R.style.SuperheroCardTheme == mImageDimens.mCardThemeResId;
        }

        final private Promise.Callback<ImagePromise.Result> mPosterCallback;

        private Promise<ImagePromise.Result> liveFallBackChannelImagePromise;
        final private Promise.Callback<ImagePromise.Result> liveFallBackChannelCallback;

        void bind(CommonInfo commonInfo, Collection<String> imageTagsMandatory, Collection<String> imageTagsOptional, int itemStyle, boolean isProgressbarVisible) {
            // Drops any promise from a previous item before this item's requests start.
            unsubscribe();

            // The callbacks read the item from this tag, so it must be set before a promise is
            // subscribed.
            imageCardView.setTag(commonInfo);

            setWidth(imageCardView.getContainer(), mImageDimens.getImageViewWidth());
            if (isSuperHero()) {
                // Superhero containers are taller by the mirror gradient height. For example, a
                // 400 px image with an 80 px mirror gives a 480 px container.
                int heightSuperHero = mImageDimens.getImageViewHeight() + imageCardView.getResources().getDimensionPixelSize(R.dimen.superhero_gradient_mirror_height);
                setHeight(imageCardView.getContainer(), heightSuperHero);
            }

            setWidth(imageCardView.getMainImageView(), mImageDimens.getImageViewWidth());
            setHeight(imageCardView.getMainImageView(), mImageDimens.getImageViewHeight());

            // The placeholder colour shows until an image arrives; the callbacks make it
            // transparent for non-channel cards.
            imageCardView.getMainImageView().setBackgroundColor(mImageDimens.mDefaultPosterColor);

            if (commonInfo instanceof AppLibraryItem) {
                AppLibraryItem libraryItem = (AppLibraryItem) commonInfo;
                // Library items load a fixed image URL and are titled with their "eng" name.
                posterPromise = ImagePromise.forURL(libraryItem.getImage().getUrl());
                imageCardView.setTitleText(libraryItem.getName("eng"));
            } else if (commonInfo instanceof ItvPageAd) {
                // Advertising images are requested at the bitmap size, and no title or content
                // text is set.
                String advertisingUrl = ((ItvPageAd) commonInfo).getImageUrl(mImageDimens.getBitmapWidth(), mImageDimens.getBitmapHeight());
                posterPromise = ImagePromise.forURL(advertisingUrl);
            } else if (commonInfo instanceof StripeItem) {
                StripeItem stripeItem = (StripeItem) commonInfo;
                final String imageUrl = stripeItem.getImageUrl(mImageDimens.getBitmapWidth(), mImageDimens.getBitmapHeight());
                posterPromise = ImagePromise.forURL(imageUrl);
                imageCardView.setTitleText(stripeItem.getTitle());
            } else {
                // General items choose the image usage from horizontal or vertical style. They
                // allow a stack of posters only when both the theme and the item type permit it.
                posterPromise = UIUtils.makeImagePromise(
                        commonInfo,
                        UIUtils.getImageUsage(commonInfo, itemStyle == StripeStyle.HORIZONTAL),
                        mImageDimens.getBitmapWidth(),
                        mImageDimens.getBitmapHeight(),
                        true,
                        imageTagsMandatory, imageTagsOptional,
                        allowStackOfPosters() && commonInfo.getType().isStackOfPosters()
                );
                imageCardView.setTitleText(PlaybackUtils.getTitle(commonInfo));
                imageCardView.setContentText(PlaybackUtils.getSubtitle(commonInfo));
            }
            // A recurring subscription can deliver more than once, and stays until unsubscribe
            // removes it.
            posterPromise.subscribeRecurring(mPosterCallback);

            // reset views state
            imageCardView.showSeeAllText(false);

            if (isSuperHero()) {
                // Superhero cards hide metadata and reserve bottom space equal to the mirror
                // gradient height.
                imageCardView.getMetadataContainer().setVisibility(View.GONE);
                imageCardView.setShowBottomSpace(true);
                imageCardView.setBottomSpacingHeight(imageCardView.getResources().getDimensionPixelSize(R.dimen.superhero_gradient_mirror_height));
            }

            if (mIsChannel) {
                // A channel presenter assumes every item is a TvChannel.
                TvChannel channel = (TvChannel) commonInfo;
                imageCardView.setChannelNumber(channel.getChannelNumber());
            }

            // Hidden first so a recycled card shows progress only if this item qualifies below.
            imageCardView.showProgressBar(false);
            if (isProgressbarVisible) {
                final long now = System.currentTimeMillis();
                final Context context = mImageDimens.getContext();
                int position = 0;
                Drawable progressBarDrawable = null;
                // For single recordings, position starts at 0 and is set only while the recording
                // is in progress, which also selects the recording drawable.
                if (commonInfo.getType() == ItvObjectType.SINGLE_RECORDING) {
                    if (PlaybackUtils.isRecordingInProgress(commonInfo, now)) {
                        final RecAsset recAsset = (RecAsset) commonInfo;
                        position = PlaybackUtils.getActiveRecordingProgressValue(recAsset, now);
                        progressBarDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.asset_card_recording_progress_bar, context.getTheme());
                    }
                } else {
                    // Other items use the live drawable only for a currently running TvProgram,
                    // but always compute their current progress.
                    if (commonInfo instanceof TvProgram) {
                        TvProgram program = (TvProgram) commonInfo;
                        if (program.isCurrentlyRunning()) {
                            progressBarDrawable = TvUtils.getLiveProgressColor(context);
                        }
                    }
                    position = PlaybackUtils.getCurrentProgressValue(commonInfo, now);
                }
                final int max = PlaybackUtils.getMaxProgressValue(commonInfo);
                // Position is adjusted for pad-in and pad-out before the test, so only a positive
                // adjusted value shows the bar.
                position = PadinPadoutHelper.getPositionForProgress(commonInfo, position);
                if (position > 0) {
                    // Falls back to the generic progress drawable when no recording or live
                    // drawable was chosen.
                    if (progressBarDrawable == null) {
                        progressBarDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.asset_card_progress_bar, context.getTheme());
                    }
                    imageCardView.showProgressBar(true);
                    imageCardView.setProgressBarDrawable(progressBarDrawable);
                    // Max and position go through the same rounding so the bar's ratio stays
                    // consistent.
                    imageCardView.setProgressBarMax(DetailedInfoProvider.roundProgressDuration(max));
                    imageCardView.setProgressBarProgress(DetailedInfoProvider.roundProgressDuration(position));
                }
            }
        }

        /**
         * Clears everything bind and the callbacks may have set, so the recycled card shows
         * nothing from this item, then cancels the promises.
         */
        void unbind() {
            final AssetCardView view = (AssetCardView) this.view;
            view.setMainImage((Drawable) null);
            view.setTitleText(null);
            view.setContentText(null);
            view.setProgressBarProgress(0);
            view.setProgressBarMax(0);
            view.showProgressBar(false);
            view.setChannelNumber(null);
            view.setShowBottomSpace(false);

            view.setTvContentDefaultTitle(null);
            view.setTvContentDefaultSubtitle(null);
            view.setTvContentDefaultCallSign(null);
            view.setTvContentDefaultChannelImage(null);
            view.getTvContentDefaultLayout().setVisibility(View.GONE);
            view.getFallBackTitleView().setVisibility(View.GONE);

            unsubscribe();
        }

        /**
         * Cancels and detaches each promise, then sets its field to null so repeated calls do
         * nothing.
         */
        private void unsubscribe() {
            if (posterPromise != null) {
                posterPromise.cancel();
                posterPromise.unsubscribe(mPosterCallback);
                posterPromise = null;
            }
            if (liveFallBackChannelImagePromise != null) {
                liveFallBackChannelImagePromise.cancel();
                liveFallBackChannelImagePromise.unsubscribe(liveFallBackChannelCallback);
                liveFallBackChannelImagePromise = null;
            }
        }

        /**
         * Changes the view's existing layout params, which must not be null, and reapplies them so
         * the view lays out again.
         */
        private void setWidth(View v, int width) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = width;
            v.setLayoutParams(lp);
        }

        private void setHeight(View v, int height) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Resolves a theme into a wrapped context, an image view size and a requested bitmap size. It
     * is built once per presenter and shared by all its holders.
     */
    public static class ImageCardViewImageDimensions {

        /**
         * Read by the holder to detect superhero cards and whether stacks of posters are allowed.
         */
        final int mCardThemeResId;
        /**
         * Placeholder colour that bind paints behind the main image.
         */
        final int mDefaultPosterColor;
        private final Size mBitmapSize;
        private final Size mImageViewSize;
        private final int mStackSize;
        private final Context mContext;

        public ImageCardViewImageDimensions(Context context, final int cardThemeResId, final int itemStyle, final int posterScaling) {

            // Theme id 0 means the caller's context is used without wrapping.
            if (cardThemeResId != 0) {
                mContext = new ContextThemeWrapper(context, cardThemeResId);
            } else {
                mContext = context;
            }
            mCardThemeResId = cardThemeResId;

            // Width and height start from the superhero dimension resources. Entries 2 and 1 of
            // the iTV_Image_Layout styleable, read from the theme's imageCardViewImageStyle,
            // replace them when defined. The TypedArray must be recycled after use.
            if (cardThemeResId == R.style.SuperheroCardTheme || cardThemeResId == R.style.AdvertisingCardTheme) { // superhero card
                Resources res = mContext.getResources();
                int width = res.getDimensionPixelSize(R.dimen.superhero_image_card_width);
                int height = res.getDimensionPixelSize(R.dimen.superhero_image_card_height);
                TypedValue typedValue = new TypedValue();
                mContext.getTheme().resolveAttribute(R.attr.imageCardViewImageStyle, typedValue, true);
                int resId = typedValue.resourceId;
                TypedArray a = mContext.obtainStyledAttributes(resId, R.styleable.iTV_Image_Layout);
                width = a.getLayoutDimension(2, width);
                height = a.getLayoutDimension(1, height);
                a.recycle();
                mImageViewSize = new Size(width, height);
                mDefaultPosterColor = mContext.getResources().getColor(R.color.superhero_background_color);
            } else {
                final int spacing = StripeStyle.getHorizontalSpacing(posterScaling);
                // Other themes derive the image view size from the item style, scaling and the
                // horizontal spacing for that scaling.
                mImageViewSize = AssetCardView.calculatePosterSize(mContext, spacing, itemStyle, posterScaling);
                mDefaultPosterColor = mContext.getResources().getColor(R.color.accent);
            }
            
            // In this constructor, the image is requested at exactly the image view size.
            mBitmapSize = mImageViewSize;

            // Read from the caller's context rather than the themed wrapper.
            mStackSize = context.getResources().getDimensionPixelSize(R.dimen.season_poster_stack_size);
        }

        public ImageCardViewImageDimensions(Context context, final int itemStyle, final int posterScaling) {
            // the bitmap is a square of 60% of the shorter image view side
            mCardThemeResId = DEFAULT_IMAGECARDVIEW_THEME;
            mContext = new ContextThemeWrapper(context, mCardThemeResId);

            mStackSize = context.getResources().getDimensionPixelSize(R.dimen.season_poster_stack_size);

            int spacing = StripeStyle.getHorizontalSpacing(posterScaling);
            mImageViewSize = AssetCardView.calculatePosterSize(mContext, spacing, itemStyle, posterScaling);

            // For example, a 320×180 image view gives a 108×108 bitmap (0.6 × 180). Results are
            // truncated to whole pixels.
            if (mImageViewSize.getWidth() > mImageViewSize.getHeight()) {
                mBitmapSize = new Size(
                        (int) (0.6f * mImageViewSize.getHeight()),
                        (int) (0.6f * mImageViewSize.getHeight()));
            } else {
                mBitmapSize = new Size(
                        (int) (0.6f * mImageViewSize.getWidth()),
                        (int) (0.6f * mImageViewSize.getWidth()));
            }
            // The themeless constructor uses the default poster colour instead of the accent
            // colour.
            mDefaultPosterColor = mContext.getResources().getColor(R.color.default_poster_color);
        }

        public int getImageViewWidth() {
            return mImageViewSize.getWidth();
        }

        public int getImageViewHeight() {
            return mImageViewSize.getHeight();
        }

        public int getBitmapWidth() {
            return mBitmapSize.getWidth();
        }

        public int getBitmapHeight() {
            return mBitmapSize.getHeight();
        }

        public Context getContext() {
            return mContext;
        }

    }

    // superhero and advertising cards never show a stack of posters
    static boolean allowStackOfPosters(final int cardThemeResId) {
        // Any other theme id, including 0, allows stacks. The holder also requires the item type
        // itself to support them.
        return cardThemeResId != R.style.SuperheroCardTheme && cardThemeResId != R.style.AdvertisingCardTheme;
    }


}
