/*
 * Builds and fills the leanback cards of one stripe. Each card shows a poster for a content item,
 * a header card for the stripe itself, or a see-all card for a parent object without its own
 * image. All sizes are computed once from the stripe style in ImageCardViewImageDimensions, and
 * that object is shared by every view holder together with the stripe, the manager holder and the
 * Fragile. Binding a content item starts an image promise; its callback picks a scale type and,
 * when only a default image comes back, shows a text fallback or a default TV layout that can
 * start a second channel-logo promise. Bind and unbind both detach the previous item's promises
 * before the card is reused.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Size;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.DetailsPromised;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.AssetCardView;

/**
 * Presenter for the cards of a stripe: asset posters, the stripe header card and the see-all card.
 * Card and image sizes depend on the stripe style (superhero, item style and poster scaling).
 */
public class RegularStripeAssetViewPresenter extends Presenter {
	/**
	 * Built once per presenter from the constructor's context and stripe, then shared read-only by
	 * every holder this presenter creates.
	 */
	private final ImageCardViewImageDimensions mImageDimens;
	/**
	 * Handed to each UICallback the holders create.
	 */
	private final Promise.Fragile mFragile;
	private final Stripe mStripe;
	final ManagerHolder mHolder;

	/**
	 * Dimensions are derived right away, so stripe.style must already be filled when the presenter
	 * is constructed.
	 */
	public RegularStripeAssetViewPresenter(ManagerHolder holder, Promise.Fragile fragile, Context context, final Stripe stripe) {
		mImageDimens = new ImageCardViewImageDimensions(context, stripe);
		mFragile = fragile;
		mStripe = stripe;
		mHolder = holder;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent) {
		// Uses the dimensions' context, which is a themed wrapper for superhero stripes; superhero
		// stripes also force metadata to never be visible, whatever the stripe setting says.
		AssetCardView cardView = new AssetCardView(
				mImageDimens.getContext(),
				false,
				mStripe.style.isSuperhero() ? StripeStyle.METADATA_VISIBLE_NEVER : mStripe.style.metadataVisibility,
				mStripe.style.itemStyle,
				mStripe.style.posterScaling);

		// Caps the image at the computed view size; with adjustViewBounds off, the view does not
		// resize itself to the bitmap's aspect ratio.
		ImageView image = cardView.getMainImageView();
		image.setMaxWidth(mImageDimens.getImageViewWidth());
		image.setMaxHeight(mImageDimens.getImageViewHeight());
		image.setAdjustViewBounds(false);
		cardView.setInfoVisibility(View.VISIBLE);

		return new RegularStripeAssetViewHolder(cardView, mHolder, mFragile, mImageDimens, mStripe);
	}

	/**
	 * The cast holds because every holder comes from onCreateViewHolder.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, Object asset) {
		((RegularStripeAssetViewHolder) viewHolder).bind(asset);
	}

	@Override
	public void onUnbindViewHolder(final ViewHolder viewHolder) {
		((RegularStripeAssetViewHolder) viewHolder).unbind();
	}

	/**
	 * Owns one card view and up to three promise subscriptions: the poster, the channel logo for
	 * the default TV layout, and the details of a finished recording.
	 */
	private static class RegularStripeAssetViewHolder extends ViewHolder  {

