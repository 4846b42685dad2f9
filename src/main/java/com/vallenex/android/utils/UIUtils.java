package com.vallenex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import androidx.core.content.res.ResourcesCompat;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.R;
import com.vallenex.android.SessionExpireListener;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.async.ImagePromise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers of the screens: which image of an object a card shows and its URL or promise,
 * bitmaps from drawable resources, text drawn on a canvas with a cut or faded end, blur, the VOD
 * filters the user sees, rent prices, the end-credits limit of a playback, localized texts by
 * language code and the handling of a back-office refusal (HTTP 403).
 */
public class UIUtils {

    private static final String TAG = "UIUtils";

    /** The bitmap is blurred at 1/4 of its size, then scaled back. */
    private static final int BLUR_SCALE = 4;
    /** Radius in pixels of the box blur, on the scaled-down bitmap. */
    private static final int BLUR_RADIUS = 3;
    /** Box blur passes; three come close to a gaussian blur. */
    private static final int BLUR_PASSES = 3;

    private static final String ELLIPSIS = "\u2026";

    private UIUtils() {
    }

    // ============================== errors ==============================

    /**
     * Handles a back-office refusal (HTTP 403, also when it is the cause of the error): the session
     * is no longer allowed, so the screen that holds it lets it go (the session resyncs and the
     * screens are refreshed, or the login comes back), and any other activity is finished.
     *
     * @return true when the error was a refusal and was handled; false leaves it to the caller.
     */
    public static boolean finishIfForbidden(Exception exception, ManagerHolder managers, Activity activity) {
        if (!isForbidden(exception)) {
            return false;
        }
        ItvLog.w(TAG, "Request refused by the back office", exception);
        if (activity instanceof SessionExpireListener) {
            ItvFusionApp.emergencyRelease();
        } else if (activity != null) {
            activity.finish();
        }
        return true;
    }

