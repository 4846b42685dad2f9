/*
 * Presents Top Ten items as poster cards: each card is an AssetCardView sized from two dimension
 * resources, and binding a CommonInfo starts an image promise whose callback sets the poster or
 * shows the item title when no real poster is available. One dimensions object is shared by the
 * presenter and all its holders, and each holder creates its callback once against the presenter's
 * Promise.Fragile. Unbinding clears the card and cancels and unsubscribes the pending promise so a
 * recycled card does not receive a stale image.
 */
package com.vallenex.itvfusion.tv.yourtv.topten;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.cachers.ImageTagsHelper;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.widget.AssetCardView;

public class TopTenAssetViewPresenter extends Presenter {
    private final ImageCardViewImageDimensions imageDimens;
    private final Context context;
    /**
     * Passed into each holder's UICallback.
     */
    private final Promise.Fragile fragile;

    public TopTenAssetViewPresenter(Context context, Promise.Fragile fragile) {
        imageDimens = new ImageCardViewImageDimensions(context);
        this.context = context;
        this.fragile = fragile;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Cards are built with metadata never visible, vertical and small stripe style.
        AssetCardView imageCardView = new AssetCardView(context, false, StripeStyle.METADATA_VISIBLE_NEVER, StripeStyle.VERTICAL, StripeStyle.SMALL);
        ImageView imageView = imageCardView.getMainImageView();
        imageView.setMaxWidth(imageDimens.getImageViewWidth());
        imageView.setMaxHeight(imageDimens.getImageViewHeight()   );
        // With view bound adjustment off, the max width and height do not resize the view to the
        // image's aspect ratio.
        imageView.setAdjustViewBounds(false);
        imageCardView.setInfoVisibility(View.VISIBLE);
        return new TopTenAssetViewHolder(imageCardView, fragile, imageDimens);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        TopTenAssetViewHolder holder = (TopTenAssetViewHolder)viewHolder;
        holder.bind(item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        TopTenAssetViewHolder holder = (TopTenAssetViewHolder)viewHolder;
        holder.unbind();
    }

    /**
     * Holds one card, its current poster promise and the item shown, so the callback can fall back
     * to the title.
     */
    private static class TopTenAssetViewHolder extends Presenter.ViewHolder {
        private final AssetCardView imageCardView;
        /**
         * Created once per holder and reused on every bind, so unbind can unsubscribe the same
         * instance it subscribed.
         */
        private final Promise.Callback<ImagePromise.Result> posterCallback;
        private Promise<ImagePromise.Result> posterPromise;
        private final ImageCardViewImageDimensions imageDimens;

        /**
         * Read by the callback's title fallback; replaced on each bind.
         */
        private CommonInfo info;

        public TopTenAssetViewHolder(View view, Promise.Fragile fragile, ImageCardViewImageDimensions imageDimens) {
            super(view);
            this.imageCardView = (AssetCardView) view;
            this.imageDimens = imageDimens;
            posterCallback = newPosterCallback(fragile);
        }

        private Promise.Callback<ImagePromise.Result> newPosterCallback(Promise.Fragile fragile) {
            return new Promise.UICallback<ImagePromise.Result>(fragile) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    // A default image never replaces one that is already shown
                    if (!result.isDefault || imageCardView.getMainImageDrawable() == null) {
                        // A ready drawable is used first and stretched to fill the card; a bitmap
                        // is only used when there is no drawable.
                        if (result.drawable != null) {
                            imageCardView.setMainImageScaleType(ImageView.ScaleType.FIT_XY);
                            imageCardView.setMainImage(result.drawable);
                        } else if (result.bitmap != null) {

                            Bitmap poster = result.bitmap;

                            final int mainImageViewWidth = imageDimens.getImageViewWidth();
                            final int mainImageViewHeight = imageDimens.getImageViewHeight();

                            ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;


                            // Stacks of posters keep FIT_CENTER; otherwise, if either side of the
                            // bitmap is judged lower than the card side by
                            // ImageUtils.isSideLowerWithPercentage, CENTER_CROP fills the card
                            // instead.
                            if (!result.builder.isStackOfPosters() && (ImageUtils.isSideLowerWithPercentage(poster.getWidth(), mainImageViewWidth) ||
                                    ImageUtils.isSideLowerWithPercentage(poster.getHeight(), mainImageViewHeight))) {
                                scaleType = ImageView.ScaleType.CENTER_CROP;
                            }

                            imageCardView.setMainImageScaleType(scaleType);
                            imageCardView.setMainImage(poster);


                        }
                        // Only reached when the image was accepted, so an ignored default result
                        // leaves the title fallback as it was.
                        onImage(result);
                    }
                }
                @Override
                protected void onError(Exception e) {
                    // A failed load is treated the same as having no poster.
                    onImage(null);
                }
                private void onImage(ImagePromise.Result result) {
                    // Null or default results show the item title over the card; a real poster
                    // hides both the title and the default content layout.
                    boolean noPoster = result == null || result.isDefault;
                    if (noPoster) {
                        String title = info.getTitle();
                        imageCardView.getFallBackTitleView().setText(title);
                        imageCardView.getFallBackTitleView().setVisibility(View.VISIBLE);
                    } else {
                        imageCardView.getFallBackTitleView().setVisibility(View.GONE);
                        imageCardView.getTvContentDefaultLayout().setVisibility(View.GONE);
                    }
                }
            };
        }

