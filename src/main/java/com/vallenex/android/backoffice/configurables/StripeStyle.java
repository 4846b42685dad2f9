/*
 * Holds how a stripe is presented and turns configuration strings into int flags. Each flag
 * constant is a distinct bit (HORIZONTAL 0x1, VERTICAL 0x2, REGULAR 0x80, SUPERHERO 0x200, PAGEAD
 * 0x400, METADATA_VISIBLE_ALWAYS 0x800 and so on), except SHOW_EXPANDED_METADATA_OFF, which is 0.
 * Because of that, getStripeMask can OR several settings into one int, and the static
 * shouldShowExpandedMetadata can test such a mask. The package-private string parsers fall back to
 * a default value for unknown input instead of failing. The scaling, column and spacing helpers
 * turn item style and poster size into sizes and grid layout.
 */
package com.vallenex.android.backoffice.configurables;

import android.annotation.SuppressLint;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.vallenex.android.ItvSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Stripe styles define how a Stripe is presented on screen.
 */
public class StripeStyle {
    /**
     * Scale factors applied by getScaledSize, e.g. a vertical small poster at 200 becomes 0.78 ×
     * 200 = 156.
     */
    private static final float VERTICAL_SMALL_SCALE = 0.78f;
    /**
     * Package-private, unlike the other type flags; a mask holding only this bit reaches the hero
     * branch of isStripeStyleSupported.
     */
    static final int HERO = 0x100;

    public static final int REGULAR = 0x80;
    public static final int HORIZONTAL = 0x1;
    private static final float HORIZONTAL_SMALL_SCALE = 0.71f;
    private static final float HORIZONTAL_LARGE_SCALE = 1.69f;
    /**
     * Poster scaling sizes: small, medium and large.
     */
    public static final int SMALL = 8;
    public static final int MEDIUM = 16;
    public static final int LARGE = 32;
    /**
     * Produced by getStripeType for unrecognised strings, and rejected by isStripeStyleSupported.
     */
    public static final int UNKNOWN = 0x40;
    public static final int CONTENT_TITLE_VISIBLE_ALWAYS = 0x10000;
    public static final int CONTENT_TITLE_VISIBLE_ON_FOCUS = 0x20000;
    public static final int CONTENT_TITLE_VISIBLE_NEVER = 0x40000;
    public static final int VERTICAL = 0x2;

    /**
     * Matched exactly and case-sensitively, so "on" or "ON" counts as off.
     */
    private static final String ITEM_ON = "On";
    public static final int METADATA_VISIBLE_NEVER = 0x2000;
    public static final int METADATA_VISIBLE_ON_FOCUS = 0x1000;
    public static final int METADATA_VISIBLE_ALWAYS = 0x800;
    public static final int SHOW_EXPANDED_METADATA_ON = 0x80000;
    /**
     * Zero, so OR-ing it into a mask adds nothing, and a bit test never finds it set.
     */
    public static final int SHOW_EXPANDED_METADATA_OFF = 0x00000;

    /**
     * Shared by getMetadataVisibility and getContentTitleVisibility as the on-focus value.
     */
    private static final String ITEM_ON_FOCUS = "On Selected";
    public static final int PROGRESS_BAR_SHOWN = 0x4000;
    public static final int PROGRESS_BAR_HIDDEN = 0x8000;
    /**
     * The default stripe style.
     */
    public static final StripeStyle DEFUALT_STYLE = new StripeStyle(
            REGULAR, METADATA_VISIBLE_ON_FOCUS, PROGRESS_BAR_HIDDEN, VERTICAL, MEDIUM, CONTENT_TITLE_VISIBLE_ALWAYS, false,
            false, 0, Collections.emptySet(), Collections.emptySet(), SHOW_EXPANDED_METADATA_OFF, OnClick.DETAILED_PAGE
    );
    private static final float VERTICAL_LARGE_SCALE = 1.42f;
    public static final int SQUARE = 0x4;

    static int getShowExpandedMetadataFlag(boolean showExpandedMetadata) {
        if (showExpandedMetadata) return SHOW_EXPANDED_METADATA_ON;
        else return SHOW_EXPANDED_METADATA_OFF;
    }

    /**
     * Unknown item styles fall back to {@link #VERTICAL}.
     */
    @SuppressLint("DefaultLocale")
    static int getItemStyle(@NonNull String itemStyle) {
        // Switching on a String throws NullPointerException for null; any other unknown value
        // takes the default branch and yields VERTICAL.
        switch (itemStyle) {
            case "Landscape":
                return HORIZONTAL;
            default:
            case "Portrait":
                return VERTICAL;
            case "Square":
                return SQUARE;
        }
    }

