/*
 * Draws a full-screen overlay over playback that shows the title, year, subtitle, channel logo and
 * number, and pay-per-view price and purchase instructions for the item passed to setData. A pair
 * of opacity animators slides the title and logo in and out while a second pair fades the
 * background drawable, and show and hide keep both pairs in step. A companion view reports its
 * progress through onDependantViewWillChange and then onDependantViewChanged; those calls drive
 * the title and logo positions, the background alpha and the title's end margin directly.
 * Picture-in-picture mode freezes the size-derived move distances until the view returns to full
 * screen.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.RoundRectBorderSpan;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.player.FullScreenPlaybackInfo;

/**
 * This widget provides information about selected channel / program
 * for a full screen layout displayed as an overlay.
 */
public class FullscreenInfoView extends FrameLayout {
    /**
     * Log tag, unused in the shown code.
     */
    private static final String TAG = "FullscreenInfoView";

    /**
     * Distance the "containerTitle" view moves up when the dependant view is fully shown
     */
    private static final int CONTAINER_TITLE_MOVE_DISTANCE_DP = 128;
    /**
     * showAnimator and hideAnimator run 0 to 1 and 1 to 0 and move the title, logo and PPV title;
     * the bg pair runs 0 to 255 and 255 to 0 on the background drawable's alpha.
     */
    private ValueAnimator showAnimator, hideAnimator, bgShowAnimator, bgHideAnimator;
    private Callbacks callbacks;
    private TextView title, titleYear, subTitle;
    private LinearLayout containerTitle;
    private FullscreenChannelLogoNumberView logoNumberView;
    private CommonInfo mSelectedProgram = null;
    private TextView ppv_info_title, ppvPurchaseIcon, ppvPurchaseInstruction_part1,
            ppvPurchaseInstruction_part2, ppvPurchasePrice;
    /**
     * Computed in onSizeChanged and applied per fraction in onDependantViewChanged; both stay 0
     * until the first size change.
     */
    private float titleMoveDistance, channelMoveDistance;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() already returns
     * the context here.
     */
    private final String mBullet = "  " + getContext().getString(R.string.bullet) + "  ";
    /**
     * Reused for each price tag; updatePpvInstruction replaces its whole content on every call.
     */
    private final SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
    private ManagerHolder mManagers;
    private RoundRectBorderSpan mRoundRectBorderSpan;
    private boolean isInPipMode = false;
    /**
     * Holds channelMoveDistance while in picture-in-picture, because onSizeChanged skips
     * recomputing it during that mode.
     */
    private float orgChaMoveDistanceInFullScreen = 0f;
    /**
     * Last end margin pushed to containerTitle's layout params; -1 matches neither 0 nor the
     * collapsed margin, so the next expandOrCollapseTitleContainer call always reapplies it.
     */
    private float containerTitleAppliedEndMargin = -1f;
    private float lastDependantViewFraction = 0f;
    private boolean hideWithDependantView = true;
    private int containerTitleCollapsedMargin;
    /**
     * Starts true so that the hide(false) at the end of init passes its guard and actually hides
     * the views.
     */
    private boolean isShowing = true;
    /**
     * Captured in onDependantViewWillChange; with willShow it decides whether a finished
     * transition leaves the overlay visible.
     */
    private boolean initiallyWasShowing = false;
    private boolean willShow = false;


    public FullscreenInfoView(Context context) {
        super(context);
        init();
    }

    public FullscreenInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = inflate(getContext(), R.layout.view_fullscreen_info, this);