        /**
         * Resizes the container and image view to the card size, clears the background, then
         * requests the poster at that size.
         */
        public void bind(Object item) {
            info = (CommonInfo)item;
            setSizes(imageCardView.getContainer(), imageDimens);
            setSizes(imageCardView.getMainImageView(), imageDimens);
            imageCardView.getMainImageView().setBackgroundColor(imageCardView.getContext().getResources().getColor(android.R.color.transparent));

            posterPromise = UIUtils.makeImagePromise(info, ImageUsage.DETAILS,
                    imageDimens.getImageViewWidth(), imageDimens.getImageViewHeight(),
                    true, ImageTagsHelper.getMandatoryTagsPosterVODForATV(), ImageTagsHelper.getOptionalTagsPosterVODForATV(),
                    info.getType().isStackOfPosters(), 0.06F, 0.06F);
            // Subscribed as recurring, so the callback can run more than once for one bind, which
            // is why a default result is kept from replacing a shown image.
            posterPromise.subscribeRecurring(posterCallback);
        }

        public void unbind() {
            // Clearing the image lets the next bind's first default result be shown, since that
            // check only passes when no drawable is set.
            imageCardView.setMainImage((Drawable) null);
            imageCardView.getFallBackTitleView().setText("");
            if (posterPromise != null) {
                posterPromise.cancel();
                posterPromise.unsubscribe(posterCallback);
                posterPromise = null;
            }
        }

        /**
         * Expects the view to already have layout params; both sides are overwritten with the card
         * size.
         */
        private void setSizes(final View view, ImageCardViewImageDimensions imageDimens) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = imageDimens.getImageViewHeight();
            layoutParams.width = imageDimens.getImageViewWidth();
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * Reads the card width and height once from dimension resources in pixels.
     */
    private static class ImageCardViewImageDimensions {
        private final Size mImageViewSize;

        public ImageCardViewImageDimensions(Context context) {
            Resources resources = context.getResources();
            int imageViewWidth = resources.getDimensionPixelSize(R.dimen.top_ten_image_card_width);
            int imageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.top_ten_image_card_height);
            mImageViewSize = new Size(imageViewWidth, imageViewHeight);
        }

        public int getImageViewWidth() {
            return mImageViewSize.getWidth();
        }

        public int getImageViewHeight() {
            return mImageViewSize.getHeight();
        }
    }

}