    /**
     * Maps a poster size name to its scaling flag; unknown sizes fall back to {@link #MEDIUM}.
     */
    static int getPosterScaling(String posterSize) {
        // A null size throws NullPointerException from the String switch; any other unknown value
        // yields MEDIUM.
        switch (posterSize) {
            default:
            case "Medium":
                return MEDIUM;
            case "Small":
                return SMALL;
            case "Large":
                return LARGE;
        }
    }

    static int getProgressBarVisibility(String barVisibility) {
        // Only the exact string "On" shows the bar; null or any other text hides it.
        if (isOn(barVisibility)) {
            return PROGRESS_BAR_SHOWN;
        } else {
            return PROGRESS_BAR_HIDDEN;
        }
    }

    @SuppressLint("WrongConstant")
    static int getMetadataVisibility(String visibility) {
        // Unlike the other visibility parsers, "always" needs "All On"; a plain "On" falls through
        // to METADATA_VISIBLE_NEVER.
        if ("All On".equals(visibility)) {
            return METADATA_VISIBLE_ALWAYS;
        } else  if (ITEM_ON_FOCUS.equals(visibility)) {
            return METADATA_VISIBLE_ON_FOCUS;
        } else {
            return METADATA_VISIBLE_NEVER;
        }
    }

    static int getContentTitleVisibility(String titleVisible) {
        // Here plain "On" means always visible; null or unknown text means never.
        if (ITEM_ON.equals(titleVisible)) {
            return CONTENT_TITLE_VISIBLE_ALWAYS;
        } else if (ITEM_ON_FOCUS.equals(titleVisible)) {
            return CONTENT_TITLE_VISIBLE_ON_FOCUS;
        } else {
            return CONTENT_TITLE_VISIBLE_NEVER;
        }
    }

    static int getStripeType(String stripeType) {
        // Lowercase names only; an unknown string gives UNKNOWN, and null throws
        // NullPointerException.
        switch (stripeType) {
            case "superhero":
                return SUPERHERO;
            case "hero":
                return HERO;
            case "pagead":
                return PAGEAD;
            case "default":
                return REGULAR;
            default:
                return UNKNOWN;
        }
    }

    static boolean isOn(String onOffString) {
        return ITEM_ON.equals(onOffString);
    }

    /**
     * Return true if the current {@link ItvSession} supports stripes of the given style mask.
     */
    static boolean isStripeStyleSupported(int stripeStyleMask, ItvSession session) {
        // Order matters: a mask carrying both PAGEAD and REGULAR passes here on any device. A
        // page-ad mask without those bits needs a non-mobile device. A mask of just HERO (0x100)
        // reaches the last branch and depends on isHeroStripeSupported.
        if (isSuperhero(stripeStyleMask) || (stripeStyleMask & REGULAR) != 0) {
            // Superhero and regular stripes are always supported.
            return true;
        } else if (isPageAd(stripeStyleMask)) {
            return !session.isMobileDevice();
        } else if ((stripeStyleMask & UNKNOWN) != 0) {
            // Invalid configuration!
            return false; // don't show it, but we don't want to crash the app.
        } else {
            // Hero stripes depend on the session's support.
            return session.isHeroStripeSupported();
        }
    }