    private static boolean isForbidden(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof EdgeCommException
                    && ((EdgeCommException) t).getResponseCode() == EdgeCommError.FORBIDDEN) {
                return true;
            }
        }
        return false;
    }

    // ============================== images ==============================

    /**
     * The poster usage of a card: the DETAILS (portrait) image when the object has one, else its
     * BROWSE image.
     */
    public static ImageUsage getCardImageUsagePoster(CommonInfo info) {
        return info.hasImage(ImageUsage.DETAILS) ? ImageUsage.DETAILS : ImageUsage.BROWSE;
    }

    /**
     * The usage of an episode card: its S_DESC (landscape) image, else DETAILS, else BROWSE.
     */
    public static ImageUsage getCardImageUsageEpisode(CommonInfo info) {
        if (info.hasImage(ImageUsage.S_DESC)) {
            return ImageUsage.S_DESC;
        } else if (info.hasImage(ImageUsage.DETAILS)) {
            return ImageUsage.DETAILS;
        }
        return ImageUsage.BROWSE;
    }

    /**
     * The image a card of a stripe shows: the logo of a channel, the landscape S_DESC image on a
     * horizontal card, else the poster (see {@link #getCardImageUsagePoster(CommonInfo)}).
     */
    public static ImageUsage getImageUsage(CommonInfo info, boolean horizontal) {
        ItvObjectType type = info.getType();
        if (type == ItvObjectType.TV_CHANNEL || type == ItvObjectType.LIVE_CHANNEL) {
            return ImageUsage.CH_LOGO;
        }
        if (horizontal) {
            return ImageUsage.S_DESC;
        }
        return getCardImageUsagePoster(info);
    }

    /**
     * A promise of the image of an object, loaded at the given size through the session's image
     * manager.
     *
     * @param useDefaultImage the object's default image is delivered first (flagged default), and
     *                        stays the result when the image can't be loaded.
     * @param stack           asks for a stack of posters (collections).
     */
    public static ImagePromise makeImagePromise(CommonInfo info, ImageUsage usage, int width, int height,
                                                boolean useDefaultImage, Collection<String> mandatoryTags,
                                                Collection<String> optionalTags, boolean stack) {
        return new ImagePromise(makeImageRequest(info, usage, width, height, useDefaultImage,
                mandatoryTags, optionalTags, stack));
    }

    /**
     * Same as {@link #makeImagePromise(CommonInfo, ImageUsage, int, int, boolean, Collection,
     * Collection, boolean)}, with the offset of each poster of a stack behind the one before, as a
     * fraction of the image width and height.
     */
    public static ImagePromise makeImagePromise(CommonInfo info, ImageUsage usage, int width, int height,
                                                boolean useDefaultImage, Collection<String> mandatoryTags,
                                                Collection<String> optionalTags, boolean stack,
                                                float stackOffsetX, float stackOffsetY) {
        return new ImagePromise(makeImageRequest(info, usage, width, height, useDefaultImage,
                mandatoryTags, optionalTags, stack).setStackOffsets(stackOffsetX, stackOffsetY));
    }

    private static ImageRequest.Builder makeImageRequest(CommonInfo info, ImageUsage usage, int width, int height,
                                                         boolean useDefaultImage, Collection<String> mandatoryTags,
                                                         Collection<String> optionalTags, boolean stack) {
        return new ImageRequest.Builder(ItvSession.getInstance().getEdgeManager(), width, height)
                .setCommonInfo(info)
                .setImageUsage(usage)
                .useDefaultImage(useDefaultImage)
                .addTagsMandatory(mandatoryTags)
                .addTagsOptional(optionalTags)
                .createStack(stack);
    }

    /**
     * URL of an object's image of the given usage at the given size, the same one an image
     * request loads; "" when the object has no such image.
     */
    public static String getImageUrl(ItvEdgeManager edge, CommonInfo info, ImageUsage usage, int width, int height,
                                     boolean stack) {
        String url = new ImageRequest.Builder(edge, width, height)
                .setCommonInfo(info)
                .setImageUsage(usage)
                .createStack(stack)
                .build()
                .getHash();
        return url != null ? url : "";
    }

    /**
     * URL of the background (landscape S_DESC) image of an object; "" when it has none.
     */
    public static String getBackgroundImageUrl(ItvEdgeManager edge, CommonInfo info, int width, int height) {
        return getImageUrl(edge, info, ImageUsage.S_DESC, width, height, false);
    }

    /**
     * URL of the card image of an object: a channel's logo, else its poster; "" when it has none.
     */
    public static String getCardImageUrl(ItvEdgeManager edge, CommonInfo info, int width, int height) {
        return getImageUrl(edge, info, getImageUsage(info, false), width, height, false);
    }

    // ============================== bitmaps ==============================

    /**
     * A drawable resource (vector or bitmap) drawn into a bitmap of its own size. A drawable
     * without a size (a plain colour) gives a 1x1 bitmap.
     */
    public static Bitmap convertToBitmap(Context context, int drawableRes) {
        return convertToBitmap(ResourcesCompat.getDrawable(context.getResources(), drawableRes, context.getTheme()));
    }

    /**
     * A drawable resource drawn into a bitmap of the given size in pixels.
     */
    public static Bitmap convertToBitmap(Context context, int drawableRes, int width, int height) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableRes, context.getTheme());
        return drawToBitmap(drawable, width, height);
    }

    /**
     * A drawable drawn into a bitmap of its own size (1x1 for one without a size); null for none.
     */
    public static Bitmap convertToBitmap(Drawable drawable) {
        return drawable == null ? null : drawToBitmap(drawable, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
    }

    private static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A blurred copy of a bitmap, of the same size (box blur on a bitmap scaled down by
     * {@link #BLUR_SCALE}). A null bitmap gives null.
     */
    public static Bitmap blurImage(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / BLUR_SCALE);
        int height = Math.max(1, source.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, each channel averaged over
     * 2 * BLUR_RADIUS + 1 pixels, edges repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * BLUR_RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int leaving = in[index(line, clamp(i - BLUR_RADIUS, length), width, horizontal)];
                int entering = in[index(line, clamp(i + BLUR_RADIUS + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    // ============================== text on a canvas ==============================

    /**
     * Draws a text at (x, baseline y) within maxWidth: a text too long is cut and ends with an
     * ellipsis.
     */
    public static void drawText(String text, float x, float y, float maxWidth, Paint paint, Canvas canvas) {
        if (paint.measureText(text) <= maxWidth) {
            canvas.drawText(text, x, y, paint);
            return;
        }
        float available = maxWidth - paint.measureText(ELLIPSIS);
        int count = available > 0 ? paint.breakText(text, true, available, null) : 0;
        canvas.drawText(text.substring(0, count) + ELLIPSIS, x, y, paint);
    }

    /**
     * Draws a text at (x, baseline y) within maxWidth: a text too long is cut at maxWidth and its
     * last fadeWidth pixels fade out to transparent. The paint's shader is cleared afterwards.
     */
    public static void drawTextWithGradientEnding(String text, float x, float y, float maxWidth, Paint paint,
                                                  Canvas canvas, float fadeWidth) {
        if (paint.measureText(text) <= maxWidth) {
            canvas.drawText(text, x, y, paint);
            return;
        }
        int color = paint.getColor();
        float end = x + maxWidth;
        float fadeStart = Math.max(x, end - fadeWidth);
        paint.setShader(new LinearGradient(fadeStart, 0, end, 0, color,
                Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)), Shader.TileMode.CLAMP));
        int count = paint.breakText(text, true, maxWidth, null);
        canvas.drawText(text, 0, count, x, y, paint);
        paint.setShader(null);
    }

    // ============================== dates ==============================

    /**
     * A localized day and month pattern without the year (dates of the current year), for
     * example "MMM d" in English.
     */
    public static String getCurrentYearDatePattern() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
    }

    // ============================== VOD filters ==============================

    /**
     * The filters without the hidden ones (those a stripe applies and the user is not offered).
     *
     * @param copy true gives a new list and leaves filters unchanged; false removes the hidden
     *             filters from filters itself and returns it.
     */
    public static List<VodFilterItem> removeHiddenFilters(List<VodFilterItem> filters, boolean copy) {
        List<VodFilterItem> result = copy ? new ArrayList<>(filters) : filters;
        Iterator<VodFilterItem> iterator = result.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isHidden()) {
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Removes from the applied filters those the user sees; the hidden ones stay applied.
     */
    public static void clearVisibleAppliedFilters(List<VodFilterItem> appliedFilters) {
        Iterator<VodFilterItem> iterator = appliedFilters.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isHidden()) {
                iterator.remove();
            }
        }
    }

    // ============================== texts ==============================

    /**
     * The character of an icon font given by its code in hex (e.g. "e984").
     *
     * @throws NumberFormatException when hex is not a hex number.
     */
    public static char getCharFromHex(String hex) {
        return (char) Integer.parseInt(hex.trim(), 16);
    }

    /**
     * The rent price in the customer's currency, followed by the rent length when withDuration is
     * set and the rent has one (e.g. "$ 3.99 / 2 d").
     */
    public static String formatRentPriceDuration(Purchasable purchasable, boolean withDuration, Context context,
                                                 SessionDataManager sessionData) {
        String price = sessionData.getCustomerResult().getCurrencyFormatter().format(purchasable.getPrice());
        long rentDuration = purchasable.getRentDuration();
        if (!withDuration || rentDuration <= 0) {
            return price;
        }
        return context.getString(R.string.uiutils_rent_price_duration, price,
                DetailedInfoProvider.formatDuration(context, (int) rentDuration, 1));
    }

    /**
     * The player position (ms) where the end credits of a playback start: the stream length less
     * the pad-out and the end credits.
     *
     * @param durationMs the stream length in ms, as the player reports it.
     */
    public static long getEndCreditsLimit(Playable playable, long durationMs) {
        return durationMs - TimeUnit.SECONDS.toMillis(playable.getPadout() + playable.getEndCreditsDuration());
    }

    /**
     * The text for the current language out of texts by language code; null when there is none
     * for it.
     */
    public static String getStringForCurrentLocale(Map<String, String> strings) {
        return strings.get(getCurrentLanguageCode());
    }

    /**
     * The language code of the device locale, as texts from the back office are keyed
     * (e.g. "en").
     */
    public static String getCurrentLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
