package com.vallenex.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.vallenex.android.R;
import com.vallenex.android.backoffice.configurables.StripeStyle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Screen facts set once by the launcher activity (size, TV or mobile) and the sizes of the default
 * TV content view that cards show when a programme has no picture, scaled with the stripe's
 * poster size.
 */
public class LayoutUtils {

    private static final String TAG = "LayoutUtils";

    private static int screenWidth;
    private static boolean isTv = true;
    private static Object screenDeviceType;

    private LayoutUtils() {
    }

    /**
     * Stores the screen size from {@code metrics}, whether this is a TV (else a mobile screen) and
     * the type of the screen device the activity runs as (kept for the log only).
     */
    public static void initialize(Context context, DisplayMetrics metrics, boolean tv, Object deviceType) {
        screenWidth = metrics.widthPixels;
        isTv = tv;
        screenDeviceType = deviceType;
        ItvLog.d(TAG, "initialize: width=%d tv=%b device=%s", screenWidth, tv, screenDeviceType);
    }

    /** Screen width in pixels, 0 before {@link #initialize}. */
    public static int getScreenWidth() {
        return screenWidth;
    }

    public static boolean isMobile() {
        return !isTv;
    }

    /** Title (and call sign) text size in sp for the given poster scaling. */
    public static float getDefaultTvContentTitleTextSize(int posterScaling, Context context) {
        return toSp(context, scaled(context, R.dimen.tv_content_default_title_text_size, StripeStyle.HORIZONTAL, posterScaling));
    }

    /** Subtitle text size in sp for the given poster scaling. */
    public static float getDefaultTvContentSubTitleTextSize(int posterScaling, Context context) {
        return toSp(context, scaled(context, R.dimen.tv_content_default_subtitle_text_size, StripeStyle.HORIZONTAL, posterScaling));
    }

    /** Top and bottom padding in px; follows the card's own item style and poster scaling. */
    public static int getDefaultTvContentVerticalPadding(int posterScaling, int itemStyle, Context context) {
        return Math.round(scaled(context, R.dimen.tv_content_default_vertical_padding, itemStyle, posterScaling));
    }

    /** Left and right padding in px. */
    public static int getDefaultTvContentHorizontalPadding(int posterScaling, Context context) {
        return Math.round(scaled(context, R.dimen.tv_content_default_horizontal_padding, StripeStyle.HORIZONTAL, posterScaling));
    }

    /** Side of the square channel logo in px. */
    public static int getDefaultTvContentImageSize(int posterScaling, Context context) {
        return Math.round(scaled(context, R.dimen.tv_content_default_image_size, StripeStyle.HORIZONTAL, posterScaling));
    }

    /**
     * Its only caller (MinervaPlayerImpl.getLicenseKey) uses it to read a licence key hidden
     * inside a drawable. The hidden key is not decoded: this closes the stream and returns null,
     * so the player's licence check fails, which is the honest result.
     */
    public static String getFromStream(Context context, InputStream in, int key) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                ItvLog.w(TAG, "getFromStream: close failed", e);
            }
        }
        ItvLog.w(TAG, "getFromStream: hidden strings are not decoded");
        return null;
    }

    private static float scaled(Context context, int dimenId, int itemStyle, int posterScaling) {
        return StripeStyle.getScaledSize(context.getResources().getDimension(dimenId), itemStyle, posterScaling);
    }

    private static float toSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
