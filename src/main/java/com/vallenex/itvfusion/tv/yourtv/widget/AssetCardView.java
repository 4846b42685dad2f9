/*
 * Builds a focusable leanback card that inflates asset_card_view into itself. It holds a poster
 * image, title, subtitle, top text, channel number, progress bar, see-all label and a default
 * TV-content block, and gives a presenter null-guarded setters and getters to fill them. A
 * StripeStyle metadata-visibility mode, orientation and scale size are fixed at construction.
 * Through calculatePosterSize they set the container height, and they decide whether title and
 * subtitle show always, only on focus or never. Focus and selection changes both run
 * animateCardView, which applies that mode and starts or cancels a delayed marquee on the title
 * and subtitle.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.BaseCardView;

import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.itvfusion.tv.yourtv.R;

public class AssetCardView extends BaseCardView {

    private static final String TAG = "AssetCardView";

    private ImageView mImageView;
    private TextView mFallBackTitleView;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mTopView;
    private TextView mChannelNumber;
    private ProgressBar mProgressBar;
    private Space mBottomSpace;
    private View mStripeItemBackground;
    private TextView mSeeAllText;
    private ConstraintLayout mContainer;
    private View mMetadataContainer;
    private TextView mTvContentDefaultTitle;
    private TextView mTvContentDefaultSubtitle;
    private TextView mTvContentDefaultCallSign;
    private ImageView mTvContentDefaultChannelImage;

    /**
     * One of StripeStyle's METADATA_VISIBLE_* values, read again on every focus or selection
     * change.
     */
    private int mMetadataVisibility;
    /**
     * StripeStyle orientation and scale size; both must be set before
     * setContainerHeightDependingOnTitle reads them.
     */
    private int mOrientation;
    private int mScaleSize;

    private LinearLayout mTvContentDefaultLayout;

    /**
     * Counted from the latest focus or selection event, because each event removes and reposts the
     * marquee runnable.
     */
    public static final int MARQUEE_DELAY_MILLIS = 1500;
    public static final float CHANNEL_LOGO_COEFFICIENT = 0.6f;

    /**
     * The XML constructors only call the superclass and never run buildAssetCardView, so every
     * view field stays null, the null-guarded setters do nothing and the getters return null.
     */
    public AssetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssetCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * withTitle decides whether the container height is recomputed to hold the poster plus its
     * title.
     */
    public AssetCardView(Context context, boolean withTitle, int metadataVisibility, int orientation, int scaleSize) {
        super(context);
        buildAssetCardView(context, withTitle, metadataVisibility, orientation, scaleSize);
    }

    public AssetCardView(Context context, boolean withTitle) {
        // Defaults to metadata shown on focus, a vertical poster and medium scale.
        this(context, withTitle, StripeStyle.METADATA_VISIBLE_ON_FOCUS, StripeStyle.VERTICAL, StripeStyle.MEDIUM);
    }

    private void buildAssetCardView(Context context, boolean withTitle, int metadataVisibility, int orientation, int scaleSize) {
        // Inflates into this card itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.asset_card_view, this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // These three fields must be assigned before the height calculation below, which reads all
        // of them.
        mMetadataVisibility = metadataVisibility;
        mOrientation = orientation;
        mScaleSize = scaleSize;

        // The container must be found before setContainerHeightDependingOnTitle changes its layout
        // params.
        mContainer = findViewById(R.id.asset_card_constraint_layout);
        if (withTitle) {
            setContainerHeightDependingOnTitle();
        }
        mStripeItemBackground = findViewById(R.id.stripe_item_background);
        mImageView = findViewById(R.id.asset_card_image_iv);
        mFallBackTitleView = findViewById(R.id.fall_back_title);
        mMetadataContainer = findViewById(R.id.asset_card_info_background);
        mTitleView = findViewById(R.id.asset_card_title_tv);
        mContentView = findViewById(R.id.asset_card_content_tv);
        mTopView = findViewById(R.id.asset_card_top_text);
        mChannelNumber = findViewById(R.id.asset_card_channel_number);
        mProgressBar = findViewById(R.id.asset_card_progress_bar);
        mBottomSpace = findViewById(R.id.asset_bottom_space);
        mSeeAllText = findViewById(R.id.see_all_text);
        mTvContentDefaultLayout = findViewById(R.id.tv_content_default_layout);
        mTvContentDefaultTitle = findViewById(R.id.tv_content_default_title);
        mTvContentDefaultSubtitle = findViewById(R.id.tv_content_default_subtitle);
        mTvContentDefaultCallSign = findViewById(R.id.tv_content_default_callsign);
        mTvContentDefaultChannelImage = findViewById(R.id.tv_content_default_channel_image);

        // Title and subtitle start hidden unless metadata is always visible; animateCardView shows
        // them later for the on-focus mode. In the ALWAYS mode they keep the layout's declared
        // visibility until the first focus or selection event.
        if (metadataVisibility == StripeStyle.METADATA_VISIBLE_NEVER || metadataVisibility == StripeStyle.METADATA_VISIBLE_ON_FOCUS) {
            mContentView.setVisibility(View.GONE);
            mTitleView.setVisibility(View.GONE);
        }
        // mutate() gives this card its own drawable state, so changes to one card's progress
        // drawable do not reach other cards loaded from the same resource.
        setProgressBarDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.asset_card_progress_bar, context.getTheme()).mutate());

        // Clears any background on the card view itself, leaving all drawing to the inflated
        // children.
        setBackground(null);
    }

    /**
     * Sizes the container to the poster height from calculatePosterSize and adds the title
     * dimension when metadata can be visible. For example, a 502 px poster with a 60 px title
     * gives 562 px for ALWAYS or ON_FOCUS and 502 px for NEVER.
     */
    private void setContainerHeightDependingOnTitle() {
        ViewGroup.LayoutParams containerParams = mContainer.getLayoutParams();
        int titleHeight = mContainer.getContext().getResources().getDimensionPixelSize(R.dimen.gop_card_title_height);
        // calculatePosterSize treats this spacing as dip and converts it to pixels.
        int spaceBetweenAssets = StripeStyle.getHorizontalSpacing(mScaleSize);
        int posterHeight = calculatePosterSize(getContext(), spaceBetweenAssets, mOrientation, mScaleSize).getHeight();
        if (mMetadataVisibility == StripeStyle.METADATA_VISIBLE_ON_FOCUS || mMetadataVisibility == StripeStyle.METADATA_VISIBLE_ALWAYS) {
            containerParams.height = posterHeight + titleHeight;
        } else {
            containerParams.height = posterHeight;
        }
        mContainer.setLayoutParams(containerParams);
    }

    /**
     * Posted MARQUEE_DELAY_MILLIS after focus; switches the title and subtitle to endless
     * scrolling.
     */
    private Runnable marqueeTextRunnable = new Runnable() {
        @Override
        public void run() {
            marqueeTextView(mTitleView, true);
            marqueeTextView(mContentView, true);
        }
    };

    /**
     * Uses isFocused() rather than the flag animateCardView received, so calling setSelected(true)
     * on an unfocused card still stops any marquee.
     */
    private void manageMarquee() {
        if (isFocused()) {
            // Cancelling first stops repeated focus or selection events from queuing several
            // runnables; only the last one fires, 1500 ms after it was posted.
            removeCallbacks(marqueeTextRunnable);
            postDelayed(marqueeTextRunnable, MARQUEE_DELAY_MILLIS);

        } else {
            // Cancels a pending start, so a card that loses focus within the delay never begins
            // scrolling.
            removeCallbacks(marqueeTextRunnable);
            marqueeTextView(mTitleView, false);
            marqueeTextView(mContentView, false);
        }
    }

    private void marqueeTextView(TextView textView, boolean marquee) {
        if (textView == null) {
            return;
        }
        if (marquee) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the scroll without limit.
            textView.setMarqueeRepeatLimit(-1);

        } else {
            // A null ellipsize removes the marquee, so overflowing text is cut off with no
            // ellipsis.
            textView.setEllipsize(null);
        }
    }

    public final ImageView getMainImageView() {
        return mImageView;
    }

    public TextView getFallBackTitleView() {
        return mFallBackTitleView;
    }

    public void setTitleText(CharSequence text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    public void setContentText(CharSequence text) {
        if (mContentView != null) {
            mContentView.setText(text);
        }

    }

    public Drawable getMainImageDrawable() {
        if (mImageView != null) {
            return mImageView.getDrawable();
        }
        return null;
    }

    public void setMainImage(Bitmap bm) {
        if (mImageView == null) {
            return;
        }
        mImageView.setImageBitmap(bm);
    }

    public void setMainImageScaleType(ImageView.ScaleType type) {
        if (mImageView != null) {
            mImageView.setScaleType(type);
        }
    }

    public void setMainImage(Drawable drawable) {
        if (mImageView == null) {
            return;
        }
        mImageView.setImageDrawable(drawable);
    }

    /**
     * Selection and focus both go to animateCardView, so metadata visibility follows either
     * signal.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        animateCardView(selected);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        animateCardView(gainFocus);
    }

    /**
     * Runs manageMarquee first, then applies mMetadataVisibility. ALWAYS forces both views
     * visible, ON_FOCUS follows gainFocus, NEVER hides them, and any other value leaves visibility
     * unchanged.
     */
    private void animateCardView(boolean gainFocus) {
        manageMarquee();

        switch (mMetadataVisibility) {
            case StripeStyle.METADATA_VISIBLE_ALWAYS:
                mContentView.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.VISIBLE);

                break;
            case StripeStyle.METADATA_VISIBLE_ON_FOCUS:
                // Title and subtitle are initially GONE. On Focus change, their visibilities should
                // also be changed.
                mContentView.setVisibility(gainFocus ? View.VISIBLE : View.GONE);
                mTitleView.setVisibility(gainFocus ? View.VISIBLE : View.GONE);
                break;
            case StripeStyle.METADATA_VISIBLE_NEVER:
                mContentView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Null or empty text hides the view so it takes no space; any other text shows it.
     */
    public void setTopText(CharSequence text) {
        if (mTopView != null) {
            mTopView.setText(text);
            if (TextUtils.isEmpty(text)) {
                mTopView.setVisibility(View.GONE);
            } else {
                mTopView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule as setTopText: null or empty text hides the channel number, any other text shows
     * it.
     */
    public void setChannelNumber(CharSequence text) {
        if (mChannelNumber != null) {
            mChannelNumber.setText(text);
            if (TextUtils.isEmpty(text)) {
                mChannelNumber.setVisibility(View.GONE);
            } else {
                mChannelNumber.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProgressBarDrawable(Drawable drawable) {
        if (mProgressBar != null) {
            mProgressBar.setProgressDrawable(drawable);
        }
    }

    public void setProgressBarMax(int maxProgress) {
        if (mProgressBar != null) {
            mProgressBar.setMax(maxProgress);
        }
    }

    public void setProgressBarProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Sets whether to show progress bar at bottom.
     */
    public void showProgressBar(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // When the layout has no progress bar, nothing changes, and that includes the bottom
        // space.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
            setShowBottomSpace(show);
            // Showing also sets the bottom space to 2 dp (4 px at density 2); hiding only hides
            // the space and leaves its last height in place.
            if (show) {
                int extraSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        getResources().getDisplayMetrics());
                setBottomSpacingHeight(extraSpace);
            }
        }
    }

    /**
     * height is in pixels, not dip.
     */
    public void setBottomSpacingHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mBottomSpace.getLayoutParams();
        layoutParams.height = height;
        mBottomSpace.setLayoutParams(layoutParams);
    }

    public void setShowBottomSpace(boolean show) {
        mBottomSpace.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSeeAllText(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mSeeAllText.setVisibility(visibility);
    }

    public TextView getSeeAllTextView() {
        return mSeeAllText;
    }

    public ConstraintLayout getContainer() {
        return mContainer;
    }

    public View getStripeItemBackground() {
        return mStripeItemBackground;
    }

    /**
     * Divides the screen width, minus padding_screen_sides on both sides, into
     * StripeStyle.getNumColumns columns. It subtracts the dip spacing on both sides of each
     * poster, then derives the height from the orientation.
     */
    public static Size calculatePosterSize(final Context context, int spaceBetweenAssets, int orientation, int scaleSize) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        int spaces = res.getDimensionPixelSize(R.dimen.padding_screen_sides) + res.getDimensionPixelSize(R.dimen.padding_screen_sides);

        int numColumns = StripeStyle.getNumColumns(orientation, scaleSize);
        int spaceBetween = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                spaceBetweenAssets, res.getDisplayMetrics());

        // Example at density 1: 1920 px wide, 48 px padding per side, 5 columns and 8 dip spacing
        // give (1920 − 96) / 5 = 364 by integer division, minus 16, so 348 px. A column count of
        // zero would throw ArithmeticException here.
        int width = ((screenWidth - spaces) / numColumns) - (2 * spaceBetween);

        int height;
        float widthHeightRatio;
        // Horizontal posters are 16:9 landscape, vertical ones 9:13 portrait and any other
        // orientation square. With a 348 px width these give heights of 195, 502 and 348 px after
        // truncation.
        switch (orientation) {
            case StripeStyle.HORIZONTAL:
                widthHeightRatio = 9f / 16f;
                break;
            case StripeStyle.VERTICAL:
                widthHeightRatio = 13f / 9f;
                break;
            default:
                widthHeightRatio = 1f;
                break;
        }
        height = (int) (width * widthHeightRatio);

        return new Size(width, height);
    }

    /**
     * Returns the medium card title height whatever orientation and scale size are passed.
     */
    public static int getTitleHeight(final Context context, int orientation, int scaleSize) {
        Resources res = context.getResources();
        return res.getDimensionPixelSize(R.dimen.card_title_medium_height);
    }

    /**
     * Returning false lets the framework apply alpha to each child directly instead of through an
     * offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Like the other TV-content default setters below, this is a no-op when the layout lacks the
     * matching view.
     */
    public void setTvContentDefaultTitle(CharSequence text) {
        if (mTvContentDefaultTitle != null) {
            mTvContentDefaultTitle.setText(text);
        }
    }

    public void setTvContentDefaultSubtitle(CharSequence text) {
        if (mTvContentDefaultSubtitle != null) {
            mTvContentDefaultSubtitle.setText(text);
        }
    }

    public void setTvContentDefaultCallSign(CharSequence text) {
        if (mTvContentDefaultCallSign != null) {
            mTvContentDefaultCallSign.setText(text);
        }
    }

    public void setTvContentDefaultChannelImage(Bitmap bm) {
        if (mTvContentDefaultChannelImage != null) {
            mTvContentDefaultChannelImage.setImageBitmap(bm);
        }
    }

    public TextView getTvContentDefaultTitle() {
        return mTvContentDefaultTitle;
    }

    public TextView getTvContentDefaultSubtitle() {
        return mTvContentDefaultSubtitle;
    }

    public TextView getTvContentDefaultCallSign() {
        return mTvContentDefaultCallSign;
    }

    public ImageView getTvContentDefaultChannelImage() {
        return mTvContentDefaultChannelImage;
    }

    public LinearLayout getTvContentDefaultLayout() {

        return mTvContentDefaultLayout;
    }
    public View getMetadataContainer() {
        return mMetadataContainer;
    }
}