		/**
		 * Converted to a character by UIUtils.getCharFromHex and drawn as text by TextDrawable for
		 * the see-all card.
		 */
		private static final String SEE_ALL_IMAGE = "e984";
		private final Promise.Callback<ImagePromise.Result> mPosterCallback;
		private Promise<VideoDetails> mDetailsFinishedRecordingPromise;
		/**
		 * Once details of an ended recording arrive, recomputes its progress from the stored
		 * playback position; only SINGLE_RECORDING details change the card, and a progress of zero
		 * or less hides the bar.
		 */
		private Promise.Callback<VideoDetails> mDetailsFinishedRecordingCallback =
				new Promise.AbstractCallback<VideoDetails>() {
					@Override
					protected void onArrival(VideoDetails asset) {
						if (asset.getType() == ItvObjectType.SINGLE_RECORDING) {
							SingleRecording recording = (SingleRecording) asset;
							int maxProgressValue = PlaybackUtils.getMaxProgressValue(asset);
							int progress = PadinPadoutHelper.getPositionForProgress(asset, recording.getPosition());
							if (progress > 0) {
								imageCardView.setProgressBarDrawable(mImageDimens.getContext().getDrawable(R.drawable.asset_card_progress_bar));
								// Both max and progress go through roundProgressDuration so the
								// bar compares values rounded the same way.
								imageCardView.setProgressBarMax(DetailedInfoProvider.roundProgressDuration(maxProgressValue));
								imageCardView.setProgressBarProgress(DetailedInfoProvider.roundProgressDuration(progress));
								imageCardView.showProgressBar(true);
							} else {
								imageCardView.showProgressBar(false);
							}
						}
					}

					@Override
					protected void onError(Exception e) {

					}
				};
		private final AssetCardView imageCardView;
		private final Promise.Fragile mFragile;
		private final ManagerHolder mHolder;
		private final ImageCardViewImageDimensions mImageDimens;
		private final Stripe mStripe;
		/**
		 * Set for content items only; cancelled and cleared in unsubscribe.
		 */
		private Promise<ImagePromise.Result> posterPromise;
		/**
		 * Set only when the default TV layout is shown for a program that has a channel.
		 */
		private Promise<ImagePromise.Result> liveFallBackChannelImagePromise;
		private final Promise.Callback<ImagePromise.Result> liveFallBackChannelCallback;