    /**
     * Source-retention IntDefs only guide lint; nothing checks these values at runtime.
     */
    @IntDef({
            SQUARE, HORIZONTAL, VERTICAL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemStyle {
    }

    @IntDef({UNKNOWN, REGULAR, HERO, SUPERHERO, PAGEAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StripeType {
    }

    @IntDef({PROGRESS_BAR_SHOWN, PROGRESS_BAR_HIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressBarVisibility {
    }

    /**
     * flag = true lets lint accept metadata values combined with bitwise OR.
     */
    @IntDef(flag = true, value = {METADATA_VISIBLE_ALWAYS, METADATA_VISIBLE_ON_FOCUS, METADATA_VISIBLE_NEVER})
    @Retention(RetentionPolicy.SOURCE)
    @interface MetadataVisibility {
    }

    @IntDef({CONTENT_TITLE_VISIBLE_ALWAYS, CONTENT_TITLE_VISIBLE_ON_FOCUS, CONTENT_TITLE_VISIBLE_NEVER})
    @Retention(RetentionPolicy.SOURCE)
    @interface ContentTitleVisibility {

    }

    @IntDef({LARGE, MEDIUM, SMALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PosterScaling {
    }

    @IntDef(flag = true, value = {SHOW_EXPANDED_METADATA_ON, SHOW_EXPANDED_METADATA_OFF})
    @Retention(RetentionPolicy.SOURCE)
    @interface ShowExpandedMetadataFlag {
    }

    public enum OnClick {
        PLAY("Play"),
        DETAILED_PAGE("Detailed Page"),
        NONE("None"),
        ;

        private final String action;

        OnClick(String action) {
            this.action = action;
        }

        /**
         * Matches the display strings exactly, e.g. "Detailed Page"; null or unmatched text
         * returns DETAILED_PAGE.
         */
        public static OnClick getAction(String clickAction) {
            for (OnClick onClick : values()) {
                if (onClick.action.equals(clickAction)) {
                    return onClick;
                }
            }
            return DETAILED_PAGE;
        }
    }

    public static final int SUPERHERO = 0x200;
    public static final int PAGEAD = 0x400;
    public final int stripeType;
    public final int metadataVisibility;
    public final int progressBarVisibility;
    public final @ItemStyle int itemStyle;
    public final int rotationFrequency;
    public final int posterScaling;
    public final boolean wrap;
    public final boolean autoAdvance;
    /**
     * Stored exactly as passed to the constructor.
     */
    public final Collection<String> imageTagsMandatory;
    public final Collection<String> imageTagsOptional;
    public final int contentTitleVisibility;
    public final int showExpandedMetadataFlag;
    public final OnClick onClick;

    /**
     * Stores every argument without validation; callers must pass one value from each flag group.
     */
    StripeStyle(@StripeType int stripeMainStyle,
                @MetadataVisibility int metadataVisibility,
                @ProgressBarVisibility int progressBarVisibility,
                @ItemStyle int itemStyle,
                @PosterScaling int posterScaling,
                @ContentTitleVisibility int contentTitleVisibility,
                boolean wrap,
                boolean autoAdvance,
                int rotationFrequency,
                @NonNull Set<String> imageTagsMandatory,
                @NonNull Set<String> imageTagsOptional,
                @ShowExpandedMetadataFlag int showExpandedMetadataFlag,
                @NonNull OnClick onClick
    ) {
        this.stripeType = stripeMainStyle;
        this.metadataVisibility = metadataVisibility;
        this.progressBarVisibility = progressBarVisibility;
        this.itemStyle = itemStyle;
        this.posterScaling = posterScaling;
        this.contentTitleVisibility = contentTitleVisibility;
        this.wrap = wrap;
        this.autoAdvance = autoAdvance;
        this.rotationFrequency = rotationFrequency;
        this.imageTagsMandatory = imageTagsMandatory;
        this.imageTagsOptional = imageTagsOptional;
        this.showExpandedMetadataFlag = showExpandedMetadataFlag;
        this.onClick = onClick;
    }

    /**
     * These checks use equality, so a metadataVisibility holding more than one bit matches none of
     * them.
     */
    public boolean isMetadataVisible() {
        return this.metadataVisibility == METADATA_VISIBLE_ALWAYS;
    }

    public boolean isMetadataVisibleOnFocus() {
        return this.metadataVisibility == METADATA_VISIBLE_ON_FOCUS;
    }

    public boolean isMetadataVisibleNever() {
        return this.metadataVisibility == METADATA_VISIBLE_NEVER;
    }

    public boolean isContentTitleVisible() {
        return this.contentTitleVisibility == CONTENT_TITLE_VISIBLE_ALWAYS;
    }

    public boolean isContentTitleVisibleOnFocus() {
        return this.contentTitleVisibility == CONTENT_TITLE_VISIBLE_ON_FOCUS;
    }

    public boolean isContentTitleVisibleNever() {
        return this.contentTitleVisibility == CONTENT_TITLE_VISIBLE_NEVER;
    }

    public boolean isHorizontal() {
        return this.itemStyle == HORIZONTAL;
    }

    public boolean isProgressBarVisible() {
        return progressBarVisibility == PROGRESS_BAR_SHOWN;
    }

    /**
     * All four must hold, and stripeType must equal REGULAR exactly rather than just contain its
     * bit.
     */
    @SuppressLint("WrongConstant")
    public boolean shouldShowExpandedMetadata() {
        return this.showExpandedMetadataFlag == SHOW_EXPANDED_METADATA_ON &&
                this.isMetadataVisible() &&
                this.isHorizontal() &&
                this.stripeType == StripeStyle.REGULAR;
    }

    public static boolean isPageAd(int stripeType) {
        return (stripeType & PAGEAD) != 0;
    }

    public static boolean isSuperhero(int stripeType) {
        return (stripeType & SUPERHERO) != 0;
    }

    public boolean isSuperhero() {
        return isSuperhero(stripeType);
    }

    public boolean isPageAd() {
        return isPageAd(stripeType);
    }

    /**
     * Superhero and page-ad stripes collapse to a single bit and lose their other settings. For a
     * regular stripe, the defaults (REGULAR, on-focus metadata, hidden bar, VERTICAL, expanded
     * off) OR to 0x80|0x1000|0x8000|0x2|0 = 0x9082.
     */
    public int getStripeMask() {
        if (isSuperhero()) {
            return SUPERHERO;
        } else if (isPageAd()) {
            return PAGEAD;
        } else {
            return stripeType | metadataVisibility | progressBarVisibility | itemStyle | showExpandedMetadataFlag;
        }
    }

    @SuppressLint("WrongConstant")
    public int getItemMask() {
        // Adds the item style back for superhero and page-ad masks, e.g. superhero horizontal
        // gives 0x200|0x1 = 0x201; for other stripes the style bit is already present, so nothing
        // changes.
        return getStripeMask() | itemStyle;
    }

    /**
     * Square or any other style keeps the size unchanged; an unknown poster scaling is treated as
     * MEDIUM.
     */
    public float getScaledSize(float defaultDimension) {
        switch (itemStyle) {
            case HORIZONTAL:
                switch (posterScaling) {
                    default:
                    case MEDIUM:
                        return defaultDimension;
                    case SMALL:
                        return HORIZONTAL_SMALL_SCALE * defaultDimension;
                    case LARGE:
                        return HORIZONTAL_LARGE_SCALE * defaultDimension;
                }
            case VERTICAL:
                switch (posterScaling) {
                    default:
                    case MEDIUM:
                        return defaultDimension;
                    case SMALL:
                        return VERTICAL_SMALL_SCALE * defaultDimension;
                    case LARGE:
                        return VERTICAL_LARGE_SCALE * defaultDimension;
                }
            default:
                return defaultDimension;
        }
    }

    /**
     * The same table as the instance method, taking the style and scaling as arguments; e.g. 100
     * for horizontal LARGE gives 169.
     */
    public static float getScaledSize(float defaultDimension, int itemStyle, @PosterScaling int posterScaling) {
        switch (itemStyle) {
            case HORIZONTAL:
                switch (posterScaling) {
                    default:
                    case MEDIUM:
                        return defaultDimension;
                    case SMALL:
                        return HORIZONTAL_SMALL_SCALE * defaultDimension;
                    case LARGE:
                        return HORIZONTAL_LARGE_SCALE * defaultDimension;
                }
            case VERTICAL:
                switch (posterScaling) {
                    default:
                    case MEDIUM:
                        return defaultDimension;
                    case SMALL:
                        return VERTICAL_SMALL_SCALE * defaultDimension;
                    case LARGE:
                        return VERTICAL_LARGE_SCALE * defaultDimension;
                }
            default:
                return defaultDimension;
        }
    }

    /**
     * Larger posters and horizontal items get fewer columns, e.g. LARGE horizontal gives 3 and
     * LARGE vertical or square gives 5; an unknown scaling gives 7.
     */
    public static int getNumColumns(@StripeStyle.ItemStyle int itemStyle, @StripeStyle.PosterScaling int posterScaling) {
        switch (posterScaling) {
            case StripeStyle.SMALL:
                switch (itemStyle) {
                    case StripeStyle.HORIZONTAL:
                        return 7;
                    default:
                        return 9;
                }
            case StripeStyle.MEDIUM:
                switch (itemStyle) {
                    case StripeStyle.HORIZONTAL:
                        return 5;
                    default:
                        return 7;
                }
            case StripeStyle.LARGE:
                switch (itemStyle) {
                    case StripeStyle.HORIZONTAL:
                        return 3;
                    default:
                        return 5;
                }
            default:
                return 7;
        }
    }

    /**
     * Spacing grows with poster size: 6, 8 or 10, with an unknown scaling treated as MEDIUM.
     */
    public static int getHorizontalSpacing(@StripeStyle.PosterScaling int posterScaling) {
        switch (posterScaling) {
            case StripeStyle.SMALL:
                return 6;
            default:
            case StripeStyle.MEDIUM:
                return 8;
            case StripeStyle.LARGE:
                return 10;
        }
    }

    /**
     * Works on a combined mask such as getStripeMask returns, and tests the REGULAR bit rather
     * than equality: 0x80000|0x800|0x1|0x80 yields true.
     */
    public static boolean shouldShowExpandedMetadata(int stripeView) {
        return (stripeView & SHOW_EXPANDED_METADATA_ON) != 0 &&
                (stripeView & METADATA_VISIBLE_ALWAYS) != 0 &&
                (stripeView & HORIZONTAL) != 0 &&
                (stripeView & REGULAR) != 0;
    }
}