        // 220dp in pixels, e.g. 330px at density 1.5; used as the title's end margin when the
        // dependant view is more than half shown.
        containerTitleCollapsedMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 220f, getResources().getDisplayMetrics());

        int safeZone = getResources().getDimensionPixelSize(R.dimen.safe_zone);
        int safeZoneVertical = getResources().getDimensionPixelSize(R.dimen.safe_zone_vertical);
        setPadding(safeZone, safeZoneVertical, safeZone, safeZoneVertical);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.playback_controls_fullscreen_overlay));
        setClipToPadding(false);

        title = rootView.findViewById(R.id.fullscreen_title);
        titleYear = rootView.findViewById(R.id.fullscreen_title_year);
        subTitle = rootView.findViewById(R.id.fullscreen_subtitle);
        ppv_info_title = rootView.findViewById(R.id.ppv_info_title);
        ppvPurchaseInstruction_part1 = rootView.findViewById(R.id.ppv_purchase_instruction_part1);
        ppvPurchaseInstruction_part2 = rootView.findViewById(R.id.ppv_purchase_instruction_part2);
        ppvPurchaseIcon = rootView.findViewById(R.id.ppv_purchase_instruction_icon);
        ppvPurchaseIcon.setTypeface(TextDrawable.getIcoFont(getContext()));
        ppvPurchaseIcon.setText(IcoFont.INFO);
        ppvPurchasePrice = rootView.findViewById(R.id.ppv_purchase_price);
        containerTitle = rootView.findViewById(R.id.fullscreen_container_title);
        logoNumberView = rootView.findViewById(R.id.fullscreen_logo_number_view);

        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Showing takes 50ms and hiding 150ms; the background animators keep the default duration.
        showAnimator.setDuration(50);
        hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideAnimator.setDuration(150);

        bgShowAnimator = ValueAnimator.ofInt(0, 255);
        bgHideAnimator = ValueAnimator.ofInt(255, 0);

        setupAnimators();

        mRoundRectBorderSpan = new RoundRectBorderSpan();
        Resources res = getContext().getResources();
        mRoundRectBorderSpan.setOutlineStrokeWidth(res.getDimension(R.dimen.ppv_price_tag_border_stroke_width));
        mRoundRectBorderSpan.setHorizontalPadding(res.getDimension(R.dimen.ppv_price_tag_horizontal_padding));

        // Snaps every animated view and the background to the hidden state without animation;
        // callbacks is still null here, so no listener is notified.
        hide(false);
    }

    private void setupAnimators() {
        final ValueAnimator.AnimatorUpdateListener bgAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setBgAplpha(value);
            }
        };

        bgShowAnimator.addUpdateListener(bgAnimatorListener);
        bgHideAnimator.addUpdateListener(bgAnimatorListener);

        final ValueAnimator.AnimatorUpdateListener titleAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Value 1 is fully shown; at 0 the title container sits one container height lower
                // and the logo one logo height higher, each at alpha 0.
                containerTitle.setAlpha(value);
                containerTitle.setTranslationY((1f - value) * containerTitle.getHeight());
                logoNumberView.setAlpha(value);
                logoNumberView.setTranslationY(-(1f - value) * logoNumberView.getHeight());
                ppv_info_title.setAlpha(value);
                // Uses containerTitle's height, not its own, so the PPV title slides the same
                // distance as the title container.
                ppv_info_title.setTranslationY((1f - value) * containerTitle.getHeight());
            }
        };

        showAnimator.addUpdateListener(titleAnimatorListener);
        hideAnimator.addUpdateListener(titleAnimatorListener);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    private void setBgAplpha(int value) {
        getBackground().setAlpha(value);
    }

    private void showPpvInfo(boolean isDependantViewChanged) {
        // Nothing changes when PPV is off, so the PPV views keep whatever they showed last. Reads
        // the managers stored by setData.
        if (!mManagers.sessionData.isPpvEnabled()) return;
        final CommonInfo mediaInfo = mSelectedProgram;
        final Ppv.PpvItemStatus ppvItemStatus = mManagers.ppvController.getPpvItemStatus(mediaInfo);

        final int instruction_part1;
        final int instruction_part2;
        final boolean isTitleVisible;

        // A channel typed as PPV whose item the controller reports as not-a-PPV is treated as
        // no-purchase-allowed, which falls to the default branch below.
        final Ppv.PpvItemStatus modifiedPpvItemStatus = (mediaInfo != null
                && mediaInfo instanceof TvChannel
                && TvChannelUnit.ChannelType.PPV == ((TvChannel) mediaInfo).getChannelType()
                && Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM == ppvItemStatus)
                ? Ppv.PpvItemStatus.PPV_ITEM_NO_PURCHASE_ALLOWED
                : ppvItemStatus;

        switch (modifiedPpvItemStatus) {
            case PPV_ITEM_NOT_A_PPV_ITEM:
            case PPV_ITEM_FREE_TO_WATCH:
                isTitleVisible = false;
                instruction_part1 = 0;
                instruction_part2 = 0;
                break;
            case PPV_ITEM_NEED_PURCHASE:
                isTitleVisible = true;
                instruction_part1 = R.string.ppv_press_okay_for_details;
                instruction_part2 = 0;
                break;
            case PPV_ITEM_IN_FREE_PREVIEW:
                isTitleVisible = false;
                // While the dependant view is changing the first part reads as a short select
                // prompt; otherwise it gives the full OK-to-purchase wording.
                instruction_part1 = isDependantViewChanged
                        ? R.string.ppv_select
                        : R.string.purchase_ppv_okay_to_purchase_part1;
                instruction_part2 = R.string.purchase_ppv_okay_to_purchase_part2;
                break;
            default:
                // Any other status, including no-purchase-allowed, shows the title only when the
                // item is unpurchased and its purchase window has passed; only a purchased item
                // gets no instruction.
                isTitleVisible = modifiedPpvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_PURCHASED
                        && mManagers.ppvController.isPpvItemOutOfPurchaseWindow(mediaInfo);
                instruction_part1 = modifiedPpvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED
                        ? 0
                        : R.string.ppv_press_okay_for_details;
                instruction_part2 = 0;
        }

        final Resources resources = getContext().getResources();

        final String message;

        if (isTitleVisible) {
            if (mManagers.ppvController.isPpvItemOutOfPurchaseWindow(mediaInfo)) {
                message = resources.getString(R.string.purchase_ppv_purchase_period_ended);
            } else {
                // Two string parts joined by a newline; the second depends on whether the edge
                // manager allows purchases.
                message = resources.getString(R.string.purchase_ppv_main_title_part1)
                        + "\n"
                        + (mManagers.edge.isPurchaseAllowed()
                        ? resources.getString(R.string.purchase_ppv_main_title_part2_purchase_allowed)
                        : resources.getString(R.string.purchase_ppv_main_title_part2_purchase_not_allowed));
            }
            ppv_info_title.setText(message);
            ppv_info_title.setVisibility(View.VISIBLE);
        } else {
            ppv_info_title.setVisibility(View.GONE);
        }

        // a paid item that cannot be purchased shows the "not available" message instead of instructions
        final boolean isPurchaseNotAvailable = !isTitleVisible
                && !mManagers.edge.isPurchaseAllowed()
                && modifiedPpvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM
                && modifiedPpvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_FREE_TO_WATCH;

        updatePpvInstruction(
                isPurchaseNotAvailable ? R.string.fire_tv_purchase_not_available_error : instruction_part1,
                isPurchaseNotAvailable ? 0 : instruction_part2
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // In picture-in-picture the small size must not overwrite the full-screen distances, so
        // the whole recalculation is skipped.
        if (!isInPipMode) {
            expandOrCollapseTitleContainer(lastDependantViewFraction);
            titleMoveDistance = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, CONTAINER_TITLE_MOVE_DISTANCE_DP, getResources().getDisplayMetrics());
            // Content height minus logo height minus the title's move, plus the lineup height.
            // Example: h 1080 with 54px top and bottom padding gives 972; logo 300, title move 192
            // and lineup 200 give 680.
            channelMoveDistance = (h - getPaddingTop() - getPaddingBottom()) - logoNumberView.getMeasuredHeight() - titleMoveDistance
                    + logoNumberView.getChannelLineupViewHeight();
        }
    }

    public void setHideWithDependantView(boolean hideWithDependantView) {
        this.hideWithDependantView = hideWithDependantView;
    }

    /**
     * Must precede the onDependantViewChanged calls of one transition; it refreshes the PPV text
     * in its dependant-view wording and snapshots the state used when the fraction reaches 0.
     */
    public void onDependantViewWillChange(boolean willShow) {
        showPpvInfo(true);
        this.willShow = willShow;
        initiallyWasShowing = isShowing;
    }

    public void onDependantViewChanged(float fraction) {
        // Running animators are ended first so their updates cannot overwrite the positions set
        // directly below.
        endAll(showAnimator, hideAnimator);
        endAll(bgShowAnimator, bgHideAnimator);

        if (fraction == 0f) {
            // At fraction 0 the overlay stays only when the dependant view was going to show and
            // the overlay was already showing before the transition began.
            if (!willShow || !initiallyWasShowing) {
                if (hideWithDependantView) {
                    hide(false);
                }
            }
        } else {
            show(false);
        }

        logoNumberView.setChannelLineupViewAlpha(1f - fraction);
        // Runs after show or hide so these translations replace the ones the ended animators left.
        // Example: fraction 0.5 with a 192px title move gives -96px.
        containerTitle.setTranslationY(-fraction * titleMoveDistance);
        logoNumberView.setTranslationY(fraction * channelMoveDistance);
        expandOrCollapseTitleContainer(fraction);

        if (!willShow || !initiallyWasShowing) {
            if (hideWithDependantView) {
                // Background alpha follows the fraction, e.g. 0.4 gives 102, under the same
                // condition that allows hiding at fraction 0.
                setBgAplpha((int) (255 * fraction));
            }
        }
        lastDependantViewFraction = fraction;
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        isInPipMode = isInPictureInPictureMode;
        if (isInPictureInPictureMode) {
            orgChaMoveDistanceInFullScreen = channelMoveDistance;
        } else {
            channelMoveDistance = orgChaMoveDistanceInFullScreen;
        }
        // Forces the next expandOrCollapseTitleContainer call to reapply the margin for the new
        // window size.
        containerTitleAppliedEndMargin = -1f;
    }

    public void setData(CommonInfo mediaInfo, String streamLogoUrl, ManagerHolder managers) {
        mManagers = managers;
        mSelectedProgram = mediaInfo;
        boolean isLiveTv = FullScreenPlaybackInfo.isLiveTv(mediaInfo);
        TvChannel channel = isLiveTv ? FullScreenPlaybackInfo.getChannel(mediaInfo) : null;

        // Highlight objects show no channel logo or number, even when live.
        if (mediaInfo instanceof ItvSmartHighlightObject) {
            channel = null;
        }

        String title = PlaybackUtils.getTitleVod(mediaInfo);
        this.title.setText(title);
        String year = PlaybackUtils.getYear(mediaInfo);
        // A non-empty year is wrapped in parentheses, e.g. 1999 becomes (1999); an empty or null
        // year is set as is.
        titleYear.setText(TextUtils.isEmpty(year) ? year : "(" + year + ")");

        String subtitle;
        DetailedInfoProvider infoProvider = managers.sessionData.getInfoProvider();
        subtitle = DetailedInfoProvider.getSeasonEpisodeFullTitle(getContext(), mediaInfo);
        // With no season and episode title, the subtitle falls back to genres, passing 3 to the
        // info provider.
        if (TextUtils.isEmpty(subtitle) && (infoProvider != null) && (mediaInfo instanceof Genre)) {
            subtitle = infoProvider.getGenres((Genre) mediaInfo, 3);
        }

        this.subTitle.setText(subtitle);

        // Reuses the last willShow flag so a dependant view that is due to show gets its shorter
        // wording.
        showPpvInfo(willShow);

        this.logoNumberView.setData(channel, streamLogoUrl, managers.edge);
        // New text changes the measured title width, so the cached margin is reset to force
        // updateTitleWeight to run again.
        containerTitleAppliedEndMargin = -1f;
        expandOrCollapseTitleContainer(lastDependantViewFraction);
    }

    private void expandOrCollapseTitleContainer(float fraction) {
        if (logoNumberView.getVisibility() == VISIBLE) {
            // Example: fraction 0.6 with a visible logo applies the collapsed margin; 0.5 or less,
            // or a hidden logo, gives 0.
            if (fraction > 0.5f) {
                if (containerTitleAppliedEndMargin != containerTitleCollapsedMargin) {
                    containerTitleAppliedEndMargin = containerTitleCollapsedMargin;
                    updateContainerTitleEndMargin(containerTitleCollapsedMargin);
                }
            } else {
                if (containerTitleAppliedEndMargin != 0) {
                    containerTitleAppliedEndMargin = 0;
                    updateContainerTitleEndMargin(0);
                }
            }
        } else {
            if (containerTitleAppliedEndMargin != 0) {
                containerTitleAppliedEndMargin = 0;
                updateContainerTitleEndMargin(0);
            }
        }
    }

    private void updateContainerTitleEndMargin(int endMargin) {
        LayoutParams layoutParams = (LayoutParams) containerTitle.getLayoutParams();
        layoutParams.setMarginEnd(endMargin);
        containerTitle.setLayoutParams(layoutParams);
        // Title weight depends on the width left after margins, so it is recomputed on every
        // margin change.
        updateTitleWeight();
    }

    private void updateTitleWeight() {
        // UNSPECIFIED specs give the texts' natural single-pass widths, ignoring the current
        // layout.
        title.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int titleWidth = title.getMeasuredWidth();
        titleYear.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int titleYearWidth = titleYear.getMeasuredWidth();
        int totalTitleWidth = titleWidth + titleYearWidth;
        int availableWidth;
        LayoutParams layoutParams = (LayoutParams) containerTitle.getLayoutParams();
        // Example: width 1920, padding 96 on each side and margins 0 and 330 leave 1398px.
        availableWidth = getWidth() - getPaddingRight() - getPaddingLeft() - layoutParams.getMarginStart() - layoutParams.getMarginEnd();
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        if ((totalTitleWidth) > availableWidth) {
            // give weight to title
            titleParams.weight = 1;
            title.setLayoutParams(titleParams);
        } else {
            titleParams.weight = 0f;
            title.setLayoutParams(titleParams);
        }
    }

    public void showWithFraction(boolean isAnimate, float fraction) {
        // A zero fraction means a plain show; any other value is handed to the dependant-view
        // path, which shows the overlay and positions it.
        if (fraction == 0f) {
            show(isAnimate);
        } else {
            onDependantViewChanged(fraction);
        }
    }

    public void show(boolean animate) {
        // Repeated calls do nothing, so the callback fires once per real change of state.
        if (isShowing) return;
        isShowing = true;

        reverseFirstOrStartSecond(hideAnimator, showAnimator, animate);
        reverseFirstOrStartSecond(bgHideAnimator, bgShowAnimator, animate);
        if (callbacks != null) callbacks.onVisibilityChange(true);
    }

    public void hide(boolean animate) {
        if (!isShowing) return;
        isShowing = false;

        reverseFirstOrStartSecond(showAnimator, hideAnimator, animate);
        reverseFirstOrStartSecond(bgShowAnimator, bgHideAnimator, animate);
        if (callbacks != null) callbacks.onVisibilityChange(false);
    }

    public boolean isShowing() {
        return isShowing;
    }

    private static void reverseFirstOrStartSecond(ValueAnimator animFirst, ValueAnimator animSecond, boolean animate) {
        // If the opposite animator is still running it is reversed from its current value, so the
        // views do not jump; otherwise the requested animator starts. When animate is false end()
        // snaps straight to the final value.
        if (animFirst.isStarted()) {
            animFirst.reverse();
            if (!animate) animFirst.end();
        } else {
            animSecond.start();
            if (!animate) animSecond.end();
        }
    }

    private static void endAll(ValueAnimator animFirst, ValueAnimator animSecond) {
        // Only one of a pair runs at a time, so the first one found running is ended and the
        // second is not checked.
        if (animFirst.isStarted()) {
            animFirst.end();
        } else if (animSecond.isStarted()) {
            animSecond.end();
        }
    }

    private void updatePpvInstruction(int part1ResId, int part2ResId) {
        Resources resources = getContext().getResources();
        // A resource id of 0 stands for no text in that part.
        String part1 = part1ResId == 0 ? null : resources.getString(part1ResId);
        String part2 = part2ResId == 0 ? null : resources.getString(part2ResId);
        boolean isPart1Present = !TextUtils.isEmpty(part1);
        boolean isPart2Present = !TextUtils.isEmpty(part2);

        boolean areAnyPpvPartsPresent = isPart1Present || isPart2Present;
        if (areAnyPpvPartsPresent) {
            // A bullet separates the price from a non-empty subtitle; when the subtitle is empty
            // the price starts the line.
            String leadingBullet = subTitle.getText().length() > 0 ? mBullet : "";
            mSpanBuilder.replace(0, mSpanBuilder.length(), leadingBullet);
            String purchasePrice = mManagers.ppvController.getPpvItemPrice(mSelectedProgram);
            int priceStartInSpan = mSpanBuilder.length();
            mSpanBuilder.append(purchasePrice);
            mSpanBuilder.append("  ");
            // The shared border span is applied only to the price characters, not to the bullet or
            // the two trailing spaces.
            mSpanBuilder.setSpan(
                    mRoundRectBorderSpan,
                    priceStartInSpan,
                    priceStartInSpan + purchasePrice.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            ppvPurchasePrice.setText(mSpanBuilder);
        }

        String paidProgramStr = getContext().getString(R.string.ppv_paid_program);

        // The paid-program prefix goes before the first part present, so it appears once.
        if (isPart1Present) {
            part1 = paidProgramStr + " " + part1;
        } else if (isPart2Present) {
            part2 = paidProgramStr + " " + part2;
        }

        ppvPurchaseInstruction_part1.setText(part1);
        ppvPurchaseInstruction_part2.setText(part2);

        ppvPurchasePrice.setVisibility(areAnyPpvPartsPresent ? VISIBLE : GONE);
        ppvPurchaseInstruction_part1.setVisibility(isPart1Present ? VISIBLE : GONE);
        ppvPurchaseInstruction_part2.setVisibility(isPart2Present ? VISIBLE : GONE);
        // The info icon appears only when both instruction parts are shown.
        ppvPurchaseIcon.setVisibility(isPart1Present && isPart2Present ? VISIBLE : GONE);
    }

    public interface Callbacks {
        void onVisibilityChange(boolean isShowing);
    }
}