		RegularStripeAssetViewHolder(View view, ManagerHolder holder, Promise.Fragile fragile, ImageCardViewImageDimensions dimens, Stripe stripe) {
			super(view);
			imageCardView = (AssetCardView) view;
			mFragile = fragile;
			mHolder = holder;
			mImageDimens = dimens;
			mStripe = stripe;

			// Draws the poster, then decides through onImage whether a fallback title or default
			// TV layout is needed.
			mPosterCallback = new Promise.UICallback<ImagePromise.Result>(mFragile) {
				@Override
				protected void onArrival(final ImagePromise.Result result) {

					// The subscription is recurring, so a default image must not replace a
					// drawable already on the card; the fallback decision is skipped as well.
					if (result.isDefault && imageCardView.getMainImageDrawable() != null) {
						return;
					}
					// Drawable results are stretched to the view; channel cards keep their
					// background colour, other cards get a transparent one.
					if (result.drawable != null) {
						imageCardView.setMainImageScaleType(ImageView.ScaleType.FIT_XY);
						imageCardView.setMainImage(result.drawable);
						if (!mStripe.contentType.equals(Stripe.ContentType.CHANNELS))
							imageCardView.getMainImageView().setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
					} else if (result.bitmap != null) {
						Bitmap b = result.bitmap;
						int vWidth = mImageDimens.getImageViewWidth();
						int vHeight = mImageDimens.getImageViewHeight();
						ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

						// For a single poster, if either bitmap side is lower than the view side
						// as judged by ImageUtils.isSideLowerWithPercentage, CENTER_CROP fills the
						// view instead of letterboxing; stacked posters keep FIT_CENTER.
						if (!result.builder.isStackOfPosters()) {
							if (ImageUtils.isSideLowerWithPercentage( b.getWidth(), vWidth) || ImageUtils.isSideLowerWithPercentage( b.getHeight(), vHeight)) {
								scaleType = ImageView.ScaleType.CENTER_CROP;
							}
						}
						// Channel cards always use CENTER, which draws the logo unscaled; the logo
						// was requested at 60% of the view's shorter side.
						if(mStripe.contentType.equals(Stripe.ContentType.CHANNELS)){
							scaleType = ImageView.ScaleType.CENTER;
						}
						else{
							imageCardView.getMainImageView().setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
						}
						imageCardView.setMainImageScaleType(scaleType);
						imageCardView.setMainImage(b);
					}
					// Also reached with null from onError, so a failed load takes the same
					// fallback path as a default image.
					onImage(result);
				}

				@Override
				protected void onError(Exception e) {
					onImage(null);
				}

				private void onImage(final ImagePromise.Result result) {
					// The tag is set in bind before the promise is subscribed, so it holds the
					// current item; this path only runs for CommonInfo items.
					CommonInfo commonInfo = (CommonInfo) imageCardView.getTag();
					boolean callSignVisible = result == null || result.isDefault;
					// No real image: show a fallback title or the default TV content view
					if (callSignVisible) {
						// for TvProgram with No image (not blocked) set EPG Program Details
						if (commonInfo.getType().equals(ItvObjectType.TV_SCHEDULE)
								&& commonInfo instanceof TvProgram && !commonInfo.isRestricted()) {
							// Only unrestricted TV_SCHEDULE programs get the default TV layout;
							// everything else falls through to a single fallback title.
							showDefaultTvView(commonInfo);
						} else {
							// Channels show their call sign, restricted programs a generic
							// restricted label, anything else its title.
							String title;
							if (commonInfo instanceof TvChannel) {
								title = ((TvChannel) commonInfo).getCallSign();
							} else if (commonInfo instanceof TvProgram && commonInfo.isRestricted()) {
								title = getContext().getString(R.string.restricted);
							} else {
								title = commonInfo.getTitle();
							}
							imageCardView.getFallBackTitleView().setText(title);
							imageCardView.getFallBackTitleView().setVisibility(View.VISIBLE);
						}
					} else {
						// A real image hides both fallback views, including ones left visible by
						// an earlier delivery.
						imageCardView.getFallBackTitleView().setVisibility(View.GONE);
						imageCardView.getTvContentDefaultLayout().setVisibility(View.GONE);
					}
				}

				// Sizes text and padding from posterScaling, fills title and subtitle, then
				// requests a square channel logo; the call sign text is set as a backup and
				// liveFallBackChannelCallback decides which of the two is visible.
				private void showDefaultTvView(CommonInfo commonInfo) {
					imageCardView.getTvContentDefaultTitle().setTextSize(LayoutUtils.getDefaultTvContentTitleTextSize(mStripe.style.posterScaling, getContext()));
					imageCardView.getTvContentDefaultSubtitle().setTextSize(LayoutUtils.getDefaultTvContentSubTitleTextSize(mStripe.style.posterScaling, getContext()));
					imageCardView.getTvContentDefaultCallSign().setTextSize(LayoutUtils.getDefaultTvContentTitleTextSize(mStripe.style.posterScaling, getContext()));

					int padding = LayoutUtils.getDefaultTvContentVerticalPadding(mStripe.style.posterScaling, mStripe.style.itemStyle, getContext());
					int horizontalPadding = LayoutUtils.getDefaultTvContentHorizontalPadding(mStripe.style.posterScaling, getContext());
					imageCardView.getTvContentDefaultLayout().setPadding(horizontalPadding, padding, horizontalPadding, padding);

					imageCardView.setTvContentDefaultTitle(PlaybackUtils.getTitle(commonInfo));
					imageCardView.setTvContentDefaultSubtitle(PlaybackUtils.getRegularStripeSubtitle(commonInfo, mStripe.style.isHorizontal()));

					// Safe because the only caller checked instanceof TvProgram.
					TvProgram tvProgram = (TvProgram) commonInfo;
					TvChannel tvChannel = tvProgram.getChannel();
					if (tvChannel != null) {
						int imageSize = LayoutUtils.getDefaultTvContentImageSize(mStripe.style.posterScaling, getContext());
						liveFallBackChannelImagePromise = UIUtils.makeImagePromise(tvChannel,
								ImageUsage.CH_LOGO, imageSize, imageSize, true,
								mStripe.style.imageTagsMandatory, mStripe.style.imageTagsOptional,false);
						liveFallBackChannelImagePromise.subscribeRecurring(liveFallBackChannelCallback);
						imageCardView.setTvContentDefaultCallSign(tvChannel.getCallSign());
					}
					imageCardView.getTvContentDefaultLayout().setVisibility(View.VISIBLE);
                }
			};

			// A logo bitmap replaces the call sign; a result without a bitmap, or an error, hides
			// the image view and shows the call sign.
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
				protected void onError(Exception e) {
					onDefaultChannel(null);
				}

				private void onDefaultChannel(ImagePromise.Result result) {
					if (result == null || result.bitmap == null) {
						imageCardView.getTvContentDefaultChannelImage().setVisibility(View.GONE);
						imageCardView.getTvContentDefaultCallSign().setVisibility(View.VISIBLE);
					}
				}
			};
		}

		/**
		 * Chooses the header/see-all layout or the content layout, resizes the card for it and
		 * starts the promises it needs.
		 */
		void bind(Object item) {

			// Detaches the previous item's promises before the tag and sizes change, so their
			// callbacks no longer act on this card.
			unsubscribe();

			// Read later by the poster callback to choose the fallback text.
			imageCardView.setTag(item);

			String title;
			// A Stripe gives the header card and an ItvParentObject without its own image gives
			// the see-all card; every other item is treated as CommonInfo.
			if ((item instanceof ItvParentObject && !((ItvParentObject) item).hasOwnImage()) ||
					(item instanceof Stripe)) {

				// Landscape background unless the item style is VERTICAL; the header card swaps it
				// for a selector further down.
				int fallBackImageId = R.drawable.see_all_landscape_background;

				if (mStripe.style.itemStyle == StripeStyle.VERTICAL) {
					fallBackImageId = R.drawable.see_all_portrait_background;
				}

				// For a horizontal stripe the header width is the width of a vertical poster at
				// the same scaling, so it differs from the content cards.
				setWidth(imageCardView.getContainer(), mImageDimens.getHeaderWidth());
				setWidth(imageCardView.getMainImageView(), mImageDimens.getHeaderImageViewWidth());
				setHeight(imageCardView.getMainImageView(), mImageDimens.getHeaderImageViewHeight());

				// Example: a 200x300 header gets side padding (200 - 75) / 2 = 62, top padding 75
				// and an image height of 150.
				int pad = mImageDimens.getHeaderImageViewPaddingHorizontal();
				int padTop = mImageDimens.getHeaderImageViewPaddingTop();
				imageCardView.getMainImageView().setPadding(pad, padTop, pad, 0);

				int textSize;
				if (item instanceof Stripe) {
					TextDrawable textDrawable = new TextDrawable(mImageDimens.getContext(),
							String.valueOf(mStripe.header.svgId),
							R.color.header_normal_color,
							R.color.header_selected_color);
					// With no icon id, the icon area collapses to 1 pixel in height while the view
					// stays laid out.
					if (mStripe.header.svgId == 0)
						setHeight(imageCardView.getMainImageView(), 1);
					title = mStripe.header.getTitle();
					// Small horizontal headers allow a single line of title; unbind restores two.
					if (mStripe.style.itemStyle == StripeStyle.HORIZONTAL && mStripe.style.posterScaling == StripeStyle.SMALL){
						imageCardView.getSeeAllTextView().setMaxLines(1);}
					textSize = getTextSize(mStripe.style.posterScaling, imageCardView.getContext());
					fallBackImageId = R.drawable.stripe_header_bg_selector;
					imageCardView.setMainImage(textDrawable);
				} else {
					TextDrawable textDrawable = new TextDrawable(mImageDimens.getContext(),
							String.valueOf(UIUtils.getCharFromHex(SEE_ALL_IMAGE)),
							R.color.header_normal_color,
							R.color.white_text);
					title = mImageDimens.getContext().getString(R.string.see_all);
					// A non-empty button title replaces the default see-all text.
					if (mStripe.button != null && !TextUtils.isEmpty(mStripe.button.getTitle())) {
						title = mStripe.button.getTitle();
					}
					// The see-all card always uses the large header text size, unlike the header
					// card, which follows posterScaling.
					textSize = imageCardView.getContext().getResources().getDimensionPixelSize(R.dimen.stripe_header_title_text_size_large);
					imageCardView.setMainImage(textDrawable);
				}
				imageCardView.getStripeItemBackground().setBackgroundResource(fallBackImageId);
				imageCardView.getSeeAllTextView().setTextSize(textSize);
				imageCardView.getSeeAllTextView().setText(title);
				imageCardView.getMainImageView().setBackgroundColor(Color.TRANSPARENT);

				// Hidden for header and see-all cards; unbind makes it visible again.
				imageCardView.getContainer().findViewById(R.id.asset_card_info_background).setVisibility(View.GONE);
				// The background uses the regular image view size, not the header size.
				setHeight(imageCardView.getStripeItemBackground(), mImageDimens.getImageViewHeight());
				setWidth(imageCardView.getStripeItemBackground(), mImageDimens.getImageViewWidth());
				imageCardView.getStripeItemBackground().setVisibility(View.VISIBLE);
				imageCardView.showSeeAllText(true);
				// Clears metadata so a recycled card shows no text left from a content item.
				imageCardView.setTitleText(null);
				imageCardView.setContentText(null);
			} else {
				CommonInfo data = (CommonInfo) item;
				Drawable progressDrawable = null;
				boolean horizontal = mStripe.style.isHorizontal();
				// For channel stripes this is 60% of the shorter view side, otherwise the full
				// view size.
				int width = mImageDimens.getBitmapWidth();
				int height = mImageDimens.getBitmapHeight();
				boolean isAppLibraryItem = item instanceof AppLibraryItem;
				// Channel stripes assume every item is a TvChannel.
				if (mStripe.contentType.equals(Stripe.ContentType.CHANNELS)) {
					imageCardView.setChannelNumber(((TvChannel) item).getChannelNumber());
				}
				// Resets the container to the content width, undoing any header width left from an
				// earlier bind.
				setWidth(imageCardView.getContainer(), mImageDimens.getImageViewWidth());
				setWidth(imageCardView.getMainImageView(), mImageDimens.getImageViewWidth());
				setHeight(imageCardView.getMainImageView(), mImageDimens.getImageViewHeight());

					// App library items and stripe items load straight from a URL; other items
					// request an image for their orientation, as a stack of posters only outside
					// superhero stripes and only when their type supports it.
					if (isAppLibraryItem) {
						posterPromise = ImagePromise.forURL(((AppLibraryItem) item).getImage().getUrl());
					}else if(item instanceof StripeItem){
						posterPromise = ImagePromise.forURL(((StripeItem) item).getImageUrl(width, height));
					} else {
						posterPromise = UIUtils.makeImagePromise(data, UIUtils.getImageUsage(data, horizontal),
								width, height, true, mStripe.style.imageTagsMandatory, mStripe.style.imageTagsOptional,
								!mStripe.style.isSuperhero() && data.getType().isStackOfPosters());
					}
					// Recurring subscription; unsubscribe cancels it before the holder is reused.
					posterPromise.subscribeRecurring(mPosterCallback);
					title = null;
					String subtitle = null;
					// App library items get only a name, for the fixed language code, and no
					// subtitle; horizontal stripes add the year to the title.
					if (!mStripe.style.isSuperhero() && (mStripe.style.isMetadataVisible() || mStripe.style.isMetadataVisibleOnFocus())) {
						if (isAppLibraryItem) {
							title = ((AppLibraryItem) item).getName("eng");
						} else {
							title = horizontal ? PlaybackUtils.getTitleAndYear(data) : PlaybackUtils.getTitle(data);
							subtitle = PlaybackUtils.getRegularStripeSubtitle(data, horizontal);
						}
						imageCardView.setTitleText(title);
						imageCardView.setContentText(subtitle);
					}

					// One timestamp is used for both the in-progress check and the progress value.
					long time = System.currentTimeMillis();
					if (!mStripe.style.isSuperhero() && mStripe.style.isProgressBarVisible()) {
						Context context = mImageDimens.getContext();
						int progressValue = 0;
						int maxProgressValue = 0;
						// A recording in progress gets the recording bar colour; an already ended
						// recording starts at zero and waits for mDetailsFinishedRecordingCallback
						// to fill in its progress.
						if (data.getType() == ItvObjectType.SINGLE_RECORDING) {
							if (PlaybackUtils.isRecordingInProgress(data, time)) {
								progressDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.asset_card_recording_progress_bar, context.getTheme());
								progressValue = PlaybackUtils.getActiveRecordingProgressValue((RecAsset) data, time);
							}

							if (((RecAsset) item).getEndDateTime() < System.currentTimeMillis()) {
								mDetailsFinishedRecordingPromise = ((DetailsPromised) item).getDetailsPromise(mHolder);
								mDetailsFinishedRecordingPromise.subscribe(mDetailsFinishedRecordingCallback);
								progressValue = 0;
							}
						} else {
							// Any running program gets the live colour; progress is computed for
							// every item that is not a recording.
							if (data instanceof TvProgram && ((TvProgram) data).isCurrentlyRunning()) {
								progressDrawable = TvUtils.getLiveProgressColor(context);

							}
							progressValue = PlaybackUtils.getCurrentProgressValue(data, time);
						}
						maxProgressValue = PlaybackUtils.getMaxProgressValue(data);
						progressValue = PadinPadoutHelper.getPositionForProgress(data, progressValue);

						// Only positive progress shows the bar; the plain progress drawable is
						// used when no special one was chosen.
						if (progressValue > 0) {
							if (progressDrawable == null) {
								progressDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.asset_card_progress_bar, context.getTheme());
							}

							imageCardView.showProgressBar(true);
							imageCardView.setProgressBarDrawable(progressDrawable);
							imageCardView.setProgressBarMax(DetailedInfoProvider.roundProgressDuration(maxProgressValue));
							imageCardView.setProgressBarProgress(DetailedInfoProvider.roundProgressDuration(progressValue));
						} else {
							imageCardView.showProgressBar(false);
						}
					}
				}
		}

		/**
		 * Undoes everything bind may have changed (sizes, padding, colours, visibilities, line
		 * count, see-all height, channel number and default TV fields) so the next bind starts
		 * from a plain content card.
		 */
		void unbind() {
			imageCardView.setMainImage((Drawable)null);
			imageCardView.setTitleText(null);
			imageCardView.setContentText(null);
			imageCardView.setProgressBarProgress(0);
			imageCardView.setProgressBarMax(0);
			imageCardView.showProgressBar(false);
			setWidth(imageCardView.getMainImageView(), mImageDimens.getImageViewWidth());
			setHeight(imageCardView.getMainImageView(), mImageDimens.getImageViewHeight());
			imageCardView.getMainImageView().setBackgroundColor(imageCardView.getContext().getResources().getColor(R.color.default_poster_color));
			imageCardView.getMainImageView().setPadding(0, 0, 0, 0);
			imageCardView.getStripeItemBackground().setVisibility(View.GONE);
			imageCardView.getContainer().findViewById(R.id.asset_card_info_background).setVisibility(View.VISIBLE);
			setHeight(imageCardView.getSeeAllTextView(), 0);
			imageCardView.showSeeAllText(false);
			imageCardView.getSeeAllTextView().setMaxLines(2);
			imageCardView.setChannelNumber(null);
			imageCardView.getFallBackTitleView().setVisibility(View.GONE);
			imageCardView.setTvContentDefaultTitle(null);
			imageCardView.setTvContentDefaultSubtitle(null);
			imageCardView.setTvContentDefaultCallSign(null);
			imageCardView.setTvContentDefaultChannelImage(null);
			imageCardView.getTvContentDefaultLayout().setVisibility(View.GONE);
			unsubscribe();
		}

		/**
		 * Poster and logo promises are cancelled, detached and cleared; the details promise is
		 * only detached.
		 */
		private void unsubscribe() {
			if (posterPromise != null) {
				posterPromise.cancel();
				posterPromise.unsubscribe(mPosterCallback);
				posterPromise = null;
			}

			if (mDetailsFinishedRecordingPromise != null) {
				mDetailsFinishedRecordingPromise.unsubscribe(mDetailsFinishedRecordingCallback);
			}

			if (liveFallBackChannelImagePromise != null) {
				liveFallBackChannelImagePromise.cancel();
				liveFallBackChannelImagePromise.unsubscribe(liveFallBackChannelCallback);
				liveFallBackChannelImagePromise = null;
			}
		}

		/**
		 * Assumes the view already has layout params; reassigning them makes the view lay out
		 * again with the new size.
		 */
		private void setWidth(View view, int width) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = width;
			view.setLayoutParams(lp);
		}

		private void setHeight(View view, int height) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.height = height;
			view.setLayoutParams(lp);
		}

		/**
		 * SMALL and LARGE map to their own dimensions; any other scaling value uses the medium
		 * size.
		 */
		private int getTextSize(int posterScaling, Context context) {
			int textSize;
			switch (posterScaling) {
				case StripeStyle.SMALL:
					textSize = context.getResources().getDimensionPixelSize(R.dimen.stripe_header_title_text_size_small);
					break;
				case StripeStyle.LARGE:
					textSize = context.getResources().getDimensionPixelSize(R.dimen.stripe_header_title_text_size_large);
					break;
				default:
					textSize = context.getResources().getDimensionPixelSize(R.dimen.stripe_header_title_text_size_medium);
					break;
			}
			return textSize;
		}
	}

	/**
	 * Computes the image view, requested bitmap and header card sizes from the stripe style, plus
	 * the context the cards are created with.
	 */
	public static class ImageCardViewImageDimensions {
		private final Context mContext;
		private final Size mImageViewSize;
		private final int mDefaultPosterColor;
		private final Size mBitmapSize;
		private final Size mHeaderCardSize;

		/**
		 * Superhero stripes use a themed context and fixed dimensions, and their header size stays
		 * 0x0; horizontal stripes take the header width from a vertical poster and its height from
		 * the horizontal one; all other styles reuse the image view size.
		 */
		public ImageCardViewImageDimensions(Context context, Stripe stripe) {
			Resources res = context.getResources();
			int width = 0;
			int height;
			int itemStyle = stripe.style.itemStyle;

			if (stripe.style.isSuperhero()) {
				mContext = new ContextThemeWrapper(context, R.style.SuperheroCardTheme);
				int w = context.getResources().getDimensionPixelSize(R.dimen.superhero_image_card_width);
				int h = context.getResources().getDimensionPixelSize(R.dimen.superhero_image_card_height);
				mImageViewSize = new Size(w, h);
				mDefaultPosterColor = res.getColor(R.color.superhero_background_color);
				height = 0;
			} else if (itemStyle == StripeStyle.HORIZONTAL) {
				mContext = context;
				mImageViewSize = AssetCardView.calculatePosterSize(context, StripeStyle.getHorizontalSpacing(stripe.style.posterScaling), stripe.style.itemStyle, stripe.style.posterScaling);
				width = AssetCardView.calculatePosterSize(context, StripeStyle.getHorizontalSpacing(stripe.style.posterScaling), StripeStyle.VERTICAL, stripe.style.posterScaling).getWidth();
				height = mImageViewSize.getHeight();
				mDefaultPosterColor = res.getColor(R.color.accent);
			} else {
				mContext = context;
				mImageViewSize = AssetCardView.calculatePosterSize(context, StripeStyle.getHorizontalSpacing(stripe.style.posterScaling), stripe.style.itemStyle, stripe.style.posterScaling);
				width = mImageViewSize.getWidth();
				height = mImageViewSize.getHeight();
				// the header card is square for item style 4
				if (itemStyle == StripeStyle.SQUARE) {
					height = width;
				}
				mDefaultPosterColor = res.getColor(R.color.accent);
			}
			mHeaderCardSize = new Size(width, height);
			// Channels request a square logo at 60% of the shorter side: a 320x180 view gives
			// 108x108, a 150x225 view gives 90x90.
			if (stripe.contentType.equals(Stripe.ContentType.CHANNELS)) {
				if (mImageViewSize.getWidth() > mImageViewSize.getHeight())
					mBitmapSize = new Size((int) (mImageViewSize.getHeight() * 0.6f), (int) (mImageViewSize.getHeight() * 0.6f));
				else
					mBitmapSize = new Size((int) (mImageViewSize.getWidth() * 0.6f), (int) (mImageViewSize.getWidth() * 0.6f));
			} else
				mBitmapSize = mImageViewSize;
		}

		int getImageViewWidth() {
			return mImageViewSize.getWidth();
		}

		int getImageViewHeight() {
			return mImageViewSize.getHeight();
		}

		int getBitmapWidth() {
			return mBitmapSize.getWidth();
		}

		int getBitmapHeight() {
			return mBitmapSize.getHeight();
		}

		int getHeaderWidth() {
			return mHeaderCardSize.getWidth();
		}

		/**
		 * Half of the header height; the icon occupies the top half of the header card.
		 */
		int getHeaderImageViewHeight() {
			return (int) (mHeaderCardSize.getHeight() * 0.5);
		}

		public int getHeaderCardHeight() {
			return mHeaderCardSize.getHeight();
		}

		int getHeaderImageViewWidth() {
			return getHeaderWidth();
		}

		Size getHeaderCardSize() {
			return mHeaderCardSize;
		}

		/**
		 * Centres an icon a quarter of the header height wide: for 200x300, (200 - 75) / 2 = 62
		 * pixels on each side.
		 */
		public int getHeaderImageViewPaddingHorizontal() {
			return (int) ((mHeaderCardSize.getWidth() - (mHeaderCardSize.getHeight() * 0.25)) / 2);
		}

		public int getHeaderImageViewPaddingTop() {
			return (int) (mHeaderCardSize.getHeight() * 0.25);
		}

		public Context getContext() {
			return mContext;
		}
	}
}
